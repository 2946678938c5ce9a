/*
 * Shows a three-page onboarding pager with a radio-button page indicator. Each page is a
 * GuideFragment given a 1-based index. The indicator buttons get ids 0 to 2, which match the pager
 * positions, so onPageSelected can check a button directly by position.
 */
package com.hikvision.at.dvr.h1.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hikvision.at.dvr.h1.R;
import com.hikvision.automobile.adapter.CommonFragmentPagerAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.TranslateUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // 5 dp converted to pixels, used as the margin on every side of each indicator dot.
        int dpMarginEdge = TranslateUtil.dip2px(this, 5);
        ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        final RadioGroup rgGuide = (RadioGroup) findViewById(R.id.rg_guide);

        List<Fragment> lstFragments = new ArrayList<>();
        lstFragments.clear();
        for (int i = 0; i < 3; i++) {
            GuideFragment fragment = new GuideFragment();
            Bundle bundle = new Bundle();
            // GuideFragment picks its layout from this 1-based index, so pager position 0 shows
            // guide layout 1.
            bundle.putInt(GuideFragment.PARAM_INDEX, i + 1);
            fragment.setArguments(bundle);
            lstFragments.add(fragment);
        }

        CommonFragmentPagerAdapter fragAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), lstFragments);
        vpGuide.setAdapter(fragAdapter);

        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This works only because the indicator button ids are set equal to the page
                // positions in the loop below.
                rgGuide.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //动态将RadioButton添加到RadioGroup中
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dpMarginEdge, dpMarginEdge, dpMarginEdge, dpMarginEdge);
        for (int i = 0; i < lstFragments.size(); i++) {
            //创建RadioButton对象，设置id属性
            RadioButton rb = new RadioButton(this);
            // The id equals the pager position i, which is what rgGuide.check(position) relies on.
            rb.setId(i);
            // Disabled so the dots only follow the pager and cannot be tapped to change the
            // selection.
            rb.setEnabled(false);
            rb.setButtonDrawable(R.drawable.selector_preview_btn_page);
            //添加给RadioGroup对象
            rgGuide.addView(rb, lp);
        }

        //选中第一张引导图页
        rgGuide.check(0);
    }

}

/*
 * Base fragment for a paged list of camera cards. Subclasses fill mFragmentList in
 * initCameraCardList, which initView calls after resetting the delete flag. initViewPager binds
 * the pages to a ViewPager on child fragments, or only attaches them when the fragment has no
 * container id. On each page change it updates the shared mCurrentIndex, the indicator dot and the
 * rename button. initRadioGroup builds one dot per page and restores mCurrentIndex, so both depend
 * on findView having assigned the views.
 */
package com.hikvision.automobile.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.CommonFragmentStatePagerAdapter;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.CameraCardFragment;
import com.hikvision.automobile.fragment.CameraCardRemoteFragment;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.TranslateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>Description: 摄像机卡列表界面<p/>
 *
 */
public class BaseCameraCardListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag used in log output.
     */
    public static final String TAG = "BaseCameraCardListFragment";
    protected ViewPager vpCameraCard;
    protected RadioGroup rgCameraCard;
    protected ImageButton ibModifyName, ibBack;
    /**
     * Pages supplied by subclasses; their order is the pager order and the dot order.
     */
    protected List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Last selected page, written by the page listener and read by initRadioGroup when it rebuilds
     * the dots.
     */
    protected int mCurrentIndex = 0;
    protected ImageView ivTop;
    /**
     * Reset to false by initView through setDelete.
     */
    protected boolean isDelete;

    /**
     * <br>Description: 初始化ViewPager <br>
     */
    protected void initViewPager() {
        // When the fragment was added without a container, the pages are only attached to the
        // child manager. No adapter or page listener is installed on this path.
        if (getId() == 0) {
            attachFragmentsCompat();
            return;
        }

        // The child fragment manager makes the pages nested fragments of this one.
        CommonFragmentStatePagerAdapter adapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mFragmentList);
        vpCameraCard.setAdapter(adapter);

        vpCameraCard.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                // Selects the matching dot, because initRadioGroup gives each radio button an id
                // equal to its page index.
                rgCameraCard.check(position);
                Fragment fragment = mFragmentList.get(position);
                // The rename button is shown only on card pages of these two fragment types.
                if (fragment != null && (fragment instanceof CameraCardFragment || fragment instanceof CameraCardRemoteFragment)) {
                    ibModifyName.setVisibility(View.VISIBLE);
                } else {
                    ibModifyName.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    /**
     * <br>Description: 初始化RadioGroup <br>
     */
    protected void initRadioGroup() {
        // A single page or none gets no indicator, and ivTop is hidden too.
        if (mFragmentList.size() > 1) {
            rgCameraCard.removeAllViews();
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(android.widget.RadioGroup.LayoutParams.WRAP_CONTENT, android.widget.RadioGroup.LayoutParams.WRAP_CONTENT);
            // 5 dp margins converted to pixels for each dot.
            int margins = TranslateUtil.dip2px(getActivity(), 5);
            params.setMargins(margins, margins, margins, margins);

            for (int i = 0; i < mFragmentList.size(); i++) {
                RadioButton rb = new RadioButton(getActivity());
                rb.setId(i);
                // Dots are indicators only and cannot be tapped to change the page.
                rb.setEnabled(false);
                rb.setButtonDrawable(R.drawable.selector_preview_btn_page);
                rgCameraCard.addView(rb, params);
            }

            HikLog.infoLog(TAG, "mCurrentIndex = " + mCurrentIndex);
            rgCameraCard.setVisibility(View.VISIBLE);
            rgCameraCard.check(0);

            // Restores the selection kept from before the rebuild, for example page 2 after the
            // list is reinitialised.
            rgCameraCard.check(mCurrentIndex);
            ivTop.setVisibility(View.VISIBLE);
        } else {
            rgCameraCard.setVisibility(View.GONE);
            ivTop.setVisibility(View.GONE);
        }

    }

    /**
     * Adds each page with no container or tag to the child manager. Pages already held by a
     * manager are skipped so repeated calls do not add them twice. commitAllowingStateLoss lets
     * the commit go ahead even after state has been saved, at the cost of that state.
     */
    private void attachFragmentsCompat() {
        FragmentManager manager = getChildFragmentManager();
        if (mFragmentList.size() > 0) {
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment fragment : mFragmentList) {
                if (fragment.getFragmentManager() == null) {
                    transaction.add(fragment, null);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, R.layout.fragment_camera_card_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void findView(View rootView) {
        vpCameraCard = (ViewPager) rootView.findViewById(R.id.vp_camera_card);
        rgCameraCard = (RadioGroup) rootView.findViewById(R.id.rg_camera_card);
        ibModifyName = (ImageButton) rootView.findViewById(R.id.ib_modify_name);
        // Both buttons route to onClick, which does nothing here; subclasses override it.
        ibModifyName.setOnClickListener(this);
        ibBack = (ImageButton) rootView.findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        // The back button stays visible only when GlobalConfiguration.sIsCN is set.
        if (!GlobalConfiguration.sIsCN) {
            ibBack.setVisibility(View.GONE);
        }

        ivTop = (ImageView) rootView.findViewById(R.id.iv_top);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initView(View rootView) {
        setDelete(false);
        initCameraCardList();
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Empty by default; subclasses override it to fill mFragmentList and then set up the pager and
     * dots.
     */
    protected void initCameraCardList() {

    }
}

/*
 * Shows a dialog of horizontal-line hint pages in a ViewPager, with a RadioGroup as the page
 * indicator. onCreateView inflates the layout, fills the page list and attaches a pager adapter,
 * and the confirm button dismisses. When a page is selected, the radio button whose id equals the
 * page position is checked. initRadioGroup builds that indicator with one disabled button per
 * page, with ids 0 to n−1. onStart sizes the window to three quarters of the screen width.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.CommonFragmentStatePagerAdapter;
import com.hikvision.automobile.utils.TranslateUtil;

import java.util.ArrayList;
import java.util.List;

public class HorizontalLineHintDialogFragment extends AbsDialogFragment {
    private ViewPager vpHorizontalLineHint;
    private RadioGroup rgHorizontalLineHint;
    /**
     * Page fragments; the adapter and initRadioGroup both use this list, so the indicator count
     * matches the pages.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View finalView = inflater.inflate(R.layout.fragment_dialog_horizontal_line_hint, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        vpHorizontalLineHint = (ViewPager) finalView.findViewById(R.id.vp_horizontal_line_hint);
        rgHorizontalLineHint = (RadioGroup) finalView.findViewById(R.id.rg_horizontal_line_hint);
        initHintFragmentList();
        Button btn_confirm = (Button) finalView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return finalView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int windowWidth = (int) (displayMetrics.widthPixels * 0.75);
                dialog.getWindow().setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private void initHintFragmentList() {
        // Cleared first so that running this again does not add duplicate pages.
        mFragmentList.clear();
        mFragmentList.add(new HorizontalLineHintOneFragment());
        initViewPager();
    }

    private void initViewPager() {
        // The child fragment manager ties the page fragments to this dialog rather than to the
        // activity.
        CommonFragmentStatePagerAdapter adapter = new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mFragmentList);
        vpHorizontalLineHint.setAdapter(adapter);
        vpHorizontalLineHint.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Relies on the radio button ids matching page positions, as initRadioGroup
                // assigns them.
                rgHorizontalLineHint.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initRadioGroup() {
        rgHorizontalLineHint.removeAllViews();
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // 5 dp of margin on every side of each indicator button.
        int margin = TranslateUtil.dip2px(getActivity(), 5);
        lp.setMargins(margin, margin, margin, margin);
        for (int i = 0; i < mFragmentList.size(); i++) {
            RadioButton rb = new RadioButton(getActivity());
            // The id equals the page index so that onPageSelected can check it. The button is
            // disabled, so the indicator changes only by paging.
            rb.setId(i);
            rb.setEnabled(false);
            rb.setButtonDrawable(R.drawable.selector_preview_btn_page);
            rgHorizontalLineHint.addView(rb, lp);
        }
        rgHorizontalLineHint.setVisibility(View.VISIBLE);
        // The first page's indicator is selected to match the pager's starting position 0.
        rgHorizontalLineHint.check(0);
    }
}

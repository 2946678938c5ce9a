/*
 * Lists two product guides. Tapping a row opens PdfActivity, titled with that row's visible label
 * and showing the matching bundled PDF. onViewCreated sets one shared listener on every id from
 * clickableIds, and the listener switches on the clicked id.
 */
package com.hikvision.at.dvr.h1.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.app.AbsFragment;
import com.hikvision.app.FragmentBuilder;
import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.general.PdfActivity;
import com.hikvision.res.Text;
import com.hikvision.widget.Views;

import java.util.Objects;

public final class GuidesFragment extends AbsFragment {

    public static FragmentBuilder<GuidesFragment> builder() {
        return Fragments.builderOf(GuidesFragment.class);
    }



    /**
     * The title is read from the on-screen TextView, so it always matches the label the user saw.
     * requireNonNull throws if the view is already gone.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_h1:
                    String h1 = ((TextView) Objects.requireNonNull(getView())
                            .findViewById(R.id.tv_h1)).getText().toString();
                    PdfActivity.builder()
                            .title(Text.of(h1))
                            .assetName("guide_h1.pdf")
                            .asStarter()
                            .startFrom(GuidesFragment.this.fragment);
                    break;
                case R.id.layout_v8:
                    String v8 = ((TextView) Objects.requireNonNull(getView())
                            .findViewById(R.id.tv_v8)).getText().toString();
                    PdfActivity.builder()
                            .title(Text.of(v8))
                            .assetName("guide_v8.pdf")
                            .asStarter()
                            .startFrom(GuidesFragment.this.fragment);
                    break;
            }

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_guides,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each id here must exist in home_fragment_guides and have a case in the listener's switch
        // to do anything.
        for (int id : clickableIds()) {
            Views.findViewFrom(view, id)
                    .setOnClickListener(mOnClickListener);
        }
    }


    /**
     * Returns a new array on each call, listing the rows that get the click listener.
     */
    private static int[] clickableIds() {
        return new int[] {
                R.id.layout_h1,
                R.id.layout_v8
        };
    }




}

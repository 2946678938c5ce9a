/*
 * Placeholder fragment that only inflates the shared loading layout. Its view hooks are empty
 * because it has no views to bind or listen to.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;

public class AlbumLoadingFragment extends BaseFragment {
    public static final String TAG = AlbumLoadingFragment.class.getSimpleName();

    public AlbumLoadingFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.common_loading_layout);
    }

    /**
     * Nothing to look up, since the loading layout is only shown.
     */
    @Override
    public void findView(View view) {

    }

    @Override
    public void initView(View view) {

    }
}

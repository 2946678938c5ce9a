package com.hikvision.at.dvr.h1.home;

import com.hikvision.automobile.fragment.AbsDialogFragment;

/**
 * The home screen's dialogs: AbsDialogFragment with a hook run while the content view is built.
 */
public abstract class BaseDialogFragment extends AbsDialogFragment {

    /**
     * Called by subclasses from onCreateView; sets nothing up by default.
     */
    protected void initView() {
    }
}

/*
 * Mutable builder behind FragmentAttacher: each option setter changes a field and returns this
 * same object, also as its Container view. attachTo runs one transaction on the activity's support
 * FragmentManager or the fragment's child FragmentManager, then returns the wrapped fragment.
 * Options take effect only if set before attachTo, which reads them at commit time.
 */
package com.hikvision.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

final class FragmentAttacherImpl<T extends Fragment> extends PackageImplementer implements
        FragmentAttacher<T>, FragmentAttacher.Container<T> {

    private final T mFragment;

    /**
     * A negative value means no container, so the fragment is added without a view;
     * withoutContainer resets to this value.
     */
    private int mContainer = -1;

    private String mTag = null;

    /**
     * Consulted only when a container is set: false adds on top, true replaces what the container
     * holds.
     */
    private boolean mReplace;

    /**
     * Both flags start false, so by default the commit is asynchronous and allows state loss.
     */
    private boolean mRequireHostState;

    private boolean mSync;

    private FragmentAttacherImpl(T fragment) {
        mFragment = fragment;
    }

    @Override
    public T attachTo(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        commitAttachmentTransaction(fm);
        return mFragment;
    }

    @Override
    public T attachTo(Fragment fragment) {
        // Attaching to a fragment uses its child manager, so the new fragment is nested inside it.
        FragmentManager fm = fragment.getChildFragmentManager();
        commitAttachmentTransaction(fm);
        return mFragment;
    }

    @Override
    public FragmentAttacher<T> withoutContainer() {
        mContainer = -1;
        return this;
    }

    @Override
    public Container<T> intoContainer(int containerViewId) {
        mContainer = containerViewId;
        return this;
    }

    @Override
    public FragmentAttacher<T> ignoreHostState() {
        mRequireHostState = false;
        return this;
    }

    @Override
    public FragmentAttacher<T> requireHostState() {
        mRequireHostState = true;
        return this;
    }

    @Override
    public FragmentAttacher<T> tag(String tag) {
        mTag = tag;
        return this;
    }

    @Override
    public FragmentAttacher<T> top() {
        mReplace = false;
        return this;
    }

    @Override
    public FragmentAttacher<T> replaceElse() {
        mReplace = true;
        return this;
    }

    FragmentAttacher<T> sync() {
        mSync = true;
        return this;
    }

    FragmentAttacher<T> async() {
        mSync = false;
        return this;
    }

    private void commitAttachmentTransaction(FragmentManager fm) {
        // Picks the operation from the container and mReplace, then the commit variant from the
        // two flags. Example: intoContainer(id).replaceElse() with defaults gives replace(id,
        // fragment, tag) committed through commitAllowingStateLoss; adding requireHostState() and
        // sync() gives commitNow instead.
        FragmentTransaction transaction = fm.beginTransaction();
        FragmentTransaction attachmentTransaction;
        if (mContainer < 0) {
            attachmentTransaction = transaction.add(mFragment, mTag);
        } else {
            if (mReplace) {
                attachmentTransaction = transaction.replace(mContainer, mFragment, mTag);
            } else {
                attachmentTransaction = transaction.add(mContainer, mFragment, mTag);
            }
        }
        if (mRequireHostState) {
            if (mSync) {
                attachmentTransaction.commitNow();
            } else {
                attachmentTransaction.commit();
            }
        } else {
            if (mSync) {
                attachmentTransaction.commitNowAllowingStateLoss();
            } else {
                attachmentTransaction.commitAllowingStateLoss();
            }
        }
    }


    static <T extends Fragment> FragmentAttacherImpl<T> of(T fragment) {
        return new FragmentAttacherImpl<>(fragment);
    }

}

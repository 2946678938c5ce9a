/*
 * Finds one fragment of a given type in the manager of an activity or of an added fragment,
 * optionally narrowed to a container ID and a tag. The selectors change this finder and return it,
 * so their settings carry over to every later lookup. A lookup tries the container ID first, then
 * the tag, then scans the manager's whole list. Every candidate must pass the same check on type,
 * ID and tag.
 */
package com.hikvision.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.hikvision.util.Condition;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;
import com.hikvision.util.Strings;

import java.util.List;

/**
 * FragmentFinder的默认实现类
 */
final class FragmentFinderImpl<T extends Fragment> extends PackageImplementer implements FragmentFinder<T> {
    private final Class<T> mFragmentClass;
    /**
     * Null means any container; a set value is unboxed and compared with each fragment's getId.
     */
    private Integer mContainerId = null;
    /**
     * False means tags are ignored; anyTag clears only this flag, so the last tag stays stored but
     * unused.
     */
    private boolean mRequireTag;
    private String mTag = null;

    static <T extends Fragment> FragmentFinderImpl<T> of(Class<T> fragmentClass) {
        return new FragmentFinderImpl<T>(fragmentClass);
    }

    private FragmentFinderImpl(Class<T> fragmentClass) {
        mFragmentClass = fragmentClass;
    }

    @Override
    public Optional<T> findIn(FragmentActivity activity) {
        return Optionals.optional(findIn(activity.getSupportFragmentManager()));
    }

    @Override
    public Optional<T> findIn(Fragment fragment) {
        // A fragment that is not added gives absent without touching its child manager.
        return fragment.isAdded() ? Optionals.optional(findIn(fragment.getChildFragmentManager()))
                : Optionals.<T> absent();
    }

    @Override
    public FragmentFinder<T> anyContainer() {
        mContainerId = null;
        return this;
    }

    @Override
    public FragmentFinder<T> inContainer(int containerId) {
        mContainerId = containerId;
        return this;
    }

    @Override
    public FragmentFinder<T> anyTag() {
        mRequireTag = false;
        return this;
    }

    @Override
    public FragmentFinder<T> withTag(String tag) {
        mRequireTag = true;
        mTag = tag;
        return this;
    }

    private T findIn(FragmentManager manager) {
        Fragment fragment;
        if (mContainerId != null) {
            fragment = manager.findFragmentById(mContainerId);
            // A fragment found by ID must still pass the tag filter, so a wrong tag falls through
            // to the tag lookup.
            if (check(fragment)) {
                return mFragmentClass.cast(fragment);
            }
        }
        if (mRequireTag) {
            fragment = manager.findFragmentByTag(mTag);
            if (check(fragment)) {
                return mFragmentClass.cast(fragment);
            }
        }
        final List<Fragment> fragments = manager.getFragments();
        // The scan runs from the end of the list, so a later entry wins over an earlier one that
        // also matches.
        for (int i = fragments.size() - 1; i >= 0; --i) {
            fragment = fragments.get(i);
            if (check(fragment)) {
                return mFragmentClass.cast(fragment);
            }
        }
        return null;
    }

    private boolean check(Fragment fragment) {
        // Since every path ends here, all three filters apply at once; with container 5 and tag
        // "a", a fragment in container 5 tagged "b" is rejected.
        return mFragmentClass.isInstance(fragment)
                && (mContainerId == null || mContainerId == fragment.getId())
                && (Condition.of(mRequireTag).isInvalid() || Strings.isEqual(mTag, fragment.getTag()));
    }
}

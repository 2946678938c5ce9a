/*
 * Fragment base that logs each lifecycle callback under "FragmentLifecycle" when the primary
 * logger is in debug or beta, and passes back presses down through child fragments. The logging
 * choice is made once in the constructor. Back handling goes first to child fragments, unless it
 * is intercepted, then to this fragment's own onBackPressed. The argument helpers wrap
 * getArguments() as an optional or a required value.
 */
package com.hikvision.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.util.Exceptions;
import com.hikvision.util.Logger;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

public abstract class AbsFragment extends Fragment implements BackEventDispatcher {

    /**
     * Initializing this field loads Activities, whose static observer registers lifecycle
     * callbacks with the application when it is first created.
     */
    private static final ActivityObserver ACTIVITY_OBSERVER = Activities.observer();

    /**
     * Gives anonymous inner classes a direct reference to this fragment.
     */
    public final AbsFragment fragment = this;
    private final String mName;

    public AbsFragment() {
        // Fixed per instance: a null name turns logging off for this fragment's whole life, even
        // if the logger level changes later.
        mName = DebugUtils.isPrimaryLoggerDebugOrBeta() ? getClass().getSimpleName() : null;
    }

    @Override
    public void onAttach(Context context) {
        if (mName != null) {
            // The log comes before super, so the entry is recorded even if the framework call
            // throws.
            Logger.d("FragmentLifecycle", DebugUtils.onAttachLog(this, mName));
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onCreateLog(mName, getArguments(), savedInstanceState));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only passes through; no log is written at this stage.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onViewCreatedLog(mName, view));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onStartLog(mName));
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onResumeLog(mName));
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onSaveInstanceStateLog(mName, outState));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onPauseLog(mName));
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onStopLog(mName));
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (mName != null) {
            // The destroy-view and detach logs also receive the fragment itself, not only its
            // name.
            Logger.d("FragmentLifecycle", DebugUtils.onDestroyViewLog(fragment, mName));
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onDestroyLog(mName));
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (mName != null) {
            Logger.d("FragmentLifecycle", DebugUtils.onDetachLog(fragment, mName));
        }
        super.onDetach();
    }

    protected boolean onBackPressed() {
        return false;
    }

    protected boolean onInterceptBackEvent() {
        return false;
    }

    @Override
    public boolean dispatchBackEvent() {
        // When onInterceptBackEvent returns true, the children are skipped and the result of
        // onBackPressed is returned directly.
        if (!onInterceptBackEvent()) {
            // Children are tried in list order and the first one that consumes the event ends the
            // walk. A dispatcher is asked to dispatch through its own subtree; a plain handler is
            // asked only for its onBackPressed.
            for (Fragment it : Fragments.fragmentsOf(fragment)) {
                if (it instanceof BackEventDispatcher) {
                    if (((BackEventDispatcher)it).dispatchBackEvent()) {
                        return true;
                    }
                } else if (it instanceof BackEventHandler) {
                    if (((BackEventHandler)it).onBackPressed()) {
                        return true;
                    }
                }
            }
        }
        // Reached when the event was intercepted or when no child consumed it.
        return onBackPressed();
    }

    protected final Optional<Bundle> optArguments() {
        return Optionals.optional(getArguments());
    }

    protected final Bundle requireArguments() {
        // Throws a NullPointerException naming this fragment when no arguments were set.
        return optArguments()
                .orThrowFrom(Exceptions.toSupplyNullPointerException(this + " no arguments."));
    }

}

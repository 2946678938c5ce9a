/*
 * Hosts the DVR tab. The tab builder creates DvrCompatFragment, which places a DvrFragment in its
 * container and keeps a broadcast receiver registered for four connection actions for its whole
 * lifetime. On a connect or disconnect broadcast, it first tells the BaseActivity host and then
 * forwards the event to that DvrFragment. DvrFragment shows the privacy dialog until the user
 * agrees. It picks the connected or disconnected child from MainActivity's state when its view is
 * created, and swaps that child on each forwarded event. When the tab is hidden or shown, the
 * wrapper detaches or reattaches its child.
 */
package com.hikvision.at.dvr.h1.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hikvision.app.FragmentBuilder;
import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.dvr.DvrConnectedFragment;
import com.hikvision.at.dvr.h1.dvr.DvrDisconnectedFragment;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.util.Arrays;
import com.hikvision.util.Condition;
import com.hikvision.util.function.Consumer;

import java.util.Collection;

public final class DvrFragment extends Fragment {

    /**
     * Container in widget_container_content that holds either the connected or the disconnected
     * child.
     */
    private static final int LAYOUT_CONTENT = R.id.layout_content;

    /**
     * Preference flag. Once it is true, showPrivacyPolicyDialog returns without showing anything.
     */
    private static final String PRE_PRIVACY_POLICY_AGREED = "privacy_policy_agreed";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_container_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The dialog is shown before the child is chosen, and the child is attached whatever the
        // user later picks.
        showPrivacyPolicyDialog();
        // attach fragment
        if (isDvrConnected()) {
            attachConnectedFragment();
        } else {
            attachDisconnectedFragment();
        }
    }

    /**
     * Returns early when there is no host activity or the flag is already set. Deny only shows a
     * toast and leaves the dialog open. Agree saves the flag, dismisses the dialog and initialises
     * the SDK.
     */
    public void showPrivacyPolicyDialog() {
        if (this.getActivity() == null) {
            return;
        }
        if (PreferencesUtils.getBoolean(this.getActivity(), PRE_PRIVACY_POLICY_AGREED, false)) {
            return;
        }
        final PrivacyAndServiceDialogFragment privacyAndServiceDialogFragment = new PrivacyAndServiceDialogFragment();
        privacyAndServiceDialogFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The dialog is not dismissed here, so the user stays on it until they agree.
                    case R.id.btn_deny:
                        Toast.makeText(DvrFragment.this.getActivity(), DvrFragment.this.getString(R.string.toast_agree_and_continue), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.btn_agree:
                        // The flag is saved before the SDK starts, so a later view creation skips
                        // the dialog.
                        PreferencesUtils.putBoolean(DvrFragment.this.getActivity(), PRE_PRIVACY_POLICY_AGREED, true);
                        privacyAndServiceDialogFragment.dismissAllowingStateLoss();
                        MyApplication.getInstance().initSDK();
                        break;
                }
            }
        });
        privacyAndServiceDialogFragment.showAllowingStateLoss(this.getChildFragmentManager());
    }

    /**
     * False under any host other than MainActivity, so in that case the disconnected child is
     * shown.
     */
    private boolean isDvrConnected() {
        return getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).isDvrConnected();

    }

    /**
     * Called by DvrCompatFragment when a connection broadcast arrives.
     */
    void onDvrConnected() {
        attachConnectedFragment();
    }

    void onDvrDisconnected() {
        attachDisconnectedFragment();
    }


    /**
     * Both attach helpers use the same container, so each connection change swaps which child
     * fills it.
     */
    private void attachConnectedFragment() {
        DvrConnectedFragment.builder().asAttacher()
                .intoContainer(LAYOUT_CONTENT).replaceElse().attachTo(this);
    }


    private void attachDisconnectedFragment() {
        DvrDisconnectedFragment.builder().asAttacher()
                .intoContainer(LAYOUT_CONTENT).replaceElse().attachTo(this);
    }


    /**
     * Returns a builder for the DvrCompatFragment wrapper rather than this class, so the receiver
     * lives on the wrapper, which outlives the DvrFragment it re-attaches.
     */
    public static FragmentBuilder<? extends Fragment> builder() {
        return Fragments.builderOf(DvrCompatFragment.class);
    }

    ///////////////////////////////////////////////////////////////////////////
    // internal classes
    ///////////////////////////////////////////////////////////////////////////



    public static final class DvrCompatFragment extends BaseFragment {

        /**
         * The wrapper's own container, where DvrFragment is attached and later looked up.
         */
        private static final int LAYOUT_CONTENT = R.id.layout_content;

        /**
         * These strings must match the actions in filterOfConnection; otherwise the broadcast is
         * never delivered, or it is delivered and then ignored.
         */
        private static final Collection<String> ACTIONS_DISCONNECTION =
                Arrays.asList(new String[]{"connect_error",
                        "disconnect_shutdown",
                        "reconnect_device"});

        private static final Collection<String> ACTIONS_CONNECTION =
                Arrays.asList(new String[]{"connect_success"});


        /**
         * An action found in neither collection is ignored.
         */
        private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTIONS_CONNECTION.contains(action)) {
                    onDvrConnected();
                } else if (ACTIONS_DISCONNECTION.contains(action)) {
                    onDvrDisconnected();
                }
            }
        };

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered in onCreate and removed in onDestroy, so broadcasts still arrive while
            // the view is destroyed or the tab is hidden. In that case the lookup simply finds no
            // DvrFragment.
            this.requireContext()
                    .registerReceiver(mConnectionReceiver, filterOfConnection());
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.widget_container_content, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // Runs on every view creation, so the tab always starts from a DvrFragment.
            super.onViewCreated(view, savedInstanceState);
            // Ensure user always see DvrFragment first.
            Fragments.builderOf(DvrFragment.class)
                    .asAttacher()
                    .intoContainer(R.id.layout_content)
                    .replaceElse()
                    .attachTo(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            this.requireContext()
                    .unregisterReceiver(mConnectionReceiver);
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // setUserVisibleHint can be called before the fragment has a host. Without this check,
            // the child fragment manager would be used too early.
            if (getHost() != null) {
                Fragment subFragment = getChildFragmentManager()
                        .findFragmentById(R.id.layout_content);
                if (subFragment != null) {
                    // Becoming visible re-attaches a detached child. Becoming hidden detaches it
                    // when the Condition built from isDetached() reports invalid.
                    // commitAllowingStateLoss lets this run even after state has been saved.
                    if (isVisibleToUser) {
                        if (subFragment.isDetached()) {
                            getChildFragmentManager().beginTransaction()
                                    .attach(subFragment).commitAllowingStateLoss();
                        }
                    } else {
                        if (Condition.of(subFragment.isDetached()).isInvalid()) {
                            getChildFragmentManager().beginTransaction()
                                    .detach(subFragment).commitAllowingStateLoss();
                        }
                    }
                }
            }

        }

        /**
         * findView and initView are required by BaseFragment and do nothing, because this view has
         * only the container.
         */
        @Override
        public void findView(View view) {

        }

        @Override
        public void initView(View view) {

        }

        /**
         * The activity is notified first. The event then reaches DvrFragment only if one currently
         * sits in the container.
         */
        private void onDvrConnected() {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).onWifiConnected();
            }
            Fragments.finderOf(DvrFragment.class)
                    .inContainer(LAYOUT_CONTENT)
                    .findIn(DvrCompatFragment.this)
                    .ifPresent(new Consumer<DvrFragment>() {
                        @Override
                        public void accept(DvrFragment dvrFragment) {
                            dvrFragment.onDvrConnected();
                        }
                    });
        }

        /**
         * Mirrors onDvrConnected for the disconnection actions.
         */
        private void onDvrDisconnected() {

            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).onWifiDisconnected();
            }
            Fragments.finderOf(DvrFragment.class)
                    .inContainer(LAYOUT_CONTENT)
                    .findIn(DvrCompatFragment.this)
                    .ifPresent(new Consumer<DvrFragment>() {
                        @Override
                        public void accept(DvrFragment dvrFragment) {
                            dvrFragment.onDvrDisconnected();
                        }
                    });
        }


        /**
         * Registers all four actions from the two collections. A new action must be added both
         * here and to its collection.
         */
        private static IntentFilter filterOfConnection() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("connect_error");
            intentFilter.addAction("connect_success");
            intentFilter.addAction("disconnect_shutdown");
            intentFilter.addAction("reconnect_device");
            return intentFilter;
        }

    }




}

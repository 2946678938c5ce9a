/*
 * Shows the screen for a dashcam that is not connected, filling three labels from the first three
 * configured Wi-Fi SSIDs. The connect button does no work itself: it hands off to a
 * CameraNotConnectedFragment child that onCreate attaches to this fragment. The child must already
 * be attached when the button is pressed, because the click path only looks it up by class.
 */
package com.hikvision.at.dvr.h1.dvr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.app.FragmentBuilder;
import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.general.CameraNotConnectedFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.util.Arrays;
import com.hikvision.util.function.Consumer;
import com.hikvision.widget.Views;

import java.util.List;

public final class DvrDisconnectedFragment extends Fragment {

    /**
     * Built once for the class; onViewCreated reads indexes 0 to 2, so the configured list needs
     * at least three entries.
     */
    private static final List<String> WIFI_SSIDS = Arrays.asList(Config.WIFI_SSID_LIST);
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_connection) {
                attemtToConnectWifi();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attaches the child that holds the connection logic; attemtToConnectWifi later finds it
        // by class, so without this step the button would do nothing.
        Fragments.builderOf(CameraNotConnectedFragment.class).asAttacher().attachTo(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_dvr_disconnected, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only btn_connection gets the listener, and the listener itself checks the id again.
        Views.findViewFrom(view, R.id.btn_connection)
                .setOnClickListener(mOnClickListener);
        ((TextView) Views.findViewFrom(view, R.id.tv_ssid_1))
                .setText(WIFI_SSIDS.get(0));
        ((TextView) Views.findViewFrom(view, R.id.tv_ssid_2))
                .setText(WIFI_SSIDS.get(1));
        ((TextView) Views.findViewFrom(view, R.id.tv_ssid_3))
                .setText(WIFI_SSIDS.get(2));
    }

    /**
     * Looks the child up at click time and calls its public attemptToConnectWifi; ifPresent skips
     * the call when no such child is found.
     */
    private void attemtToConnectWifi() {
        Fragments.finderOf(CameraNotConnectedFragment.class).findIn(this)
                .ifPresent(new Consumer<CameraNotConnectedFragment>() {
                    @Override
                    public void accept(CameraNotConnectedFragment camera) {
                        camera.attemptToConnectWifi();
                    }
                });
    }

    /**
     * Callers build this fragment through the shared builder rather than its constructor.
     */
    public static FragmentBuilder<? extends Fragment> builder() {
        return Fragments.builderOf(DvrDisconnectedFragment.class);
    }
}

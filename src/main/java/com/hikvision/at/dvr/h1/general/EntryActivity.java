/*
 * Entry screen for the single DVR passed through EXTRA_DVR: it shows the brand logo, hosts
 * EntryFragment and offers a direct and a remote connection. A direct connection raises
 * mConnectable, registers the Wi-Fi receiver and attaches CameraNotConnectedFragment, which is
 * asked to join the DVR's Wi-Fi once its activity is created. When Wi-Fi is then reported
 * available, onWifiAvailable connects through CalverelApi; on success it starts a session and
 * opens MainActivity. Because onResume clears mConnectable, only a direct-connection tap made
 * after the last resume lets that path proceed. Outcomes go out as "connect_success" or
 * "connect_error" broadcasts.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.SessionApi;
import com.calverel.library.listener.ConnectListener;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.DisconnectListener;
import com.calverel.library.model.BaseModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.StartSessionBO;
import com.hikvision.app.AbsActivityBuilder;
import com.hikvision.app.Activities;
import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.dvr.h1.idea.Dvr;
import com.hikvision.at.dvr.h1.vehicle.idea.Brand;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.fragment.LoadingFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.util.Condition;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;

import java.util.List;

/**
 * Dvr entry.
 *
 */
public final class EntryActivity extends BaseActivity  implements INetworkChangeOnAvailable {

  /**
   * Same key that Builder.dvr writes to and onCreate reads from.
   */
  private static final String EXTRA_DVR = "extra:dvr";

  private Dvr mDvr;

  /**
   * Gate for onWifiAvailable, raised only by onClickDirectConnection and cleared in onResume.
   */
  private boolean mConnectable;

  @Override
  public void onCellularAvailable() {

  }

  @Override
  public void onWifiAvailable() {

    // Checks mConnectable through Condition before connecting, so a Wi-Fi change without a
    // direct-connection request can be ignored here.
    if (Condition.of(mConnectable).isInvalid()) {
      return;
    }

    // Set before connecting; after a successful disconnect, AmbaUtil's client is initialised again
    // for this activity.
    CalverelApi.getInstance().setDisconnectListener(new DisconnectListener() {
      @Override public void onDisconnectSuccess(BaseModel baseModel) {
        // disconnect success, renew an instance
        AmbaUtil.getInstance().initClient(EntryActivity.this);
      }

      @Override public void onDisconnectFailed(BaseModel baseModel) {

      }
    });

    CalverelApi.getInstance().connect(this, new ConnectListener() {
      @Override public void onConnectSuccess(BaseModel baseModel) {
        // The WIFI is connected
        startSession();
      }

      @Override public void onConnectFailed(BaseModel baseModel) {
        // WIFI fails to connect
        dismissCustomDialog();
        // The "connect_error" broadcast goes out only if the device is still on Wi-Fi; otherwise
        // the failure only dismisses the dialog.
        if (NetworkUtil.isDeviceWifiConnected(EntryActivity.this)){
          showConnectFailedDialog();
        }
      }
    });

  }

  private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();

      if (id == R.id.ib_back) {
        onBackPressed();
      } else if (id == R.id.layout_direct_conneciton) {
        onClickDirectConnection();
      } else if (id == R.id.layout_remote_conneciton) {
        onClickRemoteConnection();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();

    mDvr = extras.getParcelable(EXTRA_DVR);
    setContentView(R.layout.guide_activity_entry);
    ImageView logoIv = (ImageView) findViewById(R.id.iv_logo);

    // The logo comes from the brand matched to the DVR's host series, the same matching that
    // DvrPickerActivity uses to group DVRs.
    logoIv.setImageResource(Brand.matched(requireDvr().getHostSeries()).getLogoRes());

    // requireFragment later finds this attached EntryFragment.
    Fragments.builderOf(EntryFragment.class).asAttacher().attachTo(this);

    // All three clickable views share one listener and are told apart by id in onClick.
    for (int id : clickableViewIds()) {
      findViewById(id).setOnClickListener(mOnClickListener);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Cleared on every resume, so after coming back to this screen a new direct-connection tap is
    // needed before onWifiAvailable connects.
    mConnectable = false;
  }

  @Override
  public void onWifiConnected() {
    // Passes the event on to each attached fragment that is a BaseFragment; other fragments are
    // skipped.
    super.onWifiConnected();
    FragmentManager fragmentManager = getSupportFragmentManager();
    final List<Fragment> fragments = fragmentManager.getFragments();
    for (Fragment fragment:fragments) {
      if (fragment instanceof BaseFragment){
        ((BaseFragment) fragment).onWifiConnected();
      }
    }
  }

  Dvr getDvr() {
    return requireDvr();
  }

  private void onClickDirectConnection() {
    // The gate is raised before the Wi-Fi attempt starts, so a Wi-Fi-available event that follows
    // the attempt already finds it open.
    mConnectable = true;
    registerWifiReceiver(null, null);
    requireFragment().onClickDirectConnection();
    attemptToConnectWifi();
  }

  private void onClickRemoteConnection() {
    WifiManager wifiMgr =
        (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifiMgr.getConnectionInfo();
    // WifiInfo.getSSID may return the name wrapped in double quotes; match strips them before
    // comparing.
    String sssid = info.getSSID();
    // The current Wi-Fi is dropped only when its SSID matches a calverel prefix.
    if (match(sssid)) {
      wifiMgr.disconnect();
    }
    requireFragment().onClickRemoteConnection();
  }

  static boolean match(String ssid) {
    // Strips one leading and one trailing double quote, then checks the name against each prefix
    // in Config.WIFI_PRE_LIST; "\"CAM01\"" becomes CAM01 and matches if some prefix is CAM. An
    // empty prefix list gives false.
    StringBuilder sb = new StringBuilder(ssid);
    if (ssid.startsWith("\"")) {
      sb = sb.deleteCharAt(0);
    }

    if (ssid.endsWith("\"")) {
      sb = sb.deleteCharAt(sb.length() - 1);
    }

    final String s = sb.toString();
    String[] prefixs = Config.WIFI_PRE_LIST;
    for (String prefix : prefixs) {
      if (s.startsWith(prefix)) {
        return true;
      }
    }

    return false;
  }

  private void attemptToConnectWifi() {
    // CameraNotConnectedFragment.attemptToConnectWifi is called only once that fragment's activity
    // is created, so the call waits for onFragmentActivityCreated on this exact fragment. The
    // callback unregisters itself first so that it runs only once, and false limits it to
    // fragments of this FragmentManager.
    final CameraNotConnectedFragment fragment =
        Fragments.builderOf(CameraNotConnectedFragment.class)
            .asAttacher()
            .attachTo(this);
    getSupportFragmentManager().registerFragmentLifecycleCallbacks(
        new FragmentManager.FragmentLifecycleCallbacks() {
          @Override
          public void onFragmentActivityCreated(FragmentManager fm, Fragment f,
              Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);

            if (fragment.equals(f)) {
              getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
              fragment.attemptToConnectWifi(requireDvr().getWifiRecord());
            }
          }
        },
        false);
  }

  private Dvr requireDvr() {
    return Objects.requireNonNull(mDvr);
  }

  private void startSession() {
    // The loading fragment is dismissed on both success and failure, but only if it is still
    // added; dismissAllowingStateLoss lets this happen even after the state has been saved.
    final LoadingFragment fragment = LoadingFragment.obtain();
    fragment.showLoading(getSupportFragmentManager(), getString(R.string.connect_to_device));
    SessionApi.startSession(new CalverelResponseListener<StartSessionBO>() {
      @Override
      public void onCalverelResponseSuccess(StartSessionBO startSessionBO) {
        Logger.w(TAG, "Session is created.");
        if (fragment.isAdded()) {
          fragment.dismissAllowingStateLoss();
        }
        // mSendCount is reset to 0 once a session exists.
        mSendCount = 0;
        //Dvr connection is successful
        Intent intent = new Intent();
        intent.setAction("connect_success");
        sendBroadcast(intent);
        onSessionCreated(startSessionBO);
      }

      @Override
      public void onCalverelResponseFailure(BaseBO baseBO) {
        Logger.w(TAG, "Fail to create session.");
        if (fragment.isAdded()) {
          fragment.dismissAllowingStateLoss();
        }
      }
    });
  }

  private void onSessionCreated(StartSessionBO sbo) {
    // Opens MainActivity without finishing this activity, so the entry screen stays on the back
    // stack.
    Activities.starterOf(MainActivity.class).startFrom(this);
  }

  /**
   * Only sends the "connect_error" broadcast; this class builds no dialog itself.
   */
  private void showConnectFailedDialog() {
    Intent intent = new Intent();
    intent.setAction("connect_error");
    sendBroadcast(intent);
  }

  private EntryFragment requireFragment() {
    // Looks up the EntryFragment that onCreate attached.
    return Fragments.finderOf(EntryFragment.class).findIn(this).get();
  }

  public static Builder builder() {
    return new Builder();
  }

  private static int[] clickableViewIds() {
    return new int[] {R.id.ib_back, R.id.layout_direct_conneciton, R.id.layout_remote_conneciton};
  }

  /**
   * {@linkplain EntryActivity} builder.
   *
   */
  public static final class Builder extends AbsActivityBuilder {

    /**
     * Package-private; callers obtain the builder through builder().
     */
    Builder() {
      super(EntryActivity.class);
    }

    /**
     * Stores the DVR under EXTRA_DVR, which onCreate reads and requireDvr checks for null.
     */
    public Builder dvr(Dvr dvr) {
      arguments().putParcelable(EXTRA_DVR, dvr);
      return this;
    }
  }
}

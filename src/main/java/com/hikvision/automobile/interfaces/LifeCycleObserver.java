/*
 * Receives start, resume, pause and stop notifications for fragments, and offers a query for the
 * fragments it holds as started.
 */
package com.hikvision.automobile.interfaces;

import android.support.v4.app.Fragment;

import java.util.List;

public interface LifeCycleObserver {
    void onFragmentStart(Fragment fragment);
    void onFragmentResume(Fragment fragment);
    void onFragmentPause(Fragment fragment);
    void onFragmentStop(Fragment fragment);
    List<Fragment> getStartedFragmentList();
}

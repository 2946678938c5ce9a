/*
 * Builds a fresh fragment and swaps it in for an existing one, with a choice of whether commits
 * need a saved host state.
 */
package com.hikvision.app;

import android.support.v4.app.Fragment;

public interface FragmentNavigator<T extends Fragment> extends NonPublicImplementer {

    /**
     * 用新的Fragment替换指定的Fragment（current）
     * <p />
     * 先移除current，再将新实例附着到current的parentFragment上；若current没有parentFragment，则附着到其所在的Activity上。
     * 若current的ID大于0，新实例放入同一ID的容器中，否则不放入容器。
     * 
     * @param current
     * @return 替换后新的实例
     * @throws IllegalArgumentException current没有parentFragment且未被添加到Activity时
     */
    T navigateFrom(Fragment current);

    /**
     * 当前Activity宿主状态可用时才提交事务。
     */
    FragmentNavigator<T> requireHostState();

    /**
     * The following commits are allowed to lose state.
     */
    FragmentNavigator<T> ignoreHostState();

    /**
     * Sets the tag that the new instance gets when it is attached.
     */
    FragmentNavigator<T> tag(String tag);

}

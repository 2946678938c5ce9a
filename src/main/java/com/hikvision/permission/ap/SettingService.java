/*
 * Action run by SettingDialog's positive button; cancel() comes from Cancelable.
 */
package com.hikvision.permission.ap;

public interface SettingService extends Cancelable {

    void execute();

}

package com.hikvision.permission.ap;

import java.util.List;

/**
 * Receives the answer to a {@link Request}.
 */
public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);

}

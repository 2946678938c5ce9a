/*
 * Fluent permission-request setup: each setter returns a Request to chain, and start() ends the
 * chain.
 */
package com.hikvision.permission.ap;

public interface Request {

    Request rationale(RationaleListener listener);

    Request callback(PermissionListener listener);

    Request requestCode(int requestCode);

    Request permission(String... permissions);

    void start();

}

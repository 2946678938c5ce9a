package com.hikvision.permission.ap;

/**
 * Asked to explain a {@link Request} to the user before it is asked again.
 */
public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);

    /**
     * Lets the explanation go on with the request or call it off.
     */
    interface Rationale extends Cancelable {

        void resume();

    }

}

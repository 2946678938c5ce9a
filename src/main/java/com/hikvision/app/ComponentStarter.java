/*
 * Package-private contract for launching a component from a given Context.
 */
package com.hikvision.app;

import android.content.Context;

interface ComponentStarter {

    void startFrom(Context context);

}

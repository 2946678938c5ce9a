// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the settings NoHttp was started with.
package com.yanzhenjie.nohttp;

import android.content.Context;

public final class InitializationConfig {
    private final Context mContext;

    InitializationConfig(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}

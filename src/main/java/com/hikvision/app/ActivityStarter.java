/*
 * Contract for launching an activity from a Context or a Fragment, with variants that add a result
 * request code or a launch mode. Each Mode maps to a set of Intent flags.
 */
package com.hikvision.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public interface ActivityStarter extends ComponentStarter, NonPublicImplementer {

    void startFrom(Context ctx);

    void startFrom(Fragment ft);

    Requester forResult();

    ActivityStarter withMode(Mode mode);

    @Deprecated
    ActivityStarter clearTask();

    interface Requester {
        ActivityStarter requestCode(int requestCode);
    }

    enum Mode {
        STANDARD {
            @Override
            public int asFlags() {
                // Adds no flags.
                return 0x00000000;
            }
        },
        RESTART_TOP {
            @Override
            public int asFlags() {
                // Clear-top combined with the new-task and clear-task flags of RESTART_TASK.
                return Intent.FLAG_ACTIVITY_CLEAR_TOP | RESTART_TASK.asFlags();
            }
        },
        RESTART_TASK {
            @Override
            public int asFlags() {
                return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            }
        };

        public abstract int asFlags();
    }

}

/*
 * Base for activity starters whose subclasses supply only asIntent(). The startFrom methods hand
 * that intent to a Context or a Fragment. forResult() and withMode() turn the intent back into an
 * ActivityIntent and wrap it in a new starter that carries a request code or a launch mode.
 */
package com.hikvision.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class AbsActivityStarter extends PackageImplementer implements ActivityStarter {

    protected AbsActivityStarter() { }

    @Override
    public void startFrom(Context ctx) {
        ctx.startActivity(asIntent());
    }

    @Override
    public void startFrom(Fragment ft) {
        ft.startActivity(asIntent());
    }

    @Override
    public Requester forResult() {
        return new Requester() {
            @Override
            public ActivityStarter requestCode(int requestCode) {
                // parseFrom keeps only the component class and the extras, so any action, data or
                // flags on asIntent() are not carried into the new starter.
                return ActivityStarterImpl
                        .of(ActivityIntent.parseFrom(asIntent()), requestCode, null, Mode.STANDARD);
            }
        };
    }

    @Override
    public ActivityStarter withMode(Mode mode) {
        return ActivityStarterImpl
                .of(ActivityIntent.parseFrom(asIntent()), null, null, mode);
    }

    @Override
    @Deprecated
    public ActivityStarter clearTask() {
        // Same as withMode(Mode.RESTART_TASK).
        return withMode(Mode.RESTART_TASK);
    }

    protected abstract Intent asIntent();
}

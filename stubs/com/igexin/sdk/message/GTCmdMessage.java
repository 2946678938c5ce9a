// Stand-in for the Getui push SDK's GTCmdMessage: the result of a push command.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int mAction;

    public GTCmdMessage(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + mAction + "}";
    }
}

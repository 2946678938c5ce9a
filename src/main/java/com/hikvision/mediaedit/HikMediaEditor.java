/*
 * Wraps a native media library that is loaded once when the class initializes. getInstance creates
 * one shared editor on its first call, and StartEdit is implemented in native code.
 * MediaEditFinishCB logs each result and hands it to whichever listener is set at that moment.
 */
package com.hikvision.mediaedit;

import android.util.Log;

public class HikMediaEditor {
    private static HikMediaEditor instance;

    static {
        try {
            System.loadLibrary("HikMediaEditor");
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = null;
    }

    public interface MediaEditListener {

        void onFinish(String filename, int result);
    }

    MediaEditListener listener = null;

    private HikMediaEditor() {
    }

    public static HikMediaEditor getInstance() {

        if (null == instance) {

            instance = new HikMediaEditor();
        }

        return instance;
    }

    public MediaEditListener getMediaEditListener() {
        return listener;
    }


    public void setMediaEditListener(MediaEditListener listener) {
        this.listener = listener;
    }

    // Called from native code when an edit finishes
    private void MediaEditFinishCB(String fileName, int result) {
        Log.d("MediaEditor", fileName + " , result: " + result);
        // Copied to a local so that the null check and the call see the same listener, even if it
        // is replaced in between.
        MediaEditListener listener = this.listener;
        if (null != listener) {
            listener.onFinish(fileName, result);
        }
    }

    public native void StartEdit(String my_mp4Path, String utf_myOutpath, String videoLable, int audioCut, int audioChenneId, int audioFreq, int videoResolution);
}

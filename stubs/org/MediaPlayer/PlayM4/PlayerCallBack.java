// Stand-in for the callback interfaces of the PlayM4 player SDK (no registry serves it).
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] data, int size, int width, int height, int stamp, int type, int frame);
    }

    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }

    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }

    public interface PlayerPreRecordCB {
        void onPreRecord(int dataType, byte[] data, int dataLen);
    }
}

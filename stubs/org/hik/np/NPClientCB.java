// Stand-in for the callback interfaces of the NPClient stream SDK (no registry serves it).
package org.hik.np;

public class NPClientCB {

    public interface NPCMsgCB {
        void onNPCMsg(int clientId, int msgType, byte[] msg, int msgLen, byte[] userData);
    }

    public interface NPCDataCB {
        void onNPCData(int clientId, int dataType, byte[] data, int dataLen, byte[] userData);
    }
}

// Stand-in for the output callback of the packagetransform transcoder (no registry serves it).
package com.hikvision.packagetransform;

public interface OutputDataCallback {
    void onDataCallback(byte[] dataBuffer, int dataSize);
}

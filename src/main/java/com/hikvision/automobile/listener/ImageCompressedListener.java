/*
 * Callback handed the list of file strings once images are compressed.
 */
package com.hikvision.automobile.listener;

import java.util.List;

public interface ImageCompressedListener {
    void imageCompressed(List<String> fileList);
}

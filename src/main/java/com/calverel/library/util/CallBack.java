/*
 * Callback that receives a message string and an integer type code.
 */
package com.calverel.library.util;

public interface CallBack {
    void getMessage(String message, int type);
}

/*
 * Callback that receives a message string together with its integer type.
 */
package com.hikvision.automobile.listener;

public interface AmbaListener {
    void receiverMessage(int msgType, String message);
}

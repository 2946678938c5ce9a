/*
 * Turns a resource contract into an Accessor that yields its typed result.
 */
package com.hikvision.at.contract;

import com.hikvision.util.accessor.Accessor;

public interface Connector {

    <T> Accessor<T> connect(ResourceContract<T> request);

}

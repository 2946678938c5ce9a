/*
 * Static holder for fixed build-time options. It cannot be instantiated, and debug always reports
 * false.
 */
package com.hikvision.util;

import com.hikvision.lang.UnsupportedInstantiationException;

/**
 * {@link Configuration} 提供一个可能在编译时就自定义了的功能相关的选项。
 */
abstract class Configuration {

    private Configuration() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass()
                + " cannot be instantiated.");
    }
    
    public static boolean debug() {
        return false;
    }
}

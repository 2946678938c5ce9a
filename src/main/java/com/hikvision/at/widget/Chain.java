/*
 * Minimal successor interface: next returns the following element.
 */
package com.hikvision.at.widget;

interface Chain<T> {
    T next();
}

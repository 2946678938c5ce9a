/*
 * Package-private contract holding only recycle, which ParcelReader inherits.
 */
package com.hikvision.os;

interface IParcel {

    /**
     * 释放资源并回收Parcel缓存数据块
     */
    void recycle();
}

/*
 * Declares one method through which an implementer supplies a Parcelable.
 */
package com.hikvision.os;

import android.os.Parcelable;

public interface ParcelableCaster {
	public Parcelable asParcelable();
}

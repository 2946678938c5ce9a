/*
 * Static helpers for Android external storage: one compares the current storage state with
 * MEDIA_MOUNTED, the other builds a File under the external storage root from path segments.
 */
package com.hikvision.os;

import android.os.Environment;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Arrays;
import com.hikvision.util.Files;

import java.io.File;

public final class System {
	
	/**
	 * Always throws, so the class is used only through its static methods.
	 */
	private System() throws UnsupportedInstantiationException {
		throw new UnsupportedInstantiationException(getClass()
				+ " Cannot be instantiated.");
	}
	
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	public static File externalFile(String... subpaths) {
		return Files.file(Arrays.insert(subpaths, 0, Environment
				.getExternalStorageDirectory().getAbsolutePath()));
	}
}

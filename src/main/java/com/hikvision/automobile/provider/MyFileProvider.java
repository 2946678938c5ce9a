/*
 * Empty subclass of the support-library FileProvider; DownloadApkService calls getUriForFile
 * through it to share downloaded APKs.
 */
package com.hikvision.automobile.provider;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider{
}

/*
 * Lists every file under the configured external media path on a new background thread, then hands
 * the list back through a Handler. The Handler is created by the calling thread, so the callback
 * runs on that thread's looper. The scan and the delivery share nothing but the Message, whose obj
 * field carries the list.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.hikvision.automobile.constant.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFileScanner {
    private Context mContext;

    public MediaFileScanner(Context mContext) {
        this.mContext = mContext;
    }

    public void scanMedia(final ScanMediaCompleteCallBack callback){
        //主线程Handler 
        final Handler mHandler = new Handler(){ 
	@Override 
            public void handleMessage(Message msg) { 
                super.handleMessage(msg);
                List<File> fileList = (List<File>) msg.obj;
                callback.scanComplete(fileList);
	} 
        }; 

        new Thread(new Runnable() { 
	@Override 
	public void run() {
            List<File> fileList = new ArrayList<>();
            // When external storage is not mounted, the callback still fires, with an empty list
            // rather than null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String externalPath = Config.EXTERNAL_PATH;
                File externalFile = new File(externalPath);
                fileList = FileUtil.getAllFiles(externalFile);
            }
            Message message = mHandler.obtainMessage();
            message.obj = fileList;
            mHandler.sendMessage(message);
	} 
        }).start(); 
    }
    
    public interface ScanMediaCompleteCallBack{
        public void scanComplete(List<File> fileList);
    }
}

/*
 * Downloads a file over HTTP into a fixed folder on external storage, then posts it to an upload
 * host as a multipart form. A second entry point posts an existing local file the same way. Each
 * request uses its own OkHttpClient and runs asynchronously through enqueue. The download callback
 * starts the upload, so the listener hears once per successful download, when the upload ends. The
 * listener can also be called straight from the download callback when the download fails.
 */
package com.hikvision.automobile.utils;

import android.os.Environment;

import com.calverel.library.util.CalverelLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploadUtil {

    public static final String TAG = "FileUploadUtil";

    /**
     * Receives the outcome with the file involved. For uploadFile that is the path under the
     * download folder, whether or not it was written; for uploadLocalFile it is the caller's local
     * file.
     */
    public interface UploadCompleteListener {
        void onUploadComplete(boolean success, File file);
    }

    /**
     * Carries an upload host, signature and extra form fields into a task whose run() subclasses
     * supply. The fields stay null until setFileSignature is called.
     */
    public abstract static class UploadRunnable implements Runnable {
        protected String uploadHost;
        protected String key;
        protected Map<String, String> params;

        /**
         * Stores all three values and returns this same object. That lets a caller configure it
         * and hand it on in one expression.
         */
        public Runnable setFileSignature(String host, String signature, Map<String,String> params) {
            this.uploadHost = host;
            this.key = signature;
            this.params = params;
            return this;
        }
    }

    /**
     * Computed once, when the class loads, from the external storage root. Later changes to
     * storage do not move it.
     */
    private static final String FILE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "hikCloudDownload";

    /**
     * 下载文件后上传到指定服务器
     *
     * @param fileUrl    文件下载地址
     * @param fileName   下载到本地的文件名
     * @param uploadHost 文件上传服务器地址
     * @param signature  签名参数
     */
    public static void uploadFile(String fileUrl, final String fileName, final String uploadHost, final String signature, Map<String, String> params, final UploadCompleteListener listener) {

        // When the download fails, the listener gets false with the file that was not written.
        final Request getRequest = new Request.Builder()
                .get()
                .url(fileUrl)
                .build();
        // The download and upload callbacks run on OkHttp's threads, not the caller's. The
        // listener is therefore called off the calling thread.
        OkHttpClient okHttpclient = new OkHttpClient();
        Call downloadCall = okHttpclient.newCall(getRequest);
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != listener) {
                    listener.onUploadComplete(false, new File(FILE_DOWNLOAD_PATH, fileName));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status ends the flow here, after logging the code. No file is written
                // and no upload is attempted.
                if (!response.isSuccessful()) {
                    CalverelLog.infoLog(TAG, "download fail: " + response.code());
                    // Closing the unread body releases the connection back to the client.
                    response.body().close();
                    if (null != listener) {
                        listener.onUploadComplete(false, new File(FILE_DOWNLOAD_PATH, fileName));
                    }
                    return;
                }
                InputStream inputStream = response.body().byteStream();
                File fileDownload = new File(FILE_DOWNLOAD_PATH);
                // The result is ignored. If the folder already exists, mkdirs returns false and
                // the code carries on.
                fileDownload.mkdirs();

                final File downloadFile = new File(fileDownload, fileName);
                // Rejects names that would land outside the download folder before any byte is
                // written. For example, "../x" resolves to the folder's parent and fails the
                // check. The input stream is closed before the exception leaves the callback.
                if (!isInsideFolder(fileDownload, downloadFile)) {
                    inputStream.close();
                    throw new IOException("invalid file name: " + fileName);
                }
                try {
                    FileOutputStream fos = new FileOutputStream(downloadFile);
                    try {
                        // Copies the body in 1 KB chunks. read returns -1 at end of stream, which
                        // stops the loop.
                        byte data[] = new byte[1024];
                        int count;
                        while ((count = inputStream.read(data)) > 0) {
                            fos.write(data, 0, count);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } finally {
                    inputStream.close();
                }

                // This client is separate from the one used for the download.
                OkHttpClient okHttpclient = new OkHttpClient();

                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                // The form order is the signature under "key", then every entry of params, then
                // the file part last. params must not be null, or the loop throws inside this
                // callback.
                multipartBodyBuilder.addFormDataPart("key", signature);
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipartBodyBuilder.addFormDataPart(param.getKey(), param.getValue());
                }
                // The part is built from the File itself, so its bytes are read when the request
                // is sent, not now. fileName becomes the part's file name on the server side.
                multipartBodyBuilder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), downloadFile));
                // FORM makes the body multipart/form-data.
                multipartBodyBuilder.setType(MultipartBody.FORM);

                Request postRequest = new Request.Builder()
                        .post(multipartBodyBuilder.build())
                        .url(uploadHost)
                        .build();
                Call uploadCall = okHttpclient.newCall(postRequest);
                uploadCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        CalverelLog.infoLog(TAG, "upload pic fail: " + e.toString());
                        if (null != listener) {
                            listener.onUploadComplete(false, downloadFile);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        CalverelLog.infoLog(TAG, "upload pic success: " + response.isSuccessful());
                        // string() consumes and closes the body, so it can be read only once. Only
                        // a successful HTTP status counts as success for the listener; transport
                        // failures go to onFailure.
                        CalverelLog.infoLog(TAG, "upload pic success: " + response.body().string());
                        if (null != listener) {
                            listener.onUploadComplete(response.isSuccessful(), downloadFile);
                        }
                    }
                });
            }
        });
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath + File.separator);
    }

    /**
     * Skips the download and posts localFileName as it stands. The separate fileName is only the
     * name given to the file part, so the two may differ.
     */
    public static void uploadLocalFile(String localFileName, final String fileName, final String uploadHost, final String signature, Map<String, String> params, final UploadCompleteListener listener) {
        try {
            final File localFile = new File(localFileName);
            OkHttpClient okHttpclient = new OkHttpClient();

            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            // Same form layout as the upload in uploadFile: key, then params, then the file. The
            // same non-null rule for params applies.
            multipartBodyBuilder.addFormDataPart("key", signature);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipartBodyBuilder.addFormDataPart(param.getKey(), param.getValue());
            }
            multipartBodyBuilder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), localFile));
            multipartBodyBuilder.setType(MultipartBody.FORM);

            Request postRequest = new Request.Builder()
                    .post(multipartBodyBuilder.build())
                    .url(uploadHost)
                    .build();
            Call uploadCall = okHttpclient.newCall(postRequest);
            uploadCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    CalverelLog.infoLog(TAG, "upload pic fail: " + e.toString());
                    if (null != listener) {
                        listener.onUploadComplete(false, localFile);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    CalverelLog.infoLog(TAG, "upload pic success: " + response.isSuccessful());
                    // string() consumes and closes the body, so it is read once here. The success
                    // flag passed on is the HTTP status check.
                    CalverelLog.infoLog(TAG, "upload pic success: " + response.body().string());
                    if (null != listener) {
                        listener.onUploadComplete(response.isSuccessful(), localFile);
                    }
                }
            });

        } catch (Exception e) {
        }
    }

}

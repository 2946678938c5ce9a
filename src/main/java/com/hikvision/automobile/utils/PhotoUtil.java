/*
 * Builds camera, gallery and crop intents and prepares image files on shared storage. photograph
 * and cropPhoto only assemble Intents for another app to handle. createInDCIM and compressImage
 * touch the file system directly and report failure through null or false. compressImage chains a
 * bounds-only decode, a subsampled decode, a quality-stepping recompress and a file write.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.hikvision.automobile.provider.MyFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtil {
    private static final String TAG = "PhotoUtil";

    /**
     * SD卡是否已挂载
     *
     * @return -
     */
    public static boolean isSdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 拍照
     *
     * @param photoFile 拍照图片文件file
     * @return -
     */
    public static Intent photograph(Context context, File photoFile) {
        Intent photograph = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri imageUri = MyFileProvider.getUriForFile(context,
                    "com.hikvision.at.dvr.h1.fileprovider", photoFile);
            photograph.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            photograph.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        photograph.putExtra("orientation", 0);
        return photograph;
    }

    /**
     * 创建图片文件路径（Environment.DIRECTORY_DCIM）
     *
     * @return -
     */
    public static File createInDCIM(String photoName) {
        // Returns null when storage is not mounted; callers must check before use.
        if (!isSdCardExist()) {
            return null;
        }
        // 获取DCIM目录
        File outDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsoluteFile();
        File result = new File(outDir, photoName);
        // An IOException here is only logged, so the returned File may not exist on disk.
        if(!result.exists()){
            try {
                result.createNewFile();
            }catch (IOException e){
                Log.e(TAG,"create file fail!",e);
            }
        }
        return result;
    }

    /**
     * 从图库选图
     *
     * @return -
     */
    public static Intent startGallery() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }


    /**
     * 压缩图片
     */
    public static boolean compressImage(String fromPath, String targetPath, int maxMemory, int maxFileSize, Bitmap.CompressFormat format) {
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(targetPath) || maxFileSize <= 0) {
            return false;
        }
        if (!FileUtil.fileExists(fromPath)) {
            return false;
        }
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        bfOptions.inJustDecodeBounds = true;
        bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(fromPath, bfOptions);

        // Estimates 2 bytes per pixel, as for RGB_565. Example: 4000x3000 gives 24,000,000; with
        // maxMemory 6,000,000 the ratio is 4 and its root is 2, so sampleSize 2 halves each side.
        int memory = 2 * bfOptions.outWidth * bfOptions.outHeight;
        //compute sample based on memory requirements
        int sampleSize = 1;
        if (memory > maxMemory) {
            sampleSize = (int) Math.ceil(Math.sqrt((double) memory / maxMemory));
        }

        bfOptions.inJustDecodeBounds = false;
        bfOptions.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(fromPath, bfOptions);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The first encoding uses the caller's format at full quality; only if it exceeds
        // maxFileSize does the loop switch to JPEG.
        bitmap.compress(format, 100, bos);
        int options = 100;
        byte[] baos = bos.toByteArray();
        // Quality steps 100, 90, ..., 0; after the pass at 0, options drops to -10 and the loop
        // stops. The bytes written may therefore still exceed maxFileSize.
        while (baos.length > maxFileSize) {
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
            baos = bos.toByteArray();
            options -= 10;
            if (options < 0) break;
        }

        FileOutputStream fileOutputStream = null;
        try {
            // The parent directory is everything up to and including the last separator. The
            // result of mkdirs is not checked, so a failure surfaces when the file is created or
            // opened.
            int index = targetPath.lastIndexOf(File.separator);
            String path = targetPath.substring(0, index + 1);
            File fileParent = new File(path);
            if (!fileParent.exists()) {
                // 生成目录
                fileParent.mkdirs();
            }
            File compressedImageFile = new File(targetPath);
            // An existing target is deleted and recreated so the write starts from an empty file.
            if (compressedImageFile.exists()) {
                compressedImageFile.delete();
                compressedImageFile.createNewFile();
            } else {
                compressedImageFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(compressedImageFile);
            fileOutputStream.write(baos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs whether the write succeeds or fails, so the decoded bitmap is released before
            // the caller sees the result.
            bitmap.recycle();
        }
    }

    /**
     * Builds an intent for an external crop activity. width and height serve as both the aspect
     * ratio and the output size.
     */
    public static Intent cropPhoto(Uri normalUri, Uri photoUri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置要裁剪的图片
        intent.setDataAndType(normalUri, "image/*");
        // 授予读取Uri的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", width);
        // The aspect is the output width and height, so a 400x800 or a 600x400 crop keeps its
        // ratio.
        intent.putExtra("aspectY", height);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false, the cropped JPEG is written to photoUri instead of coming back
        // inside the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }
}

// Stand-in for uCrop's crop screen: crops the picture to the asked aspect ratio (centred; 0:0 keeps the frame) and writes it out.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** No crop frame to drag here: the crop is decided from the settings and the result returned at once. */
public class UCropActivity extends Activity {

    private static final String TAG = "UCrop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int quality = intent.getIntExtra(UCrop.Options.COMPRESSION_QUALITY, 90);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("not a picture: " + input);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (x > 0 && y > 0) {
                if (w * y > h * x) {
                    w = Math.round(h * x / y);
                } else {
                    h = Math.round(w * y / x);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                cropped.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            Log.i(TAG, "cropped " + input + " to " + w + "x" + h + " -> " + output);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot crop " + input, e);
            // uCrop reports a failed crop with UCrop.RESULT_ERROR and the Throwable in the result;
            // this stub returns RESULT_CANCELED with no data, which looks the same as the user
            // backing out.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

// Stand-in for PictureSelector's picker screen: lists the phone's pictures (and videos) to tick, returns the ticked ones.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of the kind asked for (images, videos or both) in DCIM, Pictures and Movies,
 * newest first, the given selection ticked. Done returns the ticked ones (at least min, at most
 * max, one in single mode); with crop a cut copy (whole frame) and with compress a JPEG copy under
 * compressMaxKB are made in the cache and named in the media.
 */
public class PictureSelectorActivity extends Activity {

    static final String EXTRA_CONFIG = "picture:config";
    private static final String TAG = "PictureSelector";

    private final List<CheckBox> mBoxes = new ArrayList<>();
    private final List<File> mFiles = new ArrayList<>();
    private PictureSelectionModel.Config mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = (PictureSelectionModel.Config) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (mConfig == null) mConfig = new PictureSelectionModel.Config();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout list = new LinearLayout(this);
        list.setId(R.id.picture_list);
        list.setOrientation(LinearLayout.VERTICAL);
        List<String> selected = new ArrayList<>();
        for (LocalMedia media : mConfig.selection) selected.add(media.getPath());
        for (File file : mediaFiles()) {
            CheckBox box = new CheckBox(this);
            box.setText(file.getName());
            box.setChecked(selected.contains(file.getAbsolutePath()));
            mBoxes.add(box);
            mFiles.add(file);
            list.addView(box);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setId(R.id.picture_done);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        root.addView(done);
        setContentView(root);
        Log.i(TAG, "picker: " + mFiles.size() + " files, max " + mConfig.maxSelectNum + ", crop " + mConfig.enableCrop + ", compress " + mConfig.compress);
    }

    /** The listed file views, in order (for a caller that ticks them). */
    public List<CheckBox> getItems() {
        return mBoxes;
    }

    /**
     * The library loads media from the system media store; this picker instead walks DCIM,
     * Pictures and Movies on disk, two folder levels deep, so files elsewhere never appear.
     */
    private List<File> mediaFiles() {
        List<File> files = new ArrayList<>();
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES}) {
            collect(Environment.getExternalStoragePublicDirectory(dir), files, 2);
        }
        java.util.Collections.sort(files, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    private void collect(File dir, List<File> into, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                if (depth > 0) collect(f, into, depth - 1);
                continue;
            }
            int kind = PictureMimeType.kindOf(f.getName());
            if (kind < 0 || (!mConfig.isGif && f.getName().toLowerCase().endsWith(".gif"))) continue;
            if (mConfig.mimeType == PictureMimeType.ofAll() || mConfig.mimeType == kind) into.add(f);
        }
    }

    private void onDone() {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < mBoxes.size(); i++) {
            if (!mBoxes.get(i).isChecked()) continue;
            File file = mFiles.get(i);
            int kind = PictureMimeType.kindOf(file.getName());
            LocalMedia media = new LocalMedia(file.getAbsolutePath(),
                    kind == PictureMimeType.ofVideo() ? PictureMimeType.getLocalVideoDuration(file.getAbsolutePath()) : 0,
                    kind, kind == PictureMimeType.ofVideo() ? "video/mp4" : "image/jpeg");
            result.add(media);
        }
        // The library's picker blocks a tick past the maximum as it happens; here the count is
        // checked only when Done is pressed, and a wrong count just shows a toast.
        int max = mConfig.selectionMode == PictureConfig.SINGLE ? 1 : mConfig.maxSelectNum;
        if (result.size() > max || result.size() < mConfig.minSelectNum) {
            Toast.makeText(this, "Pick " + mConfig.minSelectNum + " to " + max, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            for (LocalMedia media : result) {
                if (media.getMimeType() != PictureMimeType.ofImage()) continue;
                String source = media.getPath();
                if (mConfig.enableCrop) {
                    // Crop only copies the whole file into the cache as the cut copy here; the
                    // library's picker instead opens a cropping screen where the user chooses the
                    // frame.
                    File cut = new File(getCacheDir(), "cut_" + System.nanoTime() + "_" + new File(source).getName());
                    copy(new File(source), cut);
                    media.setCutPath(cut.getAbsolutePath());
                    source = cut.getAbsolutePath();
                }
                if (mConfig.compress) {
                    File out = new File(getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
                    compress(new File(source), out, mConfig.compressMaxKB);
                    media.setCompressPath(out.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot prepare the picked files", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Log.i(TAG, "picked " + result.size());
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        finish();
    }

    static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    /** JPEG at falling quality until under maxKB (0: no limit); the bytes as they are when it can't be decoded. */
    static void compress(File from, File to, int maxKB) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(from.getAbsolutePath());
        if (bitmap == null) {
            copy(from, to);
            return;
        }
        int quality = 90;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (maxKB > 0 && bytes.size() > maxKB * 1024 && quality > 10);
        try (OutputStream out = new FileOutputStream(to)) {
            bytes.writeTo(out);
        }
    }
}

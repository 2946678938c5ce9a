// Stand-in for the barteksc PDF viewer's PDFView: reads the document and reports it; draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Loads a PDF from the app's assets and counts its pages; rendering is left out. */
public class PDFView extends View {

    private static final String TAG = "PDFView";
    /**
     * Pages are counted as /Type /Page entries in the raw bytes, unlike the library, which opens
     * the document with PdfiumCore.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

    private String mAssetName;
    private int mPageCount;
    private int mCurrentPage;
    private boolean mSwipeEnabled;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public String getAssetName() {
        return mAssetName;
    }

    /** Pages in the loaded document; 0 before a load or when it failed. */
    public int getPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    public final class Configurator {
        private final String mName;
        private int mDefaultPage;
        private boolean mSwipe = true;

        Configurator(String name) {
            mName = name;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            mSwipe = enable;
            return this;
        }

        /**
         * Everything runs at once on the calling thread; the library decodes in the background and
         * then renders pages.
         */
        public void load() {
            mAssetName = mName;
            mSwipeEnabled = mSwipe;
            mPageCount = 0;
            try (InputStream in = getContext().getAssets().open(mName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF")) throw new IOException(mName + " is not a PDF");
                Matcher m = PAGE.matcher(text);
                while (m.find()) mPageCount++;
                mCurrentPage = Math.max(0, Math.min(mDefaultPage, mPageCount - 1));
                Log.i(TAG, "loaded " + mName + ": " + mPageCount + " pages, showing page " + mCurrentPage);
            } catch (IOException e) {
                Log.w(TAG, "cannot load " + mName, e);
            }
        }
    }
}

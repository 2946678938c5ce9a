/*
 * Shows a screen with a title and a back button, and renders a bundled PDF when it is given an
 * asset name. Callers fill the title and the asset name through the nested Builder. The Builder
 * stores both as extras under the two keys that onCreate reads back. The PDF opens on its first
 * page with swipe paging on, and the back button closes the activity.
 */
package com.hikvision.at.dvr.h1.general;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.hikvision.app.AbsActivityBuilder;
import com.hikvision.app.AbsFragmentActivity;
import com.hikvision.at.dvr.h1.R;
import com.hikvision.res.Text;
import com.hikvision.util.Optionals;

public final class PdfActivity extends AbsFragmentActivity {

    /**
     * Extra key for the Parcelable Text title. Builder.title writes it and onCreate reads it.
     */
    private static final String EXTRA_TITLE = "extra:title";

    private static final String EXTRA_ASSET_NAME = "extra:assetName";

    public static Builder builder() {
        return new Builder();
    }


    /**
     * Only the back button id is handled. A click on any other view this listener is set on does
     * nothing.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ib_back) {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_activity_pdf);
        // The extras are the argument Bundle that Builder filled when it started this activity.
        Bundle args = requireExtras();
        Text title = args.getParcelable(EXTRA_TITLE);
        String assetName = args.getString(EXTRA_ASSET_NAME);
        // When the title extra is missing, the title falls back to Text.EMPTY, so the TextView is
        // never given a null string.
        findViewById(R.id.ib_back).setOnClickListener(mOnClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(
                Optionals.optional(title).or(Text.EMPTY).asString(context));
        // Without an asset name, the PDF view is never loaded and stays blank.
        if (assetName != null) {
            ((PDFView) findViewById(R.id.pdf_view))
                    .fromAsset(assetName)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .load();
        }
    }


    /**
     * Both setters put their value into the argument Bundle and return this, so the calls can be
     * chained before the activity is started.
     */
    public static final class Builder extends AbsActivityBuilder {

        Builder() {
            super(PdfActivity.class);
        }


        public Builder title(Text title) {
            this.arguments().putParcelable(EXTRA_TITLE, title);
            return this;
        }

        public Builder assetName(String assetName) {
            this.arguments().putString(EXTRA_ASSET_NAME, assetName);
            return this;
        }

    }


}

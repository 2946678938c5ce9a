/*
 * Hosts any fragment under a title. startFrom packs the title and a parcelled fragment builder
 * into the intent. onCreate reads both back, sets the title and attaches the built fragment into
 * the content container.
 */
package com.hikvision.at.dvr.h1.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.hikvision.app.FragmentBuilder;
import com.hikvision.app.Fragments;
import com.hikvision.at.dvr.h1.R;

public final class FragmentActivity extends android.support.v4.app.FragmentActivity {

    private static final String EXTRA_TITLE = "extra:title";
    private static final String EXTRA_CONTENT_BUILDER = "extra:contentBuilder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_activity_fragment);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));

        // If the builder extra is missing, the container stays empty and only the title shows.
        FragmentBuilder<?> contentBuilder = getIntent().getParcelableExtra(EXTRA_CONTENT_BUILDER);
        if (contentBuilder != null) {
            contentBuilder.asAttacher().intoContainer(R.id.content).replaceElse().attachTo(this);
        }
    }

    public static void startFrom(Context context, String title, FragmentBuilder<?> contentBuilder) {
        Intent intent = new Intent(context, FragmentActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // The builder is converted through Fragments.parcelBuilder, because intent extras must be
        // parcelable.
        intent.putExtra(EXTRA_CONTENT_BUILDER, Fragments.parcelBuilder(contentBuilder));
        context.startActivity(intent);
    }
}

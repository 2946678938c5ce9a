// Stand-in for PictureSelector's preview screen: shows one picked picture with a tick; back returns the selection.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Shows previewSelectList[position]; the tick keeps it in selectList or drops it. Back returns selectList. */
public class PicturePreviewActivity extends Activity {

    private ArrayList<LocalMedia> mSelection;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        List<LocalMedia> preview = (List<LocalMedia>) intent.getSerializableExtra(PictureConfig.EXTRA_PREVIEW_SELECT_LIST);
        List<LocalMedia> selected = (List<LocalMedia>) intent.getSerializableExtra(PictureConfig.EXTRA_SELECT_LIST);
        mSelection = selected == null ? new ArrayList<LocalMedia>() : new ArrayList<>(selected);
        int position = intent.getIntExtra(PictureConfig.EXTRA_POSITION, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Only the picture at position is shown, with nothing to swipe to. The library's preview
        // pages through the whole preview list, starting at that position.
        if (preview != null && position >= 0 && position < preview.size()) {
            final LocalMedia shown = preview.get(position);
            ImageView image = new ImageView(this);
            image.setImageURI(Uri.fromFile(new File(shown.getPath())));
            root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            CheckBox tick = new CheckBox(this);
            tick.setId(R.id.picture_check);
            tick.setText(new File(shown.getPath()).getName());
            tick.setChecked(indexOf(shown) >= 0);
            tick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = indexOf(shown);
                    // No limit is checked when a tick is added. The library's preview refuses a
                    // tick that would go beyond maxSelectNum.
                    if (isChecked && index < 0) mSelection.add(shown);
                    if (!isChecked && index >= 0) mSelection.remove(index);
                }
            });
            root.addView(tick);
        }
        setContentView(root);
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, mSelection));
    }

    private int indexOf(LocalMedia media) {
        for (int i = 0; i < mSelection.size(); i++) {
            if (mSelection.get(i).getPath().equals(media.getPath())) return i;
        }
        return -1;
    }
}

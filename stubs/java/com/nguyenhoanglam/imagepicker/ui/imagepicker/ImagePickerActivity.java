// Stand-in for the unserved com.nguyenhoanglam.imagepicker library, written from the app's calls.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the jpg/jpeg/png/webp files under the public Pictures and DCIM folders, newest first.
 * Tapping one returns RESULT_OK with that image; leaving without a pick returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setResult(RESULT_CANCELED);

        Intent in = getIntent();
        int toolbarColor = color(in, ImagePicker.EXTRA_TOOLBAR_COLOR, 0xFF212121);
        int toolbarTextColor = color(in, ImagePicker.EXTRA_TOOLBAR_TEXT_COLOR, Color.WHITE);
        int toolbarIconColor = color(in, ImagePicker.EXTRA_TOOLBAR_ICON_COLOR, Color.WHITE);
        int progressColor = color(in, ImagePicker.EXTRA_PROGRESS_BAR_COLOR, 0xFF4CAF50);
        int background = color(in, ImagePicker.EXTRA_BACKGROUND_COLOR, Color.WHITE);
        int textColor = ColorUtils.calculateLuminance(background) < 0.5 ? Color.WHITE : Color.BLACK;
        String title = in.getStringExtra(ImagePicker.EXTRA_TITLE);

        // Toolbar: back arrow + title.
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = text("\u2190", toolbarIconColor, 22);
        back.setPadding(dp(16), dp(12), dp(16), dp(12));
        back.setOnClickListener(v -> finish());
        toolbar.addView(back);
        toolbar.addView(text(title != null ? title : "Images", toolbarTextColor, 20));

        // Content: list of file names, an empty text, and a progress bar while scanning.
        ListView list = new ListView(this);
        TextView empty = text("No images found", textColor, 16);
        empty.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminateTintList(ColorStateList.valueOf(progressColor));
        FrameLayout content = new FrameLayout(this);
        content.setBackgroundColor(background);
        content.addView(list, match());
        content.addView(empty, match());
        content.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        empty.setVisibility(View.GONE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // Rows show only the file name, where the library shows a grid of image thumbnails.
        ArrayAdapter<File> adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_1, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                row.setTextColor(textColor);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(files.get(position)));

        // Walks the Pictures and DCIM folders on a plain thread, where the library queries the
        // media store, so images kept anywhere else are not listed; no storage permission is asked
        // for first.
        new Thread(() -> {
            List<File> found = new ArrayList<>();
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
            Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                files.addAll(found);
                adapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
                list.setEmptyView(empty);
            });
        }).start();
    }

    private void pick(File file) {
        ArrayList<Image> images = new ArrayList<>();
        // The id is the file's last-modified time, not a media store id as in the library's Image.
        images.add(new Image(file.lastModified(), file.getName(), file.getAbsolutePath()));
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES, images));
        finish();
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".png") || name.endsWith(".webp")) {
                    out.add(f);
                }
            }
        }
    }

    private static int color(Intent intent, String key, int fallback) {
        try {
            String value = intent.getStringExtra(key);
            return value != null ? Color.parseColor(value) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private TextView text(String value, int color, int sp) {
        TextView tv = new TextView(this);
        tv.setText(value);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return tv;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static FrameLayout.LayoutParams match() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}

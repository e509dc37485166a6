// Stand-in for the unserved com.nguyenhoanglam.imagepicker library, written from the app's calls.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point: {@code ImagePicker.with(activity)...start()} opens {@link ImagePickerActivity}
 * for result with {@link #REQUEST_CODE}; the picked image comes back as an
 * {@code ArrayList<Image>} under {@link #EXTRA_IMAGES}. Single pick only: the multiple-mode,
 * limit, folder and camera options are stored but not used.
 */
public final class ImagePicker {
    public static final int REQUEST_CODE = 100;
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    static final String EXTRA_TOOLBAR_COLOR = "toolbarColor";
    static final String EXTRA_TOOLBAR_TEXT_COLOR = "toolbarTextColor";
    static final String EXTRA_TOOLBAR_ICON_COLOR = "toolbarIconColor";
    static final String EXTRA_PROGRESS_BAR_COLOR = "progressBarColor";
    static final String EXTRA_BACKGROUND_COLOR = "backgroundColor";
    static final String EXTRA_TITLE = "title";

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private String toolbarColor = "#212121";
        private String toolbarTextColor = "#FFFFFF";
        private String toolbarIconColor = "#FFFFFF";
        private String progressBarColor = "#4CAF50";
        private String backgroundColor = "#FFFFFF";
        private boolean cameraOnly;
        private boolean multipleMode;
        private boolean folderMode;
        private boolean showCamera;
        private String folderTitle = "Albums";
        private String imageTitle = "Images";
        /**
         * Like the options named in the class comment, the folder title, done title, limit message
         * and always-show-done flag are only stored and never put into the intent, so the picker
         * shows none of them, unlike the library, which uses them.
         */
        private String doneTitle = "Done";
        private String limitMessage;
        private int maxSize = 1;
        private boolean alwaysShowDoneButton;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setToolbarColor(String color) { toolbarColor = color; return this; }

        public Builder setToolbarTextColor(String color) { toolbarTextColor = color; return this; }

        public Builder setToolbarIconColor(String color) { toolbarIconColor = color; return this; }

        public Builder setProgressBarColor(String color) { progressBarColor = color; return this; }

        public Builder setBackgroundColor(String color) { backgroundColor = color; return this; }

        public Builder setCameraOnly(boolean value) { cameraOnly = value; return this; }

        public Builder setMultipleMode(boolean value) { multipleMode = value; return this; }

        public Builder setFolderMode(boolean value) { folderMode = value; return this; }

        public Builder setShowCamera(boolean value) { showCamera = value; return this; }

        public Builder setFolderTitle(String title) { folderTitle = title; return this; }

        public Builder setImageTitle(String title) { imageTitle = title; return this; }

        public Builder setDoneTitle(String title) { doneTitle = title; return this; }

        public Builder setLimitMessage(String message) { limitMessage = message; return this; }

        public Builder setMaxSize(int size) { maxSize = size; return this; }

        public Builder setAlwaysShowDoneButton(boolean value) { alwaysShowDoneButton = value; return this; }

        /** Opens the picker; the picker screen is a flat list of images, so it uses the image title. */
        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor)
                    .putExtra(EXTRA_TOOLBAR_TEXT_COLOR, toolbarTextColor)
                    .putExtra(EXTRA_TOOLBAR_ICON_COLOR, toolbarIconColor)
                    .putExtra(EXTRA_PROGRESS_BAR_COLOR, progressBarColor)
                    .putExtra(EXTRA_BACKGROUND_COLOR, backgroundColor)
                    .putExtra(EXTRA_TITLE, imageTitle);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}

/*
 * Base screen that lets a subclass pick one image, preview it and upload it. startImagePicker
 * shows the loader, requests the storage permission on Android M and later, and opens the picker.
 * The picker result fills the shared selectedImage and starts an UploadImageTask that reports back
 * to onUpload. onUpload parses the server reply into selectedImage and marks either success or
 * error. Subclasses must call super.onCreate before starting the picker, since selectedImage is
 * created there.
 */
package com.app.findmycrush.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.app.findmycrush.R;
import com.app.findmycrush.core.SelectedImage;
import com.app.findmycrush.network.ImageUploaderCallback;
import com.app.findmycrush.network.UploadImageTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImageUploaderActivity extends AbstractActivity implements ImageUploaderCallback {
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 200;
    /**
     * Optional preview target. When it is null, the upload still runs but nothing is shown.
     */
    private AppCompatImageView imageView;
    /**
     * Filled step by step: paths when an image is picked, then the server URLs or the error flag
     * in onUpload. Subclasses read its flags to learn how the upload ended.
     */
    protected SelectedImage selectedImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedImage = new SelectedImage();
    }

    public AppCompatImageView getImageView() {
        return imageView;
    }

    public void setImageView(AppCompatImageView imageView) {
        this.imageView = imageView;
    }

    public void startImagePicker() {
        // The loader starts before any permission prompt. The denial branch, a cancelled or empty
        // picker result and onUpload all close it.
        startLoader();
        // Runtime permissions exist only from Android M, so older versions open the picker
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initExternalStoragePermission();
        } else {
            openImagePicker();
        }
    }

    public void initExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(ImageUploaderActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // The rationale toast appears only when the system says it is warranted; the
            // permission is requested either way.
            if (shouldShowRequestPermissionRationale(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(ImageUploaderActivity.this,
                        "Permission to fetch the images from External storage/SD Card",
                        Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[]
                            {android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            // Permission has already been granted
            openImagePicker();
        }
    }

    public void openImagePicker() {
        // Set up for a single image with folder browsing and a camera button; the chosen image
        // returns through onActivityResult.
        ImagePicker.with(this)
                .setToolbarColor("#212121")         //  Toolbar color
                .setToolbarTextColor("#FFFFFF")     //  Toolbar title color
                .setToolbarIconColor("#FFFFFF")     //  Toolbar icon color (Back and Camera button)
                .setProgressBarColor("#4CAF50")     //  ProgressBar color
                .setBackgroundColor("#212121")      //  Background color
                .setCameraOnly(false)               //  Camera mode
                .setMultipleMode(false)              //  Select multiple images or single image
                .setFolderMode(true)                //  Folder mode
                .setShowCamera(true)                //  Show camera button
                .setFolderTitle("Albums")           //  Folder title (works with FolderMode = true)
                .setImageTitle("Images")            //  Image title (works with FolderMode = false)

                .setDoneTitle("Done")
                .setLimitMessage("You have reached selection limit")
                .setMaxSize(1)
                .setAlwaysShowDoneButton(true)
                .start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else {
                    // On denial the loader is closed, since the picker will not open.
                    cancelLoader();
                    displayMessage("Unable to open the Image picker Please enable permission in app settings.");
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result (request code 100) with data proceeds. Any other result,
        // including those of other request codes, just closes the loader.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            if (images != null && !images.isEmpty()) {
                if (getImageView() != null) {
                    // Shows the chosen file right away with a default placeholder, before the
                    // upload finishes.
                    Glide
                            .with(this)
                            .load(images.get(0).getPath())
                            .apply(new RequestOptions()
                                    .placeholder(R.mipmap.default_profile).centerCrop())
                            .into(getImageView());
                }

                // A unique cache path built from the current time, for example cacheDir/12345.jpg,
                // kept in selectedImage for the upload task.
                String localPath = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                selectedImage.setSelected(true);
                selectedImage.setLocalPath(localPath);
                selectedImage.setSelectedImagePath(images.get(0).getPath());
                getLoader().setText("Uploading image..!");
                startLoader();
                // Runs in the background and calls onUpload on this activity with the server
                // reply.
                new UploadImageTask(selectedImage, "https://images.example/upload.php", this).execute();
            } else {
                cancelLoader();
            }
        } else {
            cancelLoader();
        }
    }

    @Override
    public void onUpload(String response) {
        cancelLoader();
        // A null reply only closes the loader and sets no flag on selectedImage.
        if (response != null) {
            // Replies starting with "error" in any letter case are shown as they are and mark the
            // upload as failed.
            if (response.toLowerCase().startsWith("error")) {
                displayMessage(response);
                selectedImage.setErrorTriggered(true);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // Success is the string "1" in data.statuscode. The original and thumbnail
                    // URLs are read from the top-level object, not from data.
                    if (dataObject.getString("statuscode").equalsIgnoreCase("1")) {
                        selectedImage.setResponseReceived(true);
                        selectedImage.setOriginalImage(jsonObject.getString("original"));
                        selectedImage.setThumbnailImage(jsonObject.getString("thumbs"));
                    } else {
                        selectedImage.setErrorTriggered(true);
                        displayMessage("Unable to upload Image due to " + dataObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    selectedImage.setErrorTriggered(true);
                    displayMessage("Unable to upload Image due to ");
                }
            }
        }
    }
}

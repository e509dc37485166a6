/*
 * Compresses the selected image into a JPEG at quality 60, written to the image's local path, then
 * uploads that file as a multipart request under the field name "photofile". The resulting string
 * is delivered to the callback on the UI thread. Failures do not throw; they come back as strings
 * that start with "Error ", so the callback has to inspect the text.
 */
package com.app.findmycrush.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.app.findmycrush.core.SelectedImage;

import java.io.FileOutputStream;

public class UploadImageTask extends AsyncTask<Void, Void, String> {

    private String url;
    private SelectedImage image;
    private MultiPartRequest multiPartRequest = new MultiPartRequest();

    private ImageUploaderCallback imageUploaderCallback;

    @SuppressWarnings("SameParameterValue")
    public UploadImageTask(SelectedImage image, String url, ImageUploaderCallback imageUploaderCallback) {
        this.url = url;
        this.image = image;
        this.imageUploaderCallback = imageUploaderCallback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // decodeFile returns null for a file it cannot read, and the compress call then
            // throws, which leads to the compression error message.
            Bitmap bitmap = BitmapFactory.decodeFile((image.getSelectedImagePath()));
            try (FileOutputStream localPathStream = new FileOutputStream(image.getLocalPath())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, localPathStream);
            }
        } catch (Exception e) {
            return "Error Unable to compress image";
        }
        try {
            // Runs only after compression has succeeded, so the file it uploads is the compressed
            // copy.
            return multiPartRequest.multipartRequest(url, image.getLocalPath(), "photofile");
        } catch (Exception e) {
            return "Error " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // The callback is optional; without one the result is simply discarded.
        if (imageUploaderCallback != null) {
            imageUploaderCallback.onUpload(s);
        }
        super.onPostExecute(s);
    }
}

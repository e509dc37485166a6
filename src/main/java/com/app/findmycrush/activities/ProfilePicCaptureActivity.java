/*
 * Lets a new user choose a profile picture or skip that step, then continue to
 * EditProfileActivity. The picture view is handed to ImageUploaderActivity through setImageView,
 * and selectedImage and startImagePicker come from that parent as well. Saving sends the stored
 * original and thumbnail paths, and the UPLOAD_PICS reply in onFinish opens the editor. Skipping
 * subscribes to a topic and goes to the editor at once. Both routes clear the activity stack and
 * pass an AboutUser filled with placeholders.
 */
package com.app.findmycrush.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.app.findmycrush.R;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.components.ActivityStack;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.AboutUser;
import com.app.findmycrush.core.SelectedImage;
import com.app.findmycrush.fcm.SubScribeTopicSyncTask;
import com.app.findmycrush.fcm.Topics;
import com.app.findmycrush.network.ImageUploaderCallback;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePicCaptureActivity extends ImageUploaderActivity implements ImageUploaderCallback {

    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 200;
    private static final int LOCATION_PERMISSION = 1001;


    @Autowired
    private AppCompatImageView profile_pic;


    @Autowired
    private SaldoTextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEvent("CHOOSE_PIC_ACT", "CHOOSE_PIC_ACT");

        setContentView(R.layout.activity_profile_pic_capture);
        tvTitle.setText("Choose Profile Picture");
        setImageView(profile_pic);

    }


    @OnClick(id = R.id.idSaveProfilePic)
    public void onSaveButtonClicked(View view) {

        logEvent("PROFILE_PICTURE_SAVE", "PROFILE_PICTURE_SAVE");
        // Saving goes ahead only when both server paths are set; otherwise the user is asked to
        // pick an image.
        if (!isEmpty(selectedImage)) {
            NetworkAccess.uploadProfilePics(this, getProfilePicUploadRequest());
        }else {
            displayMessage("Please select image");
        }
    }

    /**
     * True unless both the original and thumbnail paths are non-null; for example, an original
     * with a null thumbnail counts as empty.
     */
    public boolean isEmpty(SelectedImage selectedImage) {

        boolean isEmpty = true;
        if (selectedImage.getOriginalImage() != null && selectedImage.getThumbnailImage() != null) {
            isEmpty = false;
        }
        return isEmpty;
    }


    @Override
    public void onFinish(Object data, String requestName) {

        super.onFinish(data, requestName);

        if (requestName.equalsIgnoreCase(NetworkRequestParameter.UPLOAD_PICS.toString())) {
            // The upload reply is the signal to leave this screen for the editor.
            ActivityStack.getInstance().clearList();
            moveToEditProfile();
        }

    }


    @OnClick(id = R.id.id_skip)
    public void onSkipButtonClicked(View view) {

        logEvent("SKIP_CLICK", "SKIP_CLICK");
        // Before moving on, a background task subscribes the device to the UPLOAD_PROFILE_PIC
        // topic.
        new SubScribeTopicSyncTask(new Topics[]{Topics.UPLOAD_PROFILE_PIC}).execute();
        moveToEditProfile();
    }


    /**
     * Both save and skip end here: the editor receives an AboutUser with fromSkip set and every
     * text field set to the "---" placeholder.
     */
    private void moveToEditProfile() {
        ActivityStack.getInstance().clearList();
        AboutUser aboutUser = new AboutUser();
        aboutUser.setFromSkip(true);
        aboutUser.setAboutMe("---");
        aboutUser.setDrinking("---");
        aboutUser.setEating("---");
        aboutUser.setEthenticity("---");
        aboutUser.setProfession("---");
        aboutUser.setSmoking("---");
        aboutUser.setStudies("---");
        launchActivity(EditProfileActivity.class, aboutUser);

    }


    @OnClick(id = R.id.idProfilePic)
    public void onProfilePicClick(View view) {

        logEvent("PROFILE_PICTURE_CLK", "PROFILE_PICTURE_CLK");
        startImagePicker();
    }


    /**
     * Builds {"originalPath":..., "thumbnailPath":...}; a failed put is only logged, and the
     * object built so far is returned.
     */
    public String getProfilePicUploadRequest() {

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("originalPath", selectedImage.getOriginalImage());
            jsonRequest.put("thumbnailPath", selectedImage.getThumbnailImage());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest.toString();
    }


}

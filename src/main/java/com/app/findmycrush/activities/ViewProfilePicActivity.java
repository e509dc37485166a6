/*
 * Full-screen pager over image URLs from the PROFILE_PIC_URL extra, opened at IMAGE_POSITION, with
 * one dot indicator per image marking the current page. Tapping delete stores the shown image's
 * URL and opens a CustomDialog; its accept callback sends the delete request, and onFinish removes
 * that image from the list, the adapter and the dots. After a finished request, back returns
 * RESULT_OK, and deleting the last image closes the screen with RESULT_OK straight away.
 */
package com.app.findmycrush.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.ImageViewAdapter;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.components.CustomDialog;
import com.app.findmycrush.components.IDialogListener;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewProfilePicActivity
        extends
            AbstractActivity
            implements
                IDialogListener {

    @Autowired
    ViewPager2 viewPager;
    @Autowired
    LinearLayout indicatorsContainer;
    @Autowired
    AppCompatImageView deleteImage;
    /**
     * Set when delete is tapped and read in accept, so the URL sent is the one shown at tap time.
     */
    private String deleteImageUrl;
    private ImageViewAdapter mAdapter;
    /**
     * Replaced by the intent's list in onCreate; onFinish removes entries from it and then
     * notifies the adapter.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Index of the page currently shown, kept up to date by the page callback and used both for
     * the tapped URL and for the removal in onFinish.
     */
    private int imgPosition = 0;
    private int viewPagerPosition = 0;
    /**
     * Set by any finished request; makes back return RESULT_OK instead of a plain back.
     */
    private boolean deleteStatus = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile_pic);

        imageList = getIntent().getStringArrayListExtra("PROFILE_PIC_URL");
        viewPagerPosition = getIntent().getIntExtra("IMAGE_POSITION", 0);
        imgPosition = viewPagerPosition;

        // A missing LOGINSTATUS extra reads as -1 and shows the delete icon; any other value hides
        // it.
        boolean viewOnly = getIntent().getLongExtra("LOGINSTATUS", -1) != -1;
        if (viewOnly){
            deleteImage.setVisibility(View.GONE);
        }else{
            deleteImage.setVisibility(View.VISIBLE);
        }
        mAdapter = new ImageViewAdapter(imageList);

        viewPager.setAdapter(mAdapter);

        // Dots are built before one is marked so that setCurrentIndicator finds the child views.
        setIndicators();

        setCurrentIndicator(viewPagerPosition);

        viewPager.setCurrentItem(viewPagerPosition);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                imgPosition = position;
                setCurrentIndicator(position);
            }
        });
    }


    @OnClick(id = R.id.deleteImage)
    public void deleteImage(View view) {
        // The dialog is created with empty title and message; its answer comes back through accept
        // or cancel on this activity.
        deleteImageUrl = imageList.get(imgPosition);
        new CustomDialog(this, this, "", "", false).show();
    }

    @Override
    public void onBackPressed() {
        if (deleteStatus) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void setIndicators() {
        ImageView[] indicators = new ImageView[imageList.size()];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Margins are in pixels: 8 on the left and 10 on the right of each dot.
        layoutParams.setMargins(8, 0, 10, 0);

        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(getApplicationContext());
            indicators[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.unselecteditem_dot));

            indicators[i].setLayoutParams(layoutParams);
            indicatorsContainer.addView(indicators[i]);
        }
    }


    /**
     * An index with no matching child leaves every dot unselected.
     */
    private void setCurrentIndicator(int index) {

        int childCount = indicatorsContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) indicatorsContainer.getChildAt(i);
            if (i == index) {
                imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selecteditem_dot));
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.unselecteditem_dot));
            }
        }
    }

    @Override
    public void onFinish(Object response, String requestName) {
        super.onFinish(response, requestName);
        // Set before the request name is checked, so any finished request counts.
        deleteStatus = true;
        Log.d("Response ", response.toString());
        if (requestName.equals(NetworkRequestParameter.DELETE_IMAGE.name())) {

            // Removes the entry at the page index current when the reply arrives.
            imageList.remove(imgPosition);

            mAdapter.notifyDataSetChanged();
            // Keeps the dot count equal to the list size; deleting index 2 of 3 leaves 2 dots, and
            // setCurrentIndicator(2) then selects none.
            indicatorsContainer.removeViewAt(imgPosition);
            setCurrentIndicator(imgPosition);
            displayMessage("Image Deleted Successfully");


            // With nothing left to show, the screen returns RESULT_OK and closes.
            if (imageList.isEmpty()) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onFailure(Response response, String requestName) {
        super.onFailure(response, requestName);
    }

    @Override
    public void onActivityStart(String screenName) {
        super.onActivityStart(screenName);
    }

    @Override
    public void accept(String value) {
        // The value argument is not used; a request is sent only when a URL was stored at tap
        // time.
        if (deleteImageUrl != null && !deleteImageUrl.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("profilePath", deleteImageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply is handled in onFinish under the DELETE_IMAGE request name.
            NetworkAccess.deleteImage(this, jsonObject.toString());
        }
    }

    @Override
    public void cancel() {

    }

}

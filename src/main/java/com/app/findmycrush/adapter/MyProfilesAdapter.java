/*
 * Feeds a banner slider with profile images, one slide for each entry in the list given at
 * construction, and reads that list directly on each call.
 */
package com.app.findmycrush.adapter;

import android.util.Log;

import com.app.findmycrush.R;

import java.util.List;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class MyProfilesAdapter extends SliderAdapter {
    private List<String> profileImages;

    public MyProfilesAdapter(List<String> profileImages) {
        this.profileImages = profileImages;
    }

    @Override
    public int getItemCount() {
        return profileImages.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
        // A non-empty entry is appended to a fixed base URL, with profilepic as both placeholder
        // and error image; a null or empty entry shows profilepic. Any exception during binding is
        // logged, and the slide is left as it was.
        String url = profileImages.get(position);
        try {
            if (url != null && !url.isEmpty()) {
                viewHolder.bindImageSlide(
                        "http://www.photo-host.example/" + url,
                        R.mipmap.profilepic,
                        R.mipmap.profilepic
                );
            } else {
                viewHolder.bindImageSlide(R.mipmap.profilepic);
            }
        } catch (Exception ex) {
            Log.d("Imahe Slider", ex.getMessage());
            ex.printStackTrace();
        }
    }
}

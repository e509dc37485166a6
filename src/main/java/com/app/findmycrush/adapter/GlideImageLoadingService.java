/*
 * Connects Glide to the banner slider's ImageLoadingService, loading images from a URL or a
 * resource id into the slider's ImageViews with the stored Context.
 */
package com.app.findmycrush.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ss.com.bannerslider.ImageLoadingService;

public class GlideImageLoadingService implements ImageLoadingService {

    public Context context;

    public GlideImageLoadingService(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(int resource, ImageView imageView) {
        Glide.with(context).load(resource).into(imageView);
    }

    @Override
    public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
        // Only this overload sets a placeholder for loading, an error drawable for failure, and
        // center-crop scaling.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(placeHolder)
                        .error(errorDrawable)
                        .centerCrop())
                .into(imageView);
    }
}

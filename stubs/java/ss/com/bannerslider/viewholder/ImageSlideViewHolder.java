// Stand-in for the unserved ss.com.bannerslider library, written from the app's calls.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.ImageLoadingService;

/** Holds one slide's ImageView and loads images into it through the slider's loading service. */
public class ImageSlideViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    private final ImageLoadingService imageLoadingService;

    public ImageSlideViewHolder(ImageView imageView, ImageLoadingService imageLoadingService) {
        super(imageView);
        this.imageView = imageView;
        this.imageLoadingService = imageLoadingService;
    }

    public void bindImageSlide(String url, int placeHolder, int errorDrawable) {
        imageLoadingService.loadImage(url, placeHolder, errorDrawable, imageView);
    }

    public void bindImageSlide(int imageResource) {
        imageLoadingService.loadImage(imageResource, imageView);
    }
}

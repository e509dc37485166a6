// Stand-in for the unserved ss.com.bannerslider library, written from the app's calls.
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/** Supplies the slides shown by a {@link ss.com.bannerslider.Slider}: one image per position. */
public abstract class SliderAdapter {
    public abstract int getItemCount();

    public abstract void onBindImageSlide(int position, ImageSlideViewHolder viewHolder);
}

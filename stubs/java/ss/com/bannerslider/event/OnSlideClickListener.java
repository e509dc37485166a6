// Stand-in for the unserved ss.com.bannerslider library, written from the app's calls.
package ss.com.bannerslider.event;

/** Called when the user taps a slide. */
public interface OnSlideClickListener {
    void onSlideClick(int position);
}

// Stand-in for the unserved ss.com.bannerslider library, written from the app's calls.
package ss.com.bannerslider;

import android.widget.ImageView;

/** Loads slide images; the app supplies the implementation through {@link Slider#init}. */
public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);

    void loadImage(int resource, ImageView imageView);

    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}

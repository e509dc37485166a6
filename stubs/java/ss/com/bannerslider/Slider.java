// Stand-in for the unserved ss.com.bannerslider library, written from the app's calls.
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.event.OnSlideClickListener;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/** A horizontally swiped, page-snapping strip of image slides. */
public class Slider extends FrameLayout {
    private static ImageLoadingService imageLoadingService;

    private final RecyclerView recyclerView;
    private OnSlideClickListener onSlideClickListener;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No page indicator, looping, timed auto-advance or slider XML attributes are set up here, so
     * the strip only swipes and snaps; the library's slider can show indicators and loop or
     * advance its slides on an interval.
     */
    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the service every slider uses to load its images; call before {@link #setAdapter}. */
    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public void setAdapter(SliderAdapter adapter) {
        if (imageLoadingService == null) {
            throw new IllegalStateException("Call Slider.init(ImageLoadingService) before setAdapter");
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        int slideHeight = lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setAdapter(new SlideAdapter(adapter, imageLoadingService, slideHeight));
    }

    public void setOnSlideClickListener(OnSlideClickListener listener) {
        onSlideClickListener = listener;
    }

    /** Bridges the SliderAdapter to the RecyclerView: one full-width ImageView per item. */
    private class SlideAdapter extends RecyclerView.Adapter<ImageSlideViewHolder> {
        private final SliderAdapter sliderAdapter;
        private final ImageLoadingService service;
        private final int slideHeight;

        SlideAdapter(SliderAdapter sliderAdapter, ImageLoadingService service, int slideHeight) {
            this.sliderAdapter = sliderAdapter;
            this.service = service;
            this.slideHeight = slideHeight;
        }

        @Override
        public ImageSlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, slideHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(slideHeight == ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageSlideViewHolder holder = new ImageSlideViewHolder(imageView, service);
            imageView.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (onSlideClickListener != null && position != RecyclerView.NO_POSITION) {
                    onSlideClickListener.onSlideClick(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageSlideViewHolder holder, int position) {
            sliderAdapter.onBindImageSlide(position, holder);
        }

        @Override
        public int getItemCount() {
            return sliderAdapter.getItemCount();
        }
    }
}

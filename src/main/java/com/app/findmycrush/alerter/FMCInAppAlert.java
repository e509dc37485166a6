/*
 * Shows a temporary banner at the top of an activity and removes it after a set time. A fluent
 * builder, created by get, collects a view (given directly or inflated from a layout), an optional
 * click listener and a duration; show() must come last. show() logs an analytics event and adds
 * the view, with a slide-in animation, to the root view group on the UI thread. After 8 or 4
 * seconds it plays an exit animation, hides the view and detaches it. The context passed to get
 * must be an Activity, because show casts it.
 */
package com.app.findmycrush.alerter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.app.findmycrush.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FMCInAppAlert {

    /**
     * Delay in milliseconds before removal when the duration is Duration.LONG.
     */
    private static  final int LONG = 8000;
    /**
     * Delay in milliseconds for Duration.SHORT, and also when no duration was set.
     */
    private static  final int SHORT = 4000;

    /**
     * Used for inflation, analytics and animations, and cast to Activity in show.
     */
    private Context context;
    private View topView;
    private View.OnClickListener onClickListener;
    private Duration duration;
    /**
     * The view group the banner is added to; it is read later inside the UI-thread runnable.
     */
    private ViewGroup group;
    /**
     * Bound to the main looper, so the delayed removal runs on the UI thread whichever thread
     * called show.
     */
    private Handler handler;

    private FMCInAppAlert(Context context){
        this.context   = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each call makes a new instance, so separate alerts share no state.
     */
    public static FMCInAppAlert get(Context context){
        return new FMCInAppAlert(context);
    }

    public FMCInAppAlert setOnClickListener(View.OnClickListener clickListener){
        this.onClickListener = clickListener;
        return this;
    }

    public FMCInAppAlert loadView(View view){
        this.topView = view;
        return this;
    }

    public FMCInAppAlert setDuration(Duration duration){
        this.duration = duration;
        return this;
    }

    /**
     * Inflated with a null parent, so the layout root's own layout_ attributes are not applied;
     * the frame params built in show set its size instead. This replaces any view set by loadView,
     * and the later call wins.
     */
    public FMCInAppAlert loadResource(int layoutId){
        LayoutInflater inflater = LayoutInflater.from(context);
        topView                 = inflater.inflate(layoutId,null);

        return this;
    }

    public void show(){
        // With no view loaded, show does nothing at all: no analytics event, no timer.
        if(this.topView!=null){
            //Analytitics Events
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("FG_NOTIFICATION_VIEW",this.getClass().getName());
            firebaseAnalytics.logEvent("FG_NOTIFICATION_VIEW",bundle);

            // Throws ClassCastException if the context is not an Activity, for example an
            // application context.
            Activity activity       = (Activity) context;
            View view = activity.getWindow().getDecorView();
            // The view is attached to the root of the decor view, a FrameLayout, rather than added
            // as a separate window, so the size, gravity and offset of these window params are
            // carried over into FrameLayout params.
            if(view instanceof ViewGroup){
                this.group = (ViewGroup) view;
                // Prefers the top of the hierarchy that holds the decor view, and keeps the decor
                // view itself when that root is not a ViewGroup.
                View decorView = view.getRootView();
                if(decorView instanceof  ViewGroup){
                    this.group = (ViewGroup) decorView;
                }
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,

                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,

                        PixelFormat.TRANSLUCENT);

                // TOP gravity and y = 100 become the frame gravity and a 100-pixel top margin; x
                // is not carried over.
                layoutParams.gravity = Gravity.TOP;
                layoutParams.x = 0;
                layoutParams.y = 100;

                Animation animation = AnimationUtils.loadAnimation(context,R.anim.top_to_bottom);
                animation.setStartOffset(0);

                // The animation is attached before the view is added, so it plays when the view is
                // first drawn.
                topView.setAnimation(animation);

                // This event reuses the bundle that already holds the FG_NOTIFICATION_VIEW key, so
                // both keys are sent with it.
                if(this.onClickListener!=null){
                    topView.setOnClickListener(this.onClickListener);

                    //Analytitics Events

                    bundle.putString("FG_NF_VIEWED",this.getClass().getName());
                    firebaseAnalytics.logEvent("FG_NF_VIEWED",bundle);
                }
                // Adding the view must happen on the UI thread; runOnUiThread runs it at once if
                // show is already on that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity);
                        frameParams.topMargin = layoutParams.y;
                        group.addView(topView,frameParams);
                    }
                });
            }else{
                Log.i("TAG", "Not a parent");
            }

            // With no duration set, the alert stays up as long as with SHORT.
            long delay = SHORT;
            if(this.duration!=null){
                // For example, Duration.LONG gives a delay of 8000 ms and Duration.SHORT gives
                // 4000 ms.
                delay = this.duration==Duration.LONG?LONG:SHORT;
            }

            // The countdown starts when show is called, not when the view is actually attached.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the exit if the view was never added (the non-ViewGroup branch) or has
                    // already been detached.
                    if(topView!=null && topView.getParent() instanceof  ViewGroup){
                        Animation animation = AnimationUtils.loadAnimation(context,R.anim.bottom_to_top);
                        topView.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Log.i("TAG", "Removed the View");

                                // Hiding the view first stops it from being drawn again once the
                                // exit animation ends. Removal is then posted 100 ms later on the
                                // parent's queue, outside this callback.
                                topView.setVisibility(View.GONE);
                                ViewGroup parent = (ViewGroup) topView.getParent();
                                parent.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        parent.removeView(topView);
                                    }
                                },100);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            },delay);
        }
    }
}

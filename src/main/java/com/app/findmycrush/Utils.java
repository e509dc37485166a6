/*
 * Provides two static helpers: one picks a Quicksand typeface from a view's styled attributes, the
 * other requests the Play in-app review flow, launches it and records in FMCDB that the user was
 * asked.
 */
package com.app.findmycrush;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.app.findmycrush.core.FMCDB;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class Utils {

    public static Typeface getTypeface(Context context, AttributeSet attrs) {

        // The first attribute of the SaldoTextStyle styleable is read as an integer with 0 as
        // default, and the TypedArray is recycled in the finally block so it is released even if
        // reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SaldoTextStyle, 0, 0);
        int value = 0;
        try {
            value = a.getInteger(0, 0);
        } finally {
            a.recycle();
        }
        // Regular is the default; only the value 1 selects Bold, so an absent attribute (0) or any
        // other number keeps Regular.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Quicksand-Regular.ttf");
        if (value == 1) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Quicksand-Bold.ttf");
        }
        return typeface;
    }

    /**
     * Launches the review flow once its request succeeds, and marks the user as reviewed so the
     * prompt is not shown again.
     */
    public static void loadReviewBox(final Activity context) {
        final ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // The reviewed flag is stored only when the request succeeds; on failure nothing
                // is written, so a later call can ask again.
                if(task.isSuccessful()){
                    ReviewInfo reviewInfo = task.getResult();
                    manager.launchReviewFlow(context, reviewInfo);
                    FMCDB db = new FMCDB(context);
                    db.setReviewed(true);
                }
            }
        });
    }
}

/*
 * Extends DrawerLayout with one drawer listener, registered in the constructor. On each slide
 * event it looks up the Setting for the sliding drawer's side and applies scale, elevation and
 * corner radius to the first child with no gravity, each scaled by the slide offset. The three
 * setters create a Setting per gravity key on first use, and keys are later matched after
 * resolving START/END to LEFT/RIGHT. A side with no Setting leaves the content untouched.
 */
package com.app.findmycrush.drawerbehavior;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * DrawerLayout that, while a drawer slides open, shrinks the main content toward a set scale,
 * raises it and rounds its corners; each setting is kept per drawer gravity.
 */
public class AdvanceDrawerLayout extends DrawerLayout {

    /** Scale, corner radius and elevation for one drawer side, reached when fully open. */
    private static class Setting {
        float scale = 1f;
        float radius;
        float elevation;
    }

    private final SparseArray<Setting> settings = new SparseArray<>();
    private float currentRadius;

    public AdvanceDrawerLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvanceDrawerLayout(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A single outline provider reads the currentRadius field, so the radius computed in
        // onDrawerSlide takes effect when invalidateOutline asks for a new outline.
        final ViewOutlineProvider rounded = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), currentRadius);
            }
        };
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                Setting setting = settingFor(((LayoutParams) drawerView.getLayoutParams()).gravity);
                View content = findContentView();
                if (setting == null || content == null) {
                    return;
                }
                // Linear from 1 when closed to setting.scale when fully open; with scale 0.8 and
                // offset 0.5 this gives 1 − 0.2 × 0.5 = 0.9.
                float scale = 1f - (1f - setting.scale) * slideOffset;
                content.setScaleX(scale);
                content.setScaleY(scale);
                content.setElevation(setting.elevation * slideOffset);
                currentRadius = setting.radius * slideOffset;
                content.setOutlineProvider(rounded);
                // Clipping is off at radius 0, so a closed drawer leaves the content unclipped.
                content.setClipToOutline(currentRadius > 0);
                content.invalidateOutline();
            }
        });
    }

    public void setViewScale(int gravity, float scale) {
        setting(gravity).scale = scale;
    }

    public void setRadius(int gravity, float radius) {
        setting(gravity).radius = radius;
    }

    public void setViewElevation(int gravity, float elevation) {
        setting(gravity).elevation = elevation;
    }

    /**
     * Creates the Setting on first use with scale 1 and zero radius and elevation, so setting one
     * property leaves the others neutral.
     */
    private Setting setting(int gravity) {
        Setting setting = settings.get(gravity);
        if (setting == null) {
            setting = new Setting();
            settings.put(gravity, setting);
        }
        return setting;
    }

    /** Matched at slide time, when the layout direction is known, so START works right-to-left too. */
    private Setting settingFor(int drawerGravity) {
        for (int i = 0; i < settings.size(); i++) {
            if (absolute(settings.keyAt(i)) == absolute(drawerGravity)) {
                return settings.valueAt(i);
            }
        }
        return null;
    }

    private int absolute(int gravity) {
        int absolute = GravityCompat.getAbsoluteGravity(gravity, getLayoutDirection());
        return absolute & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View findContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content is the child with NO_GRAVITY in its layout params; drawer children carry
            // a side gravity.
            if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) {
                return child;
            }
        }
        return null;
    }
}

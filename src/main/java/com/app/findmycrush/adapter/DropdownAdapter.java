/*
 * An ArrayAdapter that applies the Quicksand-Regular font to the closed spinner view and to each
 * dropdown row, when those views are TextViews.
 */
package com.app.findmycrush.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DropdownAdapter extends ArrayAdapter {

    private Typeface face;

    {
        // This instance initializer runs after the super constructor, so getContext() is already
        // set; each adapter instance loads the font once.
        face = Typeface.createFromAsset(getContext().getAssets(), "Quicksand-Regular.ttf");
    }

    public DropdownAdapter(Context context, int resource, Object[] objects) {
        super(context, resource, objects);
    }

    public DropdownAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Views that are not TextViews, or a font that failed to load, are returned unchanged.
        if (view instanceof TextView && face != null) {
            ((TextView) view).setTypeface(face);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        if (view instanceof TextView && face != null) {
            ((TextView) view).setTypeface(face);
        }        return view;
    }
}

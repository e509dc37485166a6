/*
 * Bottom sheet that shows the user rating layout as it is. It inflates the layout without
 * attaching it to the container and wires up no listeners or data. Its onActivityCreated adds
 * nothing beyond the superclass call.
 */
package com.app.findmycrush.bottomsheetdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.findmycrush.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class UserRatingFragment extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.bottomsheet_user_rating, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}

/*
 * Bottom sheet that makes the user pick a gender and a date of birth before continuing. It cannot
 * be cancelled by back press or an outside tap: it closes only through its cancel button, which
 * reports onDismiss, or through a valid save. A valid save dismisses the sheet and passes a JSON
 * string with gender and dob keys to the OnGenderUpdate callback. When the dialog appears it calls
 * onCancelProgress. The date picker opens at today minus 18 years and cannot go past that date.
 */
package com.app.findmycrush.bottomsheetdialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.findmycrush.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicProfileSheetDialogFragment extends BottomSheetDialogFragment {

    private RadioGroup genderGroup;
    private FloatingActionButton saveInformation;
    private AppCompatTextView chooseDate;
    /**
     * Initial picker date, set in onActivityCreated; the month is zero-based, as in Calendar.
     */
    private int mYear, mMonth, mDay;
    /**
     * Stays null until a date is picked, and validation refuses to save while it is null.
     */
    private String strDOB;

    /**
     * Optional callback; every use is null-checked, so the sheet works without one.
     */
    private OnGenderUpdate onGenderUpdate;

    public OnGenderUpdate getOnGenderUpdate() {
        return onGenderUpdate;
    }

    public void setOnGenderUpdate(OnGenderUpdate onGenderUpdate) {
        this.onGenderUpdate = onGenderUpdate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.basic_profile_capture_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The parent is the bottom-sheet container; making it transparent leaves only the inflated
        // layout's own background visible.
        View parent = (View)getView().getParent();
        if(parent!=null) {
            parent.setBackgroundColor(Color.TRANSPARENT);
        }
        this.setCancelable(false);

        Calendar calendar = Calendar.getInstance();
        // Moves the current date back 18 years, keeping the day and month; a current year Y gives
        // Y-18.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 18);

        mYear = calendar.get(Calendar.YEAR);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mMonth = calendar.get(Calendar.MONTH);


        genderGroup = getView().findViewById(R.id.genderGroup);

        chooseDate = getView().findViewById(R.id.chooseDate);
        chooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayCalender();
            }
        });

        getView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getOnGenderUpdate()!=null){
                    getOnGenderUpdate().onDismiss();
                }
                dismiss();
            }
        });
        saveInformation = getView().findViewById(R.id.saveInformation);
        saveInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInformation();
            }
        });

        // Once the sheet is visible, the host is told to stop its progress indicator.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if(onGenderUpdate !=null){
                    onGenderUpdate.onCancelProgress();
                }
            }
        });

    }

    private void validateInformation(){
        int checkedId = genderGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        if(checkedId == -1){
            displayMessage("Please select gender");
            return;
        }

        // Any checked button other than R.id.male is treated as FEMALE.
        String gender = checkedId==R.id.male?"MALE":"FEMALE";
        if(strDOB==null){
            displayMessage("Please select date of birth");
            return;
        }

        // The sheet is dismissed before the callback runs, so the host receives the data after the
        // sheet is already closing.
        this.dismiss();
        if(getOnGenderUpdate()!=null){
            getOnGenderUpdate().onUpdate(getRequest(gender));
        }
    }

    /**
     * If put throws, the exception is only printed and the JSON is returned with whatever keys
     * were set.
     */
    private String getRequest(String gender){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gender",gender);
            jsonObject.put("dob",strDOB);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    public void displayMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
    private void displayCalender(){
        final Calendar calendar = Calendar.getInstance();

        // The picked date is formatted as dd-MM-yyyy in English. Both indices are zero-based, so
        // day 5 with month index 0 becomes "05-01-yyyy". The picker opens at mYear/mMonth/mDay,
        // which are never updated from a previous pick.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH,monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                strDOB = sdf.format(calendar.getTime());

                chooseDate.setText(sdf.format(calendar.getTime()));
            }
        },mYear,mMonth,mDay);

        // This calendar is separate from the one in the callback; it gives today minus 18 years as
        // the latest date that can be chosen.
        calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR) - 18);
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

}

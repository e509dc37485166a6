/*
 * Bottom sheet that edits one profile field, chosen by the ProfileType given through
 * setProfileType before the sheet is created. ABOUTME, FIRST_NAME and LAST_NAME get a text field
 * pre-filled from the stored value. Each other known type gets a spinner with a fixed option list,
 * preselected to the stored value when it matches. The update button checks that the input is not
 * empty, dismisses the sheet, then calls onProfileUpdate with the value and the type string. The
 * sheet is not cancellable from outside and closes itself at once if no type is set.
 */
package com.app.findmycrush.bottomsheetdialog;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.DropdownAdapter;
import com.app.findmycrush.components.SaldoEditText;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.ProfileType;
import com.app.findmycrush.core.ProfileTypes;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Read in onActivityCreated and again in the update click handler; its type string chooses
     * between the text-field and spinner modes.
     */
    private ProfileType profileType;
    SaldoEditText etName;
    Spinner spinnerType;
    /**
     * Empty until the spinner reports a selection; the update handler refuses to save while it is
     * empty.
     */
    String spinnerValue = "";
    /**
     * Option list for the current type; the displayed text of the chosen entry is also the value
     * sent to the callback.
     */
    String[] seletionSpinner;

    private OnProfileUpdate onProfileUpdate;

    public void setProfileType(ProfileType profileType) {
        this.profileType = profileType;
    }

    public OnProfileUpdate getOnProfileUpdate() {
        return onProfileUpdate;
    }

    public void setOnProfileUpdate(OnProfileUpdate onProfileUpdate) {
        this.onProfileUpdate = onProfileUpdate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.bootsheet_editprofile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View parent = (View)getView().getParent();
        if(parent!=null) {
            parent.setBackgroundColor(Color.TRANSPARENT);
        }
        this.setCancelable(false);
        etName = getView().findViewById(R.id.etEditText);
        spinnerType = getView().findViewById(R.id.spinnertype);
        getView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        SaldoTextView title = getView().findViewById(R.id.title);

        // profileType is null when the system recreated this sheet without setProfileType; the
        // check below then closes it.
        if (profileType != null && profileType.getTitle() != null)
        {
            title.setText(profileType.getTitle());
        }
        else {
            title.setText("");
        }
        // The spinner is shown by default, and the text-type branch below switches to the text
        // field.
        etName.setVisibility(View.GONE);
        spinnerType.setVisibility(View.VISIBLE);
        // Returns before the update button is wired, so a sheet without a type can only close.
        if(profileType == null||profileType.getType() == null){
            Log.i("Screen is Null", "Null");
            dismiss();
            return;
        }

        if (profileType.getType().equals(ProfileTypes.ABOUTME.toString()) || profileType.getType().equals(ProfileTypes.FIRST_NAME.toString()) || profileType.getType().equals(ProfileTypes.LAST_NAME.toString())) {
            if(profileType.getValue() != null)
            {
                String strValue = "";
                // A stored value of "---" is shown as an empty field rather than as literal text.
                if (!profileType.getValue().equalsIgnoreCase("---"))
                {
                    strValue = profileType.getValue();
                }
                etName.setVisibility(View.VISIBLE);
                spinnerType.setVisibility(View.GONE);
                etName.setText(strValue);
            }
            else
            {
                etName.setVisibility(View.VISIBLE);
                spinnerType.setVisibility(View.GONE);
                etName.setText("");
            }
        }
        else if (profileType.getType().equals(ProfileTypes.GENDER.toString())) {
            // Types with a spinner use fixed English labels, and these exact strings are sent back
            // as the new value.
            seletionSpinner = new String[] {"Male", "Female"};
        }
        else if (profileType.getType().equals(ProfileTypes.DRINKING.toString())) {
            seletionSpinner = new String[] {"Non-drinker", "Drink socially only", "Often"};
        }
        else if (profileType.getType().equals(ProfileTypes.EATINGHABIT.toString())) {
            seletionSpinner = new String[] {"Vegetarian", "Non-vegetarian", "Eggetarian"};
        }
        else if (profileType.getType().equals(ProfileTypes.ETHNTICITY.toString())) {
            seletionSpinner = new String[] {"White / Caucasian", "Asian", "Black / African descent", "East Indian", "Latino / Hispanic", "Middle Eastern", "Native American", "Pacific Islander", "Other"};
        }
        else if (profileType.getType().equals(ProfileTypes.SMOKING.toString())) {
            seletionSpinner = new String[] {"Non-smoker", "Smoke socially only", "Regular", "Trying to quit"};
        }
        else if (profileType.getType().equals(ProfileTypes.STUDIES.toString())) {
            seletionSpinner = new String[] {"High School", "Trade School", "Diploma", "Bachelors", "Masters", "Doctorate"};
        }
        else if (profileType.getType().equals(ProfileTypes.PROFESSION.toString())) {
            seletionSpinner = new String[] {"Software Professional", "Business Person", "Student", "Technical / Engineering / Science", "Sales / Marketing", "Hospitality / Service", "Executive / Management", "Accounts / Finance", "Acting / Artist / Musician", "Architect", "Journalism", "Fashion", "Law", "Teaching", "Agriculture", "Civil Services", "Defence", "Social Services", "Medical", "Writer", "Others"};
        }

        if (profileType.getType().equals(ProfileTypes.ABOUTME.toString()) || profileType.getType().equals(ProfileTypes.FIRST_NAME.toString()) || profileType.getType().equals(ProfileTypes.LAST_NAME.toString()))
        {
        }
        else
        {
            // Only the non-text types reach this point; the three text types skip the spinner
            // setup entirely.
            DropdownAdapter adapter = new DropdownAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item,seletionSpinner);
            spinnerType.setAdapter(adapter);
            spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    spinnerValue = (String)spinnerType.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            // Selects the entry equal to the stored value. For example, DRINKING with value
            // "Often" selects position 2; when nothing matches, the spinner's default selection
            // stays.
            int positionUpdate = 0;
            for( String str: seletionSpinner )
            {
                if (str.equals(profileType.getValue()))
                {
                    spinnerType.setSelection(positionUpdate);
                }
                positionUpdate = positionUpdate + 1;
            }
        }
        getView().findViewById(R.id.btnUpdateProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profileType.getType().equals(ProfileTypes.ABOUTME.toString()) || profileType.getType().equals(ProfileTypes.FIRST_NAME.toString()) || profileType.getType().equals(ProfileTypes.LAST_NAME.toString()))
                {
                    // Only completely empty text is rejected, so whitespace passes. The same
                    // "Name" message is shown for all three text types.
                    if(etName.getText().toString().isEmpty()) {
                        etName.requestFocus();
                        etName.setError("Name can't be empty");
                    } else {
                        // Dismisses first and then reports the trimmed-free raw text with the type
                        // string.
                        dismiss();
                        if(onProfileUpdate !=null){
                            onProfileUpdate.onUpdate(etName.getText().toString(), profileType.getType());
                        }
                    }
                }
                else {
                    // The toast uses the profile title, for example "Select Smoking" if that is
                    // the title.
                    if (spinnerValue.isEmpty()) {
                        Toast.makeText(getActivity(), "Select " + profileType.getTitle(), Toast.LENGTH_SHORT).show();
                    } else {
                        dismiss();
                        if (onProfileUpdate != null) {
                            onProfileUpdate.onUpdate(spinnerValue, profileType.getType());
                        }
                    }
                }
            }
        });

    }

    private String getRequest(String name){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name",name);
            jsonObject.put("type",profileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

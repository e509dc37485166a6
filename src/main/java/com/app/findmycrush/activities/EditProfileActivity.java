/*
 * Lets the user edit fields of the AboutUser passed as "PARCEL_INFO": tapping a row opens a
 * bottom-sheet editor, and its onUpdate callback sends the new value to the matching NetworkAccess
 * update call as a small JSON body. The submitted value and field type are held in fields until
 * onFinish, which, on a JSONObject reply, copies name changes into aboutUser and updates the
 * matching row. When the screen is opened from the skip flow, a skip button leads to HomeActivity
 * and no ad is loaded.
 */
package com.app.findmycrush.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.EditProfileAdapter;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.HideOnLoad;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.bottomsheetdialog.EditProfileSheetDialogFragment;
import com.app.findmycrush.bottomsheetdialog.OnProfileUpdate;
import com.app.findmycrush.components.ActivityStack;
import com.app.findmycrush.core.AboutUser;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.ProfileType;
import com.app.findmycrush.core.ProfileTypes;
import com.app.findmycrush.core.UserAboutList;
import com.app.findmycrush.network.INetworkListener;
import com.app.findmycrush.network.NetworkAccess;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AbstractActivity implements OnProfileUpdate, EditProfileAdapter.OnItemClickListener, INetworkListener {

    @Autowired
    RecyclerView recyclarUserAbout;

    EditProfileAdapter editProfileAdapter;

    List<ProfileType> profileTypeList;

    @HideOnLoad
    AdView mAdView;

    /**
     * value and profileType hold only the most recent submission; onFinish applies whatever they
     * hold when a reply arrives.
     */
    AboutUser aboutUser;
    private String profileType;
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        logEvent("EDIT_PROFILE", "EDIT_PROFILE");
        this.aboutUser = getIntent().getParcelableExtra("PARCEL_INFO");
        profileTypeList = new UserAboutList().getUserAboutList(this.aboutUser);
        // A missing AboutUser takes the second branch, the same as a normal edit.
        if (this.aboutUser != null && this.aboutUser.isFromSkip()) {
            skip.setVisibility(View.VISIBLE);
            conversation.setVisibility(View.GONE);
        } else {
            FMCDB fmcdb = new FMCDB(this);
            if (fmcdb.isShowAds()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);

            }
            skip.setVisibility(View.GONE);
            conversation.setVisibility(View.VISIBLE);
        }
        editProfileAdapter = new EditProfileAdapter(profileTypeList);
        editProfileAdapter.setOnItemClickListener(this);
        recyclarUserAbout.setLayoutManager(new LinearLayoutManager(this));
        this.recyclarUserAbout.setAdapter(editProfileAdapter);
    }

    @OnClick(id = R.id.skip)
    public void skiptoHome(View view) {
        // The activity stack is cleared before HomeActivity is launched.
        ActivityStack.getInstance().clearList();
        launchActivity(HomeActivity.class);
    }

    @Override
    public void onUpdate(String updatedMsg, String profileType) {
        Log.i("response", updatedMsg);
        this.value = updatedMsg;
        this.profileType = profileType;
        // The type string is compared with ProfileTypes names; a type that matches none of them
        // sends no request.
        if (profileType != null) {
            if (profileType.equals(ProfileTypes.ABOUTME.toString())) {
                NetworkAccess.updateAboutMe(this, getJsonObject(updatedMsg, "aboutMe"));

            } else if (profileType.equals(ProfileTypes.FIRST_NAME.toString())) {
                // Name updates send both names: the new first name goes with the current last
                // name, and the reverse for the last name, because aboutUser is only changed in
                // onFinish.
                NetworkAccess.updateFirstName(this, getNameJsonObject(updatedMsg, aboutUser.getLastName()));

            } else if (profileType.equals(ProfileTypes.LAST_NAME.toString())) {
                NetworkAccess.updateLastName(this, getNameJsonObject(aboutUser.getFirstName(), updatedMsg));

            } else if (profileType.equals(ProfileTypes.GENDER.toString())) {
                // Gender is sent in upper case, for example "female" as "FEMALE".
                NetworkAccess.updateGender(this, getJsonObject(updatedMsg.toUpperCase(), "gender"));

            } else if (profileType.equals(ProfileTypes.DRINKING.toString())) {
                NetworkAccess.updateDrinking(this, getJsonObject(updatedMsg, "drinking"));

            } else if (profileType.equals(ProfileTypes.EATINGHABIT.toString())) {
                NetworkAccess.updateEating(this, getJsonObject(updatedMsg, "eating"));

            } else if (profileType.equals(ProfileTypes.ETHNTICITY.toString())) {
                NetworkAccess.updateEthenticity(this, getJsonObject(updatedMsg, "ethenticity"));

            } else if (profileType.equals(ProfileTypes.SMOKING.toString())) {
                NetworkAccess.updateSmoking(this, getJsonObject(updatedMsg, "smoking"));

            } else if (profileType.equals(ProfileTypes.STUDIES.toString())) {
                NetworkAccess.updateStudies(this, getJsonObject(updatedMsg, "studies"));

            } else if (profileType.equals(ProfileTypes.PROFESSION.toString())) {
                NetworkAccess.updateJob(this, getJsonObject(updatedMsg, "job"));

            }
        }
    }

    /**
     * Updates the displayed value of the first row whose type equals key, then refreshes the whole
     * adapter; null input changes nothing.
     */
    private void updateList(String updatedValue, String key) {
        if (key == null || updatedValue == null) {
            return;
        }
        for (ProfileType pt : this.profileTypeList) {
            // The gender row shows "Male" for any casing of "male" and "Female" for any other
            // value.
            if (pt.getType().equals(ProfileTypes.GENDER.toString()) && key.equals(ProfileTypes.GENDER.toString())) {
                pt.setValue(updatedValue.toUpperCase().equalsIgnoreCase("MALE") ? "Male" : "Female");
                break;
            }
            if (pt.getType() != null && key.equals(pt.getType())) {
                pt.setValue(updatedValue);
                break;
            }
        }
        this.editProfileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK to the caller with the "TEST" extra, whether or not
        // anything was edited.
        Intent intent = new Intent();
        intent.putExtra("TEST", "101");
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    private String getJsonObject(String value, String key) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * A null name becomes an empty string, and if encoding fails the unencoded name is used, so
     * both keys are always present in the result.
     */
    private String getNameJsonObject(String first, String last) {
        String f = "";
        String l = "";
        try {
            if (first != null) {
                f = URLEncoder.encode(first, "UTF-8");
            }
        } catch (Exception e) {
            f = first;
            if (f == null) {
                f = "";
            }
            e.printStackTrace();
        }
        try {
            if (last != null) {
                l = URLEncoder.encode(last, "UTF-8");
            }
        } catch (Exception e) {
            l = last;
            if (l == null) {
                l = "";
            }
            e.printStackTrace();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("firstName", f);
            object.put("lastName", l);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onClick(int index, ProfileType profileType) {
        EditProfileSheetDialogFragment editProfileSheetDialogFragment = new EditProfileSheetDialogFragment();
        editProfileSheetDialogFragment.setOnProfileUpdate(this);
        editProfileSheetDialogFragment.setProfileType(profileType);
        // The tag includes the current time so each opened sheet gets its own fragment tag.
        editProfileSheetDialogFragment.show(getSupportFragmentManager(), "bp" + System.currentTimeMillis());

    }

    @Override
    public void onFinish(Object object, String urlName) {
        super.onFinish(object, urlName);
        // Only JSONObject replies update state; the url name is compared with the FIRST_NAME and
        // LAST_NAME type names to copy the stored value into aboutUser, which later name edits
        // read.
        if (object instanceof JSONObject) {
            if (urlName.equalsIgnoreCase(ProfileTypes.FIRST_NAME.toString())) {
                aboutUser.setFirstName(this.value);
            } else if (urlName.equalsIgnoreCase(ProfileTypes.LAST_NAME.toString())) {
                aboutUser.setLastName(this.value);
            }
            // The row is updated from the stored value and type of the last submission, not from
            // the reply body.
            this.updateList(value, this.profileType);
            Log.d("response", object.toString());
        }
    }
}

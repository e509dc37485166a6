/*
 * Fetches the chosen Google account's birthday and gender from the People API on a background
 * thread and hands them to a listener as a formatted date and upper-case text. The constructor
 * binds an OAuth2 credential for the "profile" scope to the given email. The listener must be set
 * before execute(), because onPreExecute calls onStart right away. onPostExecute calls onSuccess
 * only when both values were found, and onFailure otherwise.
 */
package com.app.findmycrush.network;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Person;

import java.util.Collections;
import java.util.List;

public class GoogleConnectivity extends AsyncTask<Void, Void, Person> {
    public interface OnGoogleDetails {
        void onStart();
        void onSuccess(String bday, String gender);
        void onFailure();
    }
    private OnGoogleDetails onGoogleDetails;
    private GoogleAccountCredential credential = null;

    public GoogleConnectivity(Context context, String email) {
            // The account type "com.google" makes the credential use the Google account on the
            // device that has this email.
            credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("profile"));
            credential.setSelectedAccount(new Account(email, "com.google"));

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onGoogleDetails!= null) {
            onGoogleDetails.onStart();
        }
    }

    public void setOnGoogleDetails(OnGoogleDetails onGoogleDetails) {
        this.onGoogleDetails = onGoogleDetails;
    }

    @Override
    protected Person doInBackground(Void... voids) {
        HttpTransport mTransport = AndroidHttp.newCompatibleTransport();
        JacksonFactory mJsonFactory = JacksonFactory.getDefaultInstance();
        PeopleService service= new PeopleService.Builder(mTransport, mJsonFactory, credential)
                .setApplicationName("Find My Crush")
                .build();


        Person profile = null;
        try {
            // Only names, genders and birthdays are requested, so other Person fields stay unset.
            profile = service.people().get("people/me").setPersonFields("names,genders,birthdays").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return profile;
    }

    @Override
    protected void onPostExecute(Person person) {
        super.onPostExecute(person);
        String dob = null;
        String gender = null;
        if (person != null) {
        List<Birthday> birthdays = person.getBirthdays();

        if (birthdays != null && birthdays.size() > 0) {
            // Each birthday with day, month and year all above zero overwrites dob, so the last
            // complete entry wins. Entries without a year are skipped.
            for (int i = 0; i < birthdays.size(); i++) {
                Birthday bday = birthdays.get(i);
                Integer year = bday.getDate().getYear();
                if ((bday.getDate().getDay() > 0) && (bday.getDate().getMonth() > 0) && (year != null && year > 0 )) {
                    Log.i("DATE", bday.getDate().toString());
                    // Only the month is zero-padded: day 5, month 3 and year 1990 become
                    // "5-03-1990".
                    String month = (bday.getDate().getMonth() <= 9 ? "0" : "") + bday.getDate().getMonth();
                    dob = bday.getDate().getDay() + "-" + month + "-" + bday.getDate().getYear();

                }
            }
        }

        List<Gender> genders = person.getGenders();
        if (genders != null && genders.size() > 0) {
            // Every pass reads entry 0, so gender always comes from the first entry, upper-cased.
            for (int i = 0; i < genders.size(); i++) {
                gender = genders.get(0).getValue().toUpperCase();
            }
        }

    }
     if (onGoogleDetails != null) {
            if (gender != null && dob != null) {
                onGoogleDetails.onSuccess(dob, gender);
            } else {
                onGoogleDetails.onFailure();
            }
      }
    }
}

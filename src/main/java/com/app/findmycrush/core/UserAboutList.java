/*
 * Turns an AboutUser into an ordered list of ProfileType display rows, each holding a type key
 * taken from ProfileTypes, a human-readable title and the user's value. Rows are appended to one
 * list that the instance keeps, and that same list is returned.
 */
package com.app.findmycrush.core;

import java.util.ArrayList;
import java.util.List;

public class UserAboutList {

    /**
     * The list is kept on the instance and never cleared, so calling getUserAboutList twice on one
     * instance returns a list with every row twice.
     */
    List<ProfileType> profileTypeList = new ArrayList<>();

    public List<ProfileType> getUserAboutList(AboutUser aboutUser){
        // For a null AboutUser nothing is added, and the current list is returned unchanged. On a
        // fresh instance that list is empty.
        if(aboutUser != null) {
            // When isFromSkip is set, the first-name, last-name and gender rows are skipped,
            // giving 7 rows instead of 10.
            if(!aboutUser.isFromSkip()){
                ProfileType pt = new ProfileType();
                pt.setType(ProfileTypes.FIRST_NAME.toString());
                pt.setTitle("First Name");
                pt.setValue(aboutUser.getFirstName());
                profileTypeList.add(pt);

                pt = new ProfileType();
                pt.setType(ProfileTypes.LAST_NAME.toString());
                pt.setTitle("Last Name");
                pt.setValue(aboutUser.getLastName());
                profileTypeList.add(pt);

                // A missing gender is shown as Male.
                String gender = aboutUser.getGender() == null ? "MALE" : aboutUser.getGender();

                pt = new ProfileType();
                pt.setType(ProfileTypes.GENDER.toString());
                pt.setTitle("Gender");
                // Any value other than "male", ignoring case, is shown as Female. For example
                // "FEMALE" and "ALL" both give "Female".
                pt.setValue(gender.equalsIgnoreCase("MALE") ? "Male" : "Female");
                profileTypeList.add(pt);
            }

            // These seven rows are added in every non-null case, in this order. Values may be null
            // if the AboutUser field was never set.
            ProfileType pt = new ProfileType();
            pt.setType(ProfileTypes.ABOUTME.toString());
            pt.setTitle("About Me");
            pt.setValue(aboutUser.getAboutMe());
            profileTypeList.add(pt);

            pt = new ProfileType();
            pt.setType(ProfileTypes.DRINKING.toString());
            pt.setTitle("Drinking");
            pt.setValue(aboutUser.getDrinking());
            profileTypeList.add(pt);

            pt = new ProfileType();
            pt.setType(ProfileTypes.EATINGHABIT.toString());
            pt.setTitle("Eating");
            pt.setValue(aboutUser.getEating());
            profileTypeList.add(pt);

            pt = new ProfileType();
            pt.setType(ProfileTypes.ETHNTICITY.toString());
            pt.setTitle("Ethenticity");
            pt.setValue(aboutUser.getEthenticity());
            profileTypeList.add(pt);

            pt = new ProfileType();
            pt.setType(ProfileTypes.PROFESSION.toString());
            pt.setTitle("Profession");
            pt.setValue(aboutUser.getProfession());
            profileTypeList.add(pt);

            pt = new ProfileType();
            pt.setType(ProfileTypes.SMOKING.toString());
            pt.setTitle("Smoking");
            pt.setValue(aboutUser.getSmoking());
            profileTypeList.add(pt);

            pt = new ProfileType();
            pt.setType(ProfileTypes.STUDIES.toString());
            pt.setTitle("Studies");
            pt.setValue(aboutUser.getStudies());
            profileTypeList.add(pt);
        }

        // The returned list is the instance field itself, not a copy, so the caller's changes to
        // it also change later results.
        return profileTypeList;
    }

}

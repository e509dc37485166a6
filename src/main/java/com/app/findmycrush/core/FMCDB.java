/*
 * Stores the signed-in user's session and app counters in the private SharedPreferences file named
 * by DATABASE. The Context-only constructor loads every stored value into fields, with defaults
 * for missing keys. The Authorization constructor only writes the token, user id, name and gender,
 * so its fields keep Java defaults apart from loadAd and openCount. Setters update the field and
 * then commit to preferences at once. Most getters return the cached field, but getSelectedGender,
 * getUnReadCount and getUnViewedUsersCount re-read preferences on every call, so they see writes
 * made through another instance.
 */
package com.app.findmycrush.core;

import android.content.Context;
import android.content.SharedPreferences;

public class FMCDB {

    private String token;
    private String userName;
    private long userId;
    /**
     * Starts at 1 and is also 1 when the stored key is missing. The same holds for openCount.
     */
    private long loadAd = 1;
    private long openCount = 1;
    /**
     * The SharedPreferences file name that every read and write here uses.
     */
    private String DATABASE = "FMC_APP";
    private Context context;
    private String gender;
    private long unReadCount;
    private long unViewedUsersCount;
    private long countOfReview;
    private boolean isReviewed;
    private String selectedGender;
    private boolean showAds;
    /**
     * AD_COUNT and SHOW_ADS are preference keys. SHOW_ADS is the only flag stored as a real
     * boolean. The others use longs.
     */
    private String AD_COUNT = "AD_COUNT";
    private String SHOW_ADS = "SHOW_ADS";
    private boolean showAdsOnMessageView;
    private long count;

    /**
     * commit() writes synchronously, so the value is on disk when this returns. Its boolean result
     * is ignored.
     */
    public void setShowAds(boolean showAds) {
        this.showAds = showAds;

        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_ADS, showAds);
        editor.commit();

    }

    public boolean isShowAds() {
        return showAds;
    }

    /**
     * Stored as a long, 1 for true and 0 for false. retrieveInformation treats only exactly 1 as
     * true.
     */
    public void setShowAdsOnMessageView(boolean showAdsOnMessageView) {
        this.showAdsOnMessageView = showAdsOnMessageView;
        saveDbInformation("SHOW_AD_CHAT", showAdsOnMessageView ? 1 : 0);
    }

    public boolean isShowAdsOnMessageView() {
        return showAdsOnMessageView;
    }

    /**
     * Takes a boxed Long, so passing null throws NullPointerException when it is unboxed into the
     * primitive field.
     */
    public void setCount(Long count) {
        this.count = count;
        saveDbInformation(AD_COUNT, count);
    }

    public Long getCount() {
        return count;
    }

    /**
     * Requires a non-null context, because loading reads preferences immediately.
     */
    public FMCDB(Context context){
        this.context = context;
        retrieveInformation();
    }

    /**
     * Persists the login data but never calls retrieveInformation, so getToken() returns null on
     * this instance. Build a new FMCDB(context) to read the saved values back.
     */
    public FMCDB(Context context,Authorization authorization){
        this.context = context;
        saveInformation("TOKEN",authorization.getAuthToken());
        saveDbInformation("USER_ID",authorization.getUserId());
        saveInformation("USERNAME",authorization.getName());
        saveInformation("GENDER", authorization.getGender());
    }

    /**
     * Re-reads preferences on each call and refreshes the cached field. The default is "ALL" when
     * nothing has been saved.
     */
    public String getSelectedGender() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        selectedGender = sharedPreferences.getString("SELECTED_GENDER", "ALL");
        return selectedGender;
    }

    public void setSelectedGender(String selectedGender) {
        this.selectedGender = selectedGender;
        saveInformation("SELECTED_GENDER", selectedGender);
    }

    public boolean isReviewed() {
        return isReviewed;
    }

    public void setReviewed(boolean reviewed) {
        isReviewed = reviewed;
        saveDbInformation("isReviewed", isReviewed ? 1 : 0);
    }

    public long getCountOfReview() {
        return countOfReview;
    }

    public void setCountOfReview(long countOfReview) {
        this.countOfReview = countOfReview;
        saveDbInformation("countOfReview", countOfReview);
    }

    /**
     * Always reads the stored value, so a count set by another instance is visible here. This does
     * not hold for openCount or loadAd.
     */
    public long getUnReadCount() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        unReadCount = sharedPreferences.getLong("UNREAD", 0);
        return unReadCount;
    }

    public void setUnReadCount(long unReadCount) {
        this.unReadCount = unReadCount;
        saveDbInformation("UNREAD", unReadCount);
    }

    public long getUnViewedUsersCount() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        unViewedUsersCount = sharedPreferences.getLong("VIEWED_USR", 0);
        return unViewedUsersCount;
    }

    public void setUnViewedUsersCount(long unViewedUsersCount) {
        this.unViewedUsersCount = unViewedUsersCount;
        saveDbInformation("VIEWED_USR", unViewedUsersCount);
    }

    public long getOpenCount() {
        return openCount;
    }

    public void setOpenCount(long openCount) {
        this.openCount = openCount;
        saveDbInformation("OPEN_COUNT",openCount);
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
        saveInformation("GENDER",gender);
    }

    public long getLoadAd() {
        return loadAd;
    }

    public void setLoadAd(long loadAd) {
        this.loadAd = loadAd;
        saveDbInformation("LOAD_AD",loadAd);
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Writes one string key and commits synchronously. Every string setter and clearData go
     * through here.
     */
    private void saveInformation(String key,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * The long counterpart to saveInformation. Booleans other than SHOW_ADS are passed in as 1 or
     * 0.
     */
    private void saveDbInformation(String key, long value){
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key,value);
        editor.commit();
    }

    /**
     * Resets only the token, username and user id in preferences. Gender, counters and ad settings
     * stay stored, and this instance's cached fields keep their old values.
     */
    public void clearData(){
        saveInformation("TOKEN","");
        saveInformation("USERNAME","");
        saveDbInformation("USER_ID",0);
    }

    /**
     * Fills every cached field from preferences, supplying defaults for keys that were never
     * written.
     */
    private void retrieveInformation(){
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE);
        token = sharedPreferences.getString("TOKEN","");
        userId = sharedPreferences.getLong("USER_ID",0);
        userName = sharedPreferences.getString("USERNAME","");
        loadAd = sharedPreferences.getLong("LOAD_AD",1);
        openCount = sharedPreferences.getLong("OPEN_COUNT",1);
        // A missing gender becomes the four-letter string "null", not a Java null.
        gender = sharedPreferences.getString("GENDER","null");
        unReadCount = sharedPreferences.getLong("UNREAD", 0);
        unViewedUsersCount = sharedPreferences.getLong("VIEWED_USR", 0);
        countOfReview = sharedPreferences.getLong("countOfReview", 0);
        // Any non-zero stored value reads as reviewed, for example 2 gives true.
        isReviewed = sharedPreferences.getLong("isReviewed", 0) == 0 ? false : true;
        selectedGender = sharedPreferences.getString("SELECTED_GENDER", "ALL");
        // Only a stored 1 enables chat ads. Any other value, such as 2, gives false.
        showAdsOnMessageView = sharedPreferences.getLong("SHOW_AD_CHAT", 0) == 1 ? true : false;
        showAds = sharedPreferences.getBoolean(SHOW_ADS, true);
        // Ads default to enabled, and the ad count defaults to 40 when the key is missing.
        count = sharedPreferences.getLong(AD_COUNT, 40);
    }
}

/*
 * Static helpers, each of which builds one NetworkRequest for a server endpoint, configures it and
 * starts it as an AsyncTask. Every helper passes the caller's INetworkListener, or null, and a tag
 * string taken from a NetworkRequestParameter or ProfileTypes name. Most helpers add an
 * Authorization header from getAuthorization, which reads the stored token only when the listener
 * is itself a Context. Headers and the HTTP method are set before execute(), because an AsyncTask
 * starts its background work once executed. Where no method is set, NetworkRequest's own default
 * applies. The sign-in calls run on AsyncTask.THREAD_POOL_EXECUTOR, so they don't wait behind
 * tasks started with execute(), which share one serial executor.
 */
package com.app.findmycrush.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.ProfileTypes;

import java.util.Hashtable;

public class NetworkAccess {

    /**
     * Full endpoint URLs mixing v1 and v2 API paths. Several are bases that the methods below
     * extend with an id, a query or a path segment.
     */
    private static final String USER_URL = "https://www.datingapp.example/production/api/v2/users";
    private static final String USER_PROFILE_PIC_URL = "https://www.datingapp.example/production/api/v2/users/pictures";
    private static final String USER_PROFILE = "https://www.datingapp.example/production/api/v2/users/";
    private static final String LOG_ERRORS = "https://www.datingapp.example/production/api/v1/errorLogs";
    private static final String LOGINURL = "https://www.datingapp.example/production/api/v1/users/account/";
    private static final String REGISTRATION = "https://www.datingapp.example/production/api/v1/users";
    private static final String LOGOUT = "https://www.datingapp.example/production/api/v1/users/logout";
    private static final String UPDATE_TOKEN = "https://www.datingapp.example/production/api/v1/users/deviceTokens";
    /**
     * These are path fragments, not full URLs: they are appended after CONVERSATIONS + "/" + a
     * conversation key.
     */
    private static final String MESSAGES = "/messages?modifiedDate=";
    private static final String SEND_MESSAGES = "/messages";
    private static final String REPORT_AS_SPAM = "https://www.datingapp.example/production/api/v1/report";
    private static final String CONVERSATIONS = "https://www.datingapp.example/production/api/v1/conversations";
    private static final String LOCATION_FETCH = "https://www.datingapp.example/production/api/v2/location";
    private static final String MY_PROFILE = "https://www.datingapp.example/production/api/v2/me";
    private static final String ABOUTUSER = "https://www.datingapp.example/production/api/v1/users/";
    private static final String DELETE_IMAGE = "https://www.datingapp.example/production/api/v2/users/profiles/delete";
    private static final String SPAM_ACCOUNT = "https://www.datingapp.example/production/api/v2/users/";
    private static final String NOTIFICATION_COUNT = "https://www.datingapp.example/production/api/v1/users/notifications";
    private static final String LOAD_PROFILES = "https://www.datingapp.example/production/api/v1/users";
    private static final String VISITORS = "https://www.datingapp.example/production/api/v2/users/viewers";
    private static final String DELETE_ACCOUNT = "https://www.datingapp.example/production/api/v2/users/delete";

    /**
     * The picture's original and thumbnail paths go as JSON in the body of an authorized PUT.
     */
    public static void uploadProfilePics(INetworkListener networkListener, String JSON) {
        // Tagged UPLOAD_PICS and sent with PUT; this is the only helper here that uses PUT.
        NetworkRequest imageUpload = new NetworkRequest(networkListener, USER_PROFILE_PIC_URL, JSON, NetworkRequestParameter.UPLOAD_PICS.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);imageUpload.setHeaders(headers);
        imageUpload.setRequestType(RequestType.PUT);imageUpload.execute();
    }

    public static void fetchLocation(INetworkListener networkListener) {
        // Sent without an Authorization header, without a body and without a method set.
        NetworkRequest locationFetch = new NetworkRequest(networkListener, LOCATION_FETCH, null, NetworkRequestParameter.FETCH_LOCATION.toString());
        locationFetch.execute();
    }

    public static void loadProfiles(INetworkListener networkListener, String query) {
        // query is appended with no separator, so it must bring its own '?' or '/': "?page=2"
        // gives .../v1/users?page=2.
        String URL = LOAD_PROFILES + query;
        NetworkRequest load = new NetworkRequest(networkListener, URL, null, NetworkRequestParameter.LOAD_PROFILES.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        load.setHeaders(headers);load.execute();
    }

    public static void loadNotifications(INetworkListener networkListener) {
        // Reads from /v1/users/notifications with only the auth header and no body.
        NetworkRequest notificationCount = new NetworkRequest(networkListener, NOTIFICATION_COUNT, null, NetworkRequestParameter.NOTIFICAITON_COUNT.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        notificationCount.setHeaders(headers);notificationCount.execute();
    }

    public static void updateDeviceToken(final INetworkListener networkListener, String token) {
        // The token string itself is the request body, sent as PATCH with the caller's auth
        // header.
        NetworkRequest updateToken = new NetworkRequest(networkListener, UPDATE_TOKEN, token, NetworkRequestParameter.UPDATE_TOKEN.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateToken.setHeaders(headers);
        updateToken.setRequestType(RequestType.PATCH);updateToken.execute();
    }
    /**
     * Sends the same request as updateDeviceToken, but NetworkRequest receives a null listener.
     * The caller's listener serves only to look up the auth token through getAuthorization.
     */
    public static void updateDeviceTokenToNullify(final INetworkListener networkListener, String token) {
        Hashtable<String, String> headers = getAuthorization(networkListener);
        NetworkRequest updateToken = new NetworkRequest(null,UPDATE_TOKEN, token, NetworkRequestParameter.UPDATE_TOKEN.toString());
        updateToken.setHeaders(headers);
        updateToken.setRequestType(RequestType.PATCH);
        updateToken.execute();
    }

    public static void logout(final INetworkListener networkListener) {
        // An empty-string body, not null, goes with the PATCH.
        NetworkRequest logout = new NetworkRequest(networkListener, LOGOUT, "", NetworkRequestParameter.LOGOUT.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        logout.setHeaders(headers);
        logout.setRequestType(RequestType.PATCH);
        logout.execute();
    }
    public static void loadConversation(INetworkListener networkListener, String query) {
        // query is appended directly to CONVERSATIONS, in the same way as in loadProfiles.
        String URL = CONVERSATIONS + query;
        NetworkRequest conversationsSync = new NetworkRequest(networkListener, URL, null, NetworkRequestParameter.CONVERSATIONS.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        conversationsSync.setHeaders(headers);
        conversationsSync.execute();
    }
    public static void fetchMyProfile(INetworkListener networkListener) {
        // Reads the current user's profile from /v2/me; the user is identified only by the auth
        // token.
        NetworkRequest profileFetch = new NetworkRequest(networkListener, MY_PROFILE, null, NetworkRequestParameter.MY_PROFILE.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        profileFetch.setHeaders(headers);
        profileFetch.execute();
    }

    public static void fetchUserProfile(INetworkListener networkListener, long userId) {
        // The numeric id is appended to /v2/users/, so 42 gives .../v2/users/42.
        String URL = USER_PROFILE + userId ;
        NetworkRequest profileFetch = new NetworkRequest(networkListener, URL, null, NetworkRequestParameter.PROFILE.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        profileFetch.setHeaders(headers);
        profileFetch.execute();
    }
    public static void fetchChatMessages(INetworkListener networkListener, String conversationKey, String modifiedDate){
        // Builds CONVERSATIONS/{key}/messages?modifiedDate={date}, so key "abc" and date "0" give
        // .../conversations/abc/messages?modifiedDate=0. Both values go in unencoded, so they must
        // already be URL-safe.
        String URL = CONVERSATIONS + "/" + conversationKey + MESSAGES + modifiedDate;
        NetworkRequest conversationsSync = new NetworkRequest(networkListener, URL, null, NetworkRequestParameter.MESSAGES.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        conversationsSync.setHeaders(headers);
        conversationsSync.execute();
    }
    public static void sendMessage(INetworkListener networkListener, String conversationKey, String message) {
        // Sends the message text as the body to CONVERSATIONS/{key}/messages with auth. No method
        // is set, so NetworkRequest's default applies.
        String URL = CONVERSATIONS + "/" + conversationKey  + SEND_MESSAGES ;
        NetworkRequest conversationMessage = new NetworkRequest(networkListener, URL, message, NetworkRequestParameter.SEND_MESSAGE.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        conversationMessage.setHeaders(headers);
        conversationMessage.execute();

    }

    public static void saveLog(String message) {
        // Uses a null listener and no Authorization header, so it can be called from code that has
        // neither a listener nor a Context at hand.
        NetworkRequest logErrors = new NetworkRequest(null , LOG_ERRORS, message, NetworkRequestParameter.ERROR_LOG.toString());
        logErrors.execute();
    }

    /**
     * Returns a one-entry table. Its Authorization value is the stored token when networkListener
     * is a Context, and an empty string otherwise. That includes null, since instanceof is false
     * for null.
     */
    public static Hashtable<String, String> getAuthorization(INetworkListener networkListener) {
        // Starts empty, so a listener that is not a Context still produces an Authorization entry.
        String token = "";
        if (networkListener instanceof Context) {
            // A new FMCDB is constructed on every call, with the listener as its Context.
            FMCDB fmcdb = new FMCDB((Context) networkListener);
            token = fmcdb.getToken();
        }
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        // Hashtable.put throws NullPointerException on a null value, so getToken must return a
        // non-null string.
        parameters.put("Authorization", token);
        return parameters;
    }

    public static void login(INetworkListener networkListener, String phoneNumber, String JSON) {
        // The phone number is appended to the account path. The JSON body goes as PATCH with no
        // Authorization header.
        String URL = LOGINURL + phoneNumber ;
        NetworkRequest loginRequest = new NetworkRequest(networkListener, URL, JSON, NetworkRequestParameter.LOGIN.toString());
        loginRequest.setRequestType(RequestType.PATCH);
        // THREAD_POOL_EXECUTOR lets this run in parallel with other tasks instead of joining the
        // serial queue used by execute().
        loginRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void signup(INetworkListener networkListener, String JSON) {
        // Registration sends JSON to /v1/users with no auth header and no method set, on the
        // thread pool.
        NetworkRequest registration = new NetworkRequest(networkListener, REGISTRATION, JSON, NetworkRequestParameter.REGISTRATION.toString());
        registration.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void updateGenderInformation(INetworkListener networkListener, String JSON) {
        // Unlike the ProfileTypes updates below, this PATCHes the /v2/users resource, with auth,
        // on the thread pool.
        NetworkRequest updateGenderInformation = new NetworkRequest(networkListener, USER_URL, JSON, NetworkRequestParameter.GENDER_UPDATE.toString());
        updateGenderInformation.setRequestType(RequestType.PATCH);
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateGenderInformation.setHeaders(headers);
        updateGenderInformation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loginOrSignUp(INetworkListener networkListener, String JSON) {
        // Tagged LOGIN like login(), so a listener cannot tell the two apart by tag. This one
        // POSTs to /v2/users instead of PATCHing /v1/users/account/.
        NetworkRequest loginRequest = new NetworkRequest(networkListener, USER_URL, JSON, NetworkRequestParameter.LOGIN.toString());
        loginRequest.setRequestType(RequestType.POST);
        loginRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void fetchVisitors(INetworkListener networkListener, String queryParameter) {
        // queryParameter is appended directly to /v2/users/viewers, with no separator added.
        String url = VISITORS + queryParameter;
        // Logs the complete URL, query included, under the tag "VISITOR URL".
        Log.i("VISITOR URL", url);
        NetworkRequest visitors = new NetworkRequest(networkListener, url, null, NetworkRequestParameter.VISITORS.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        visitors.setHeaders(headers);
        visitors.execute();
    }

    public static void deleteAccount(INetworkListener networkListener) {
        // DELETE with an empty-string body; the account is chosen by the auth token alone.
        NetworkRequest deleteAccount = new NetworkRequest(networkListener, DELETE_ACCOUNT, "", NetworkRequestParameter.DELETE_ACCOUNT.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        deleteAccount.setHeaders(headers);
        deleteAccount.setRequestType(RequestType.DELETE);
        deleteAccount.execute();
    }


    public static void reportSpam(INetworkListener networkListener, String userId) {
        // Builds /v2/users/{userId}/spam and sends DELETE, so "42" gives .../v2/users/42/spam.
        // This differs from reportAsSpam, which POSTs JSON to /v1/report.
        String URL = SPAM_ACCOUNT + userId + "/spam";
        NetworkRequest reportSpam = new NetworkRequest(networkListener, URL, "", NetworkRequestParameter.REPORT_SPAM.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        reportSpam.setHeaders(headers);
        reportSpam.setRequestType(RequestType.DELETE);
        reportSpam.execute();
    }

    public static void updateAboutMe(INetworkListener networkListener, String JSON) {
        // The profile-field updates from here on each PATCH a path under /v1/users/ with auth.
        // Their tag comes from ProfileTypes instead of NetworkRequestParameter.
        NetworkRequest updateAboutMe = new NetworkRequest(networkListener, ABOUTUSER + "aboutMe", JSON, ProfileTypes.ABOUTME.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateAboutMe.setHeaders(headers);
        updateAboutMe.setRequestType(RequestType.PATCH);
        updateAboutMe.execute();
    }

    public static void updateGender(INetworkListener networkListener, String JSON) {
        NetworkRequest updateGender = new NetworkRequest(networkListener, ABOUTUSER + "updateGender", JSON, ProfileTypes.GENDER.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateGender.setHeaders(headers);
        updateGender.setRequestType(RequestType.PATCH);
        updateGender.execute();
    }

    public static void updateFirstName(INetworkListener networkListener, String JSON) {
        // First and last name share the updateFirstNameLastName endpoint. Only the tag, FIRST_NAME
        // or LAST_NAME, tells the two requests apart.
        NetworkRequest updateFirstName = new NetworkRequest(networkListener, ABOUTUSER + "updateFirstNameLastName", JSON, ProfileTypes.FIRST_NAME.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateFirstName.setHeaders(headers);
        updateFirstName.setRequestType(RequestType.PATCH);
        updateFirstName.execute();
    }

    public static void updateLastName(INetworkListener networkListener, String JSON) {
        NetworkRequest updateLastName = new NetworkRequest(networkListener, ABOUTUSER + "updateFirstNameLastName", JSON, ProfileTypes.LAST_NAME.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateLastName.setHeaders(headers);
        updateLastName.setRequestType(RequestType.PATCH);
        updateLastName.execute();
    }

    public static void updateDrinking(INetworkListener networkListener, String JSON) {
        // Drinking, eating, ethenticity, job, smoking and studies each PATCH their own one-word
        // path under /v1/users/, with the JSON as body.
        NetworkRequest updateDrinking = new NetworkRequest(networkListener, ABOUTUSER + "drinking", JSON, ProfileTypes.DRINKING.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateDrinking.setHeaders(headers);
        updateDrinking.setRequestType(RequestType.PATCH);
        updateDrinking.execute();
    }

    public static void updateEating(INetworkListener networkListener, String JSON) {
        NetworkRequest updateEating = new NetworkRequest(networkListener, ABOUTUSER + "eating", JSON, ProfileTypes.EATINGHABIT.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateEating.setHeaders(headers);
        updateEating.setRequestType(RequestType.PATCH);
        updateEating.execute();
    }

    public static void updateEthenticity(INetworkListener networkListener, String JSON) {
        NetworkRequest updateEthenticity = new NetworkRequest(networkListener, ABOUTUSER + "ethenticity", JSON, ProfileTypes.ETHNTICITY.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateEthenticity.setHeaders(headers);
        updateEthenticity.setRequestType(RequestType.PATCH);
        updateEthenticity.execute();
    }

    public static void updateJob(INetworkListener networkListener, String JSON) {
        NetworkRequest updateJob = new NetworkRequest(networkListener, ABOUTUSER + "job", JSON, ProfileTypes.PROFESSION.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateJob.setHeaders(headers);
        updateJob.setRequestType(RequestType.PATCH);
        updateJob.execute();
    }

    public static void updateSmoking(INetworkListener networkListener, String JSON) {
        NetworkRequest updateSmoking = new NetworkRequest(networkListener, ABOUTUSER + "smoking", JSON, ProfileTypes.SMOKING.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateSmoking.setHeaders(headers);
        updateSmoking.setRequestType(RequestType.PATCH);
        updateSmoking.execute();
    }

    public static void updateStudies(INetworkListener networkListener, String JSON) {
        NetworkRequest updateStudies = new NetworkRequest(networkListener, ABOUTUSER + "studies", JSON, ProfileTypes.STUDIES.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        updateStudies.setHeaders(headers);
        updateStudies.setRequestType(RequestType.PATCH);
        updateStudies.execute();
    }

    public static void deleteImage(INetworkListener networkListener, String JSON) {
        // Sends the JSON body with DELETE to /v2/users/profiles/delete, with auth.
        NetworkRequest deleteImage = new NetworkRequest(networkListener, DELETE_IMAGE, JSON, NetworkRequestParameter.DELETE_IMAGE.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        deleteImage.setHeaders(headers);
        deleteImage.setRequestType(RequestType.DELETE);
        deleteImage.execute();
    }
    public static void reportAsSpam(INetworkListener networkListener, String JSON) {
        // One of two helpers that set POST explicitly; the other is loginOrSignUp, which sends no
        // auth header.
        NetworkRequest reportAsSpam = new NetworkRequest(networkListener, REPORT_AS_SPAM, JSON, NetworkRequestParameter.REPORT_AS_SPAM.toString());
        Hashtable<String, String> headers = getAuthorization(networkListener);
        reportAsSpam.setHeaders(headers);
        reportAsSpam.setRequestType(RequestType.POST);
        reportAsSpam.execute();
    }


}

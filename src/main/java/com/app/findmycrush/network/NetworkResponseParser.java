/*
 * Static helpers that turn the payload of a successful request into the app's model objects. Each
 * one first checks that the payload is a JSONObject, then reads fixed keys and URL-decodes
 * user-entered text as UTF-8, keeping the raw text when decoding fails. A missing or mistyped key
 * throws out of the reading. Most helpers record that exception to Crashlytics; parseVisitors
 * prints it instead. Depending on the helper, the caller then gets the partly filled object, the
 * items collected so far, or null. The paginated parsers set the total and append items to the
 * list of a PaginationResponse.
 */
package com.app.findmycrush.network;

import android.content.Context;
import android.util.Log;

import com.app.findmycrush.common.Commons;
import com.app.findmycrush.core.AboutUser;
import com.app.findmycrush.core.Authorization;
import com.app.findmycrush.core.Conversation;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.FMCLocation;
import com.app.findmycrush.core.Message;
import com.app.findmycrush.core.PaginationResponse;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.core.UserInformation;
import com.app.findmycrush.core.Visitors;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkResponseParser {

    /**
     * This function helps to parse the loaded profiles response
     *
     * @param response  - Object response from the server
     * @param paginationResponse - pagination profiles list
     * @return - Pagination Response
     */
    public static PaginationResponse<UserInformation> parseProfiles(Object response, PaginationResponse<UserInformation> paginationResponse) {
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                JSONArray profiles = jsonObject.getJSONArray("data");
                paginationResponse.setTotal(jsonObject.getLong("total"));
                for (int i = 0; i < profiles.length(); i++) {
                    JSONObject profile = profiles.getJSONObject(i);
                    UserInformation userInformation = new UserInformation();
                    userInformation.setAge(profile.getString("age"));
                    String firstName = profile.getString("firstName");
                    try {
                        // Decoding turns "+" into a space and "%C3%A9" into "é". A malformed
                        // escape such as "%zz" throws IllegalArgumentException, and the raw name
                        // is then kept.
                        firstName = URLDecoder.decode(firstName, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    String lastName = profile.getString("lastName");
                    try {
                        lastName = URLDecoder.decode(lastName, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    userInformation.setFirstName(firstName);
                    userInformation.setGender(profile.getString("gender"));
                    userInformation.setLastName(lastName);
                    userInformation.setUserId(profile.getString("id"));
                    userInformation.setOriginalImage(profile.getString("originalPath"));
                    userInformation.setThumbnailImage(profile.getString("thumbnailPath"));
                    // getStatusIcon maps the last-seen value to an enum, and its constant name is
                    // stored as a string.
                    userInformation.setStatusIcon(Commons.getStatusIcon(profile.getString("lastSeenAt")).name());
                    paginationResponse.getResponse().add(userInformation);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return paginationResponse;
    }

    /**
     * This function responsible to parse the profile information of a user
     *
     * @param response - response from the server
     * @return - userInformation object information
     */
    public static UserInformation fetchProfileInformation(Object response) {
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            Log.i("user info ", jsonObject.optString("id"));
            try {
                UserInformation userInformation = new UserInformation();
                userInformation.setAge(jsonObject.getString("age"));
                String firstName = jsonObject.getString("firstName");
                try {
                    firstName = URLDecoder.decode(firstName, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                String lastName = jsonObject.getString("lastName");
                try {
                    lastName = URLDecoder.decode(lastName, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                userInformation.setFirstName(firstName);
                userInformation.setGender(jsonObject.getString("gender"));
                userInformation.setLastName(lastName);
                userInformation.setUserId(jsonObject.getString("id"));
                userInformation.setConversationRoomId(jsonObject.getString("conversationRoomId"));
                userInformation.setLatitude(jsonObject.getDouble("latitude"));
                userInformation.setLongitude(jsonObject.getDouble("longitude"));
                userInformation.setEmail(jsonObject.getString("email"));
                String city = jsonObject.getString("city");
                // org.json's getString turns a JSON null into the text "null", and that text is
                // shown as "---".
                userInformation.setCity(city.equals("null") ? "---" : city);
                String country = jsonObject.getString("country");
                userInformation.setCountry(country.equals("null") ? "---" : country);
                // Read here but only stored after the aboutUser block, so a failure inside that
                // block skips it.
                String phone = jsonObject.getString("phoneNumber");

                userInformation.setLoginType(jsonObject.getString("loginType"));

                // isNull is true both for a missing key and for a JSON null, and either case
                // produces an AboutUser filled with "---". In the other branch, decoding errors
                // are not caught one by one, so a malformed escape makes the whole method return
                // null.
                if (!jsonObject.isNull("aboutUser")) {
                    JSONObject aboutUser = jsonObject.getJSONObject("aboutUser");
                    AboutUser about = new AboutUser();
                    // Decoding happens before the "null" check; "null" decodes to itself, so the
                    // check still works.
                    String aboutMe = URLDecoder.decode(aboutUser.getString("aboutMe"), "UTF-8");
                    about.setAboutMe(aboutMe.equals("null") ? "---" : aboutMe);
                    about.setFirstName(firstName);
                    about.setLastName(lastName);
                    about.setGender(jsonObject.getString("gender"));
                    String drinking = URLDecoder.decode(aboutUser.getString("drinking"), "UTF-8");
                    about.setDrinking(drinking.equals("null") ? "---" : drinking);
                    String eating = URLDecoder.decode(aboutUser.getString("eating"), "UTF-8");
                    about.setEating(eating.equals("null") ? "---" : eating);
                    String ethenticity = URLDecoder.decode(aboutUser.getString("ethenticity"), "UTF-8");
                    about.setEthenticity(ethenticity.equals("null") ? "---" : ethenticity);
                    String profession = URLDecoder.decode(aboutUser.getString("profession"), "UTF-8");
                    about.setProfession(profession.equals("null") ? "---" : profession);
                    String smoking = URLDecoder.decode(aboutUser.getString("smoking"), "UTF-8");
                    about.setSmoking(smoking.equals("null") ? "---" : smoking);
                    String studies = URLDecoder.decode(aboutUser.getString("studies"), "UTF-8");
                    about.setStudies(studies.equals("null") ? "---" : studies);
                    userInformation.setAboutUser(about);
                } else {
                    // In this branch, the names and gender on the AboutUser stay unset.
                    AboutUser about = new AboutUser();
                    about.setStudies("---");
                    about.setSmoking("---");
                    about.setProfession("---");
                    about.setEthenticity("---");
                    about.setEating("---");
                    about.setAboutMe("---");
                    about.setDrinking("---");
                    userInformation.setAboutUser(about);
                }

                userInformation.setPhone(phone.equals("null") ? "---" : phone);

                List<String> profilePictures = new ArrayList<>();

                // Only pictures that have "largeImage" are added to the list. The thumbnail is
                // taken from the first entry, which must have "thumbnailImage"; an empty array
                // leaves the thumbnail unset.
                JSONArray profiles = jsonObject.getJSONArray("pictures");
                for (int i = 0; i < profiles.length(); i++) {
                    JSONObject profile = profiles.getJSONObject(i);
                    if (profile.has("largeImage")) {
                        profilePictures.add(profile.getString("largeImage"));
                    }
                    if (i == 0) {
                        userInformation.setThumbnailImage(profile.getString("thumbnailImage"));
                    }
                }
                userInformation.setProfilePictures(profilePictures);
                return userInformation;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return null;
    }

    /**
     * This function helps to parse the incoming request and return the list of
     * messages between two users
     *
     * @param response - Response from the server
     * @return - messages list
     */
    public static PaginationResponse<Message> parseMessages(Object response) {
        PaginationResponse<Message> paginationResponse = new PaginationResponse<>();
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                paginationResponse.setTotal(jsonObject.getLong("total"));
                JSONArray messages = jsonObject.getJSONArray("data");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    Message msg = new Message();
                    msg.setConversationRoomId(message.getString("conversationRoomId"));
                    msg.setCreatedAt(message.getString("createdDate"));
                    String messageString = message.getString("message");
                    try {
                        messageString = URLDecoder.decode(messageString, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    msg.setMessage(messageString);
                    msg.setModifiedAt(message.getString("modifiedDate"));
                    msg.setId(message.getLong("id"));
                    msg.setSenderUserId(message.getLong("senderId"));
                    msg.setRead(message.getBoolean("read"));
                    msg.setReceiverDeleted(message.getBoolean("receiverDeleted"));
                    msg.setSenderDeleted(message.getBoolean("senderDeleted"));
                    // "thumbnailImage" and "image" are optional; without them these fields stay at
                    // their defaults.
                    if (message.has("thumbnailImage"))
                        msg.setThumbnailImage(message.getString("thumbnailImage"));
                    if (message.has("image")) {
                        msg.setImage(message.getString("image"));
                    }
                    paginationResponse.getResponse().add(msg);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
        return paginationResponse;
    }

    /**
     * This function responsible to return the message object from the server
     * which has to be saved in the local database. But the id of the sender should be negative
     * value for differentiation purpose
     *
     * @param response - Response from the server
     * @return - message object with an id
     */
    public static Message parseSendMessageResponse(Object response) {
        Message message = new Message();
        message.setSenderUserId(-1);
        if (response instanceof JSONObject) {
            try {
                JSONObject jsonObject = (JSONObject) response;
                message.setId(jsonObject.getLong("id"));
                message.setType(jsonObject.getString("type"));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return message;
    }

    /**
     * This function responsible to parse the conversations list response
     *
     * @param response - response from the server
     * @return - list of conversations
     */
    public static PaginationResponse<Conversation> parseConversations(Object response, PaginationResponse<Conversation> paginationResponse) {
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                paginationResponse.setTotal(jsonObject.getLong("total"));
                JSONArray conversations = jsonObject.getJSONArray("data");
                for (int i = 0; i < conversations.length(); i++) {
                    JSONObject conversation = conversations.getJSONObject(i);
                    Conversation conv = new Conversation();
                    conv.setCreatedDate(conversation.getString("createdAt"));
                    String message = conversation.getString("latestMessage");
                    try {
                        message = URLDecoder.decode(message, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    conv.setLastMessage(message);
                    conv.setConversationRoomId(conversation.getString("conversationRoomId"));
                    if (conversation.has("modifiedAt")) {
                        conv.setModifiedDate(conversation.getString("modifiedAt"));
                    } else {
                        conv.setModifiedDate("");
                    }
                    if (conversation.has("unReadCount")) {
                        conv.setUnReadCount(conversation.getLong("unReadCount"));
                    } else {
                        conv.setUnReadCount(0);
                    }
                    conv.setUserId(conversation.getLong("userId"));
                    conv.setThumbnailPath(conversation.getString("thumbnailPath"));
                    String name = conversation.getString("name");
                    try {
                        name = URLDecoder.decode(name, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    if (conversation.has("lastSeenAt")) {
                        conv.setStatusIcon(Commons.getStatusIcon(conversation.getString("lastSeenAt")).name());
                    }

                    conv.setUserName(name);
                    paginationResponse.getResponse().add(conv);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return paginationResponse;
    }

    /**
     * This function responsible to parse the signup response from the server
     *
     * @param response - response from the server
     * @return - Authorization object | Null
     */
    public static Authorization parseSignupResponse(Object response) {
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            Authorization authorization = new Authorization();
            try {
                authorization.setAuthToken(jsonObject.getString("authToken"));
                String name = jsonObject.getString("name");
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                authorization.setName(name);
                authorization.setUserId(jsonObject.getInt("userId"));
                authorization.setGender(jsonObject.getString("gender"));
                if (jsonObject.has("profilePics")) {
                    authorization.setProfilePics(jsonObject.getInt("profilePics"));
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return authorization;
        }
        return null;
    }

    /**
     * This function responsible to parse the location information from the
     * server
     *
     * @param response - response from the server
     * @return - location object
     */
    public static FMCLocation parseLocation(Object response) {
        // Logs the payload before the type check.
        Log.i("response ", response.toString());
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            FMCLocation location = new FMCLocation();
            try {
                // The coordinates come from the keys "lat" and "lon"; a missing key leaves that
                // field and every later field unset.
                location.setLatitude(jsonObject.getDouble("lat"));
                location.setLongitude(jsonObject.getDouble("lon"));
                location.setCity(jsonObject.getString("city"));
                location.setCountry(jsonObject.getString("country"));
                location.setRegionName(jsonObject.getString("regionName"));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return location;
        }
        return null;
    }

    /**
     * Appends to the caller's list. Unlike the other parsers, a JSONException is only printed, not
     * recorded to Crashlytics.
     */
    public static PaginationResponse<Visitors> parseVisitors(Object response, PaginationResponse<Visitors> paginationResponse) {
        if (response != null)
            if (response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    paginationResponse.setTotal(jsonObject.getLong("total"));
                    JSONArray visitors = jsonObject.getJSONArray("data");
                    for (int i = 0; i < visitors.length(); i++) {
                        JSONObject visitor = visitors.getJSONObject(i);
                        Visitors vtr = new Visitors();
                        Log.i("TIME", visitor.getString("viewedTime"));
                        // The raw "viewedTime" value is converted by Commons.getViewersTime before
                        // it is stored.
                        vtr.setViewersTime(Commons.getViewersTime(visitor.getString("viewedTime")));

                        vtr.setFirstName(visitor.getString("firstName"));
                        vtr.setLastName(visitor.getString("lastName"));
                        try {
                            // Both names share one try block, so if the first name fails to
                            // decode, the last name is left undecoded as well.
                            vtr.setFirstName(URLDecoder.decode(vtr.getFirstName(), "UTF-8"));
                            vtr.setLastName(URLDecoder.decode(vtr.getLastName(), "UTF-8"));
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        vtr.setProfilePic(visitor.getString("profilePic"));
                        vtr.setViewerId(visitor.getLong("viewerId"));

                        if (visitor.has("lastSeenAt")) {
                            vtr.setStatusIcon(Commons.getStatusIcon(visitor.getString("lastSeenAt")).name());
                        }
                        paginationResponse.getResponse().add(vtr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        return paginationResponse;
    }

    /**
     * Stores the server's "message" text as the payload of the caller's Response; if it is
     * missing, the payload is left unchanged.
     */
    public static Response parseDeleteAccountResponse(Object response, Response deleteResponse) {
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                deleteResponse.setResponse(jsonObject.getString("message"));
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return deleteResponse;
    }

    /**
     * Creates a new FMCDB from the context and passes the counters and ad flags to its setters in
     * order. A missing key stops the sequence, and the setters already called keep their values.
     */
    public static FMCDB saveNotificationCount(Object response, Context context) {
        FMCDB fmcdb = new FMCDB(context);
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                fmcdb.setUnReadCount(jsonObject.getLong("unreadMessages"));
                fmcdb.setUnViewedUsersCount(jsonObject.getLong("unReadViewers"));
                fmcdb.setShowAdsOnMessageView(jsonObject.getBoolean("showAdOnChatScreen"));
                fmcdb.setCount(jsonObject.getLong("noOfClicks"));
                fmcdb.setShowAds(jsonObject.getBoolean("showAds"));
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return fmcdb;
    }

}

/*
 * Callback contract for network requests, plus shared constants: server URLs and the keys used for
 * the notification broadcast and its extras.
 */
package com.app.findmycrush.network;

import com.app.findmycrush.core.Response;

public interface INetworkListener {

	/**
	 * Interface fields are implicitly public static final, so every implementing class reads these
	 * constants unqualified.
	 */
	boolean isProduction = true;

String BASE_URL = "https://www.datingapp.example/production/api/v1/";
String BASE_URL_V2 = "https://www.datingapp.example/production/api/v2/";
String SEMI_BASE_URL = "https://www.datingapp.example/production/api/";
String IMAGE_BASE_URL = "https://www.datingapp.example/";

	String NOTIFICATION_RECEIVED = "com.app.findmycrush.NOTIFICATION_RECEIVED";
	String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    String PROFILE_ID = "PROFILE_ID";
	String PARCEL_INFO = "PARCEL_INFO";

	void onFinish(Object result, String requestType);

	void onFailure(Response response);

	void onFailure(Response response, String requestType);

	void onActivityStart(String requestType);
}

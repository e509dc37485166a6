/*
 * Lists the request kinds that callers of the network layer can refer to.
 */
package com.app.findmycrush.network;

public enum NetworkRequestParameter {
    LOAD_PROFILES,
    MY_PROFILE,
    PROFILE,
    REGISTRATION,
    CONVERSATIONS,
    MESSAGES,
    SEND_MESSAGE,
    LOGIN,
    UPDATE_TOKEN,
    LOGOUT,
    GENDER_UPDATE,
    UPLOAD_PICS,
    FETCH_LOCATION, VISITORS, DELETE_ACCOUNT, REPORT_SPAM, ABOUTUSER, NOTIFICAITON_COUNT, DELETE_IMAGE, REPORT_AS_SPAM, ERROR_LOG
}

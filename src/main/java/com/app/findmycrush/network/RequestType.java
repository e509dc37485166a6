/*
 * Lists the HTTP methods NetworkRequest can use for requests with a body.
 */
package com.app.findmycrush.network;

public enum RequestType {
    POST, PATCH, DELETE, PUT
}

package com.app.findmycrush.network;

/**
 * Receives the server's reply to an image upload, or an error text starting with "error".
 */
public interface ImageUploaderCallback{
    void onUpload(String response);
}

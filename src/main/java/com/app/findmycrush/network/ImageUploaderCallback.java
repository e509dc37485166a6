package com.app.findmycrush.network;

/**
 * Receives the address of an uploaded image.
 */
public interface ImageUploaderCallback{
    void onUpload(String url);
}

package com.app.findmycrush.core;

/**
 * Error body sent by the server with a failed request. Inside this package it shadows
 * {@code java.lang.Error}.
 */
public class Error {

    private String date;
    private String description;
    private String error;

    /**
     * Every field starts null. Code in this package that means java.lang.Error must write the full
     * name.
     */
    public Error() {}

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

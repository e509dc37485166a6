package com.app.findmycrush.core;

/**
 * Outcome of one network request: the request uri and payload, the HTTP status (-1 when the
 * request failed before a status was read), and the parsed body or the error details.
 */
public class Response {

    private String uri;
    private String payload;
    /**
     * 0 until set. Only -1 marks a request that never got a status.
     */
    private int responseCode;
    private String errorMessage;
    /**
     * A JSONObject, a JSONArray or a plain String, depending on the body.
     */
    private Object response;
    /**
     * Unqualified Error means this package's class here, not java.lang.Error.
     */
    private Error error;

    public Response() {}

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getResponse() {
        return response;
    }

    /**
     * Callers must check the type with instanceof before casting. Nothing here limits it to the
     * three kinds.
     */
    public void setResponse(Object response) {
        this.response = response;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}

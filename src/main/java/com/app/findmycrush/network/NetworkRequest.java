/*
 * Runs one HTTP request on a background thread and reports the outcome to an INetworkListener.
 * onPreExecute tells the listener that the request tagged by type has started. doInBackground
 * calls getRequest, which opens the connection, applies the headers, sends any JSON body and turns
 * the reply into a Response. onPostExecute then calls onFinish for status 200 or 201 and both
 * onFailure overloads for anything else. Whether post_data is null decides between GET and the
 * configured requestType, and headers and requestType must be set before execute because
 * getRequest reads them on the worker thread.
 */
package com.app.findmycrush.network;

import android.os.AsyncTask;
import android.util.Log;

import com.app.findmycrush.core.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequest extends AsyncTask<Void, Void, Response> {

    /**
     * Only used when post_data is non-null; defaults to POST, and a request without a body is
     * always sent as GET whatever this holds.
     */
    private RequestType requestType = RequestType.POST;
    private INetworkListener networkListener;
    /**
     * Tag handed back unchanged to onActivityStart, onFinish and onFailure so one listener can
     * tell its requests apart; may be null.
     */
    private String type;
    private String _request;
    /**
     * Null means GET; an empty string means the configured method with a JSON content type but
     * nothing written; any other value is written as the request body.
     */
    private String post_data;
    @SuppressWarnings("unused")
    private boolean basicVersion = false;

    /**
     * Each entry becomes a request property; setHeaders replaces the whole table, and a null table
     * means no headers are sent.
     */
    private Hashtable<String, String> headers = new Hashtable<>();

    /**
     * No body and no type tag, so this sends a GET and the listener receives a null type.
     */
    public NetworkRequest(INetworkListener networkListener, String request) {
        this(networkListener, request, null);
    }

    @SuppressWarnings("SameParameterValue")
    public NetworkRequest(INetworkListener networkListener, String _request, String post_data, String type, boolean basicVersion) {
        this.networkListener = networkListener;
        this._request = _request;
        this.type = type;
        this.post_data = post_data;
        this.basicVersion = basicVersion;
        Log.i("URL", _request);
    }

    public NetworkRequest(INetworkListener networkListener, String _request, String post_data) {
        this(networkListener, _request, post_data, null);
    }

    /**
     * Takes its arguments in a different order from the others and sends a GET with the given type
     * tag.
     */
    public NetworkRequest(String _request, String type, INetworkListener networkListener) {
        this(networkListener, _request, null, type);
    }

    public NetworkRequest(INetworkListener networkListener, String _request, String post_data, String type) {
        this(networkListener, _request, post_data, type, false);
    }

    @Override
    protected void onPreExecute() {
        if (networkListener != null)
            networkListener.onActivityStart(type);
        super.onPreExecute();
    }

    /**
     * Returns the live table, so callers can add entries to it directly before execute.
     */
    public Hashtable<String, String> getHeaders() {
        return headers;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public void setHeaders(Hashtable<String, String> headers) {
        this.headers = headers;
    }

    /**
     * This function responsible to make a network request and return the
     * response
     *
     * @return - response
     */
    private Response getRequest(String _request) {

        Response response = new Response();
        // The uri and payload are recorded before connecting so a failed response still carries
        // them. replace cuts the fixed production API prefix down to a relative "api/" path, so
        // the prefix followed by "users/5" is stored as "api/users/5". Any exception here is
        // ignored.
        try {
            String apiLocalPath = _request.replace("http://api.host.example/production/api/", "api/");
            response.setUri(apiLocalPath);
            response.setPayload(post_data);
        } catch (Exception e) {
        }

        // Stays null for non-HTTP connections; the resulting exception is reported as a failed response
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(_request);
            URLConnection connection = url.openConnection();

            if (connection instanceof HttpURLConnection) {
                urlConnection = (HttpURLConnection) connection;
            }
            urlConnection.setDoInput(true);
            // Only the connect timeout is set, at 20 seconds, before anything can connect; reading
            // the response has no timeout here.
            urlConnection.setConnectTimeout(20 * 1000);
            // Request properties have to be set before the connection is made, which is why the
            // headers are applied first.
            if (getHeaders() != null) {
                Set<String> keys = getHeaders().keySet();
                for (String key : keys) {
                    urlConnection.setRequestProperty(key, getHeaders().get(key));
                }
            }
            if (post_data != null) {
                // If post data is not null, the request method comes from requestType
                urlConnection.setDoOutput(true);
                // The enum constant's name becomes the method string, for example PUT gives "PUT".
                urlConnection.setRequestMethod(requestType.toString()
                        .toUpperCase());
                // Sent whenever the body is non-null, even when it is empty.
                urlConnection.setRequestProperty("Content-Type",
                        "application/json");
                // For an empty body no output stream is opened, so nothing is written.
                if (!post_data.isEmpty()) {
                    OutputStream os = urlConnection.getOutputStream();
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    os.write(post_data.getBytes());
                    os.close();
                }
            } else {
                urlConnection.setRequestMethod("GET");
            }

            // When a body was written, getOutputStream has already connected, and this call then
            // has no further effect.
            urlConnection.connect();

            int statusCode = urlConnection.getResponseCode();
            response.setResponseCode(statusCode);
            // Only 200 and 201 count as success. Any other status, for example 404, is read from
            // the error stream and keeps its real status code, so onPostExecute treats it as a
            // failure.
            if (statusCode != 201 && statusCode != 200) {
                String errorBody = readString(urlConnection.getErrorStream());
                Log.i("TAG", errorBody);
                response.setErrorMessage(errorBody);
                return parseErrorResponse(errorBody, response);
            } else {
                // A body that breaks off or does not parse turns the response into a failure with
                // code -1.
                String responseBody = readString(urlConnection.getInputStream());
                return parseSuccessResponse(responseBody, response);
            }
        } catch (Exception e) {
            // Covers malformed URLs, timeouts and read errors; the exception message may be null.
            response.setResponseCode(-1);
            response.setErrorMessage(e.getMessage());
            return response;
        } finally {
            // Runs on every path, including the early returns above, so the connection is always
            // released.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * This function contains code to parse the success response
     *
     * @param stream   - response from the server
     * @param response - actual response object where the response should be populated
     * @return - response object
     */
    private Response parseSuccessResponse(String stream, Response response) {
        try {
            JSONObject jsonObject;
            JSONArray jsonArray;
            if (stream.startsWith("{")) {
                jsonObject = new JSONObject(stream);
                response.setResponse(jsonObject);
            } else if (stream.startsWith("[")) {
                jsonArray = new JSONArray(stream);
                response.setResponse(jsonArray);
            }
            else {
                response.setResponse(stream);
            }
        } catch (Exception e) {
            response.setResponseCode(-1);
            response.setErrorMessage(e.getMessage());
        }
        return response;
    }

    /**
     * This function contains code to parse the error response
     *
     * @param stream   - response from the server
     * @param response - actual response object where the response should be populated
     * @return - response object
     */
    private Response parseErrorResponse(String stream, Response response) {
        if (stream.startsWith("{")) {
            try {
                JSONObject jsonObject = new JSONObject(stream);
                com.app.findmycrush.core.Error error = new com.app.findmycrush.core.Error();
                if (jsonObject.has("date")) {
                    error.setDate(jsonObject.getString("date"));
                }
                if (jsonObject.has("description")) {
                    error.setDescription(jsonObject.getString("description"));
                }
                if (jsonObject.has("error")) {
                    error.setError(jsonObject.getString("error"));
                }
                if (jsonObject.has("message")) {
                    error.setDescription(jsonObject.getString("message"));
                }
                response.setError(error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            response.setErrorMessage(stream);
        }
        return response;
    }

    /**
     * Returns an empty string when the key is missing or cannot be read as a string, and prints
     * the exception instead of throwing it.
     */
    private String getValue(JSONObject object, String key) {
        String value = "";
        try {
            value = object.getString(key);
        } catch (Exception e) {
            System.err.println(e);
        }

        return value;
    }

    /**
     * This function helps to read the inputstream and convert that into String
     *
     * @param inputStream - input response
     * @return - converted string response from the stream
     */
    private String readString(InputStream inputStream) throws IOException {
        StringBuilder sBuilder = new StringBuilder();
        String data;
        try (BufferedReader bReader = new BufferedReader(new InputStreamReader(
                inputStream))) {
            while ((data = bReader.readLine()) != null) {
                sBuilder.append(data);
            }
        }
        return sBuilder.toString();
    }

    @Override
    protected Response doInBackground(Void... params) {
        return getRequest(_request);
    }

    @Override
    protected void onPostExecute(Response response) {
        // Code -1 from an exception or a failed parse also takes the failure branch. On success
        // the listener receives only the payload; on failure it receives the whole Response, first
        // through the one-argument overload and then through the overload that also takes the
        // type.
        if (response.getResponseCode() == 200 || response.getResponseCode() == 201) {
            if (networkListener != null)
                networkListener.onFinish(response.getResponse(), type);
        } else {
            if (networkListener != null) {
                networkListener.onFailure(response);
                networkListener.onFailure(response, type);
            }
        }
        super.onPostExecute(response);
    }
}

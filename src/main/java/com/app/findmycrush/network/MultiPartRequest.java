/*
 * Uploads one file to a URL as a multipart/form-data POST over HttpURLConnection and returns the
 * server's reply as a string. A caller may register a ProgressUpdate before calling
 * multipartRequest. It receives percentages from 0 to 75 while the file is streamed, and 100 once
 * the response has been read. Errors inside the upload come back as text starting with "error : "
 * rather than as an exception.
 */
package com.app.findmycrush.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;

public class MultiPartRequest {
    public interface ProgressUpdate {
        void onProgressUpdated(double percentage);
    }
    private ProgressUpdate progressUpdate;
    public void setProgressUpdate(ProgressUpdate progressUpdate) {
        this.progressUpdate = progressUpdate;
    }

    /**
     * parameterName becomes the form field name. The file name sent is the last '/'-separated
     * segment of filePath, so "/sdcard/DCIM/pic.jpg" gives "pic.jpg".
     */
    public String multipartRequest(String urlTo, String filePath, String parameterName) throws ParseException, IOException {
        // The boundary is the current time in milliseconds wrapped in asterisks. It must not occur
        // inside the file bytes, or the server would see the part end early.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String[] pathParts = filePath.split("/");
        int idx = pathParts.length - 1;
         HttpURLConnection httpUrlConnection = null;
        FileInputStream fileInputStream = null;
        try {
            File sourceFile = new File(filePath);
            fileInputStream = new FileInputStream(sourceFile);
            URL url = new URL(urlTo);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"; filename=\"" + pathParts[idx] + "\"" + lineEnd);
            // guessContentTypeFromName returns null for unknown extensions, which are then sent
            // as plain binary data.
            String contentType = URLConnection.guessContentTypeFromName(filePath);
            outputStream.writeBytes("Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + lineEnd);
            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
            outputStream.writeBytes(lineEnd);

            // available() serves as the file's size here. totalAvailable stays fixed as the
            // reference for the progress ratio.
            int bytesAvailable = fileInputStream.available();
            int totalAvailable = fileInputStream.available();
            int maxBufferSize = 1024 * 1024;
            // Chunks are capped at 1 MiB. For an empty file the buffer has length zero and read
            // returns 0, so the loop body never runs and progress goes straight to 100.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            double percentage = 0;
            // The upload itself covers the first 75 %, reading the response completes it to 100 %
            double percentageDivision = 75;
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // This is the share of the file already sent, scaled to 75. For a 4 MiB file with
                // 3 MiB still available after the first chunk, it gives (4 - 3) / 4 * 75 = 18.75.
                percentage = (double) (totalAvailable - bytesAvailable) / totalAvailable;
                percentage = percentage * percentageDivision;
                if (progressUpdate != null) {
                    progressUpdate.onProgressUpdated(percentage);
                }
            }

            // The closing delimiter is the boundary with two extra hyphens, which ends the
            // multipart body.
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // Reading the input stream completes the request. For an HTTP error status it throws,
            // and control lands in the catch below.
            InputStream responseStream = httpUrlConnection.getInputStream();
            String responseBody = this.convertStreamToString(responseStream);
            if (progressUpdate != null) {
                progressUpdate.onProgressUpdated(100);
            }
            Log.i("Response", responseBody);
            fileInputStream.close();
            responseStream.close();
            outputStream.flush();
            outputStream.close();

            return responseBody;
        }
        catch (Exception e) {
            Log.e("MultipartRequest", "Multipart Form Upload Error"+e.getMessage());
            e.printStackTrace();
            return "error : " + "Multipart Form Upload Error"+e.getMessage();
        } finally {
            if (fileInputStream != null)
                fileInputStream.close();
            if (httpUrlConnection != null)
                httpUrlConnection.disconnect();
        }
    }

    /**
     * Joins lines without their line breaks, so multi-line bodies are flattened. It closes the
     * stream itself, and a read error is thrown on instead of returning a cut-off body.
     */
    private String convertStreamToString(InputStream is) throws IOException {

        // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}

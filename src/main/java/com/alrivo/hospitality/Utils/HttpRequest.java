package com.alrivo.hospitality.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small HTTP client over HttpURLConnection: add headers, send a request with a body, read the
 * reply as JSON, close.
 */
public class HttpRequest {
    private final HttpURLConnection connection;

    public HttpRequest(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
    }

    public HttpRequest addHeader(String name, String value) {
        connection.setRequestProperty(name, value);
        return this;
    }

    /**
     * Sends an HTTP PUT with the given body and returns the status code.
     */
    public int put(String body) throws IOException {
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return connection.getResponseCode();
    }

    public JSONObject getJSONObjectResponse() throws IOException, JSONException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }

    public void close() {
        connection.disconnect();
    }
}

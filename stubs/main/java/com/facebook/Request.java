// Stand-in for the Facebook SDK's Request: plain HTTP to the Graph base URL of the setting lipi.facebook.graph.url.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One Graph call: a path under the Graph base URL, its parameters and the session's access token,
 * sent as a GET query or a POST form.
 */
public class Request {

    private static final String TAG = "Request";

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    /** Sends the requests one after the other on the calling thread. */
    public static List<Response> executeBatchAndWait(RequestBatch batch) {
        List<Response> responses = new ArrayList<Response>();
        for (Request request : batch.getRequests()) {
            Response response = request.execute();
            if (request.mCallback != null) {
                request.mCallback.onCompleted(response);
            }
            responses.add(response);
        }
        return responses;
    }

    private Response execute() {
        Uri.Builder query = new Uri.Builder();
        if (mParameters != null) {
            for (String key : mParameters.keySet()) {
                query.appendQueryParameter(key, mParameters.getString(key));
            }
        }
        if (mSession != null && mSession.isOpened()) {
            query.appendQueryParameter("access_token", mSession.getAccessToken());
        }
        String form = query.build().getEncodedQuery();
        String url = System.getProperty("lipi.facebook.graph.url", "https://graph.facebook.com")
                + "/" + mGraphPath.replaceFirst("^/", "");
        try {
            HttpURLConnection connection;
            if (mHttpMethod == HttpMethod.POST) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write((form == null ? "" : form).getBytes("UTF-8"));
                out.close();
            } else {
                connection = (HttpURLConnection) new URL(form == null ? url : url + "?" + form).openConnection();
            }
            if (connection.getResponseCode() >= 400) {
                Log.e(TAG, mGraphPath + ": HTTP " + connection.getResponseCode());
                // A failed call gives a response with no graph object and no error details,
                // whereas the SDK's Response also carries the error.
                return new Response(null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new Response(new JSONObject(body.toString("UTF-8")));
        } catch (Exception e) {
            Log.e(TAG, mGraphPath, e);
            return new Response(null);
        }
    }
}

package com.ixtadex.gsrtc.bus.handlers.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One API call through Volley. Type 0 is a GET with the request data as a query string, type 1 a
 * POST with the request data as a JSON body. The JSON reply goes to the response handler, or the
 * server's "message" (else Volley's) as an error; the progress dialog is closed either way.
 */
public class RequestLoader {

    private static RequestQueue requestQueue;

    private final TaskHandler taskHandler;
    private final int type;
    private final Map<String, Object> requestData;
    private final String url;
    private final boolean isProgressDialog;
    private final Context context;
    private final ProgressDialog mProgressDialog;
    private final TaskHandler.JsonResponseHandler mResponseHandler;
    private final String tag;

    public RequestLoader(TaskHandler taskHandler, int type, Map<String, Object> requestData, String url,
                         boolean isProgressDialog, Context context, ProgressDialog mProgressDialog,
                         TaskHandler.JsonResponseHandler mResponseHandler, String tag) {
        this.taskHandler = taskHandler;
        this.type = type;
        this.requestData = requestData;
        this.url = url;
        this.isProgressDialog = isProgressDialog;
        this.context = context;
        this.mProgressDialog = mProgressDialog;
        this.mResponseHandler = mResponseHandler;
        this.tag = tag;
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The URL with the request data appended as a query string (GET only).
     */
    private String getRequestUrl() {
        if (type != 0 || requestData == null || requestData.isEmpty()) return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : requestData.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }

    /**
     * The JSON body (POST only).
     */
    private JSONObject getRequestBody() {
        return type == 1 ? new JSONObject(requestData) : null;
    }

    public void request() {
        JsonObjectRequest request;
        try {
            request = new JsonObjectRequest(type == 1 ? Request.Method.POST : Request.Method.GET, getRequestUrl(), getRequestBody(),
                    response -> {
                        closeDialog();
                        mResponseHandler.onResponse(response);
                    },
                    error -> {
                        closeDialog();
                        mResponseHandler.onError(errorMessage(error));
                    });
        } catch (RuntimeException e) {
            closeDialog();
            mResponseHandler.onError(e.getMessage());
            return;
        }
        request.setTag(tag);
        getRequestQueue(context).add(request);
    }

    private void closeDialog() {
        if (isProgressDialog) {
            taskHandler.cancelProgressDialog(mProgressDialog);
        }
    }

    private static String errorMessage(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).optString("message");
                if (!message.isEmpty()) return message;
            } catch (Exception ignored) {
                // not a JSON body: fall back to Volley's message
            }
        }
        return error.getMessage();
    }
}

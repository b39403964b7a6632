/*
 * Builds a multipart/form-data POST from a feedback form and sends it on a DownloadTask. submit
 * collects the text fields on the calling thread. The job then writes each non-null field as a
 * text part and each existing image as a file part, ends the body with the closing boundary and
 * parses the JSON reply for the callback. Any error, including a non-2xx status reported by
 * readBody, goes to callback.onFailure.
 */
package com.bp.module.feedback.presenter;

import android.util.Log;

import com.bp.BpApplication;
import com.bp.base.ResponseCallback;
import com.bp.download.ApiRequest;
import com.bp.model.BaseResponseMode;
import com.bp.model.FeedBackInfo;
import com.bp.net.http.task.DownloadTask;
import com.google.gson.Gson;
import com.lwp.mvp.exception.ApiException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the feedback form to the server as one multipart POST: the text, the contact, the
 * device's details and up to three images (pic1..pic3).
 */
public class FeedbackModel {
    private static final String BOUNDARY = "----lwpFeedbackBoundary";

    public static DownloadTask submit(final FeedBackInfo info, final ResponseCallback<BaseResponseMode> callback) {
        final String url = ApiRequest.withQuery(ApiRequest.getBaseUrl() + "/v4/feedback/submit", null);
        final Map<String, String> fields = new HashMap<>();
        // Device params are added first, so the three form fields put after them win on a clashing
        // key; if the params cannot be read, they are simply left out of the request.
        try {
            fields.putAll(BpApplication.getInstance().getDeviceParams());
        } catch (Exception e) {
            Log.w("FeedbackModel", "no device params: " + e);
        }
        fields.put("contact_method", String.valueOf(info.contact_method));
        fields.put("contact_info", info.contact_info);
        fields.put("feed_content", info.feed_content);
        // The slot index fixes the part name: pics[0] is pic1, so a missing pic1 still leaves pic2
        // under its own name.
        final File[] pics = {info.pic1, info.pic2, info.pic3};
        final DownloadTask task = new DownloadTask();
        return task.start(new Runnable() {
            @Override
            public void run() {
                // The callback is called directly here, on the thread that runs the job, which is
                // a worker thread when submit is called from the main thread.
                try {
                    HttpURLConnection connection = task.open(url);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        if (field.getValue() == null) {
                            continue;
                        }
                        // Each text part is the boundary line, its Content-Disposition header, a
                        // blank line, the value and a CRLF, all encoded as UTF-8.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                                + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                    for (int i = 0; i < pics.length; i++) {
                        if (pics[i] == null || !pics[i].exists()) {
                            continue;
                        }
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic" + (i + 1)
                                + "\"; filename=\"" + pics[i].getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        copy(pics[i], out);
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    BaseResponseMode response = new Gson().fromJson(DownloadTask.readBody(connection), BaseResponseMode.class);
                    callback.onResponse(response);
                } catch (Exception e) {
                    Log.w("FeedbackModel", "feedback upload failed: " + e);
                    // Errors that are not already ApiExceptions are wrapped, so onFailure receives
                    // an ApiException in every case.
                    callback.onFailure(e instanceof ApiException ? e : new ApiException(e));
                }
            }
        });
    }

    /**
     * Streams the file in 8 KB chunks so a large image is never held in memory whole, and closes
     * the file even when a write fails.
     */
    private static void copy(File file, DataOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}

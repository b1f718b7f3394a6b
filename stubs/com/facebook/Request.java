// Part of the Facebook stand-in (see Session): a photo upload. It needs an open session and a
// photo; the photo lands as <id>.png, with its "message" as <id>.txt, in the folder facebook/ of
// the app's files dir, and the answer holds the new photo's id.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final Bitmap photo;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private Request(Session session, Bitmap photo, Callback callback) {
        this.session = session;
        this.photo = photo;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, image, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    // Runs the upload on a thread of its own; the callback runs on the main thread.
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Response response = execute();
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private Response execute() {
        if (session == null || !session.isOpened()) return new Response(null, "No open session");
        if (photo == null) return new Response(null, "No photo");
        try {
            File folder = new File(session.context.getFilesDir(), "facebook");
            folder.mkdirs();
            File png = File.createTempFile("photo", ".png", folder);
            String id = png.getName().replace(".png", "");
            OutputStream out = new FileOutputStream(png);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            String message = parameters.getString("message", "");
            out = new FileOutputStream(new File(folder, id + ".txt"));
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.close();
            return new Response(new JSONObject().put("id", id), null);
        } catch (IOException | JSONException e) {
            return new Response(null, e.toString());
        }
    }
}

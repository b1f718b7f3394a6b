// Stand-in for Facebook's session (a sign-in service is not rebuilt here): a session opens as soon
// as it is asked to, telling its callback OPENING, then OPENED.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Builder drops the application id and OpenRequest drops the activity and permissions, all of
 * which the Facebook SDK uses to show its sign-in screen before reporting OPENED.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }

    private static Session activeSession = null;

    final Context context;
    private SessionState state = SessionState.CREATED;

    private Session(Context context) {
        this.context = context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void openForPublish(OpenRequest request) {
        state = SessionState.OPENING;
        request.callback.call(this, state, null);
        state = SessionState.OPENED;
        request.callback.call(this, state, null);
    }
}

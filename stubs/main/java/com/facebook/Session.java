// Stand-in for the Facebook SDK's Session: no sign-in; a session opens only through openActiveSession, called by a test or a run.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's Graph session: its access token, the permissions granted with it, and the
 * callbacks told of each change of state.
 */
public class Session {

    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private List<String> mPermissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Opens the active session (made if there is none) with an access token and the permissions
     * granted to it, as a sign-in would; an open session takes the new token and permissions.
     */
    public static Session openActiveSession(Context context, String accessToken, List<String> permissions) {
        if (sActiveSession == null) {
            sActiveSession = new Session(context);
        }
        Session session = sActiveSession;
        SessionState state = session.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
        session.mAccessToken = accessToken;
        session.mPermissions = new ArrayList<String>(permissions);
        session.setState(state, null);
        return session;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(mPermissions);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        refuse(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        refuse(request);
    }

    /** No login activity is started here, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Ends the session: CLOSED after a log out, CLOSED_LOGIN_FAILED when a login did not open. */
    public void close(SessionState state, Exception exception) {
        mAccessToken = null;
        mPermissions = new ArrayList<String>();
        setState(state, exception);
    }

    String getAccessToken() {
        return mAccessToken;
    }

    void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /** A grant needs the user's sign-in, which is not here: the state stays and the callbacks hear why. */
    private void refuse(NewPermissionsRequest request) {
        setState(mState, new FacebookError("permissions " + request.mPermissions
                + " not granted: only openActiveSession grants permissions"));
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, exception);
        }
    }
}

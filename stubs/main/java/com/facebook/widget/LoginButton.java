// Stand-in for the Facebook SDK's LoginButton: no sign-in (see Session); faceBookLogin logs out, or reports that the login did not open.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.FacebookError;

import java.util.List;

public class LoginButton extends Button {

    private List<String> mPermissions;

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(List<String> permissions) {
        mPermissions = permissions;
    }

    public void setPublishPermissions(List<String> permissions) {
        mPermissions = permissions;
    }

    /** An open session is closed (log out); a closed one stays closed and its callbacks hear why. */
    public void faceBookLogin(Activity activity) {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(activity);
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            session.close(SessionState.CLOSED, null);
        } else {
            session.close(SessionState.CLOSED_LOGIN_FAILED, new FacebookError("login with " + mPermissions
                    + " did not open: no sign-in here, a session opens only through Session.openActiveSession"));
        }
    }
}

// Stand-in for the Facebook SDK's FacebookError: an error that the Graph answered, or a sign-in or grant that did not happen.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}

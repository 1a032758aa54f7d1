// Stand-in for the Facebook SDK's RequestBatch (see Request).
package com.facebook;

import java.util.Arrays;
import java.util.List;

public class RequestBatch {

    private final List<Request> mRequests;

    public RequestBatch(Request... requests) {
        mRequests = Arrays.asList(requests);
    }

    List<Request> getRequests() {
        return mRequests;
    }
}

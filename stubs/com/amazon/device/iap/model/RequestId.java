/*
 * Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), which is not served by
 * any registry. Written from the callers in this project, not from the library's sources.
 *
 * RequestId: the unique id of one request; the response to a request carries the same id.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {

    private final String id;

    public RequestId() {
        id = UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RequestId && ((RequestId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}

/*
 * Contract shared by loaded resources: an identifier plus a dismiss hook.
 */
package com.fenlerel.msgs.common.serialize;

public interface SerializableResource {
    String getId();
    void dismiss();
}

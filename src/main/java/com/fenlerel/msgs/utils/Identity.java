/*
 * Lets an object report a string identifier through getId.
 */
package com.fenlerel.msgs.utils;

public interface Identity {
    String getId();
}

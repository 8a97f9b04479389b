/*
 * Declares encoding to an Object and decoding from one; both may throw.
 */
package com.fenlerel.msgs.utils;

public interface JsonSerializable {
    public abstract Object encode() throws Throwable;

    public abstract void decode(Object obj) throws Throwable;
}

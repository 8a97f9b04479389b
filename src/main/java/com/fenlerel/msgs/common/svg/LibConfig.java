/*
 * Holds a compile-time DEBUG flag, fixed at false.
 */
package com.fenlerel.msgs.common.svg;

public class LibConfig {

    public final static boolean DEBUG = false;
}

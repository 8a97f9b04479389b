/*
 * Unchecked exception with no message or fields, named for the case of no writable directory being
 * found.
 */
package com.fenlerel.msgs.common.system.device;

public class NoWritableDirectoryFoundException extends RuntimeException{}

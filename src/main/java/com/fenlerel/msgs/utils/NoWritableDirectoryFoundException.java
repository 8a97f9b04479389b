/*
 * Unchecked exception with no message or fields of its own.
 */
package com.fenlerel.msgs.utils;

public class NoWritableDirectoryFoundException extends RuntimeException {
}

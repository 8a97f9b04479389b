/*
 * Checked exception carrying in-app purchase failures, with optional message and cause, to the
 * error callbacks.
 */
package com.fenlerel.msgs.iap;

public class InAppException extends Exception
{
    public InAppException() { }
    public InAppException(String name) { super(name); }
    public InAppException(String name, Throwable cause) { super(name, cause); }
    public InAppException(Throwable cause) { super(cause); }
}

/*
 * The possible results: the positive, negative and neutral buttons, or ok when confirmation is
 * skipped.
 */
package com.fenlerel.msgs.common.ui.confirm;

public enum ConfirmType
{
    ok, no, cancel
}

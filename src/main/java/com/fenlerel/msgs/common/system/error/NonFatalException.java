/*
 * Marks an error that ErrorReportHandler shows in a report dialog without killing the process; the
 * handler shows the wrapped cause when one is set. The Context and int constructors resolve a
 * string resource as the message.
 */
package com.fenlerel.msgs.common.system.error;

import android.content.Context;

public class NonFatalException extends RuntimeException {
	public NonFatalException() {
		super();
	}

	public NonFatalException(Throwable throwable) {
		super(throwable);
	}

	public NonFatalException(Context context, int rsc) {
		this(context.getString(rsc));
	}

	public NonFatalException(String detailMessage) {
		super(detailMessage);
	}

	public NonFatalException(Context context, int rsc,
			Throwable throwable) {
		this(context.getString(rsc), throwable);
	}

	public NonFatalException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}

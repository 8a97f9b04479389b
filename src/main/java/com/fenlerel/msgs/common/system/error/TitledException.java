/*
 * Wraps a cause with a title that ErrorReportDialog uses instead of its default title.
 */
package com.fenlerel.msgs.common.system.error;

public class TitledException extends RuntimeException {
	private String title;

	public TitledException(String title, Throwable t) {
		super(t);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
}

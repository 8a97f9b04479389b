/*
 * An unchanging holder of a name, a file and a remove flag, with copy returning a new request
 * holding the same three values.
 */
package com.fenlerel.msgs.ui.project;

import java.io.File;

public class PendingInsertRequest {

	public PendingInsertRequest(String name, File file, boolean remove) {
		this.name =name;
		this.file = file;
		this.remove=remove;
	}

	private String name;
	private File file;
	private boolean remove;

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public boolean isRemove() {
		return remove;
	}

	/**
	 * The copy refers to the same name and File objects.
	 */
	public PendingInsertRequest copy() {
		return new PendingInsertRequest(name, file, remove);
	}
}

package com.fenlerel.msgs.capture.utils;

import android.content.Context;

import com.fenlerel.msgs.exceptions.ErrorArtifact;
import com.fenlerel.msgs.exceptions.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class CaptureErrHandler extends ErrorHandler {

	public CaptureErrHandler(Context context) {
		super(context);
	}

	/**
	 * Currently returns an empty list, so the report has no extra artifacts.
	 */
	@Override
	public List<ErrorArtifact> buildErrorReportArtifacts(Context context) {
		List<ErrorArtifact> errorArtifacts = new ArrayList<ErrorArtifact>();

		// we need to put a file log and screenshot log in here!
		
		
		
		return errorArtifacts;
	}
}

package com.fenlerel.msgs.exceptions;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * One named piece of an error report: a label to show the user, the file name it is written to
 * and its text content. Artifacts start selected; the user may deselect them before sending.
 */
public class ErrorArtifact implements Serializable {
    private int artifactLabel;
    private String artifactFileName;
    private String content;
    /**
     * New artifacts go into the report unless the user deselects them.
     */
    private boolean selected = true;

    public ErrorArtifact(int artifactLabel, String artifactFileName, String content) {
        this.artifactLabel = artifactLabel;
        this.artifactFileName = artifactFileName;
        this.content = content;
    }

    /**
     * The content is the throwable's full stack trace, causes included.
     */
    public ErrorArtifact(int artifactLabel, String artifactFileName, Throwable t) {
        // A null throwable throws a NullPointerException in stackTrace.
        this(artifactLabel, artifactFileName, stackTrace(t));
    }

    private static String stackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        // PrintWriter adds no buffer over the StringWriter, so the text is complete without a
        // flush. Causes and suppressed exceptions are printed too.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public int getArtifactLabel() {
        return artifactLabel;
    }

    public String getArtifactFileName() {
        return artifactFileName;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

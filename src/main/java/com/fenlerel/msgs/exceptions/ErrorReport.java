/*
 * Serializable bundle of error artifacts, starting with the throwable itself, that can be shared
 * through a chooser as a single multi-attachment send intent. send writes each selected artifact
 * into the error directory, then either attaches the files one by one or zips the directory into
 * one archive and deletes the directory. getNames and getSelected build arrays index-aligned with
 * the artifact list for a checkbox dialog.
 */
package com.fenlerel.msgs.exceptions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.msgs.common.R;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.common.io.ZipUtility;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorReport implements Serializable {
    public static final MsgsLogger logger = MsgsLogger.get(ErrorReport.class);
    /**
     * Because the report travels as a Serializable intent extra, every ErrorArtifact stored here
     * must be serializable too.
     */
    private List<ErrorArtifact> artifacts = new ArrayList<ErrorArtifact>();
    private boolean zipFiles;

    private final static String INTENT_TYPE = "application/*";
    
    public ErrorReport(boolean zipFiles, Throwable t) {
        this.zipFiles = zipFiles;
        // The exception artifact goes first in the list and is saved as exception.txt.
        artifacts.add(new ErrorArtifact(R.string.common_exception, "exception.txt", t));
    }
    
    public ErrorReport(Throwable t) {
        // Zipping is the default.
        this(true, t);
    }

    public List<ErrorArtifact> getArtifacts() {
        return artifacts;
    }

    public void send(Context context) throws Throwable {
        logger.debug("start creating intent");
        // prepare intent
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType(INTENT_TYPE);
        //list of files
        ArrayList<Uri> files = new ArrayList<Uri>();

        // write files
        File dir = StorageUtils.getErrorDirectory(context);
        FileUtils.assertDirectory(dir);
        for (ErrorArtifact artifact : getArtifacts()) {
            // Unselected artifacts are neither written nor attached.
            if (artifact.isSelected()) {
                File out = new File(dir, artifact.getArtifactFileName());
                FileUtils.save(out, artifact.getContent());
                logger.debug("saving file ", out);
                if (!zipFiles) {
                    logger.debug("adding as attachment");
                    files.add(Uri.fromFile(out));
                }
            }
        }

        // With zipping on, the whole directory becomes a single attachment, and the directory is
        // deleted once it has been archived.
        if (zipFiles) {
            logger.debug("zipping dir");
            File newf = StorageUtils.getErrorReportZip(context);
            ZipUtility.zipDirectory(dir, newf);
            files.add(Uri.fromFile(newf));
            FileUtils.deleteDir(dir);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[]{context.getString(R.string.error_repor_recepient)});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.error_report_subject));
        intent.putExtra(android.content.Intent.EXTRA_TEXT,  context.getString(R.string.error_report_body));
        
        // The chooser lets the user pick the sending app; recipient, subject and body come from
        // string resources.
        Intent ei = Intent.createChooser(intent, context.getString(R.string.error_report_app_picker));
        logger.debug("starting activity");
        context.startActivity(ei);
    }

    public String[] getNames(Context context) {
        String[] s = new String[artifacts.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = context.getString(artifacts.get(i).getArtifactLabel());
        }
        return s;
    }

    public boolean[] getSelected() {
        boolean[] s = new boolean[artifacts.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = artifacts.get(i).isSelected();
        }
        return s;
    }
}

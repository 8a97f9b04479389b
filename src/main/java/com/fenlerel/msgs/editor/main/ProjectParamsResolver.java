/*
 * Decides how the editor should open a project, using the activity's saved state and its launching
 * Intent, and hands the choice to a Listener as one ProjectParams variant. resolve checks the
 * candidates in a fixed order. A saved session directory wins over any Intent. After that, the
 * action picks an empty canvas, a reopened path, an extracted .mspp file, inserted shared images
 * or a project built from the Intent. Each branch that matches sends one analytics event and then
 * calls the listener synchronously, once.
 */
package com.fenlerel.msgs.editor.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.msgs.EditorActivity;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.io.ImageResolver;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.model.ExportType;
import com.fenlerel.msgs.editor.model.ProjectParams;
import com.fenlerel.msgs.utils.Analytics;

import java.io.File;

public class ProjectParamsResolver {

    /**
     * Read once in the constructor; it is null when the activity was launched without an action.
     */
    private String action;
    private Bundle inState;
    private EditorActivity activity;

    public ProjectParamsResolver(EditorActivity activity, Bundle inState) {
        this.activity = activity;
        action = activity.getIntent().getAction();
        this.inState = inState;
    }

    public static interface Listener{
        void onProjectParamsResolved(ProjectParams projectParams);
    }

    /**
     * The mspp check must stay ahead of isInsert, because ACTION_VIEW also counts as an insert;
     * that way a viewed file whose path ends in mspp is extracted rather than inserted. isInsert
     * and isNew are reached only after action has been checked for null. When the action matches
     * none of the branches, the listener is not called at all.
     */
    public void resolve(Listener listener) {
        File savedSession = getSavedSession();
        File mspp = getIntentMspp();

        // The session path comes from the "SESSION" key that ProjectContext.saveInstanceState
        // writes. It is used only while that directory still exists; otherwise resolution falls
        // through to the Intent.
        if (savedSession != null && savedSession.exists()) {
            activity.getAnalyticsHandler().sendEvent(Analytics.Launcher.restore);
            listener.onProjectParamsResolved(new ProjectParams.Reopen(savedSession));

        } else if (action == null || action.equals(Intent.ACTION_MAIN)) {
            activity.getAnalyticsHandler().sendEvent(Analytics.Launcher.newempty);
            listener.onProjectParamsResolved(new ProjectParams.Empty(Editor.getPreferedProjectSize(getActivity())));


        } else if (action.equals("project_open")) {//reopen
            activity.getAnalyticsHandler().sendEvent(Analytics.Launcher.reopen);
            listener.onProjectParamsResolved(new ProjectParams.Reopen(getReopenPath()));

        } else if (mspp != null) {
            activity.getAnalyticsHandler().sendEvent(Analytics.Launcher.mspp);
            listener.onProjectParamsResolved(new ProjectParams.Extract(mspp));

        } else if (isInsert()) {
            activity.getAnalyticsHandler().sendEventAndLabel(Analytics.Launcher.insert, getActivity().getIntent().getAction());
            listener.onProjectParamsResolved(new ProjectParams.Insert(ImageResolver.collectInsertUris(getActivity().getIntent())));

        } else if (isNew()) {
            activity.getAnalyticsHandler().sendEvent(Analytics.Launcher.newempty);
            listener.onProjectParamsResolved(new ProjectParams.Empty(Editor.getPreferedProjectSize(getActivity())));

        } else if (action.equals(Intent.ACTION_GET_CONTENT)) {
            activity.getAnalyticsHandler().sendEvent(Analytics.Launcher.getcontent);
            newOrFinish(listener);

        } else if (action.equals("project_from_fie")) {
            activity.getAnalyticsHandler().sendEvent(Analytics.Launcher.fromfile);
            listener.onProjectParamsResolved(new ProjectParams.FromFile(activity.getIntent()));
        }
    }

    /**
     * Reads the "project_path" extra that a project_open launch is expected to carry.
     */
    private File getReopenPath() {
        return new File(activity.getIntent().getStringExtra("project_path"));
    }

    /**
     * Builds Empty from the width and height of the preferred size, while the other empty-canvas
     * branches pass the Size itself.
     */
    private void newOrFinish(Listener listener) {
        Size projectSize = Editor.getPreferedProjectSize(getActivity());
        listener.onProjectParamsResolved(new ProjectParams.Empty(
                projectSize.width(),
                projectSize.height()
        ));
    }

    private boolean isNew() {
        return action.equals("project_new");
    }

    /**
     * Reads the action from the Intent again, so it gives the same value as the field.
     */
    private boolean isInsert(){
        String action = getActivity().getIntent().getAction();
        return action.equals(Intent.ACTION_SEND) ||
                action.equals(Intent.ACTION_SEND_MULTIPLE) ||
                action.equals(Intent.ACTION_EDIT) ||
                action.equals(Intent.ACTION_VIEW);
    }

    private Activity getActivity() {
        return activity;
    }

    private Uri getData() {
        return getActivity().getIntent().getData();
    }

    /**
     * Returns a file only for ACTION_VIEW with data whose path ends with the ExportType.mspp name,
     * e.g. ".../a.mspp"; any other launch gives null.
     */
    private File getIntentMspp() {
        File mspp = null;
        Uri data = getData();
        String action = getActivity().getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
            String path = data.getPath();
            if (path.endsWith(ExportType.mspp.name())) {
                mspp = new File(path);
            }
        }
        return mspp;
    }

    /**
     * Returns null when there is no saved state, no "SESSION" key, or a null value under that key.
     */
    private File getSavedSession() {
        File session = null;
        if (inState != null) {
            if (inState.containsKey("SESSION")) {
                String sessionPath = inState.getString("SESSION");
                if (sessionPath != null) {
                    session = new File(sessionPath);
                }
            }
        }
        return session;
    }
}

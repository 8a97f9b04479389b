package com.fenlerel.msgs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.fenlerel.msgs.common.analytics.AnalyticsHandler;
import com.fenlerel.msgs.common.analytics.AnalyticsHandlerFactory;
import com.fenlerel.msgs.common.system.error.ErrorReportHandler;
import com.fenlerel.msgs.editor.actions.ActionSaveOrSaveAs;
import com.fenlerel.msgs.editor.dialogs.UnlockProjectDlg;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.EditorBuilder;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.main.ProjectParamsResolver;
import com.fenlerel.msgs.editor.main.ProjectResultResolver;
import com.fenlerel.msgs.editor.model.ProjectParams;
import com.fenlerel.msgs.editor.rsc.ResourcesManager;
import com.fenlerel.msgs.utils.InsertHandler;
import com.fenlerel.msgs.utils.registration.LicenseAgreement;
import com.fenlerel.msgs.utils.registration.UnlockManager;

import java.io.File;

/**
 * The editor screen. It lays out MainActivityLayout, works out from the intent (or the saved
 * session) which project to open, builds the Editor for it and, when another app asked for an
 * image, hands the result back on leaving.
 */
public class EditorActivity extends ActionBarActivity {

    private MainActivityLayout layout;
    private Editor editor;
    private UnlockManager unlockManager;
    private AnalyticsHandler analyticsHandler;
    private InsertHandler insertHandler;
    private ErrorReportHandler errorHandler;
    private ResourcesManager contentResourceManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorHandler = new ErrorReportHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(errorHandler);

        analyticsHandler = AnalyticsHandlerFactory.create(this, R.xml.analytics_tracker);
        unlockManager = new UnlockManager(this);
        unlockManager.onCreate(null);
        unlockManager.addListener(new UnlockManager.UnlockStatusListener() {
            @Override
            public void onUnlockStatusChanged() {
                layout.onBillingStatusChanged();
            }
        });
        insertHandler = new InsertHandler(this, savedInstanceState);
        contentResourceManager = new ResourcesManager(this);
        layout = new MainActivityLayout(this);

        new LicenseAgreement(this).showIfNeedsAgreement(new LicenseAgreement.Listener() {
            @Override
            public void onAgreementConversationOver() {
                new ProjectParamsResolver(EditorActivity.this, savedInstanceState).resolve(new ProjectParamsResolver.Listener() {
                    @Override
                    public void onProjectParamsResolved(ProjectParams projectParams) {
                        build(projectParams, false);
                    }
                });
            }
        });
    }

    private void build(final ProjectParams params, boolean forceUnlock) {
        new EditorBuilder(this, contentResourceManager, layout, params, forceUnlock).build(new EditorBuilder.Listener() {
            @Override
            public void onProjectLocked(final File directory) {
                new UnlockProjectDlg(EditorActivity.this).show(new UnlockProjectDlg.Listener() {
                    @Override
                    public void onCreateCopy() {
                        build(new ProjectParams.CreateCopy(directory), false);
                    }

                    @Override
                    public void onForceUnlock() {
                        build(params, true);
                    }

                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                errorHandler.showErrorDialog(t, null);
            }

            @Override
            public void onEditorCreated(Editor created) {
                editor = created;
                errorHandler = new ErrorReportHandler(EditorActivity.this, editor.getErrorAdditionalData());
                Thread.setDefaultUncaughtExceptionHandler(errorHandler);
                layout.onEditorCreated(editor);
            }
        });
    }

    public Editor getEditor() {
        return editor;
    }

    public ResourcesManager getContentResourceManager() {
        return contentResourceManager;
    }

    public InsertHandler getInsertHandler() {
        return insertHandler;
    }

    public UnlockManager getUnlockManager() {
        return unlockManager;
    }

    public AnalyticsHandler getAnalyticsHandler() {
        return analyticsHandler;
    }

    /**
     * Back first closes the layout's panels; then a caller that asked for an image gets it back,
     * and otherwise the project is saved (or discarded) before leaving.
     */
    @Override
    public void onBackPressed() {
        if (layout.onBackPressed()) {
            return;
        }
        if (editor == null) {
            super.onBackPressed();
        } else if (ProjectResultResolver.shouldReturnContent(this)) {
            new ProjectResultResolver(this, editor).show();
        } else {
            new ActionSaveOrSaveAs(layout, ActionSaveOrSaveAs.Type.finish).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!insertHandler.handleResult(requestCode, resultCode, data)) {
            unlockManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        insertHandler.saveInstance(outState);
        if (editor != null) {
            editor.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        unlockManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unlockManager.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        contentResourceManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        contentResourceManager.onStop();
        analyticsHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unlockManager.onDestroy();
        if (editor != null) {
            editor.releaseAll();
        }
    }
}

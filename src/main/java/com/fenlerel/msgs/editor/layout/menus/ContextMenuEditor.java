/*
 * Main editor overflow menu. It lists save, save-as, share, export, insert, resize, help, about
 * and a warning reset, plus debug-only items and, while the unlock manager reports locked, upgrade
 * entries. A click first checks the editor, and a locked editor is unlocked instead of the menu
 * opening. All lookups go through the MainActivityLayout given to setLayout, which must be set
 * before the button is clicked.
 */
package com.fenlerel.msgs.editor.layout.menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemExecutor;
import com.fenlerel.msgs.common.ui.select.Selector;
import com.fenlerel.msgs.editor.actions.Action;
import com.fenlerel.msgs.editor.actions.ActionAbout;
import com.fenlerel.msgs.editor.actions.ActionExport;
import com.fenlerel.msgs.editor.actions.ActionHelp;
import com.fenlerel.msgs.editor.actions.ActionInsert;
import com.fenlerel.msgs.editor.actions.ActionResize;
import com.fenlerel.msgs.editor.actions.ActionSaveOrSaveAs;
import com.fenlerel.msgs.editor.actions.ActionShare;
import com.fenlerel.msgs.editor.actions.ActionUnlock;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.utils.DlgRedeemCode;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;

public class ContextMenuEditor extends ContextMenu {
    /**
     * Set through setLayout; getEditor, the insert item and the redeem item read it without a null
     * check.
     */
    private MainActivityLayout layout;

    public ContextMenuEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColorResource(R.color.actionbar);
    }

    @Override
    public void onClick(View v) {
        // A click on a locked editor only unlocks it, so the menu opens on a later click.
        if (getEditor() != null && getEditor().isLocked())
            getEditor().unlock();
        else
            super.onClick(v);
    }

    @Override
    public boolean prepareItems() {
        boolean result;

        // With no editor yet, nothing is added and false goes back to the popup hook.
        if (getEditor() == null)
            result = false;
        else {
            /* Save */
            addAction(new ActionSaveOrSaveAs(getLayout(), ActionSaveOrSaveAs.Type.save));
            addAction(new ActionSaveOrSaveAs(getLayout(), ActionSaveOrSaveAs.Type.saveAs));
            addAction(new ActionShare(getLayout()));
            addAction(new ActionExport(getLayout()));
            addSeparator();

            /* Insert */
            addAction(new ActionInsert(getEditor(), layout.getMainActivity()
                    .getInsertHandler()));
            addSeparator();

            /* Resize */
            addAction(new ActionResize(getLayout()));
            addSeparator();

            /* Help, about */
            addAction(new ActionHelp(getEditor()));
            addAction(new ActionAbout(getEditor()));
            addSeparator();

            addAction(new ActionRevoke(getEditor()));
            if (TargetConfigManager.isDebug()) {
                /* add toggle draw debug info */
                addSeparator();
                // Each choice flips the editor's tag between null and the editor's class name; the
                // tag is the only state this item touches.
                addButton("Toggle debug draw", true, new OverflowItemExecutor() {
                    @Override
                    public void execute() throws Throwable {
                        Object t = getEditor().getTag();
                        if (t == null) {
                            getEditor().setTag(getEditor().getClass().getName());
                        } else {
                            getEditor().setTag(null);
                        }
                    }
                });
            }

            if (TargetConfigManager.isDebug()) {
                addSeparator();
                // Debug-only item whose executor throws a RuntimeException when chosen.
                addButton(getContext().getString(R.string.common_test), true, new OverflowItemExecutor() {
                    @Override
                    public void execute() throws Throwable {
                        throw new RuntimeException();
                    }
                });
            }

            /* Unlock / gopro while still locked */
            if (layout.getMainActivity().getUnlockManager().isLocked()) {
                addAction(new ActionUnlock(getEditor(), R.string.title_gopro));

                if (TargetConfigManager.get().showRedeemCodeDlg()) {
                    addButton(getContext().getString(R.string.dlg_gopro_redeem), true, new OverflowItemExecutor() {
                        @Override
                        public void execute() throws Throwable {
                            new DlgRedeemCode(layout.getMainActivity(), layout.getMainActivity().getUnlockManager()).show();
                        }
                    });
                }
            }

            result = true;
        }

        return result;
    }

    public MainActivityLayout getLayout() {
        return layout;
    }

    /**
     * Throws if setLayout was never called, because layout is dereferenced directly.
     */
    public Editor getEditor() {
        return layout.getEditor();
    }

    public void setLayout(MainActivityLayout lay) {
        layout = lay;
    }

    /**
     * Resets the remembered confirmations of both Confirmer and Selector and reports success in a
     * short toast. It is enabled whatever the editor's state.
     */
    public static class ActionRevoke extends Action {
        public ActionRevoke(Editor editor) {
            super(editor, R.string.action_reset_warnings);
        }

        @Override
        public void execute() {
            Confirmer.revokeConfirmations(getContext());
            Selector.revokeConfirmations(getContext());
            Toast.makeText(getContext(), R.string.action_reset_warnings_success,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }
}

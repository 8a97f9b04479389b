/*
 * A two-row popup toolbar of layer actions built through ActionBuilder. Row 0 holds the five image
 * clipper region operations followed by select artwork and its inverse. Row 1 holds layer
 * operations: visibility toggle, bring forward, send back, merge down, merge visible, flatten and
 * delete, where the merge and flatten actions receive the Editor. A project context listener calls
 * refresh on every context change so button states follow the current selection.
 */
package com.fenlerel.msgs.ui.context;

import android.content.Context;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.editor.tools.SettingRegionOp;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorisontalToolbarMultiline;

public class ToolsImage extends HorisontalToolbarMultiline {
  public ToolsImage(Context context, Editor editor) {
    super(context, ToolbarOptions.buildPopupToolbarOptions(context));

    ActionBuilder builder = new ActionBuilder(getContext());
    // The first argument is the row index; within a row, buttons appear in the order they are
    // added.
    addButton(0, builder.buildClipperActionImage(SettingRegionOp.replace));
    addButton(0, builder.buildClipperActionImage(SettingRegionOp.difference));
    addButton(0, builder.buildClipperActionImage(SettingRegionOp.intersect));
    addButton(0, builder.buildClipperActionImage(SettingRegionOp.union));
    addButton(0, builder.buildClipperActionImage(SettingRegionOp.xor));
    addButton(0, builder.buildSelectArtwork());
    addButton(0, builder.buildSelectArtworkInverse());

    addButton(1, builder.getSelectionLayers().buildToggleVisibility());
    addButton(1, builder.buildBringForward());
    addButton(1, builder.buildSendBack());
    addButton(1, builder.buildMergeDown(editor));
    addButton(1, builder.buildMergeVisible(editor));
    addButton(1, builder.buildFlatten(editor));
    addButton(1, builder.getSelectionLayers().buildDelete());

    ProjectContext.addListner(getContext(), new ProjectContextListener() {
      @Override
      public void onProjectContextChange() {
        refresh();
      }
    });
  }

}

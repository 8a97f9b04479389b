/*
 * A two-row popup toolbar of mask actions that mirrors the image toolbar but builds mask variants.
 * Row 0 holds the five mask clipper region operations. Row 1 holds the mask visibility toggle, set
 * mask from clipper, select artwork and its inverse, the buildNewPixMask action and mask delete.
 * Editor settings go only to the two actions that create a mask. Every project context change
 * triggers refresh.
 */
package com.fenlerel.msgs.ui.context;

import android.content.Context;

import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.editor.tools.SettingRegionOp;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorisontalToolbarMultiline;

public class ToolsMask extends HorisontalToolbarMultiline {
  public ToolsMask(Context context, EditorSettings editorSettings) {
    super(context, ToolbarOptions.buildPopupToolbarOptions(context));

    ActionBuilder builder = new ActionBuilder(getContext());
    // Row index 0; buttons are laid out in the order added.
    addButton(0, builder.buildClipperActionMask(SettingRegionOp.replace));
    addButton(0, builder.buildClipperActionMask(SettingRegionOp.difference));
    addButton(0, builder.buildClipperActionMask(SettingRegionOp.intersect));
    addButton(0, builder.buildClipperActionMask(SettingRegionOp.union));
    addButton(0, builder.buildClipperActionMask(SettingRegionOp.xor));

    addButton(1, builder.getSelectionMask().buildToggleVisibility());
    addButton(1, builder.buildSetMaskFromClipper(editorSettings));
    addButton(1, builder.buildSelectArtwork());
    addButton(1, builder.buildSelectArtworkInverse());
    addButton(1, builder.buildNewPixMask(editorSettings));
    addButton(1, builder.getSelectionMask().buildDelete());

    ProjectContext.addListner(getContext(), new ProjectContextListener() {
      @Override
      public void onProjectContextChange() {
        refresh();
      }
    });
  }

}

/*
 * Builds a horizontal strip that right-aligns a vertical toolbar holding one button per
 * SettingBlendMode value. Each button reads the project context's selected layer to decide whether
 * it shows as selected. On click it sets that layer's blend mode, marks it modified, pushes a
 * blend_mode_changed history entry and then notifies the Listener given to the outer view. The
 * buttons are inner classes, so they use the outer view's context and listener.
 */
package com.fenlerel.msgs.ui.context;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.ui.editor.tools.SettingBlendMode;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;
import com.fenlerel.msgs.ui.toolbars.toolbar.vertical.VerticalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.vertical.VerticalToolbarBtnDescriptor;
import com.fenlerel.msgs.ui.toolbars.toolbar.vertical.VerticalToolbarOptions;

public class ToolsBlend extends LinearLayout {
  public interface Listener {
    void onBlendSelected();
  }

  private Listener listener;

  public ToolsBlend(Context context, final Listener listener) {
    super(context);
    this.listener = listener;

    setOrientation(LinearLayout.HORIZONTAL);
    // A zero-width spacer with weight 1 takes all spare width, which pushes the toolbar to the
    // right edge.
    addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
    addView(new ToolbarBlend(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }



  public class ToolbarBlend extends VerticalToolbar {
    public ToolbarBlend(Context context) {
      // Gray toolbar background with a black separator, which is added before any button so it
      // sits above the first one.
      super(context, new VerticalToolbarOptions(0xff888888));
      getOptions().setSeparatorColor(0xff000000);
      addSeparator();
      // Buttons appear in the declaration order of SettingBlendMode.
      for (SettingBlendMode blend : SettingBlendMode.values()) {
        addButton(new BlendModeButton(this, blend.getResource(), blend.getTitle(), blend.getBlendMode()));
      }
    }
  }

  private class BlendModeButton implements VerticalToolbarBtnDescriptor, ListenerTap {
    private int res;
    private int title;
    private BlendMode blendMode;
    private VerticalToolbar toolbar;

    private BlendModeButton(VerticalToolbar toolbar, int res, int title, BlendMode blendMode) {
      this.res = res;
      this.title = title;
      this.blendMode = blendMode;
      this.toolbar = toolbar;
    }

    @Override
    public int getResource() {
      return res;
    }

    @Override
    public int getTitle() {
      return title;
    }

    @Override
    public boolean isSelected() {
      // The selection is looked up on each call rather than cached, so the highlight follows
      // whichever layer is current. With no context or no selected layer, no button is
      // highlighted.
      ProjectContext projectContext = ProjectContext.get(getContext());
      Layer selected = projectContext == null ? null : projectContext.getSelection();
      return selected != null && blendMode == selected.getBlendMode();
    }

    @Override
    public boolean isDisabled() {
      return false;
    }

    @Override
    public void onBtnClick(Context context) {
      // Like isSelected, this tolerates a missing project context or selected layer; such a click
      // is ignored.
      ProjectContext projectContext = ProjectContext.get(getContext());
      Layer selected = projectContext == null ? null : projectContext.getSelection();
      if (selected == null) {
        return;
      }
      // The layer is updated and marked modified before the history entry is pushed, and the
      // listener is told only after both.
      selected.setBlendMode(blendMode);
      selected.markModified();

      ProjectContext.get(getContext()).pushHistory(ProjectHistoryType.blend_mode_changed);
      listener.onBlendSelected();
    }
  }
}

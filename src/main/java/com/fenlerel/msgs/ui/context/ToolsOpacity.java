/*
 * A translucent horizontal bar with an opacity icon, a label, a seek bar and a percentage readout
 * that edits the selected layer's alpha. On each project context change, the bar and the readout
 * are reset from the selected layer's alpha. While the user drags, the inner seek bar caches the
 * layer selected at drag start and applies each progress value to it live. At drag end it applies
 * the final value and pushes a single opacity_changed history entry per drag.
 */
package com.fenlerel.msgs.ui.context;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.ui.components.RealTimeRefreshSeekBar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;
import com.fenlerel.msgs.utils.ViewUtils;

public class ToolsOpacity extends LinearLayout implements ProjectContextListener {
  private TextView feedback;
  private SeekBar seekBar;
  private HorizontalToolbarOptions options;

  public ToolsOpacity(Context context) {
    super(context);

    options = ToolbarOptions.buildPopupToolbarOptions(context);

    // Alpha 120 of 255 gives a semi-transparent black backdrop.
    setBackgroundColor(Color.argb(120, 0, 0, 0));
    // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the toolbar
    // decoration from options.
    setWillNotDraw(false);
    seekBar = new OpacitySeekBar(getContext());
    feedback = ViewUtils.textView(getContext(), 0);

    addView(ViewUtils.imageView(getContext(), R.drawable.lt_opacity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    addView(ViewUtils.textView(getContext(), R.string.common_opacity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    // Zero width with weight 1 lets the seek bar fill whatever the icon, label and readout leave.
    addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    addView(feedback, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    options.setPaddingToChildren(this);
    ProjectContext.addListner(getContext(), this);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    options.drawToolbarView(canvas, getWidth(), getHeight());
  }

  @Override
  public void onProjectContextChange() {
    ProjectContext projectContext = ProjectContext.get(getContext());
    if (projectContext != null) {
      Layer selected = projectContext.getSelection();
      if (selected != null) {
        // The same alpha value feeds both the bar and the readout with a % suffix; for example,
        // alpha 40 shows 40%.
        seekBar.setProgress(selected.getAlpha());
        feedback.setText(selected.getAlpha() + "%");
      }
    }
  }

  private class OpacitySeekBar extends RealTimeRefreshSeekBar {
    /**
     * Set at drag start and cleared at drag end, so a drag keeps editing one layer even if the
     * selection changes during it.
     */
    public Layer cachedSelection;

    public OpacitySeekBar(Context context) {
      super(context);
    }

    @Override
    public void onStart(int progress) {
      cachedSelection = ProjectContext.get(getContext()).getSelection();
    }

    @Override
    public void onProgress(int progress) {
      feedback.setText(progress + "%");
      // Live updates change the layer but push no history; history is recorded only in onStop.
      if (cachedSelection != null)
        cachedSelection.setAlpha(progress);
    }

    @Override
    public void onStop(int progress) {
      ProjectContext pc = ProjectContext.get(getContext());
      // Uses the layer cached at drag start; nothing is applied or recorded when none was selected.
      Layer selected = cachedSelection;
      if (selected == null)
        return;
      // seekBar is this same instance, so this reads the final progress.
      selected.setAlpha(seekBar.getProgress());

      pc.pushHistory(ProjectHistoryType.opacity_changed);
      // Cleared so that a later drag starts from a fresh selection.
      cachedSelection = null;
    }

  }
}

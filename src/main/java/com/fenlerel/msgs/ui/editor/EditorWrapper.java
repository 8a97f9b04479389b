/*
 * Root frame of the editing screen. It stacks the Editor, a left toolbar slot, a bottom toolbar
 * slot, a layers panel inside a vertical splitter, and a top widgets strip placed below the action
 * bar. The bottom slot falls back to the ContextToolbar whenever no bottom toolbar is given, and
 * showing the layers panel hides that toolbar. Full-screen mode, toggled through switchFullScreen,
 * hides the outlines, action bar, toolbars and histogram. The back button first leaves full
 * screen, then offers the press to the perspective manager, the context toolbar and the layers
 * view, and only then closes the layers panel.
 */
package com.fenlerel.msgs.ui.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.sherlock.ComponentUtils;
import com.fenlerel.msgs.ui.components.Const;
import com.fenlerel.msgs.ui.components.HistogramViewWrapper;
import com.fenlerel.msgs.ui.context.ContextToolbar;
import com.fenlerel.msgs.ui.layers.LayersView;
import com.fenlerel.msgs.ui.layers.LayersViewToggler;
import com.fenlerel.msgs.ui.main.ActionModeStarter;
import com.fenlerel.msgs.ui.toolbars.toolbar.VerticalSplitter;
import com.fenlerel.msgs.utils.MsgsLogger;

public class EditorWrapper extends FrameLayout implements LayersViewToggler, Editor.RequestSwitchFullScreen {
  public static final MsgsLogger logger = MsgsLogger.get(EditorWrapper.class);

  private FrameLayout lftToolbarWrapper;
  private FrameLayout btmToolbarWrapper;
  private FrameLayout topWidgetsWrapper;
  private ContextToolbar layerToolbar;
  private Editor editor;
  private VerticalSplitter viewLayersTable;
  private LayersView layersView;
  private boolean isFullScreen = false;
  private ActionModeStarter starter;
  private HistogramViewWrapper histogramViewWrapper;

  public EditorWrapper(Context context, ActionModeStarter starter) {
    super(context);
    this.starter = starter;
    prepareComponents();
    // The layers panel starts hidden, which also makes the context toolbar visible.
    setLayersViewVisible(false);

    // The histogram wrapper is created here but is attached only when setHistogramToTopWidgets
    // runs.
    histogramViewWrapper = new HistogramViewWrapper(getContext());
  }

  private void prepareComponents() {
    topWidgetsWrapper = new FrameLayout(getContext());
    // Top widgets stay hidden until setTopWidgetsVisible(true) is called.
    topWidgetsWrapper.setVisibility(View.GONE);
    btmToolbarWrapper = new FrameLayout(getContext());
    lftToolbarWrapper = new FrameLayout(getContext());
    lftToolbarWrapper.setBackgroundColor(Const.COLOR_TOOLBAR);

    // The editor must exist first because the context toolbar and the layers view both receive it.
    editor = new Editor(getContext(), this);
    layerToolbar = new ContextToolbar(getContext(), editor, this);
    layersView = new LayersView(getContext(), this, editor);

    prepareTableSplitter();

    // Children are stacked in the order added: the editor at the bottom, then the toolbars, the
    // layers splitter over them, and the top widgets last. Here -1 is MATCH_PARENT and -2 is
    // WRAP_CONTENT.
    addView(editor, layoutParams(-1, -1, Gravity.CENTER));
    addView(lftToolbarWrapper, layoutParams(-2, -1, Gravity.LEFT));
    addView(btmToolbarWrapper, layoutParams(-1, -2, Gravity.BOTTOM));
    addView(viewLayersTable, layoutParams(-1, -1, Gravity.CENTER));
    addView(topWidgetsWrapper, layoutParams(-1, GeometryUtils.dpToPx(96), Gravity.TOP));
    FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topWidgetsWrapper.getLayoutParams();
    // Places the top strip below the action bar; its left margin is set later in onLayout.
    topParams.topMargin = ComponentUtils.getActionBarHeight(getContext());

    btmToolbarWrapper.addView(layerToolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  private void prepareTableSplitter() {
    viewLayersTable = new VerticalSplitter(getContext());
    // An empty view fills the upper part of the splitter, so only the lower part shows the layers
    // view.
    viewLayersTable.setA(new View(getContext()) );
    viewLayersTable.setB(layersView);
    int dpHeight = GeometryUtils.dpToPx(220);
    Size displaySize = GeometryUtils.getDisplaySize(getContext());
    // The layers view gets a fixed 220 dp and the blank part gets the rest of the display height.
    // For example, a 1920 px display at 3x density gives 660 px for layers and 1260 px above.
    viewLayersTable.setHeights(displaySize.getHeight() - dpHeight, dpHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // keep the top widgets wrapper to the right of the left toolbar

    FrameLayout.LayoutParams lp = (LayoutParams) topWidgetsWrapper.getLayoutParams();
    // Adjusts only when the width differs and is nonzero, so the extra layout pass stops once the
    // margin matches. A zero width keeps the previous margin.
    if (lp.leftMargin != lftToolbarWrapper.getWidth() && lftToolbarWrapper.getWidth() != 0) {
      lp.leftMargin = lftToolbarWrapper.getWidth();
      requestLayout();
    }
  }

  public boolean handleBackButton() {
    if (isFullScreen) {
      // Leaving full screen consumes the back press before any other handler sees it.
      isFullScreen = false;
      assertFullScreen();
      return true;
    }

    // The first handler that returns true stops the remaining ones from running.
    if (PerspectiveManager.get(getContext()).handleBackButton() || layerToolbar.handleBackButton() || layersView.handleBackButton()) {
      return true;
    }
    // An open layers panel is closed only when no handler consumed the press.
    if (viewLayersTable.getVisibility() == VISIBLE) {
      setLayersViewVisible(false);
      return true;
    }
    return false;
  }

  public Editor getEditor() {
    return editor;
  }

  private FrameLayout.LayoutParams layoutParams(int w, int h, int g) {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
    params.gravity = g;
    return params;
  }

  /**
   * Every full-screen-dependent part is derived from isFullScreen. The layers panel is closed when
   * entering and when leaving full screen.
   */
  private void assertFullScreen() {
    editor.getViewport().setOutlineSelection(!isFullScreen);
    editor.getViewport().setOutlineLayer(!isFullScreen);
    editor.getViewport().setOutlineGrid(!isFullScreen);
    this.setLayersViewVisible(false);
    starter.setActionBarVisible(!isFullScreen);
    lftToolbarWrapper.setVisibility(isFullScreen ? GONE : VISIBLE);
    btmToolbarWrapper.setVisibility(isFullScreen ? GONE : VISIBLE);
    histogramViewWrapper.setVisibility(isFullScreen ? GONE : VISIBLE);
  }

  @Override
  public void switchFullScreen() {
    isFullScreen = !isFullScreen;
    assertFullScreen();
  }

  public ContextToolbar getLayerToolbar() {
    return layerToolbar;
  }

  public void setTopWidgetsVisible(boolean b) {
    topWidgetsWrapper.setVisibility(b ? VISIBLE : GONE);
  }

  public boolean isTopWidgetsWrapperVisible() {
    return topWidgetsWrapper.getVisibility() == VISIBLE;
  }

  public void setToolbars(View leftToolbar, View bottomToolbar) {
    // A null left toolbar leaves the left slot empty.
    lftToolbarWrapper.removeAllViews();
    if (leftToolbar != null)
      lftToolbarWrapper.addView(leftToolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
    btmToolbarWrapper.removeAllViews();
    // A null bottom toolbar restores the context toolbar, so the bottom slot never stays empty.
    if (bottomToolbar == null) {
      bottomToolbar = layerToolbar;
    }
    btmToolbarWrapper.addView(bottomToolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
  }

  public void setHistogramToTopWidgets() {
    topWidgetsWrapper.removeAllViews();
    topWidgetsWrapper.addView(histogramViewWrapper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    // The histogram state is set only when the strip is already visible.
    if (topWidgetsWrapper.getVisibility() == VISIBLE) {
      histogramViewWrapper.setState(HistogramViewWrapper.State.histogram);
    }
  }

  @Override
  public void setLayersViewVisible(boolean visible) {
    viewLayersTable.setVisibility(visible ? VISIBLE : GONE);
    // The layers panel and the context toolbar are always shown in opposite states.
    layerToolbar.setVisibility(visible ? GONE : VISIBLE);
  }
}

/*
 * Builds the layers panel as a vertical stack: a top bar, a hidden strip for align and distribute
 * tools, the layers table filling the leftover height, and a bottom bar. At construction it builds
 * one pair of top and bottom toolbars for each state: selection mode, the default state with no
 * property type, and one entry per LayerPropertyType in a map. On every project context change,
 * and whenever selection mode is entered or left, refresh picks the matching pair and swaps it
 * into the two wrappers. The nested toolbars and opacity widgets register as project listeners on
 * their own and update their labels, seek bar or layout as the selection changes.
 */
package com.fenlerel.msgs.ui.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.LayerPropertyType;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.context.ToolbarOptions;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.editor.tools.SettingBlendMode;
import com.fenlerel.msgs.ui.editor.tools.SettingRegionOp;
import com.fenlerel.msgs.ui.editor.tools.SettingsAlignOrDistribute;
import com.fenlerel.msgs.ui.toolbars.toolbar.VerticalSplitter;
import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalScrollableWrapper;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarBtnDescriptor;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarWithOverflow;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class LayersView extends LinearLayout implements ProjectContextListener, LayersTable.SelectionModeListener {

  /**
   * Set through the table's SelectionModeListener callback and cleared by the back button or the
   * apply icon in the top bar; while true it outranks the perspective's property type when
   * toolbars are chosen.
   */
  private boolean localSelectionMode;
  private WrapperTop topWrapper;
  private WrapperBottom bottomWrapper;
  private StateTools toolsSelection;
  private StateTools toolsDefault;
  /**
   * One instance, built once and re-attached to auxToolsWrapper each time a BtnToggleAorD is
   * tapped.
   */
  private View auxToolsAorD;
  /**
   * Holds toolbar pairs for data, pmask, opacity, fx and blend; refresh needs an entry for any
   * property type the perspective reports.
   */
  private Map<LayerPropertyType, StateTools> tools = new HashMap<>();
  private LayersViewToggler toggler;
  private EditorSettings settings;
  private Editor editor;
  private FrameLayout auxToolsWrapper;

  /**
   * The order matters: prepareUI creates the wrappers and prepareTools fills the toolbar pairs,
   * and refresh dereferences both.
   */
  public LayersView(Context context, LayersViewToggler toggler, Editor editor) {
    super(context);
    this.toggler = toggler;
    this.settings = editor.getSettings();
    this.editor = editor;

    // The wrappers must exist before refresh calls setContent on them.
    prepareUI();
    // toolsDefault, toolsSelection and the map must be filled before refresh, or getDescriptor has
    // nothing to return.
    prepareTools();

    refresh();

    //noinspection ThisEscapedInObjectConstruction
    ProjectContext.addListner(getContext(), this);
  }


  @Override
  public void onProjectContextChange() {
    refresh();
  }

  /**
   * The align/distribute toolbar is built first because BtnToggleAorD in the selection row only
   * shows it later. Every other toolbar registers itself as a project listener while it is built
   * here.
   */
  private void prepareTools() {
    ActionBuilder builder = new ActionBuilder(getContext());

    prepareToolsAorD(builder);
    prepareToolsSelection(builder);
    prepareToolsDefault(builder);
    prepareToolsThumb(builder);
    prepareToolsMask(builder);
    prepareToolsOpacity();
    prepareToolsFx(builder);
    prepareToolsBlend(builder);
  }

  private void prepareToolsAorD(ActionBuilder builder) {
    // The first button closes the strip again, because it toggles auxToolsWrapper's visibility.
    auxToolsAorD = new HorizontalScrollableWrapper(getContext(),
            new ToolbarBottom(new BtnToggleAorD(),
                    builder.buildAlign(SettingsAlignOrDistribute.alignHorLeft),
                    builder.buildAlign(SettingsAlignOrDistribute.alignHorCenter),
                    builder.buildAlign(SettingsAlignOrDistribute.alignHorRight),
                    builder.buildAlign(SettingsAlignOrDistribute.alignVerTop),
                    builder.buildAlign(SettingsAlignOrDistribute.alignVerCenter),
                    builder.buildAlign(SettingsAlignOrDistribute.alignVerBottom),
                    builder.buildDistribute(SettingsAlignOrDistribute.distribHorLeft),
                    builder.buildDistribute(SettingsAlignOrDistribute.distribHorCenter),
                    builder.buildDistribute(SettingsAlignOrDistribute.distribHorRight),
                    builder.buildDistribute(SettingsAlignOrDistribute.distribVerTop),
                    builder.buildDistribute(SettingsAlignOrDistribute.distribVerCenter),
                    builder.buildDistribute(SettingsAlignOrDistribute.distribVerBottom)));
  }

  private void prepareToolsSelection(ActionBuilder builder) {
    // The title view shows the selected-layer count in place of a top toolbar while selection mode
    // is on.
    toolsSelection = new StateTools(new SelectionTitle(getContext()),
            new ToolbarBottom(
                    builder.buildSelectAll(),
                    builder.buildSelectInverse(),
                    builder.buildSelectNone(),
                    new BtnToggleAorD()
            ));
  }

  private void prepareToolsBlend(ActionBuilder builder) {
    addPropertyDescriptor(LayerPropertyType.blend,
            new ToolbarTop(
                    builder.buildNewLayer(),
                    builder.getSelectionBlend().buildToggleVisibility(),
                    builder.getSelectionBlend().buildDelete(),
                    builder.getSelectionBlend().buildCut(),
                    builder.getSelectionBlend().buildCopy(),
                    builder.buildPaste()
            ),
            new ToolbarBottom(
                    builder.buildChangeBlend(SettingBlendMode.norm),
                    builder.buildChangeBlend(SettingBlendMode.dark),
                    builder.buildChangeBlend(SettingBlendMode.light),
                    builder.buildChangeBlend(SettingBlendMode.screen)
            ));
  }

  private void prepareToolsFx(ActionBuilder builder) {
    addPropertyDescriptor(LayerPropertyType.fx,
            new ToolbarTop(
                    builder.getSelectionAdjustment().buildToggleVisibility(),
                    builder.getSelectionAdjustment().buildDelete(),
                    builder.getSelectionAdjustment().buildCut(),
                    builder.getSelectionAdjustment().buildCopy(),
                    builder.buildPaste()
            ),
            new ToolbarBottom(
                    builder.buildShowAdjustmentExposure(),
                    builder.buildShowAdjustmentContrast(),
                    builder.buildShowAdjustmentSaturation(),
                    builder.buildShowAdjustmentHue()
            ));
  }

  private void prepareToolsOpacity() {
    // The only state that uses custom views instead of button lists: a label with overflow on top
    // and a seek bar below.
    addPropertyDescriptor(LayerPropertyType.opacity,
            new ToolbarOpacity(getContext()),
            new WidgetOpacity(getContext()));
  }

  private void prepareToolsMask(ActionBuilder builder) {
    addPropertyDescriptor(LayerPropertyType.pmask,
            new ToolbarTop(
                    builder.buildNewPixMask(settings),
                    builder.getSelectionMask().buildToggleVisibility(),
                    builder.getSelectionMask().buildDelete(),
                    builder.getSelectionMask().buildCut(),
                    builder.getSelectionMask().buildCopy(),
                    builder.buildPaste()
            ),
            new ToolbarBottom(
                    builder.buildClipperActionMask(SettingRegionOp.replace),
                    builder.buildClipperActionMask(SettingRegionOp.difference),
                    builder.buildClipperActionMask(SettingRegionOp.intersect),
                    builder.buildClipperActionMask(SettingRegionOp.union),
                    builder.buildClipperActionMask(SettingRegionOp.xor),
                    builder.buildSetMaskFromClipper(settings)
            ));
  }

  private void prepareToolsThumb(ActionBuilder builder) {
    addPropertyDescriptor(LayerPropertyType.data,
            new ToolbarTop(
                    builder.buildNewLayer(),
                    builder.getSelectionData().buildToggleVisibility(),
                    builder.getSelectionData().buildDelete(),
                    builder.getSelectionData().buildCut(),
                    builder.getSelectionData().buildCopy(),
                    builder.buildPaste()
            ),
            new ToolbarBottom(
                    builder.buildClipperActionImage(SettingRegionOp.replace),
                    builder.buildClipperActionImage(SettingRegionOp.difference),
                    builder.buildClipperActionImage(SettingRegionOp.intersect),
                    builder.buildClipperActionImage(SettingRegionOp.union),
                    builder.buildClipperActionImage(SettingRegionOp.xor)
            ));
  }

  private void prepareToolsDefault(ActionBuilder builder) {
    // Used when the perspective reports no property type and selection mode is off.
    toolsDefault = new StateTools(
            new ToolbarTop(
                    builder.buildNewLayer(),
                    builder.getSelectionLayers().buildToggleVisibility(),
                    builder.getSelectionLayers().buildDelete(),
                    builder.buildGroup(),
                    builder.buildUngroup(),
                    builder.buildMergeDown(editor),
                    builder.buildMergeVisible(editor),
                    builder.buildFlatten(editor),
                    builder.buildMoveTop(),
                    builder.buildBringForward(),
                    builder.buildSendBack()
            ),
            new ToolbarBottom(
                    builder.buildSelectAll(),
                    builder.buildSelectInverse(),
                    builder.buildSelectNone(),
                    builder.getSelectionLayers().buildCopy(),
                    builder.getSelectionLayers().buildCut(),
                    builder.buildPaste()
            ));
  }

  private void prepareUI() {
    setOrientation(VERTICAL);

    topWrapper = new WrapperTop(getContext());
    addView(topWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    // Starts as GONE, so it takes no space until BtnToggleAorD shows it.
    auxToolsWrapper = new FrameLayout(getContext());
    auxToolsWrapper.setVisibility(GONE);
    addView(auxToolsWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    // A height of 0 with weight 1 makes the table take whatever height the two wrapping bars and
    // the strip leave.
    addView(new LayersTable(getContext(), this), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.f));

    bottomWrapper = new WrapperBottom(getContext());
    addView(bottomWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  private void addPropertyDescriptor(LayerPropertyType type, View toolbarTop, View toolbarBottom) {
    // The two views are kept and re-attached on every refresh, not rebuilt.
    StateTools descriptor = new StateTools(toolbarTop, toolbarBottom);
    tools.put(type, descriptor);
  }

  /**
   * Does nothing while there is no project context, which leaves the bars as they were.
   */
  private void refresh() {
    ProjectContext projectContext = ProjectContext.get(getContext());
    if (projectContext != null) {
      LayerPropertyType propertyType = PerspectiveManager.get(getContext()).getPropertyType();
      boolean selectionMode = isSelectionMode();
      StateTools descriptor = getDescriptor(propertyType);
      topWrapper.setViewActionMode(selectionMode);
      topWrapper.setContent(descriptor.getToolbarTop());
      bottomWrapper.setContent(descriptor.getToolbarBottom());
    }
  }

  private StateTools getDescriptor(LayerPropertyType propertyType) {
    // Selection mode wins first, then a null property type picks the default pair, else the map.
    // Example: selection mode off and property type opacity gives the ToolbarOpacity and
    // WidgetOpacity pair; selection mode on gives toolsSelection for any property type.
    return localSelectionMode ? toolsSelection : propertyType == null ? toolsDefault : tools.get(propertyType);
  }

  private boolean isAuxToolsVisible() {
    return auxToolsWrapper.getVisibility() == VISIBLE;
  }

  private void setAuxToolsVisible(boolean auxToolsVisible) {
    auxToolsWrapper.setVisibility(auxToolsVisible ? VISIBLE : GONE);
  }

  private void setAuxToolsContent(View tools){
    // A view can only have one parent, and auxToolsAorD is added again on each tap, so the old
    // child is detached first.
    auxToolsWrapper.removeAllViews();
    auxToolsWrapper.addView(tools, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  @Override
  public void setSelectionMode(boolean selectionMode) {
    this.localSelectionMode = selectionMode;
    refresh();
  }

  @Override
  public boolean isSelectionMode() {
    return localSelectionMode;
  }

  /**
   * Returns true when the press was used to leave selection mode, and false so the caller can
   * handle it otherwise.
   */
  public boolean handleBackButton() {
    if (isSelectionMode()) {
      setSelectionMode(false);
      return true;
    }
    return false;
  }

  /**
   * Holds, from left to right, a splitter handle or an apply icon, a separator and a flexible
   * container for the current top toolbar.
   */
  private class WrapperTop extends LinearLayout implements OnClickListener {
    private FrameLayout container;
    private VerticalSplitter.VerticalSplitterHandle handle;
    private ImageView back;

    public WrapperTop(Context context) {
      super(context);
      setOrientation(HORIZONTAL);
      // A LinearLayout skips onDraw unless this is cleared, and onDraw paints the toolbar look.
      setWillNotDraw(false);

      HorizontalToolbarOptions options = new HorizontalToolbarOptions(getContext());
      handle = new VerticalSplitter.VerticalSplitterHandle(getContext(), R.drawable.ab_holder);
      back = new ImageView(getContext());
      // A second options object is created just to pad the apply icon; the separator colours and
      // sizes come from the first.
      new HorizontalToolbarOptions(getContext()).setPadding(back);
      back.setImageResource(R.drawable.ab_apply_small);
      back.setOnClickListener(this);
      int colorFirst = options.getSeparatorColorFirst();
      int colorSecond = options.getSeparatorColorSecond();
      HorizontalToolbar.Splitter splitter = new HorizontalToolbar.Splitter(getContext(), colorFirst, colorSecond);
      container = new FrameLayout(getContext());

      addView(handle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      addView(splitter, new LayoutParams(options.getSeparatorWidth(), options.getSeparatorHeight()));
      // Width 0 with weight 1 lets the container take the rest of the row after the fixed-size
      // items.
      addView(container, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

      // style
      ViewUtils.align(this, Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      ToolbarOptions.buildLayerViewTbTop(getContext()).drawToolbarView(canvas, getWidth(), getHeight());
    }

    public void setContent(View view) {
      // The same toolbar views are moved in and out on each refresh, so the previous one is
      // removed before the new one is added.
      container.removeAllViews();
      container.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewActionMode(boolean selectionMode) {
      // The handle and the apply icon swap places: only the icon shows in selection mode, only the
      // handle outside it.
      handle.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
      back.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
      // The apply icon leaves selection mode, which makes refresh restore the normal toolbars.
      setSelectionMode(false);
    }
  }

  /**
   * Bottom row with a fixed button on the left and a flexible container for the current bottom
   * toolbar.
   */
  private class WrapperBottom extends LinearLayout {
    private FrameLayout container;

    public WrapperBottom(Context context) {
      super(context);
      setOrientation(HORIZONTAL);

      HorizontalToolbarOptions options = ToolbarOptions.buildLayerViewTbBottom(getContext());
      // adding button to close layer view
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      addView(new HideLayersButton(getContext(), options), layoutParams);

      container = new FrameLayout(getContext());
      addView(container, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setContent(View view) {
      container.removeAllViews();
      container.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
  }

  private class HideLayersButton extends ImageView implements View.OnClickListener {
    public HideLayersButton(Context context, HorizontalToolbarOptions options) {
      super(context);
      setImageResource(R.drawable.lt_layer_menu);
      setBackgroundColor(options.getBorderColorTop());
      options.setPadding(this);
      setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // Asks the host, through the toggler passed to the outer constructor, to hide the whole
      // panel.
      toggler.setLayersViewVisible(false);
    }
  }


  /**
   * Button-list top bar; each instance listens to the project so it is refreshed when the context
   * changes.
   */
  private class ToolbarTop extends HorizontalToolbarWithOverflow implements ProjectContextListener {
    public ToolbarTop(HorizontalToolbarBtnDescriptor... buttons) {
      // Passes 6 as maxVisible; the default top bar, for example, receives eleven buttons.
      this(6, buttons);
    }

    public ToolbarTop(int maxVisible, HorizontalToolbarBtnDescriptor... buttons) {
      super(LayersView.this.getContext(), maxVisible, R.drawable.ab_overflow_menu, new HorizontalToolbarOptions(LayersView.this.getContext()), buttons);
      ProjectContext.addListner(getContext(), this);
    }

    @Override
    public void onProjectContextChange() {
      // Calls the toolbar base class's refresh if it declares one; otherwise this resolves to the
      // enclosing LayersView.refresh.
      refresh();
    }
  }

  private class ToolbarBottom extends HorizontalToolbar implements ProjectContextListener {
    public ToolbarBottom(HorizontalToolbarBtnDescriptor... buttons) {
      super(LayersView.this.getContext(), ToolbarOptions.buildLayerViewTbBottom(LayersView.this.getContext()));
      // Buttons are added in the order given, which is the order they appear.
      for (HorizontalToolbarBtnDescriptor descriptor : buttons) {
        addButton(descriptor);
      }
      ProjectContext.addListner(getContext(), this);
    }

    @Override
    public void onProjectContextChange() {
      // Same lookup as in ToolbarTop: the base class's refresh if it has one, otherwise
      // LayersView.refresh.
      refresh();
    }

  }

  /**
   * Top bar for the opacity state, showing a few buttons and a label with the selected layer's
   * opacity.
   */
  private class ToolbarOpacity extends HorizontalToolbarWithOverflow implements ProjectContextListener {

    private TextView labelView;

    public ToolbarOpacity(Context context) {
      super(context, R.drawable.ab_overflow_menu, new HorizontalToolbarOptions(context));
      ActionBuilder builder = new ActionBuilder(getContext());

      labelView = ViewUtils.textView(getContext(), 18, Color.argb(120, 255, 255, 255), Gravity.CENTER_VERTICAL, R.string.common_opacity);
      getOptions().setPadding(labelView);

      addButton(builder.buildNewLayer());
      addButton(builder.getSelectionOpacity().buildDelete());
      // Weight 1 with width 0 lets the label fill the space between the buttons and the overflow.
      addView(labelView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

      addButtonsToOverflow(0,
              builder.getSelectionOpacity().buildCut(),
              builder.getSelectionOpacity().buildCopy(),
              builder.buildPaste()
      );

      ProjectContext.addListner(getContext(), this);
      removeSpacers();
    }

    @Override
    public void onProjectContextChange() {
      ProjectContext projectContext = ProjectContext.get(getContext());
      Layer selection = projectContext.getSelection();
      // No selection or a LayerGroup shows 100; otherwise the layer alpha. Example: a layer with
      // alpha 40 gives the opacity string followed by ":40%".
      String text = getResources().getString(R.string.common_opacity) + ":" + (selection == null || selection instanceof LayerGroup ? 100 : selection.getAlpha()) + "%";
      labelView.setText(text);
      refresh();
    }
  }

  /**
   * Bottom widget that shows the selected layer's opacity as a percent label and a seek bar.
   */
  private class WidgetOpacity extends LinearLayout implements SeekBar.OnSeekBarChangeListener, ProjectContextListener {
    private SeekBar seekBar;
    private TextView labelView;

    private HorizontalToolbarOptions options;

    public WidgetOpacity(Context context) {
      super(context);

      options = ToolbarOptions.buildLayerViewTbBottom(context);

      seekBar = new SeekBar(getContext());
      seekBar.setOnSeekBarChangeListener(this);

      labelView = ViewUtils.textView(getContext(), 18, Color.argb(120, 255, 255, 255), Gravity.CENTER, 0);
      labelView.setText("100%");

      // The weights 2 and 5 split the row between the label and the seek bar in a 2:5 ratio.
      addView(labelView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 2f));
      // The seek bar height matches a toolbar button: icon size plus the vertical button padding
      // on both sides.
      addView(seekBar, new LinearLayout.LayoutParams(0, GeometryUtils.ICON_SIZE + options.getBtnYPadding() * 2, 5f));
      setPadding(0, 0, GeometryUtils.dpToPx(16), 0);

      options.setPaddingToChildren(this);
      ViewUtils.align(this, Gravity.CENTER);
      // Needed so onDraw runs and paints the toolbar background on this layout.
      setWillNotDraw(false);

      //noinspection ThisEscapedInObjectConstruction
      ProjectContext.addListner(getContext(), this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      options.drawToolbarView(canvas, getWidth(), getHeight());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Runs both for drags and for setProgress calls from onProjectContextChange, so the label
      // follows the selection either way.
      labelView.setText(progress + "%");

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // Alpha is written only when the drag ends, not on every progress step. Example: dragging to
      // 40 and releasing calls setAlpha(40).
      Layer selection = ProjectContext.get(getContext()).getSelection();
      if (selection != null) {
        selection.setAlpha(seekBar.getProgress());
      }

      // A history entry is pushed on each release, even when nothing is selected.
      ProjectContext.get(getContext()).pushHistory(ProjectHistoryType.opacity_changed);
    }

    @Override
    public void onProjectContextChange() {
      Layer selection = ProjectContext.get(getContext()).getSelection();
      // With no selection the bar shows 100, the same default the label starts with.
      seekBar.setProgress(selection == null ? 100 : selection.getAlpha());
    }
  }

  /**
   * Stands in for the top toolbar in selection mode and shows how many layers are selected.
   */
  private class SelectionTitle extends TextView implements ProjectContextListener {
    public SelectionTitle(Context context) {
      super(context);

      ProjectContext.addListner(getContext(), this);

      // This generic title shows until the first project change replaces it with the count.
      setText(getContext().getString(R.string.common_selection));
      setGravity(Gravity.CENTER_VERTICAL);
      int padding = GeometryUtils.dpToPx(16);
      setPadding(padding, 0, padding, 0);
      setTextColor(Color.argb(160, 255, 255, 255));
    }

    @Override
    public void onProjectContextChange() {
      int selectedCount = ProjectContext.get(getContext()).getSelectionUtil().getSelectedLayersCount();
      // The count is put into the layers_view_selected format string. Example: three selected
      // layers gives that string formatted with 3.
      setText(String.format(getContext().getString(R.string.layers_view_selected), selectedCount));
    }
  }

  /**
   * Button descriptor shared by the selection bar and the align and distribute strip; it opens and
   * closes the strip.
   */
  private class BtnToggleAorD implements ListenerTap, HorizontalToolbarBtnDescriptor {
    @Override
    public int getResource() {
      return R.drawable.adl_alignment_menu;
    }

    @Override
    public int getTitle() {
      return R.string.align_bottom;
    }

    @Override
    public Bitmap getDrawableBitmap() {
      return null;
    }

    @Override
    public Drawable getDrawable() {
      return null;
    }

    @Override
    public String getStringTitle() {
      return null;
    }

    @Override
    public boolean isSelected() {
      return false;
    }

    @Override
    public boolean isOpen() {
      return false;
    }

    @Override
    public boolean isCrossed() {
      return false;
    }

    @Override
    public boolean isGray() {
      ProjectContext projectContext = ProjectContext.get(getContext());
      // Grey when there is no project or fewer than two layers are selected. Example: one selected
      // layer gives size 1, so the button shows grey.
      return projectContext == null || projectContext.getSelectionUtil().getSelectedLayerIds().size() < 2;
    }

    @Override
    public boolean isInvisible() {
      return false;
    }

    @Override
    public AnalyticsItem getAnalyticsItem() {
      return AnalyticsItem.ButtonLayerTable.setLabel("layerAlign");
    }

    @Override
    public void onBtnClick(Context context) {
      // The content is set on every tap, then visibility flips, so the second tap hides the strip
      // that the first tap showed.
      setAuxToolsContent(auxToolsAorD);
      setAuxToolsVisible(!isAuxToolsVisible());
      refresh();
    }
  }

  /**
   * One toolbar pair per state; refresh puts the top view in WrapperTop and the bottom view in
   * WrapperBottom.
   */
  private class StateTools {
    private View toolbarTop;
    private View toolbarBottom;

    private StateTools(View toolbarTop, View toolbarBottom) {
      this.toolbarTop = toolbarTop;
      this.toolbarBottom = toolbarBottom;
    }

    public View getToolbarTop() {
      return toolbarTop;
    }

    public View getToolbarBottom() {
      return toolbarBottom;
    }
  }
}

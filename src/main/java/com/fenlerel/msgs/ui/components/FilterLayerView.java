/*
 * Lets the user pick a GPU filter for the selected image layer, tune it, preview it and apply it
 * to the layer. onStart builds a ProgramRendererGrid with one item per PROTOTYPES entry, textures
 * it with the layer's preview, and places it in the wrapper. AuxxControls shows a toolbar whose
 * buttons open one popup tool at a time: a seek bar for numeric parameters, a color picker for
 * color parameters, or a texture carousel for the secondary texture. Every tool edits the selected
 * grid item's parameters and asks the grid to redraw. Apply runs doApplyFilter inside a progress
 * task, then pushes a history entry and notifies the Listener. The grid is null until onStart
 * runs, and every selection helper treats that as "no selection" (index -1).
 */
package com.fenlerel.msgs.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.bitmap.CustomBitmap;
import com.fenlerel.msgs.common.drawable.CanvasDrawableResource;
import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.dlg.TaskWithProgressbar;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.layers.actions.LayerAction;
import com.fenlerel.msgs.editor.layers.actions.LayerBackground;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.Colors;
import com.fenlerel.msgs.editor.settings.ColorsImage;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.opengles.renderer.Fit;
import com.fenlerel.msgs.opengles.renderer.ProgramParamPrototype.FloatSmartParamPrototype;
import com.fenlerel.msgs.opengles.renderer.ProgramParamPrototype.IntSmartParamPrototype;
import com.fenlerel.msgs.opengles.renderer.ProgramParamPrototype.ScaledSizeParamPrototype;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Brightness;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.ColorInvert;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.ColorMatrix;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Contrast;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.EdgeDetection;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Exposure;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Gamma;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Grayscale;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.HighlightShadow;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Hue;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Monochrome;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Pixelation;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Posterize;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.RGB;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Saturation;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Sepia;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Sharpen;
import com.fenlerel.msgs.opengles.renderer.ProgramPrototype.Sketch;
import com.fenlerel.msgs.opengles.renderer.ProgramRendererGrid;
import com.fenlerel.msgs.opengles.renderer.ProgramRendererGrid.GridStateListener;
import com.fenlerel.msgs.opengles.renderer.ProgramRendererGrid.OnSelectionListener;
import com.fenlerel.msgs.opengles.renderer.PrototypeDescriptor;
import com.fenlerel.msgs.opengles.renderer.Renderer.OnProgramsLoadedListener;
import com.fenlerel.msgs.opengles.renderer.RendererParam;
import com.fenlerel.msgs.opengles.renderer.RendererParam.ColorSmartParam;
import com.fenlerel.msgs.opengles.renderer.RendererParam.FloatSmartParam;
import com.fenlerel.msgs.opengles.renderer.RendererParam.IntSmartParam;
import com.fenlerel.msgs.opengles.renderer.RendererParam.NumericParam;
import com.fenlerel.msgs.opengles.renderer.RendererParam.ScaledSizeParam;
import com.fenlerel.msgs.opengles.renderer.StaticRenderer;
import com.fenlerel.msgs.opengles.renderer.TexResource;
import com.fenlerel.msgs.opengles.renderer.TexturedRendererItem;
import com.fenlerel.msgs.serialize.SerializableResource;
import com.fenlerel.msgs.sherlock.ComponentUtils;
import com.fenlerel.msgs.ui.PleaseWaitDlg;
import com.fenlerel.msgs.ui.SeekBarProgressWithText2;
import com.fenlerel.msgs.ui.components.ColorPickerView.OnColorChangedListener;
import com.fenlerel.msgs.ui.context.ToolbarOptions;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarBtnDescriptor;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterLayerView extends RelativeLayout implements OnSelectionListener, GridStateListener {

	public static final MsgsLogger logger = MsgsLogger.get(FilterLayerView.class);

	/**
	 * Each entry pairs a filter title with a program prototype, and most entries also name a label
	 * and the primary parameter the tools adjust. The array order must match the grid order:
	 * onStart adds items in this sequence, and getSeletedDescriptor and getSelectedParam index
	 * this array with the grid's selected index.
	 */
	public static final PrototypeDescriptor PROTOTYPES[] = {
			new PrototypeDescriptor(R.string.filter_brightness, R.string.filter_brightness_param, "brightness", new Brightness()),
			new PrototypeDescriptor(R.string.filter_colorinvert, new ColorInvert()),
			new PrototypeDescriptor(R.string.filter_colormatrix, R.string.filter_colormatrix_param, "intensity", new ColorMatrix()),
			new PrototypeDescriptor(R.string.filter_contrast, R.string.filter_contrast_param, "contrast", new Contrast()),
			new PrototypeDescriptor(R.string.filter_edgedetection, R.string.filter_edgedetection_param, "lineSize", new EdgeDetection()),
			new PrototypeDescriptor(R.string.filter_exposure, R.string.filter_exposure_param, "exposure", new Exposure()),
			new PrototypeDescriptor(R.string.filter_gamma, R.string.filter_gamma_param, "gamma", new Gamma()),
			new PrototypeDescriptor(R.string.filter_grayscale, new Grayscale()),
			new PrototypeDescriptor(R.string.filter_highlightshadow, R.string.filter_highlightshadow_param, "shadows", new HighlightShadow()),
			new PrototypeDescriptor(R.string.filter_hue, R.string.filter_hue_param, "hueAdjust", new Hue()),
			new PrototypeDescriptor(R.string.filter_monochrome, R.string.filter_monochrome_param, "filterColor", new Monochrome()),
			new PrototypeDescriptor(R.string.filter_pixelation, R.string.filter_pixelation_param, "pixel", new Pixelation()),
			new PrototypeDescriptor(R.string.filter_posterize, R.string.filter_posterize_param, "colorLevels", new Posterize()),
			new PrototypeDescriptor(R.string.filter_rgb, R.string.filter_rgb_param, "color", new RGB()),
			new PrototypeDescriptor(R.string.filter_saturation, R.string.filter_saturation_param, "saturation", new Saturation()),
			new PrototypeDescriptor(R.string.filter_sepia, R.string.filter_sepia_param, "intensity", new Sepia()),
			new PrototypeDescriptor(R.string.filter_sharpen, R.string.filter_sharpen_param, "sharpness", new Sharpen()),
			new PrototypeDescriptor(R.string.filter_sketch, R.string.filter_sketch_param, "edgeStrength", new Sketch()),
	};

	/**
	 * When true, onStart lays the grid out for a Dialog: no action-bar or bottom margins, half the
	 * display height, and auxxControls placed inside the wrapper. When false, auxxControls is
	 * never added to this view and is reachable only through getAuxxControls.
	 */
	private boolean dialog;
	private Editor editor;
	private RelativeLayout wrapper;
	/**
	 * Null until onStart and replaced on every later onStart call.
	 */
	private ProgramRendererGrid grid;
	/**
	 * Called from the apply task's postExecute; showAsDialog sets it to dismiss the dialog.
	 */
	private Listener listener;

	public interface Listener {
		void onApplyOver();
	}

	public FilterLayerView(Context context, boolean dialog, Editor editor) {
		super(context);
		this.dialog = dialog;
		// The editor must be assigned before AuxxControls is built, because the ColorsBtn field
		// initializer calls getEditor() during that construction.
		this.editor = editor;
		auxxControls = new AuxxControls(getContext());
		// Paints the currently selected texture thumbnail into the bitmap that TextureBtn shows as
		// its icon. If the textures asset folder is empty, this does nothing.
		auxxControls.toolTextures.updatePreview();
		wrapper = new RelativeLayout(getContext());
		addView(wrapper, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Auxiliary controls. Initialised inside constructor.
	 */
	private AuxxControls auxxControls;

	public AuxxControls getAuxxControls() {
		return auxxControls;
	}

	/**
	 * A vertical stack with the popup tool area above the toolbar. The popup area holds at most
	 * one tool view, swapped in by showTool.
	 */
	public class AuxxControls extends LinearLayout implements OnColorChangedListener {

		public AuxxControls(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			toolbar = new HorizontalToolbar(getContext(), ToolbarOptions.buildLayerToolbarOptions(getContext()));
			// The wrapper paints a toolbar-style background in onDraw. setWillNotDraw(false) below
			// is required because a ViewGroup skips onDraw by default.
			popupToolsWrapper = new RelativeLayout(getContext()) {
				private HorizontalToolbarOptions options = ToolbarOptions.buildPopupToolbarOptions(getContext());

				@Override
				protected void onDraw(Canvas canvas) {
					options.drawToolbarView(canvas, getWidth(), getHeight());
				}
			};
			popupToolsWrapper.setWillNotDraw(false);
			popupToolsWrapper.setVisibility(GONE);

			toolbar.addButton(new GridBtn());
			toolbar.addButton(new ApplyBtn());
			// A zero-width spacer with weight 1 pushes the Settings, Colors and Texture buttons to
			// the right end, leaving Grid and Apply on the left.
			toolbar.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1f));
			toolbar.addButton(new SettingsBtn());
			toolbar.addButton(new ColorsBtn());
			toolbar.addButton(new TextureBtn());
			toolbar.removeSpacers();

			toolTextures = new TextureCarousel(getContext());
			toolAdjustment = new SmartParamSeekBar(getContext());

			ColorPickerView tc = new ColorPickerView(getContext());
			tc.setColor(Color.RED);
			tc.setOnColorChangedListener(this);
			RelativeLayout toolColors = new RelativeLayout(getContext());
			Size displaySize = GeometryUtils.getDisplaySize(getContext());
			// The color picker is a square sized to the smaller of half the width and a third of
			// the height. For example, a 1080x1920 display gives min(540, 640) = 540 px.
			int minSize = Math.min(displaySize.getWidth() / 2, displaySize.getHeight() / 3);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(minSize, minSize);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toolColors.addView(tc, params);
			this.toolColors = toolColors;

			addView(popupToolsWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// This runs while grid is still null, so the selection index is -1 and the popup
			// starts hidden.
			refresh();
		}

		/**
		 * With no selection, the popup is hidden. Otherwise, if the primary parameter is numeric,
		 * the seek bar is rebound to it and relabelled with the descriptor's parameter label; the
		 * popup's visibility is left as it is.
		 */
		public void refresh() {
			toolbar.refresh();
			if (getSelectionIndex() == -1) {
				popupToolsWrapper.setVisibility(GONE);
				toolbar.refresh();
			} else {
				RendererParam selectedParam = getSelectedParam();
				if (selectedParam != null && selectedParam instanceof NumericParam) {
					toolAdjustment.setSmartParam(selectedParam);
					PrototypeDescriptor seletedDescriptor = getSeletedDescriptor();
					String paramLabel = getContext().getString(seletedDescriptor.getParamLabel());
					toolAdjustment.setSeekBarText(paramLabel);
				}
			}
		}

		/**
		 * Acts as a toggle. Asking for the tool already shown hides the popup; any other tool
		 * replaces the popup's content and shows it. The toolbar is refreshed afterwards so the
		 * buttons' open and visible states are redrawn.
		 */
		public void showTool(View tool) {
			if (isToolShown(tool)) {
				popupToolsWrapper.setVisibility(GONE);
			} else {
				popupToolsWrapper.removeAllViews();
				popupToolsWrapper.addView(tool, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				popupToolsWrapper.setVisibility(VISIBLE);
			}
			toolbar.refresh();
		}

		public boolean isToolShown(View tool) {
			// Only the first child is checked because showTool clears the popup before adding, so
			// it never holds more than one view.
			return popupToolsWrapper.getVisibility() == VISIBLE && popupToolsWrapper.getChildCount() != 0 && popupToolsWrapper.getChildAt(0).equals(tool);
		}

		private HorizontalToolbar toolbar;
		private RelativeLayout popupToolsWrapper;

		private TextureCarousel toolTextures;
		private View toolColors;
		private SmartParamSeekBar toolAdjustment;

		/**
		 * Grayed only when a grid exists with nothing selected. Before onStart it is not gray, but
		 * applyFilterWithSpinner checks the selection again and does nothing when the index is -1.
		 */
		private class ApplyBtn extends HorizontalToolbarBtnDescriptor.Simple {
			public ApplyBtn() {
				super(R.drawable.ab_apply_small, R.string.app_name, AnalyticsItem.ButtonPressed.setLabel("applyFilter"));
			}

			@Override
			public void onBtnClick(Context context) {
				if (!isGray()) {
					applyFilterWithSpinner();
				}
			}

			@Override
			public boolean isGray() {
				return grid != null && getSelectionIndex() == -1;
			}
		}

		/**
		 * Asks the grid to restore its grid state only when an item is selected.
		 */
		private class GridBtn extends HorizontalToolbarBtnDescriptor.Simple {
			public GridBtn() {
				super(R.drawable.mt_filter, R.string.app_name, AnalyticsItem.ButtonPressed.setLabel("showHideGrid"));
			}

			@Override
			public boolean isGray() {
				return grid != null && getSelectionIndex() == -1;
			}

			@Override
			public void onBtnClick(Context context) {
				if (!isGray()) {
					grid.restoreGrid();
				}
			}
		}

		private class SettingsBtn extends HorizontalToolbarBtnDescriptor.Simple {
			public SettingsBtn() {
				super(R.drawable.lt_adjustment, R.string.app_name, AnalyticsItem.ButtonPressed.setLabel("showHideAdjustments"));
			}

			@Override
			public void onBtnClick(Context context) {
				if (!isGray()) {
					showTool(toolAdjustment);
				}
			}

			/**
			 * Hidden unless the selected item has a numeric primary parameter, the only kind
			 * SmartParamSeekBar accepts without throwing.
			 */
			@Override
			public boolean isInvisible() {
				return getSelectedItem() == null || getSelectedParam() == null || !(getSelectedParam() instanceof RendererParam.NumericParam);
			}

			@Override
			public boolean isOpen() {
				return isToolShown(toolAdjustment);
			}

		}

		/**
		 * Has no drawable resource (0); its icon is the texturePreview bitmap that TextureCarousel
		 * redraws when a texture is picked.
		 */
		private class TextureBtn extends HorizontalToolbarBtnDescriptor.Simple {
			public TextureBtn() {
				super(0, R.string.app_name, AnalyticsItem.ButtonLayerTable.setLabel("texture"));
			}

			@Override
			public Bitmap getDrawableBitmap() {
				return toolTextures == null ? null : toolTextures.texturePreview;
			}

			@Override
			public void onBtnClick(Context context) {
				if (!isGray()) {
					showTool(toolTextures);
				}
			}

			@Override
			public boolean isOpen() {
				return isToolShown(toolTextures);
			}

			@Override
			public boolean isInvisible() {
				// Shown only for programs whose selected item uses a secondary texture.
				return getSelectedItem() == null || !getSelectedItem().hasSecondaryTexture();
			}
		}

		private class ColorsBtn extends HorizontalToolbarBtnDescriptor.Simple {
			/**
			 * Pixels in the icon drawable that match these exact ARGB values are replaced with the
			 * current foreground and background colors. Any other pixel is kept as it is.
			 */
			public final int FORE = Color.argb(255, 153, 51, 204); // image markers
			public final int BACK = Color.argb(255, 0, 153, 204); // image markers
			protected Colors colors = new ColorsImage(getEditor().getSettings());
			private Bitmap originalColors;
			private Bitmap replacedColors;

			public ColorsBtn() {
				super(0, R.string.app_name, AnalyticsItem.ButtonPressed.setLabel("colors"));
				BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.mt_forground);
				originalColors = drawable.getBitmap();
				// A separate mutable ARGB_8888 bitmap of the same size receives the recolored
				// pixels, since setPixels needs a mutable target.
				replacedColors = Bitmap.createBitmap(originalColors.getWidth(), originalColors.getHeight(), Bitmap.Config.ARGB_8888);
				updateColors();
			}

			@Override
			public int getResource() {
				return 0;
			}

			@Override
			public Bitmap getDrawableBitmap() {
				return replacedColors;
			}

			@Override
			public boolean isOpen() {
				return isToolShown(toolColors);
			}

			@Override
			public boolean isInvisible() {
				// Shown only when the primary parameter is a ColorSmartParam, the only type
				// onColorChanged writes to.
				return getSelectedParam() == null || !(getSelectedParam() instanceof RendererParam.ColorSmartParam);
			}

			/**
			 * Copies every source pixel into one int array, swaps the marker colors and writes the
			 * array back. For example, a 96x96 icon gives 9216 entries with a stride equal to its
			 * width. In this file it is called only from the constructor.
			 */
			protected void updateColors() {
				int pixels[] = new int[replacedColors.getWidth() * replacedColors.getHeight()];
				originalColors.getPixels(pixels, 0, replacedColors.getWidth(), 0, 0, replacedColors.getWidth(), replacedColors.getHeight());
				for (int i = 0; i < pixels.length; i++) {
					if (pixels[i] == FORE) {
						pixels[i] = colors.getFore();
					} else if (pixels[i] == BACK) {
						pixels[i] = colors.getBack();
					}
				}
				replacedColors.setPixels(pixels, 0, replacedColors.getWidth(), 0, 0, replacedColors.getWidth(), replacedColors.getHeight());
			}

			@Override
			public void onBtnClick(Context context) {
				if (!isGray()) {
					showTool(toolColors);
				}
			}
		}

		@Override
		public void onColorChanged(int color) {
			RendererParam selectedParam = getSelectedParam();
			if (selectedParam != null && selectedParam instanceof ColorSmartParam) {
				((ColorSmartParam) selectedParam).setValue(color);
			}
			grid.requestRender();
		}

		public TexResource buildTexResource() {
			return toolTextures.buildTexResource();
		}

	}

	public Editor getEditor() {
		return editor;
	}

	/**
	 * Safe to call more than once. The previous grid's selection listener is detached, and the
	 * wrapper is cleared below, so an old grid no longer drives refresh calls.
	 */
	public void onStart() {
		if (grid != null) {
			grid.setOnSelectionListener(null);
		}

		grid = new ProgramRendererGrid(getContext());
		grid.setPreferredTexFit(Fit.crop);
		for (PrototypeDescriptor d : PROTOTYPES) {
			grid.addItem(d.getPrototypeLabel(), d.getPrimaryParam(), d.getPrototypes());
		}
		// The primary texture comes from the selected layer's preview bitmap. Position 0 with no
		// flips is applied to it.
		grid.getPrimaryRendererTex().setTexResource(buildLayerTextureResource());
		grid.getPrimaryRendererTex().getTexPosition().setPosition(Fit.buildPosition(0, false, false));

		// The wait dialog stays up until the renderer reports that its programs have loaded.
		PleaseWaitDlg.show(getContext());
		grid.getRenderer().setOnProgramsLoadedListener(new OnProgramsLoadedListener() {
			@Override
			public void onProgramsLoaded() {
				PleaseWaitDlg.hide();
			}
		});

		grid.setOnSelectionListener(this);
		grid.setGridStateListener(this);
		int actionBarHeight = ComponentUtils.getActionBarHeight(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Outside a dialog, the grid leaves room for the action bar at the top and 50 dp at the
		// bottom. Inside a dialog it has no margins.
		params.setMargins(0, dialog ? 0 : actionBarHeight, 0, dialog ? 0 : GeometryUtils.dpToPx(50));

		// Clearing first stops repeated onStart calls from stacking old grids and title views.
		wrapper.removeAllViews();
		wrapper.addView(grid, params);
		wrapper.addView(grid.buildTitleView(), params);
		// The id is needed so the ALIGN_BOTTOM rule below can anchor auxxControls to the grid.
		grid.setId(R.id.filters_grid);

		if (dialog) {
			RelativeLayout.LayoutParams paramsAuxx = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsAuxx.addRule(ALIGN_BOTTOM, grid.getId());
			grid.setBottomSpacing(GeometryUtils.dpToPx(50));
			// The grid takes half the display height, for example 960 px on a 1920 px tall
			// display. The wrapper then wraps its content so the dialog shrinks to fit.
			grid.getLayoutParams().height = GeometryUtils.getDisplaySize(getContext()).height() / 2;
			wrapper.addView(auxxControls, paramsAuxx);
			wrapper.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}

		// Runs now that the grid exists, so the toolbar reflects the grid's current selection.
		auxxControls.refresh();
	}

	/**
	 * The project's selected layer must be a LayerImage, or the cast throws ClassCastException.
	 */
	private TexResource buildLayerTextureResource() {
		ProjectContext projectContext = ProjectContext.get(getContext());
		LayerImage selection = (LayerImage) projectContext.getSelection();
		CustomBitmap bitmap = selection.getPreview();
		return TexResource.fromBitmap(bitmap.getPixelsBitmap(), false);
	}

	private TexturedRendererItem getSelectedItem() {
		return grid == null ? null : grid.getSelectedItem();
	}

	private PrototypeDescriptor getSeletedDescriptor() {
		return getSelectionIndex() == -1 ? null : PROTOTYPES[getSelectionIndex()];
	}

	/**
	 * Looks up, in the selected item, the parameter named by the matching PROTOTYPES entry.
	 * Returns null when there is no grid or no selected item.
	 */
	private RendererParam getSelectedParam() {
		return getSelectedItem() == null || grid == null ? null : getSelectedItem().findParamByName(PROTOTYPES[grid.getSelectedIndex()].getPrimaryParam());
	}

	private int getSelectionIndex() {
		return grid == null ? -1 : grid.getSelectedIndex();
	}

	/**
	 * Connects the seek bar progress to the numeric parameter bound by setSmartParam. Each
	 * progress change converts back through the prototype's min and max, then redraws the grid.
	 */
	private class SmartParamSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

		private RendererParam smartParam;

		public SmartParamSeekBar(Context context) {
			super(context);
			setPadding(getPaddingLeft(), GeometryUtils.dpToPx(16), getPaddingRight(), GeometryUtils.dpToPx(16));
			setOnSeekBarChangeListener(this);
			setThumb(new ThumbDrawable());
		}

		/**
		 * setProgress fires onProgressChanged when the progress actually changes. Binding
		 * therefore also writes the converted value back through updateAdjustment and requests a
		 * render.
		 */
		public void setSmartParam(RendererParam smartParam) {
			this.smartParam = smartParam;
			if (smartParam instanceof FloatSmartParam) {
				FloatSmartParam spp = (FloatSmartParam) smartParam;
				FloatSmartParamPrototype sp = spp.getPrototype();
				setProgress(RendererParam.valueToPercent(spp.getValue().floatValue(), sp.getMin(), sp.getMax()));
			} else if (smartParam instanceof IntSmartParam) {
				IntSmartParam spp = (IntSmartParam) smartParam;
				IntSmartParamPrototype sp = spp.getPrototype();
				setProgress(RendererParam.valueToPercent(spp.getValue().intValue(), sp.getMin(), sp.getMax()));
			} else if (smartParam instanceof ScaledSizeParam) {
				ScaledSizeParam spp = (ScaledSizeParam) smartParam;
				ScaledSizeParamPrototype sp = spp.getPrototype();
				setProgress(RendererParam.valueToPercent(spp.getValue().floatValue(), sp.getMin(), sp.getMax()));
			} else {
				throw new RuntimeException("Numeric parameter required");
			}
		}

		/**
		 * Additional text written over progress field.
		 * 
		 * @param paramName
		 */
		public void setSeekBarText(String paramName) {
			// Replaces the progress drawable on each call, so the label always matches the latest
			// parameter.
			setProgressDrawable(new SeekBarProgressWithText2(paramName));
		}

		private void updateAdjustment(int value) {
			if (smartParam instanceof FloatSmartParam) {
				FloatSmartParam sp = (FloatSmartParam) smartParam;
				float v = RendererParam.percentToValue(value, sp.getPrototype().getMin(), sp.getPrototype().getMax());
				sp.setValue(v);
			} else if (smartParam instanceof IntSmartParam) {
				IntSmartParam sp = (IntSmartParam) smartParam;
				float v = RendererParam.percentToValue(value, sp.getPrototype().getMin(), sp.getPrototype().getMax());
				// The cast truncates toward zero, so a converted value of 3.7 is stored as 3.
				sp.setValue((int) v);
			} else if (smartParam instanceof ScaledSizeParam) {
				ScaledSizeParam sp = (ScaledSizeParam) smartParam;
				float v = RendererParam.percentToValue(value, sp.getPrototype().getMin(), sp.getPrototype().getMax());
				sp.setValue(v);
			} else {
				throw new RuntimeException("Numeric parameter required");
			}
			grid.requestRender();
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateAdjustment(progress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// While the thumb is dragged, the grid switches to render mode 1. On release it
			// returns to the grid's normal mode.
			grid.setRenderMode(1);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Applies the final position once more on release, before the render mode is restored.
			updateAdjustment(seekBar.getProgress());
			grid.setRenderMode(grid.getNormalRenderMode());
		}
	}

	/**
	 * Builds one 100 dp tile for each file in the textures asset folder. selection starts at 0, so
	 * the first texture is used until another is tapped. With no assets, buildTexResource returns
	 * null and updatePreview does nothing.
	 */
	private class TextureCarousel extends HorizontalScrollView {
		private List<TextureSource> textureSources = new ArrayList<TextureSource>();
		private int selection = 0;
		private Bitmap texturePreview;

		public TextureCarousel(Context context) {
			super(context);
			BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.mt_forground);
			texturePreview = Bitmap.createBitmap(drawable.getBitmap().getWidth(), drawable.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
			LinearLayout layout = new LinearLayout(getContext());
			addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			try {
				String dirName = "textures";
				String list[] = getContext().getAssets().list(dirName);
				for (int i = 0; i < list.length; i++) {
					// A copy of i is needed because the click listener can capture only an
					// effectively final local variable.
					int index = i;
					String texName = list[i];
					TextureSource textureSource = new TextureSource(dirName + "/" + texName);
					ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setImageBitmap(textureSource.thumbnail);
					imageView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							selectTexture(index);
						}
					});
					int size = GeometryUtils.dpToPx(100);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					params.setMargins(GeometryUtils.dpToPx(8), GeometryUtils.dpToPx(8), GeometryUtils.dpToPx(8), GeometryUtils.dpToPx(8));
					layout.addView(imageView, params);
					textureSources.add(textureSource);
				}
			} catch (IOException e) {
				// A failure to list the folder is rethrown unchecked, so constructing
				// FilterLayerView fails with it.
				throw new RuntimeException(e);
			}
		}

		/**
		 * Records the tapped index and installs a fresh resource as the grid's secondary texture.
		 * Redraws are requested both immediately and through a Runnable posted to the grid's
		 * queue. The icon and the toolbar are then updated to show the new texture.
		 */
		private void selectTexture(int index) {
			selection = index;
			TexResource texResource = buildTexResource();
			grid.getSecondaryRendererTex().setTexResource(texResource);
			grid.requestRender();
			grid.requestRender();
			grid.post(new Runnable() {
				public void run() {
					grid.requestRender();
				}
			});
			updatePreview();
			auxxControls.toolbar.refresh();
		}

		/**
		 * Loads from the full asset path, not the thumbnail, and builds a new resource on every
		 * call.
		 */
		public TexResource buildTexResource() {
			TexResource resource;
			if (textureSources.isEmpty()) {
				resource = null;
			} else {
				TextureSource textureSource = textureSources.get(selection);
				resource = TexResource.fromBitmap(getContext(), textureSource.assetName);
			}
			return resource;
		}

		/**
		 * Clears the icon bitmap, then draws the selected thumbnail scaled by the findFit matrix.
		 * The size check keeps an empty texture list from throwing.
		 */
		public void updatePreview() {
			if (textureSources.size() > selection) {
				TextureSource textureSource = textureSources.get(selection);
				texturePreview.eraseColor(Color.TRANSPARENT);
				Canvas canvas = new Canvas(texturePreview);
				canvas.drawBitmap(textureSource.getThumbnail(), GeometryUtils.findFit(textureSource.getThumbnail(), texturePreview), new Paint());
			}
		}
	}

	private class TextureSource {
		private Bitmap thumbnail;
		private String assetName;

		private TextureSource(String assetName) {
			this.assetName = assetName;
			// The thumbnail is decoded with 400 dp requested bounds for both width and height.
			thumbnail = FileUtils.decodeThumbnail(getContext(), assetName, GeometryUtils.dpToPx(400), GeometryUtils.dpToPx(400));
		}

		public Bitmap getThumbnail() {
			return thumbnail;
		}

		@SuppressWarnings("unused")
		private Bitmap loadBitmap() {
			try {
				InputStream open = getContext().getAssets().open(assetName);
				return BitmapFactory.decodeStream(open);
			} catch (Throwable throwable) {
				throw new RuntimeException(throwable);
			}
		}

	}

	/**
	 * Does nothing without a selection. postExecute records a layer_filtered history entry and
	 * then calls the listener, which must have been set by then.
	 */
	private void applyFilterWithSpinner() {
		if (getSelectionIndex() != -1) {
			new TaskWithProgressbar(getContext(), R.string.common_please_wait) {
				@Override
				protected void preExecute() {
				}

				@Override
				protected void executeTask(ProgressListener progress) {
					doApplyFilter(progress);
				}

				@Override
				protected void postExecute() {
					ProjectContext projectContext = ProjectContext.get(getContext());
					projectContext.pushHistory(ProjectHistoryType.layer_filtered);
					listener.onApplyOver();
				}
			}.start();
		}
	}

	private void doApplyFilter(ProgressListener progress) {
		ProjectContext projectContext = ProjectContext.get(getContext());
		Layer selection = projectContext.getSelection();

		// check if a background is the layer's only action
		SerializableResource in = null;
		String oldLayerName = selection.getName();
		boolean rscFromOriginal = false;
		Matrix newPosLayerOnWorld = null;
		// Fast path: for an image layer whose only action is a LayerBackground, that background's
		// resource is filtered in place and the layer's position is kept.
		if (selection instanceof LayerImage) {
			List<LayerAction> actions = ((LayerImage) selection).getActions();
			if (actions.size() == 1 && actions.get(0) instanceof LayerBackground) {
				in = ((LayerBackground) actions.get(0)).getResource();
				rscFromOriginal = true;
			}
		}
		// rasterize the layer if necessary
		if (in == null) {
			LayersRasterizer rasterizer = new LayersRasterizer(projectContext);
			// Otherwise the layer alone is rasterized over its world bounds. The returned position
			// records where the raster sits, and the replacement layer uses it.
			CanvasDrawableResource drawable = rasterizer.mergeToResource(Arrays.asList(selection), GeometryUtils.toOutRect(selection.getWorldBounds()), null, progress);
			newPosLayerOnWorld = drawable.getPosition();
			in = drawable.getResource();
			rscFromOriginal = false;
		}

		// process using StaticRenderer
		SerializableResource out = new SerializableResource(projectContext.getWorkingDirectory(), in.getWidth(), in.getHeight(), 0);
		// The selected grid item supplies the program and its current parameter values. The
		// secondary texture comes from the carousel and is null when there are no texture assets.
		StaticRenderer.process(out.getBuffer(), getSelectedItem(), in.getWidth(), in.getHeight(), TexResource.fromBuffer(in.getWidth(), in.getHeight(), in.getBuffer()),
				auxxControls.buildTexResource());

		// produce output
		if (rscFromOriginal) {
			((LayerBackground) ((LayerImage) selection).getActions().get(0)).setResource(out);
		} else {
			// The replacement layer keeps the old name and holds one LayerBackground with an
			// identity matrix. The original layer's actions do not carry over.
			LayerImage layerImage = new LayerImage(oldLayerName);
			layerImage.setPosition(newPosLayerOnWorld);
			layerImage.addAction(new LayerBackground(new Matrix(), null, out));
			selection.getParent().replace(selection, layerImage);
			selection = layerImage;
		}
		// The cast holds on both paths: the fast path already checked for LayerImage, and the
		// other path assigns one. The preview is rebuilt before the layer is reselected and marked
		// modified.
		new LayersRasterizer(projectContext).rebuildPreview((LayerImage) selection);
		projectContext.setSelectedLayer(selection);
		selection.markModified();
	}

	public void onRendererProgramSelected(int index) {
		if (auxxControls != null) {
			// Posting runs the refresh on the UI thread through the view's message queue rather
			// than inside the grid callback.
			auxxControls.post(new Runnable() {
				public void run() {
					auxxControls.refresh();
				}
			});
		}
	}

	public void onRestoreGridStart() {
		auxxControls.post(new Runnable() {
			public void run() {
				auxxControls.refresh();
			}
		});
	}

	public void onRestoreGridEnd() {
	}

	public void onDestroyGridStart() {
	}

	public void onDestroyGridEnd() {
	}

	/**
	 * Draws the seek bar thumb as two concentric circles. The inner radius uses integer division
	 * by 3, so a 26 px radius gives 8 px. The semi-transparent outer circle is drawn last, over
	 * the inner one.
	 */
	public static class ThumbDrawable extends Drawable {
		private int mRadius = GeometryUtils.dpToPx(13);
		private Paint largeCirclePaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint smallCirclePaintSelected;
		private Paint largeCirclePaintUnselected;
		private Paint smallCirclePaintUnselected;
		private Paint largeCirclePaint;
		private Paint smallCirclePaint;

		public ThumbDrawable() {
			largeCirclePaintSelected.setColor(Color.rgb(20, 112, 143));
			largeCirclePaintSelected.setAlpha(200);
			smallCirclePaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
			smallCirclePaintSelected.setColor(Color.rgb(51, 181, 230));

			largeCirclePaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
			largeCirclePaintUnselected.setColor(Color.rgb(156, 156, 156));
			largeCirclePaintUnselected.setAlpha(200);
			smallCirclePaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
			smallCirclePaintUnselected.setColor(Color.rgb(226, 226, 226));

			largeCirclePaint = largeCirclePaintUnselected;
			smallCirclePaint = smallCirclePaintUnselected;
		}

		@Override
		public final void draw(Canvas canvas) {
			int cy = getBounds().centerY();
			int cx = getBounds().centerX();
			canvas.drawCircle(cx, cy, mRadius / 3, smallCirclePaint);
			canvas.drawCircle(cx, cy, mRadius, largeCirclePaint);
		}

		/**
		 * Only swaps the paint pair; it does not invalidate, so the change shows on the next draw.
		 */
		public void setSelected(boolean isSelected) {
			if (isSelected) {
				largeCirclePaint = largeCirclePaintSelected;
				smallCirclePaint = smallCirclePaintSelected;
			} else {
				largeCirclePaint = largeCirclePaintUnselected;
				smallCirclePaint = smallCirclePaintUnselected;
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		/**
		 * Alpha and color filters are ignored; opacity always reports TRANSLUCENT.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		/**
		 * The intrinsic size is the outer diameter, so the seek bar gives the thumb room for the
		 * full circle.
		 */
		public int getIntrinsicHeight() {
			return mRadius * 2;
		}

		public int getIntrinsicWidth() {
			return mRadius * 2;
		}
	}

	/**
	 * Uses dialog mode, and applying a filter dismisses the dialog. The dim behind the window is
	 * cleared. onStart runs only after show, so the grid and its wait dialog are created once the
	 * dialog is up.
	 */
	public static void showAsDialog(Context context, Editor editor) {
		final Dialog dialog = new Dialog(context);
		final FilterLayerView filterLayerView = new FilterLayerView(context, true, editor);
		filterLayerView.setListener(new Listener() {
			public void onApplyOver() {
				dialog.dismiss();
			}
		});
		dialog.setTitle(R.string.action_filter);
		dialog.setContentView(filterLayerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
		filterLayerView.onStart();
	}

}

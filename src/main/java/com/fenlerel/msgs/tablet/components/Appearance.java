/*
 * Drives the tablet editor's appearance and tool toolbars by tracking the current appearance mode
 * (layer, mask, opacity, adjustment, link or blend) and the selected tool. It shows or hides the
 * matching panels, starts editor tools and runs toolbar and overflow-menu actions. Clicks from the
 * root view, from overflow popups built on first use and from the adjustments panel all reach
 * handleClick. That method changes mode or tool, edits editor settings, or runs an action looked
 * up by view id in mActions. Editor settings and project context changes arrive through the two
 * listener interfaces and refresh colours, crop options, text controls and the active tool. The
 * constructor only wires views and listeners; no tool starts until init() selects the move-object
 * tool and runs refreshLayout.
 */
package com.fenlerel.msgs.tablet.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.common.adjustments.Adjustment;
import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.editor.AllowToolChecker;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.actions.LongAction;
import com.fenlerel.msgs.editor.actions.ProjectAction;
import com.fenlerel.msgs.editor.actions.ProjectActionBuilder;
import com.fenlerel.msgs.editor.layers.BlendMode;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.layers.actions.LayerTextAction;
import com.fenlerel.msgs.editor.layers.mask.LayerPixelMask;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.editor.settings.Colors;
import com.fenlerel.msgs.editor.settings.ColorsImage;
import com.fenlerel.msgs.editor.settings.ColorsMask;
import com.fenlerel.msgs.editor.settings.CropAction;
import com.fenlerel.msgs.editor.settings.CropRatio;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.EditorSettingsListener;
import com.fenlerel.msgs.editor.settings.LayerPropertyType;
import com.fenlerel.msgs.editor.settings.ShapeType;
import com.fenlerel.msgs.editor.settings.StrokeTransformation;
import com.fenlerel.msgs.editor.classic.Tool;
import com.fenlerel.msgs.editor.classic.ToolCropper;
import com.fenlerel.msgs.editor.views.FontsList;
import com.fenlerel.msgs.editor.views.TextEditorDialog;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.sherlock.ComponentUtils;
import com.fenlerel.msgs.tablet.MainActivity;
import com.fenlerel.msgs.tablet.R;
import com.fenlerel.msgs.tablet.view.TabletAdjustmentSeekBar;
import com.fenlerel.msgs.tablet.view.TabletEditor;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.actions.LayersAction;
import com.fenlerel.msgs.ui.components.SizeBlurWidget;
import com.fenlerel.msgs.ui.components.SliderWithPercent;
import com.fenlerel.msgs.ui.components.WindowPopup;
import com.fenlerel.msgs.ui.editor.checker.RasterizeChecker;
import com.fenlerel.msgs.ui.editor.tools.ButtonBWColors;
import com.fenlerel.msgs.ui.editor.tools.ButtonColors;
import com.fenlerel.msgs.ui.editor.tools.ButtonMaskColors;
import com.fenlerel.msgs.ui.editor.tools.ButtonSwapColors;
import com.fenlerel.msgs.ui.editor.tools.SettingRegionOp;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.ViewUtils;

import java.util.List;

/**
 * Encapsulates workflow for appearance panel
 */
public class Appearance implements View.OnClickListener, View.OnLongClickListener, EditorSettingsListener, ProjectContextListener {

    /**
     * Every panel that can belong to a mode or a tool. selectAppearance hides all of them before
     * showing the new mode's own panels, so a panel left out of this list would stay visible
     * across mode switches.
     */
    private final static int[] allPanelIds =
            { R.id.colorsPanel, R.id.selectionOperationActionsPanel, R.id.opacityOptionsPanel, R.id.blendModesPanel,
                    R.id.actionsPanel, R.id.moveObjectOptions, R.id.moveObjectActions,
                    R.id.selectionOperationsOtherTools, R.id.movePageOptions, R.id.brushOptions, R.id.swatchesPanel,
                    R.id.textOptions, R.id.textActions, R.id.selectionOptions, R.id.selectionActions,
                    R.id.selectionSubToolsHolder, R.id.selectionOperationsPanel, R.id.cropOptions, R.id.cropActions,
                    R.id.paletteHolder, R.id.paletteMaskHolder };

    private final ViewGroup mRootView;
    private final TabletEditor editor;
    private final Context mContext;
    private AppearanceMode mAppearanceMode;

    /**
     * Overflow popups keyed by the layout id they were inflated from. Each popup is built on its
     * first show and then reused, and both refreshActions and dismissOverflowMenus walk all of
     * them.
     */
    private final SparseArray<PopupWindow> overflowPopups = new SparseArray<PopupWindow>();
    /**
     * Cache of tool panels by view id, filled by unselectTools and selectTool so later toggles can
     * skip findViewById.
     */
    private final SparseArray<View> panels = new SparseArray<View>();
    /**
     * Cache of action views by action id. It can hold views from the root layout or from an
     * overflow popup's content, since refreshActions searches both and stores what it finds.
     */
    private final SparseArray<View> actionItems = new SparseArray<View>();
    /**
     * Created on the constructing thread and handed to each SeekBarTouchListener for the opacity
     * and adjustment plus and minus buttons.
     */
    private final Handler mHandler;

    /**
     * Tool whose toolbar button is selected. It is null until init() or startTool runs, and
     * restartCurrentTool sets it to null for a moment so selectTool does not skip an unchanged
     * tool.
     */
    private ToolType mSelectedTool;

    /**
     * Colour buttons for the two editing targets. The three image buttons use ColorsImage and the
     * three mask buttons use ColorsMask; refreshColors shows one set and hides the other depending
     * on the mode.
     */
    private ButtonColors buttonColors;
    private ButtonBWColors buttonBWColors;
    private ButtonBWColors buttonMaskBWColors;
    private ButtonSwapColors buttonSwapColors;
    private ButtonSwapColors buttonMaskSwapColors;
    private ButtonMaskColors buttonMaskColors;

    /**
     * Rotating palette currently drawn in the view with id rotateable_palette. It is set when
     * brushToolSelected first builds the palettes and changed afterwards by rotatePalettes.
     */
    private Palette mCurrentRotateablePalette;

    /**
     * Maps a clickable view id to its action object. handleClick and refreshActions test each
     * value against LongAction, ProjectAction and LayersAction to decide how to execute it and
     * whether its view is enabled.
     */
    private SparseArray<Object> mActions;
    public final static MsgsLogger logger = MsgsLogger.get( Appearance.class );

    /**
     * Starts in LAYER mode with no tool selected. The colour buttons and the action map are built
     * first; the settings and project context listeners are registered last, after the views their
     * callbacks refresh have been wired.
     */
    public Appearance(ViewGroup rootView, Editor editor, Context context) {
        this.mRootView = rootView;
        // The editor must be a TabletEditor; any other Editor makes this cast throw
        // ClassCastException.
        this.editor = (TabletEditor) editor;
        this.mContext = context;
        this.mAppearanceMode = AppearanceMode.LAYER;
        mHandler = new Handler();
        initColors();
        initActions();
        this.editor.getSettings().addListener( this );
        ProjectContext.addListner( context, this );
    }

    /**
     * Buttons that switch between toolbars, one per tool or appearance panel. In this class,
     * SELECTION and COLOR are shown and hidden by selectTool, selectionToolSelected and
     * textToolSelected, and ADJUSTMENT is wired to MainActivity in initAdjustmentsPanel.
     */
    public static enum SwitchToolbarButton {

        MOVE_OBJECT( R.id.switchToolbarsFromMoveObject ),
        MOVE_PAGE( R.id.switchToolbarsFromMovePage ),
        SELECTION( R.id.switchToolbarsFromSelectionTools ),
        BRUSH( R.id.switchToolbarsFromBrush ),
        ERASE( R.id.switchToolbarsFromErase ),
        TEXT( R.id.switchToolbarsFromText ),
        CROP( R.id.switchToolbarsFromCropTools ),
        ADJUSTMENT( R.id.switchToolbarsFromAdjustment ),
        OPACITY( R.id.switchToolbarsFromOpacity ),
        BLEND_MODE( R.id.switchToolbarsFromBlendMode ),
        COLOR( R.id.switchToolbarsFromColor );

        private final int mBtnId;

        SwitchToolbarButton(int btnId) {
            this.mBtnId = btnId;
        }

        public int getBtnId() {
            return mBtnId;
        }
    }

    /**
     * Appearance modes, each tied to its toolbar button and to the panels shown while it is
     * active. LAYER and MASK share the actions, colours and selection-operation panels and differ
     * only in which palette holder they show.
     */
    public static enum AppearanceMode {
        LAYER(R.id.btnUseLayer, R.id.actionsPanel, R.id.colorsPanel, R.id.selectionOperationActionsPanel, R.id.paletteHolder),
        MASK(R.id.btnUseMask, R.id.actionsPanel, R.id.colorsPanel, R.id.selectionOperationActionsPanel, R.id.paletteMaskHolder),
        OPACITY(R.id.btnUseOpacity, R.id.opacityOptionsPanel),
        ADJUSTMENT(R.id.btnUseAdjustment),
        LINK(R.id.btnLinkMask),
        BLEND(R.id.btnBlendMode, R.id.blendModesPanel);
        private final int mBtnId;
        private final int[] mPanelIds;

        /**
         * Varargs never yields null here. ADJUSTMENT and LINK list no panels and get an empty
         * array, so loops over getPanelIds show nothing for them.
         */
        AppearanceMode(int id, int... view_id) {
            this.mBtnId = id;
            this.mPanelIds = view_id;
        }

        public int getBtnId() {
            return mBtnId;
        }

        public int[] getPanelIds() {
            return mPanelIds;
        }
    }

    /**
     * Clicks registered with this object arrive here. The boolean from handleClick is dropped
     * because OnClickListener.onClick returns void.
     */
    public void onClick(View v) {
        handleClick( v );
    }

    /**
     * Acts as a tooltip for icon-only buttons by showing the view's label as a short toast.
     */
    public boolean onLongClick(View view) {
        CharSequence text = view.getContentDescription();
        // TextViews show their text instead of the content description
        if( view instanceof TextView ) text = ((TextView) view).getText();
        Toast.makeText( mContext, text, Toast.LENGTH_SHORT ).show();
        // Returning true consumes the long press, so no click follows the toast.
        return true;
    }

    /**
     * With the text tool active and a text layer selected, copies that layer's font and size into
     * editor settings. It writes only when the font id or the size differs from settings. It then
     * leaves the transform-selection tool for MOVE_PAGE once the project has no clipper.
     */
    public void onProjectContextChange() {
        ProjectContext pc = getProjectContext();
        if( mSelectedTool == ToolType.TEXT && pc.getSelection() instanceof LayerText ) {
            LayerText layer = (LayerText) pc.getSelection();
            SerializableFont font = layer.getAction().getFont();
            float textSize = layer.getAction().getPaint().getTextSize();

            EditorSettings settings = getEditor().getSettings();

            // Fonts are compared by id rather than by object. The size is compared as a float, so
            // 24.0 against 24.5 counts as a change.
            if( !settings.getFont().getId().equals( font.getId() ) || settings.getTextSize() != textSize )
                settings.setFontAndTextSize( font, textSize );
        }

        Tool tool = editor.getTool();

        Tool allowedTool = editor.getDetectorsSet().getTransformSelection();
        SerializableRegion clipper = pc.getClipper();

        logger.debug( tool, allowedTool, clipper );

        // moveObjectToolSelected picks the transform-selection tool only when a clipper exists.
        // With the clipper gone the tool has nothing to act on, so the page-move tool takes over.
        if( tool.equals( allowedTool ) && clipper == null ) {
            startTool( ToolType.MOVE_PAGE );
        }
    }

    public AppearanceMode getAppearanceMode() {
        return mAppearanceMode;
    }

    // below some actions related builders and workflows
    private void initActions() {
        // Builds each action once and keys it by the id of the view that triggers it. Ids from
        // overflow popups are registered here too, although their views exist only after a popup
        // is first inflated.
        mActions = new SparseArray<Object>();

        // Two separate ActionBuilder instances are used. builder serves the clipper, selection,
        // paste and new-layer actions; builderForProjects serves transforms, masks, grouping,
        // merging and the opacity and adjustment sub-builders. builderForAppearances wraps
        // builder.
        ActionBuilder builder = new ActionBuilder( mContext );
        ActionBuilder builderForProjects = new ActionBuilder( mContext );
        AppearanceActionBuilder builderForAppearances = new AppearanceActionBuilder( this, builder );

        // Fill and clear each get an image-layer variant, a pixel-mask variant and this
        // Appearance. This object's getWorkingContext reports which of the two targets the current
        // mode edits.
        mActions.put( R.id.moveObjectActionFill,
                new WorkingContextAction( R.drawable.mt_fill, R.string.action_fill, builder
                        .buildClipperImageFill( editor.getSettings() ), builder.buildClipperMaskFill( editor
                        .getSettings() ), Appearance.this )
        );

        mActions.put( R.id.moveObjectActionClear,
                new WorkingContextAction( R.drawable.mt_clear, R.string.action_clear, builder
                        .buildClipperImageErase(), builder.buildClipperMaskErase( editor.getSettings() ), Appearance.this )
        );

        mActions.put( R.id.selectionActionFill,
                new WorkingContextAction( R.drawable.mt_fill, R.string.action_fill, builder
                        .buildClipperImageFill( editor.getSettings() ), builder.buildClipperMaskFill( editor
                        .getSettings() ), Appearance.this )
        );

        mActions.put( R.id.selectionActionClear,
                new WorkingContextAction( R.drawable.mt_clear, R.string.action_clear, builder
                        .buildClipperImageErase(), builder.buildClipperMaskErase( editor.getSettings() ), Appearance.this )
        );

        // Select all, inverse and deselect appear in two toolbars, so each button id gets its own
        // action object.
        mActions.put( R.id.btnSelectionAll, builder.buildSelectArtwork() );
        mActions.put( R.id.btnSelectionInverse, builder.buildSelectArtworkInverse() );
        mActions.put( R.id.btnSelectionDeselect, builder.buildSelectArtworkDeselect() );

        mActions.put( R.id.btnSelectionAllOtherTool, builder.buildSelectArtwork() );
        mActions.put( R.id.btnSelectionInverseOtherTool, builder.buildSelectArtworkInverse() );
        mActions.put( R.id.btnSelectionDeselectOtherTool, builder.buildSelectArtworkDeselect() );

        // Each region-operation button maps to a SettingRegionOp: new uses replace, diff uses
        // difference, intersect uses intersect, add uses union and exclude uses xor. Each again
        // has an image variant and a mask variant.
        mActions.put(
                R.id.btnSelectionActionNew, new WorkingContextAction( R.drawable.selo_load_new,
                        R.string.region_op_new, builder.buildClipperActionImage( SettingRegionOp.replace ), builder
                        .buildClipperActionMask( SettingRegionOp.replace ), Appearance.this )
        );

        mActions.put( R.id.btnSelectionActionDiff,
                new WorkingContextAction( R.drawable.selo_substract, R.string.region_op_difference, builder
                        .buildClipperActionImage( SettingRegionOp.difference ), builder
                        .buildClipperActionMask( SettingRegionOp.difference ), Appearance.this ) );

        mActions.put( R.id.btnSelectionActionIntersect,
                new WorkingContextAction( R.drawable.selo_intersect, R.string.region_op_intersect, builder
                        .buildClipperActionImage( SettingRegionOp.intersect ), builder
                        .buildClipperActionMask( SettingRegionOp.intersect ), Appearance.this ) );

        mActions.put(
                R.id.btnSelectionActionAdd, new WorkingContextAction( R.drawable.selo_add,
                        R.string.region_op_add, builder.buildClipperActionImage( SettingRegionOp.union ), builder
                        .buildClipperActionMask( SettingRegionOp.union ), Appearance.this )
        );

        mActions.put( R.id.btnSelectionActionExclude,
                new WorkingContextAction( R.drawable.selo_exclude, R.string.region_op_xor, builder
                        .buildClipperActionImage( SettingRegionOp.xor ), builder
                        .buildClipperActionMask( SettingRegionOp.xor ), Appearance.this ) );

        // Set-mask-from-selection exists only in mask form; refreshSelectionActions shows its
        // button in MASK mode alone.
        mActions.put(
                R.id.btnSelectionActionSet, builder.buildSetMaskFromClipper( editor.getSettings() ) );

        // Flip and rotate of the selected content come from builderForProjects. The selectionFlip
        // and selectionRotate entries below use the Clipper variants instead.
        mActions.put( R.id.btnTransformFlipHorizontal, builderForProjects.buildFlipHorisontal() );
        mActions.put( R.id.btnTransformFlipVertical, builderForProjects.buildFlipVertical() );
        mActions.put( R.id.btnTransformRotateCCW, builderForProjects.buildRotateCCW() );
        mActions.put( R.id.btnTransformRotateCW, builderForProjects.buildRotateCW() );
        mActions.put( R.id.btnTransformReset, builderForProjects.buildResetTransform() );

        mActions.put( R.id.btnNewMask, builderForProjects.buildNewPixMask( editor.getSettings() ) );

        mActions.put( R.id.selectionFlipHorizontal, builderForProjects.buildFlipHorisontalClipper() );
        mActions.put( R.id.selectionFlipVertical, builderForProjects.buildFlipVerticalClipper() );
        mActions.put( R.id.selectionRotateCCW, builderForProjects.buildRotateCCWClipper() );
        mActions.put( R.id.selectionRotateCW, builderForProjects.buildRotateCWClipper() );

        // Appearance copy, cut, delete and visibility come from AppearanceActionBuilder. The
        // footer buttons below get separate instances of the same builds.
        mActions.put( R.id.overflowAppearanceCopy, builderForAppearances.buildAppearanceCopy() );
        mActions.put( R.id.overflowAppearanceCut, builderForAppearances.buildAppearanceCut() );
        // After a pixel paste, the callback routes a click on the btnMoveObject view through
        // handleClick, so the tool that button selects starts right after the paste.
        mActions.put( R.id.overflowAppearancePaste,
                builder.buildPasteWithCallback( ProjectActionBuilder.PasteType.pixels, new Runnable() {
                    public void run() {
                        handleClick( mRootView.findViewById( R.id.btnMoveObject ) );
                    }
                } ) );
        mActions.put( R.id.overflowAppearanceDelete, builderForAppearances.buildAppearanceDelete() );
        mActions.put( R.id.overflowAppearanceShowHide, builderForAppearances.buildAppearanceToggleVisibility() );

        mActions.put( R.id.appearanceFooterCopy, builderForAppearances.buildAppearanceCopy() );
        // The footer paste uses the plain paste, with no tool switch afterwards.
        mActions.put( R.id.appearanceFooterPaste,
                builder.buildPaste() );
        mActions.put( R.id.appearanceFooterDelete, builderForAppearances.buildAppearanceDelete() );
        mActions.put( R.id.btnAppearanceFooterToggleVisibility,
                builderForAppearances.buildAppearanceToggleVisibility() );
        mActions.put( R.id.appearanceFooterNewMask, builderForProjects.buildNewPixMask( editor.getSettings() ) );

        mActions.put( R.id.toggleAppearanceOptions, new ToggleAppearanceOptionsAction( mRootView ) );

        // The adjustment and opacity overflow items act on the selection's adjustment or opacity
        // through dedicated sub-builders. Their paste entries use the generic builderForProjects
        // paste.
        mActions.put( R.id.overflowAdjustmentCopy, builderForProjects.getSelectionAdjustment().buildCopy() );
        mActions.put( R.id.overflowAdjustmentCut, builderForProjects.getSelectionAdjustment().buildCut() );
        mActions.put( R.id.overflowAdjustmentPaste, builderForProjects.buildPaste() );
        mActions.put(
                R.id.overflowAdjustmentDelete, builderForProjects.getSelectionAdjustment().buildDelete() );
        mActions.put(
                R.id.adjustmentsToggle, builderForProjects.getSelectionAdjustment().buildToggleVisibility() );

        mActions.put( R.id.overflowOpacityCopy, builderForProjects.getSelectionOpacity().buildCopy() );
        mActions.put( R.id.overflowOpacityCut, builderForProjects.getSelectionOpacity().buildCut() );
        mActions.put( R.id.overflowOpacityPaste, builderForProjects.buildPaste() );
        mActions.put(
                R.id.overflowOpacityDelete, builderForProjects.getSelectionOpacity().buildDelete() );
        mActions.put(
                R.id.opacityToggle, builderForProjects.getSelectionOpacity().buildToggleVisibility() );

        mActions.put( R.id.overflowDelete, builder.getSelectionLayers().buildDelete() );
        mActions.put( R.id.overflowSelectAll, builder.buildSelectAll() );
        mActions.put( R.id.overflowSelectInverse, builder.buildSelectInverse() );
        mActions.put( R.id.overflowCut, builderForProjects.buildClipperOrLayerCut() );
        mActions.put( R.id.overflowCopy, builderForProjects.buildClipperOrLayerCopy() );

        // Uses the same paste-then-move-object flow as the appearance overflow paste.
        mActions.put( R.id.overflowPaste, builder.buildPasteWithCallback( ProjectActionBuilder.PasteType.pixels, new Runnable() {
            /**
             * Executed after paste is done.
             */
            public void run() {
                handleClick( mRootView.findViewById( R.id.btnMoveObject ) );
            }
        } ) );
        mActions.put( R.id.overflowGroup, builderForProjects.buildGroup() );
        mActions.put( R.id.overflowUngroup, builderForProjects.buildUngroup() );
        mActions.put( R.id.overflowMergeDown, builderForProjects.buildMergeDown( editor ) );
        mActions.put( R.id.overflowMergeVisible, builderForProjects.buildMergeVisible( editor ) );
        mActions.put( R.id.overflowFlattenLayers, builderForProjects.buildFlatten( editor ) );
        mActions.put( R.id.overflowNew, builder.buildNewLayer() );

        // Wires click and long-click for each action id found in the root layout. Ids that live in
        // overflow popups or in the adjustments panel are missing here; initPopupContent and
        // initAdjustmentsPanel wire them later.
        for( int i = 0; i < mActions.size(); i++ ) {
            int id = mActions.keyAt( i );
            View v = mRootView.findViewById( id );
            if( v != null ) {
                actionItems.put( id, v );
                v.setOnClickListener( Appearance.this );
                v.setOnLongClickListener( Appearance.this );
            }
        }
        // Each SelectionMode, ToolType and SelectionShape button must exist in the root view,
        // because the lookup result is used without a null check.
        for( SelectionMode mode : SelectionMode.values() ) {
            mRootView.findViewById( mode.getBtnId() ).setOnClickListener( this );
            mRootView.findViewById( mode.getBtnId() ).setOnLongClickListener( this );
        }

        for( ToolType mode : ToolType.values() ) {
            mRootView.findViewById( mode.getBtnId() ).setOnClickListener( this );
            mRootView.findViewById( mode.getBtnId() ).setOnLongClickListener( this );
        }

        for( SelectionShape mode : SelectionShape.values() ) {
            mRootView.findViewById( mode.getBtnId() ).setOnClickListener( this );
            mRootView.findViewById( mode.getBtnId() ).setOnLongClickListener( this );
        }

    }

    /**
     * Creates the six colour buttons and inserts them at positions 0 to 5 of selectedColorsHolder,
     * ahead of any children from the layout. Every Colors wrapper is built over the same editor
     * settings.
     */
    private void initColors() {
        // kept as members so that refreshColors can toggle their visibility
        buttonColors = new ButtonColors( mContext, editor.getSettings(), new ColorsImage( editor.getSettings() ) );
        addButtonColor( buttonColors, 0 );

        buttonBWColors = new ButtonBWColors( mContext, editor.getSettings(), new ColorsImage( editor.getSettings() ) );
        addButtonColor( buttonBWColors, 1 );

        buttonSwapColors =
                new ButtonSwapColors( mContext, editor.getSettings(), new ColorsImage( editor.getSettings() ) );
        addButtonColor( buttonSwapColors, 2 );

        buttonMaskColors = new ButtonMaskColors( mContext, editor.getSettings(), new ColorsMask( editor.getSettings() ) );
        addButtonColor( buttonMaskColors, 3 );

        buttonMaskBWColors =
                new ButtonBWColors( mContext, editor.getSettings(), new ColorsMask( editor.getSettings() ) );
        addButtonColor( buttonMaskBWColors, 4 );

        buttonMaskSwapColors =
                new ButtonSwapColors( mContext, editor.getSettings(), new ColorsMask( editor.getSettings() ) );
        addButtonColor( buttonMaskSwapColors, 5 );
    }

    /**
     * Gives the button the toolbar background selector, a wrapped width and the action bar height.
     * The position argument fixes its order among the holder's children.
     */
    private void addButtonColor(View button, int position) {
        ViewGroup buttonHolder = (ViewGroup) mRootView.findViewById( R.id.selectedColorsHolder );
        ViewUtils.setBackgroundDrawable( button, mContext.getResources().getDrawable(
                R.drawable.toolbar_button_bg_selector ) );
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ComponentUtils.getActionBarHeight( mContext ) );
        buttonHolder.addView( button, position, lp );
    }

    /**
     * Refreshes buttons, panels and actions for the current appearance mode and layer selection.
     */
    private void refreshLayout() {

        // Order matters. The appearance buttons come first, then restoreTools, which hides every
        // tool panel and re-shows only what the current mode needs. After that come the mask
        // footer, colours, selection widgets and, last, action enablement.
        refreshAppearances();

        // Only ADJUSTMENT needs extra work here: its panel lives in adjustHolder, which
        // toggleAdjustments shows and refreshes instead of the mode's panel id list.
        switch( mAppearanceMode ) {
        case LAYER:
            break;
        case ADJUSTMENT:
            toggleAdjustments( true );
            break;
        }

        restoreTools();

        // In MASK mode the footer offers delete when the first selected layer has a pixel mask,
        // and new-mask when it has none. With no layer selected, the footer buttons keep their
        // previous state. Every other mode shows delete and hides both new-mask buttons.
        if( AppearanceMode.MASK == mAppearanceMode ) {
            mRootView.findViewById( R.id.btnNewMask ).setVisibility( View.VISIBLE );
            if( getSelectedLayers().size() > 0 ) {
                Layer selection = getSelectedLayers().get( 0 );

                LayerPixelMask pixelMask = selection.getPixelMask();
                if( pixelMask == null ) {
                    mRootView.findViewById( R.id.appearanceFooterDelete ).setVisibility( View.GONE );
                    mRootView.findViewById( R.id.appearanceFooterNewMask ).setVisibility( View.VISIBLE );
                }
                else {
                    mRootView.findViewById( R.id.appearanceFooterDelete ).setVisibility( View.VISIBLE );
                    mRootView.findViewById( R.id.appearanceFooterNewMask ).setVisibility( View.GONE );
                }
            }
        }
        else {
            mRootView.findViewById( R.id.btnNewMask ).setVisibility( View.GONE );
            mRootView.findViewById( R.id.appearanceFooterDelete ).setVisibility( View.VISIBLE );
            mRootView.findViewById( R.id.appearanceFooterNewMask ).setVisibility( View.GONE );
        }

        refreshMask();
        refreshColors();
        refreshSelectionModes();
        // The selection-shape widgets are refreshed only in the drawing modes.
        // refreshSelectionShapes itself also returns early unless a selection tool is active.
        if( mAppearanceMode == AppearanceMode.MASK || mAppearanceMode == AppearanceMode.LAYER ) {
            refreshSelectionShapes();
        }
        refreshSelectionActions();
        refreshActions();
    }

    /**
     * Enables or disables each action's view from the action's own state. The view is looked up in
     * actionItems, then in the root layout, then in each cached popup, and the result is cached. A
     * miss stores null, which reads back as null, so the search repeats on the next refresh.
     */
    private void refreshActions() {
        for( int i = 0; i < mActions.size(); i++ ) {
            int id = mActions.keyAt( i );

            try {
                // Values of any other type keep enabled false and icon -1. Only a LayersAction
                // supplies an icon, which is applied when it is positive and the view is an
                // ImageView.
                boolean enabled = false;
                int icon = -1;
                if( mActions.get( id ) instanceof LongAction ) {
                    enabled = ((LongAction) mActions.get( id )).isActionEnabled();
                }
                else if( mActions.get( id ) instanceof ProjectAction ) {
                    enabled = ((ProjectAction) mActions.get( id )).isActionEnabled();
                }
                else if( mActions.get( id ) instanceof LayersAction ) {
                    enabled = ((LayersAction) mActions.get( id )).isEnabled();
                    icon = ((LayersAction) mActions.get( id )).getResource();
                }

                View v = actionItems.get( id );
                if( v == null ) {
                    v = mRootView.findViewById( id );
                    actionItems.put( id, v );
                }
                if( v == null ) {
                    for( int j = 0; j < overflowPopups.size(); j++ ) {
                        PopupWindow p = overflowPopups.valueAt( j );
                        v = p.getContentView().findViewById( id );
                        if( v != null ) {
                            actionItems.put( id, v );
                            break;
                        }
                    }
                }

                if( v != null ) {
                    ViewUtils.setEnabled( v, enabled );
                    if( icon > 0 && (v instanceof ImageView) ) {
                        ((ImageView) v).setImageResource( icon );
                    }
                }
            }
            catch( Throwable e ) {
                // A throw from one action is printed and the loop moves on to the next id, so
                // later buttons are still refreshed.
                e.printStackTrace();
            }
        }
    }

    /**
     * In MASK mode shows the set-mask button and the mask title on the selection operations panel.
     * Otherwise it hides the button and uses the layer title.
     */
    private void refreshSelectionActions() {
        View selectionActions = mRootView.findViewById( R.id.selectionOperationActionsPanel );

        if( mAppearanceMode.equals( AppearanceMode.MASK ) ) {
            selectionActions.findViewById( R.id.btnSelectionActionSet ).setVisibility( View.VISIBLE );
            ((TextView) selectionActions.findViewById( R.id.operationSelection )).setText( R.string.selection_operation_mask_panel_title );
        }
        else {
            selectionActions.findViewById( R.id.btnSelectionActionSet ).setVisibility( View.GONE );
            ((TextView) selectionActions.findViewById( R.id.operationSelection )).setText( R.string.selection_operation_layer_panel_title );
        }

    }

    /**
     * The image colour buttons and the eye dropper are visible in every mode except MASK; the mask
     * colour buttons are visible only in MASK.
     */
    private void refreshColors() {
        int imageViewVisibility = View.VISIBLE;
        int maskViewVisibility = View.GONE;
        if( AppearanceMode.MASK == mAppearanceMode ) {
            imageViewVisibility = View.GONE;
            maskViewVisibility = View.VISIBLE;
        }

        buttonColors.setVisibility( imageViewVisibility );
        buttonBWColors.setVisibility( imageViewVisibility );
        buttonSwapColors.setVisibility( imageViewVisibility );
        mRootView.findViewById( R.id.btnBrushEyeDropper ).setVisibility( imageViewVisibility );

        buttonMaskColors.setVisibility( maskViewVisibility );
        buttonMaskBWColors.setVisibility( maskViewVisibility );
        buttonMaskSwapColors.setVisibility( maskViewVisibility );
    }

    /**
     * Marks the LINK button selected when nothing is selected, when the selected layer has no
     * pixel mask, or when its mask is locked. Only an unlocked mask leaves it unselected, the same
     * rule handleClick's LINK branch applies when it flips the lock.
     */
    private void refreshMask() {
        boolean notLocked = true;
        Layer selection = ProjectContext.get( mContext ).getSelection();

        if( selection == null ) {
            notLocked = true;
        }
        else {
            LayerPixelMask pixelMask = selection.getPixelMask();
            notLocked = pixelMask == null || pixelMask.isLocked();
        }

        View used = mRootView.findViewById( AppearanceMode.LINK.getBtnId() );
        used.setSelected( notLocked );
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public boolean handleClick(View v) {
        // Dispatches a click by view id in this order: appearance mode buttons, tool buttons,
        // selection shapes, selection modes, the explicit id checks, then the action map. The
        // first match returns true, except the action-map branch, which returns false whether or
        // not an action ran.
        int id = v.getId();

        for( AppearanceMode mode : AppearanceMode.values() ) {
            if( mode.getBtnId() == id ) {
                List<Layer> selectedLayers = getSelectedLayers();
                // Because && binds tighter than ||, a mode is allowed when exactly one layer is
                // selected, or when at least one is selected and the mode is LAYER, MASK or BLEND.
                // For example, two selected layers allow BLEND but get the no-layer toast for
                // OPACITY.
                if( selectedLayers.size() != 0
                        && (!mode.equals( AppearanceMode.LINK ) && !mode.equals( AppearanceMode.ADJUSTMENT ) && !mode
                        .equals( AppearanceMode.OPACITY )) || (selectedLayers.size() == 1) ) {
                    // LINK flips the pixel mask's lock instead of switching mode: a locked mask
                    // becomes unlocked and an unlocked one becomes locked. Without a selected
                    // layer or mask, the click is consumed and nothing changes.
                    if( AppearanceMode.LINK == mode ) {
                        Layer selectedLayer = ProjectContext.get( mContext ).getSelection();
                        if( selectedLayer == null ) return true;
                        LayerPixelMask pixelMask = selectedLayer.getPixelMask();
                        if( pixelMask == null ) return true;
                        boolean notLocked = !pixelMask.isLocked();

                        // The mask and its layer are both marked modified before the
                        // mask_lock_changed history entry is pushed, and the button's selection is
                        // set to the new lock state.
                        pixelMask.setLocked( notLocked );
                        pixelMask.markModified();
                        selectedLayer.markModified();

                        ProjectContext.get( mContext ).pushHistory( ProjectHistoryType.mask_lock_changed );
                        v.setSelected( notLocked );
                        // The tool is restarted because moveObjectToolSelected chooses the
                        // pixel-mask transform only for an unlocked mask.
                        restartCurrentTool();
                    }
                    else {
                        selectAppearance( mode );
                    }
                }
                else {
                    Toast.makeText( mContext, R.string.toast_err_no_layer_selected, Toast.LENGTH_SHORT ).show();
                }

                return true;
            }
        }

        for( ToolType t : ToolType.values() ) {
            if( t.getBtnId() == id ) {
                selectTool( t );
                return true;
            }
        }
        for( SelectionShape t : SelectionShape.values() ) {
            if( t.getBtnId() == id ) {
                selectionShapeSelected( t );
                return true;
            }
        }

        for( SelectionMode t : SelectionMode.values() ) {
            if( t.getBtnId() == id ) {
                // The region op stored here decides which SelectionMode button
                // refreshSelectionModes marks selected.
                editor.getSettings().setSelectionOp( t.getRegionOp().getOp() );
                refreshSelectionModes();
                return true;
            }
        }

        // Brush opacity is edited as a percentage. In MASK mode it comes from the mask
        // foreground's alpha, inverted; otherwise from the brush alpha. For example, a brush alpha
        // of 128 shows as 128*100/255 = 50.
        if( R.id.btnBrushOpacity == id ) {
            final EditorSettings settings = getEditor().getSettings();
            final ColorsMask colors = new ColorsMask( getEditor().getSettings() );

            int alpha = mAppearanceMode == AppearanceMode.MASK ? 255 - Color.alpha( colors.getFore() ) : settings.getBrushAlpha();
            alpha = alpha * 100 / 255;

            SliderWithPercent.showOpacity( mContext, alpha, new SliderWithPercent.Listener() {

                public void onOK(int value) {
                    // The percentage goes back to the 0..255 range with a floor of 1: 50 gives
                    // 127, and 0 gives 1 rather than 0. In MASK mode the value is inverted and
                    // stored as a grey with equal alpha, so 100% gives inverted 0 and
                    // argb(0,0,0,0).
                    int alpha = value * 255 / 100;
                    alpha = Math.max( alpha, 1 );
                    if( mAppearanceMode == AppearanceMode.MASK ) {
                        int inverted = 255 - alpha;
                        colors.setFore( Color.argb( inverted, inverted, inverted, inverted ) );
                    }
                    else {
                        settings.setBrushAlpha( alpha );
                    }
                }
            } );
            return true;
        }
        else if( handleCropRelatedButton( v ) ) {
            return true;
        }
        else if( R.id.btnBrushSize == id || R.id.btnEraseSize == id ) {
            // Brush and erase share one size and blur widget, displayed over the editor view.
            WindowPopup.displayOver( new SizeBlurWidget( mContext, getEditor().getSettings() ),
                                     getEditor() );

            return true;
        }
        else if( R.id.btnBrushMoveOneAxis == id || R.id.btnEraseMoveOneAxis == id ) {

            // Toggles directional strokes: selecting the button stores directional, unselecting it
            // stores norm.
            boolean isSelected = v.isSelected();
            v.setSelected( !isSelected );

            getEditor().getSettings().setStrokeTransform(
                    !isSelected ? StrokeTransformation.directional : StrokeTransformation.norm );

            return true;

        }
        else if( R.id.btnEraseOpacity == id ) {
            final EditorSettings settings = getEditor().getSettings();

            int alpha = settings.getEraseAlpha();

            // Erase alpha uses the same percent round trip but with a float divide. An alpha of
            // 200 shows as (int)(20000/255f) = 78, and 78 maps back to 78*255/100 = 198.
            alpha = (int) (alpha * 100 / 255.f);
            SliderWithPercent.showOpacity( mContext, alpha, new SliderWithPercent.Listener() {

                @Override
                public void onOK(int value) {
                    int alpha = value * 255 / 100;

                    alpha = Math.max( alpha, 1 );
                    settings.setEraseAlpha( alpha );
                }
            } );

            return true;
        }
        else if( R.id.btnBrushEyeDropper == id ) {
            // The eye dropper is a toggle. Turning it on starts the colour picker tool; turning it
            // off goes through endEyedropper, which clears the button and restarts the selected
            // tool.
            boolean selected = !v.isSelected();

            if( selected ) {
                ( v ).setSelected( true );
                eyeDropperToolSelected();
            }
            else {
                endEyedropper();
            }

            return true;
        }
        else if( R.id.moveObjectLock == id ) {
            // The lock and magnet buttons all follow one pattern: the new state is the opposite of
            // the button's selection, written to settings first and then mirrored on the button.
            boolean selected = !v.isSelected();

            editor.getSettings().setLockTransform( selected );
            v.setSelected( selected );

            return true;
        }
        else if( R.id.moveSelectionLock == id ) {
            boolean selected = !v.isSelected();

            editor.getSettings().setSelectionLocked( selected );
            v.setSelected( selected );

            return true;
        }
        else if( R.id.moveObjectMagnet == id ) {
            boolean selected = !v.isSelected();

            editor.getSettings().setStickyTransform( selected );
            v.setSelected( selected );

            return true;
        }
        else if( R.id.moveSelectionMagnet == id ) {
            boolean selected = !v.isSelected();

            editor.getSettings().setSelectionSticky( selected );
            v.setSelected( selected );

            return true;
        }
        else if( R.id.movePageLock == id ) {
            boolean selected = !v.isSelected();

            editor.getSettings().setLockZoom( selected );
            v.setSelected( selected );

            return true;
        }
        else if( R.id.btnLayersOverflow == id ) {
            showLayersOverflowMenu();
            return true;
        }
        else if( R.id.btnAppearanceOverflow == id ) {
            showAppearanceOverflowMenu();
            return true;
        }
        else if( R.id.btnAdjOverflow == id ) {
            showAdjustmentsOverflowMenu();
            return true;
        }
        else if( R.id.btnOpacityOptionsOverflow == id ) {
            showOpacityOverflowMenu();
            return true;
        }
        else if( R.id.prevPalette == id ) {
            // The arrows on the rotating palette cycle it backward or forward.
            rotatePalettes( false );
            return true;
        }
        else if( R.id.nextPalette == id ) {
            rotatePalettes( true );
            return true;
        }
        else {
            // Any other id is looked up in mActions and executed according to its type. A
            // LayersAction delete from the footer or the appearance overflow in MASK mode then
            // switches back to LAYER.
            Object object = mActions.get( id );
            if( object != null ) {
                try {
                    if( object instanceof LongAction ) {
                        ((LongAction) object).execute( ProgressListener.DEFAULT );
                    }
                    else if( object instanceof ProjectAction ) {
                        ((ProjectAction) object).execute();
                    }
                    else if( object instanceof LayersAction ) {
                        ((LayersAction) object).execute();
                        if( (R.id.appearanceFooterDelete == id ||
                                R.id.overflowAppearanceDelete == id) &&
                                AppearanceMode.MASK == mAppearanceMode ) {
                            selectAppearance( AppearanceMode.LAYER );
                        }
                    }
                }
                catch( Throwable e ) {
                    // A failing action is printed and swallowed, so the overflow menus are still
                    // dismissed below.
                    e.printStackTrace();
                }

                // Any click that matched an action closes all open overflow popups, including
                // clicks made inside one of them.
                dismissOverflowMenus();
            }
            return false;
        }
    }

    private void dismissOverflowMenus() {
        for( int j = 0; j < overflowPopups.size(); j++ ) {
            PopupWindow p = overflowPopups.valueAt( j );
            if( p != null ) p.dismiss();
        }
    }

    /**
     * Replaces the rotating palette with its neighbour and redraws it into the same view, which
     * displayPaletteInView clears first. It then re-marks the swatch that matches the current
     * foreground colour.
     */
    private void rotatePalettes(boolean forward) {
        mCurrentRotateablePalette =
                forward ? Palette.getNextPalette( mCurrentRotateablePalette ) : Palette
                        .getPrevPalette( mCurrentRotateablePalette );
        displayPaletteInView( mCurrentRotateablePalette, mRootView.findViewById( R.id.rotateable_palette ) );
        refreshColorItems();
    }

    /**
     * On a real mode change, moves the button selection, closes the adjustments panel when leaving
     * ADJUSTMENT and hides every panel in allPanelIds. It then shows the new mode's panels and
     * runs refreshLayout. Choosing the active mode again with exactly one layer selected sets that
     * property's enabled flag from isPropertyCrossed; with several layers selected, nothing
     * happens.
     */
    private void selectAppearance(AppearanceMode mode) {

        List<Layer> selectedLayers = getSelectedLayers();

        if( mAppearanceMode != mode ) {
            mRootView.findViewById( mode.getBtnId() ).setSelected( true );
            mRootView.findViewById( mAppearanceMode.getBtnId() ).setSelected( false );
            // Leaving ADJUSTMENT goes through toggleAdjustments(false), which pushes an fx_changed
            // history entry before hiding the panel.
            if( AppearanceMode.ADJUSTMENT == mAppearanceMode ) {
                toggleAdjustments( false );
            }

            // hide all options
            for( int id : allPanelIds ) {
                View panel = mRootView.findViewById( id );
                if( panel != null ) panel.setVisibility( View.GONE );
            }

            mAppearanceMode = mode;

            if( mAppearanceMode.getPanelIds() != null ) {
                for( int id : mAppearanceMode.getPanelIds() ) {
                    View panel = mRootView.findViewById( id );
                    if( panel != null ) panel.setVisibility( View.VISIBLE );
                }
            }

            // initOpacity runs on every entry into OPACITY and re-attaches the seek bar and button
            // listeners each time.
            if( AppearanceMode.OPACITY == mAppearanceMode ) {
                initOpacity();
            }
            else if( (AppearanceMode.LAYER == mAppearanceMode || AppearanceMode.MASK == mAppearanceMode)
                    && (ToolType.BRUSH == mSelectedTool || ToolType.ERASE == mSelectedTool) ) {
                restartCurrentTool();
            }

            // A transform running on the wrong target (not the layer in LAYER mode, not the mask
            // in MASK mode) is replaced by a fresh move-object tool.
            if( mAppearanceMode == AppearanceMode.LAYER && getEditor().isTransforming()
                    && !getEditor().isTransformingLayer() )
                startTool( ToolType.MOVE_OBJECT );

            if( mAppearanceMode == AppearanceMode.MASK && getEditor().isTransforming()
                    && !getEditor().isTransformingMask() )
                startTool( ToolType.MOVE_OBJECT );

            refreshLayout();
        }
        else if( selectedLayers.size() == 1 && mAppearanceMode.equals( mode ) ) {

            Layer layer = selectedLayers.get( 0 );

            if( mAppearanceMode.equals( AppearanceMode.MASK ) ) {
                if( layer.getPixelMask() != null ) {
                    boolean notCrossed =
                            LayerPropertyType.isPropertyCrossed( LayerPropertyType.pmask, layer );
                    layer.getPixelMask().setEnabled( notCrossed );
                }
            }
            else if( mAppearanceMode.equals( AppearanceMode.OPACITY ) ) {
                // Opacity is changed only when the layer's alpha differs from 100, and blend below
                // only when its mode is not norm. Mask and adjustment need an existing mask or
                // effect.
                if( layer.getAlpha() != 100 ) {
                    boolean notCrossed =
                            LayerPropertyType.isPropertyCrossed( LayerPropertyType.opacity, layer );
                    layer.setOpacityEnabled( notCrossed );
                }

            }
            else if( mAppearanceMode.equals( AppearanceMode.ADJUSTMENT ) ) {
                if( layer.getEffect() != null ) {
                    boolean notCrossed =
                            LayerPropertyType.isPropertyCrossed( LayerPropertyType.fx, layer );
                    layer.getEffect().setEnabled( notCrossed );
                }
            }
            else if( mAppearanceMode.equals( AppearanceMode.BLEND ) ) {
                if( layer.getBlendMode() != BlendMode.norm ) {
                    boolean notCrossed =
                            LayerPropertyType.isPropertyCrossed( LayerPropertyType.blend, layer );
                    layer.setBlendEnabled( notCrossed );
                }
            }

        }
    }

    /**
     * Binds the opacity panel to the selected layer. Dragging sets the layer's alpha live and
     * invalidates the editor; the final update also marks the layer modified, deselects the bar
     * and pushes opacity_changed history. Groups and an empty selection are ignored.
     */
    private void initOpacity() {
        mRootView.findViewById( R.id.btnOpacityOptionsOverflow ).setOnClickListener( this );

        final TabletAdjustmentSeekBar seekBar = (TabletAdjustmentSeekBar) mRootView.findViewById( R.id.opacitySeekBar );
        final TextView opacityValueText = (TextView) mRootView.findViewById( R.id.opacityValue );

        // The zero point is 0, so the bar's neutral position is its left end, unlike the
        // adjustment bars, whose zero sits in the middle.
        seekBar.setZero( 0 );
        seekBar.setParent( new TabletAdjustmentSeekBar.AdjustmentSeekBarListener() {
            @Override
            public void update(boolean lastUpdate) {
                ProjectContext pc = ProjectContext.get( mContext );
                if( pc == null ) return;
                Layer selectedLayer = pc.getSelection();
                if( selectedLayer == null || selectedLayer instanceof LayerGroup ) return;

                int progress = seekBar.getProgress();
                opacityValueText.setText( String.valueOf( progress ) );

                // At 100 the value text is drawn with alpha 40 instead of 100.
                int alpha = 100;
                alpha = 100 == progress ? 40 : alpha;
                ViewUtils.setViewAlpha( opacityValueText, alpha );

                selectedLayer.setAlpha( progress );
                // Dragging always re-enables opacity, even if it was switched off through the mode
                // button.
                selectedLayer.setOpacityEnabled( true );

                if( lastUpdate ) {
                    selectedLayer.markModified();
                    seekBar.setSelected( false );
                    ProjectContext.get( mContext ).pushHistory( ProjectHistoryType.opacity_changed );
                }
                else {
                    editor.postInvalidate();
                }
            }

            @Override
            public void notifyParent() {

            }
        } );

        // Plus and minus repeat through SeekBarTouchListener with steps of +1 and -1 and no extra
        // listener. The backward and forward buttons jump to 0 or to the bar's max.
        mRootView.findViewById( R.id.opacityMinusBtn ).setOnTouchListener(
                new SeekBarTouchListener( mHandler, -1, seekBar, null ) );
        mRootView.findViewById( R.id.opacityPlusBtn ).setOnTouchListener(
                new SeekBarTouchListener( mHandler, 1, seekBar, null ) );
        mRootView.findViewById( R.id.opacityBackwardBtn ).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                seekBar.setProgress( 0 );
            }
        } );
        mRootView.findViewById( R.id.opacityForwardBtn ).setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                seekBar.setProgress( seekBar.getMax() );
            }
        } );

        // Tapping the value or the title shows or hides the row of step buttons.
        final View btnHolder = mRootView.findViewById( R.id.opacityButtons );
        View.OnClickListener clicker = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btnHolder.setVisibility( btnHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
            }
        };
        opacityValueText.setOnClickListener( clicker );
        View textTitle = mRootView.findViewById( R.id.opacityTitle );
        textTitle.setOnClickListener( clicker );
    }

    /**
     * Handles the selection shape buttons. A button that carries a ShapeType stores it and starts
     * the selection tool. MOVE starts the shape-transform tool, or shows a toast when there is no
     * clipper. LOCK and SELECT start the selection tool, LOCK first updating the selection lock.
     * The shape widgets are refreshed last.
     */
    private void selectionShapeSelected(SelectionShape mode) {
        EditorSettings settings = editor.getSettings();
        if( mode.getShape() != null ) {
            settings.setSelectionType( mode.getShape() );

            // Coming from the shape-transform tool, the transform lock is cleared; from any other
            // tool, its current value is written back unchanged.
            boolean lockTool = false;

            if( !editor.getDetectorsSet().getTransformSelectionShape().equals( editor.getTool() ) )
                lockTool = settings.isLockTransform();

            settings.setLockTransform( lockTool );

            AllowToolChecker checker = AllowToolChecker.ALWAYS;
            editor.startTool( editor.getDetectorsSet().getSelectionTool(), checker, null );
        }
        else if( (mode == SelectionShape.MOVE) ) {
            // If the shape-transform tool is already active, MOVE only leads to the refresh at the
            // end.
            if( !editor.getDetectorsSet().getTransformSelectionShape().equals( editor.getTool() ) ) {
                SerializableRegion clipper = getProjectContext().getClipper();
                if( clipper == null ) {
                    Toast.makeText( mContext, R.string.toast_err_no_pixels_selected, Toast.LENGTH_SHORT ).show();
                    return;
                }
                editor
                        .startTool( editor.getDetectorsSet().getTransformSelectionShape(), AllowToolChecker.ALWAYS, null );
            }

        }
        else if( (mode == SelectionShape.LOCK) || (mode == SelectionShape.SELECT) ) {
            // Outside the shape-transform tool, LOCK flips the selection lock; while that tool is
            // active, it forces the lock on.
            if( (mode == SelectionShape.LOCK) ) {
                boolean lockTool = true;

                if( !editor.getDetectorsSet().getTransformSelectionShape().equals( editor.getTool() ) ) {
                    lockTool = !settings.isSelectionLocked();
                }

                settings.setSelectionLocked( lockTool );
            }

            AllowToolChecker checker = AllowToolChecker.ALWAYS;
            editor.startTool( editor.getDetectorsSet().getSelectionTool(), checker, null );
        }
        refreshSelectionShapes();
    }

    /**
     * Refreshes the appearance buttons. Selection follows the current mode, and for the first
     * selected layer the mask, opacity, blend and adjustment buttons get their crossed icon and
     * alpha; MASK and LINK both refresh the mask button. The blend icon changes only when a layer
     * is selected, and the lock, zoom-lock and magnet buttons mirror settings.
     */
    private void refreshAppearances() {
        List<Layer> selectedLayers = getSelectedLayers();

        for( AppearanceMode appearanceMode : AppearanceMode.values() ) {
            int id = appearanceMode.getBtnId();
            View appearanceButton = mRootView.findViewById( id );

            appearanceButton.setSelected( appearanceMode.equals( mAppearanceMode ) );

            if( selectedLayers.size() > 0 ) {
                Layer selectedLayer = selectedLayers.get( 0 );
                boolean visible = selectedLayer.isVisible();

                mContext.getResources().getInteger( R.integer.appearance_available_opacity );
                mContext.getResources().getInteger( R.integer.appearance_not_available_opacity );
                if( !visible ) {
                    mContext.getResources().getInteger( R.integer.appearance_available_invisible_opacity );
                    mContext.getResources().getInteger( R.integer.appearance_not_available_invisible_opacity );
                }

                switch( appearanceMode ) {
                case LAYER:
                    break;
                case MASK:
                case LINK:
                    updateVisibillityPropertyIcon( R.id.btnUseMask, R.id.crossedIconMask, LayerPropertyType.pmask,
                                                   selectedLayer );
                    break;
                case OPACITY:
                    updateVisibillityPropertyIcon(
                            R.id.btnUseOpacity, R.id.crossedIconOpacity, LayerPropertyType.opacity, selectedLayer );
                    break;
                case BLEND:
                    updateVisibillityPropertyIcon(
                            R.id.btnBlendMode, R.id.crossedIconBlend, LayerPropertyType.blend, selectedLayer );
                    break;
                case ADJUSTMENT:
                    updateVisibillityPropertyIcon(
                            R.id.btnUseAdjustment, R.id.crossedIconAdjustment, LayerPropertyType.fx, selectedLayer );
                    break;
                }
            }
        }

        View blendButton = mRootView.findViewById( AppearanceMode.BLEND.getBtnId() );
        ImageView icon = ViewUtils.findImageView( blendButton );
        int res = R.drawable.bm_normal;

        if( selectedLayers.size() > 0 ) {
            Layer selectedLayer = selectedLayers.get( 0 );
            // darken, lighten and screen have their own icons; every other blend mode uses the
            // normal icon.
            switch( selectedLayer.getBlendMode() ) {
            case darken:
                res = R.drawable.bm_dark;
                break;
            case lighten:
                res = R.drawable.bm_light;
                break;
            case screen:
                res = R.drawable.bm_saturation;
                break;
            }
            icon.setImageDrawable( mContext.getResources().getDrawable( res ) );
        }

        View lockMove = mRootView.findViewById( R.id.moveObjectLock );
        lockMove.setSelected( editor.getSettings().isLockTransform() );
        View lockPageMove = mRootView.findViewById( R.id.movePageLock );
        lockPageMove.setSelected( editor.getSettings().isLockZoom() );
        View magnetMove = mRootView.findViewById( R.id.moveObjectMagnet );
        magnetMove.setSelected( editor.getSettings().isStickyTransform() );
    }

    /**
     * Nothing changes when the crossed icon view is missing, because the alpha update sits inside
     * the same check. Both alpha values are read from integer resources on each call.
     */
    public void updateVisibillityPropertyIcon(int btn_id, int cross_id, LayerPropertyType lpt, Layer selectedLayer) {
        // shows the crossed icon when the property is crossed and lowers the button alpha when it is disabled
        View v = findViewById( btn_id );

        ImageView crossedIcon = (ImageView) findViewById( cross_id );
        int enabledAlpha =
                mContext.getResources().getInteger( R.integer.appearance_available_opacity );
        int disabledAlpha =
                mContext.getResources().getInteger( R.integer.appearance_not_available_opacity );

        if( crossedIcon != null ) {
            boolean enabled = LayerPropertyType.isPropertyEnabled( lpt, selectedLayer );
            boolean crossed = LayerPropertyType.isPropertyCrossed( lpt, selectedLayer );

            crossedIcon.setVisibility( (crossed ? View.VISIBLE : View.GONE) );
            ViewUtils.setViewAlpha( v, (!enabled ? disabledAlpha : enabledAlpha) );
        }
    }

    /**
     * Runs after unselectTools has cleared every tool button and panel. OPACITY loads the first
     * selected layer's alpha (100 with none) into the seek bar and its text. BLEND marks the
     * layer's blend mode. The other modes, except ADJUSTMENT, re-select the current tool's button
     * and re-show its panels.
     */
    private void restoreTools() {
        unselectTools();

        if( AppearanceMode.OPACITY == mAppearanceMode ) {
            SeekBar seekBar = (SeekBar) mRootView.findViewById( R.id.opacitySeekBar );
            List<Layer> selectedLayers = getSelectedLayers();
            int opacity = 100;

            if( selectedLayers.size() > 0 ) {
                opacity = getSelectedLayers().get( 0 ).getAlpha();
            }

            seekBar.setProgress( opacity );
            ((TextView) mRootView.findViewById( R.id.opacityValue )).setText( String.valueOf( opacity ) );
        }
        else if( AppearanceMode.BLEND == mAppearanceMode ) {
            refreshBlendingModes();
        }
        else if( AppearanceMode.ADJUSTMENT != mAppearanceMode && mSelectedTool != null ) {

            mRootView.findViewById( mSelectedTool.getBtnId() ).setSelected( true );
            if( mSelectedTool.getPanelIds() != null ) {
                for( int id : mSelectedTool.getPanelIds() ) {
                    View panel = mRootView.findViewById( id );
                    if( panel != null ) panel.setVisibility( View.VISIBLE );
                }
            }
        }
    }

    /**
     * Marks the BlendingMode button whose blend mode equals the first selected layer's, or norm
     * when nothing is selected, and unmarks the rest.
     */
    private void refreshBlendingModes() {
        List<Layer> selectedlayers = getSelectedLayers();
        BlendMode mode = BlendMode.norm;
        if( selectedlayers.size() > 0 ) {
            mode = getSelectedLayers().get( 0 ).getBlendMode();
        }
        for( BlendingMode bm : BlendingMode.values() ) {
            if( bm.getBlendMode().equals( mode ) ) {
                mRootView.findViewById( bm.getBtnId() ).setSelected( true );
            }
            else {
                mRootView.findViewById( bm.getBtnId() ).setSelected( false );
            }
        }
    }

    /**
     * Unselects every tool button and hides every tool panel, caching each panel lookup in panels.
     * Ids missing from the layout are cached as null and looked up again next time.
     */
    private void unselectTools() {
        for( ToolType t : ToolType.values() ) {
            mRootView.findViewById( t.getBtnId() ).setSelected( false );

            if( t.getPanelIds() != null ) {
                for( int id : t.getPanelIds() ) {

                    View panel = panels.get( id );
                    if( panel == null ) {
                        panel = mRootView.findViewById( id );
                        panels.put( id, panel );
                    }

                    if( panel != null ) panel.setVisibility( View.GONE );
                }
            }
        }
    }

    /**
     * Called when the toolbars change.
     */
    public void onToolbarsChanged() {
        // In LAYER and MASK, the crop tool only needs the project refitted. Other tools are
        // refitted when a project position exists and then restarted. The remaining modes only
        // refit.
        if( (AppearanceMode.LAYER == mAppearanceMode || AppearanceMode.MASK == mAppearanceMode) ) {
            if( ToolType.CROP == mSelectedTool ) {
                getEditor().fitProjectCorners();
            }
            else {
                if( getProjectContext() != null && getProjectContext().getProjectPosition() != null )
                    getEditor().fitProjectCorners();

                restartCurrentTool();
            }
        }
        else {
            if( getProjectContext() != null
                    && getProjectContext().getProjectPosition() != null )
                getEditor().fitProjectCorners();
        }
    }

    /**
     * Makes the current tool start again: clearing mSelectedTool lets selectTool's change check
     * pass. With no tool selected this does nothing, because selectTool ignores null.
     */
    private void restartCurrentTool() {
        ToolType t = mSelectedTool;
        mSelectedTool = null;
        selectTool( t );
    }

    /**
     * Starts the given tool even if it is already selected, using the same clearing step as
     * restartCurrentTool.
     */
    public void startTool(ToolType tool) {
        mSelectedTool = null;
        selectTool( tool );
    }

    /**
     * Selects a tool, first forcing LAYER mode when the mode is neither LAYER nor MASK. If the
     * tool differs from mSelectedTool, it hides the old tool's switch button, starts the new
     * editor tool, records it and marks its button. It then shows the tool's panels and scrolls
     * the aux toolbar to the top. After restartCurrentTool the old tool reads as null, so no
     * switch button is hidden.
     */
    private void selectTool(ToolType mode) {
        if( mode != null ) {

            if( mAppearanceMode != AppearanceMode.MASK && mAppearanceMode != AppearanceMode.LAYER )
                selectAppearance( AppearanceMode.LAYER );

            if( mSelectedTool != mode ) {
                // Leaving CROP hides nothing. SELECTION and TEXT each hide the switch button that
                // their own selection showed.
                if( ToolType.CROP == mSelectedTool ) ;
                else if( ToolType.SELECTION == mSelectedTool ) {
                    mRootView.findViewById( SwitchToolbarButton.SELECTION.getBtnId() ).setVisibility( View.GONE );
                }
                else if( ToolType.TEXT == mSelectedTool ) {
                    mRootView.findViewById( SwitchToolbarButton.COLOR.getBtnId() ).setVisibility( View.GONE );
                }

                switch( mode ) {
                case MOVE_OBJECT:
                    moveObjectToolSelected();
                    break;
                case BRUSH:
                    brushToolSelected();
                    break;
                case MOVE_PAGE:
                    editor.startTool( editor.getDetectorsSet().getZoomTool(), AllowToolChecker.ALWAYS, null );
                    break;
                case TEXT:
                    textToolSelected();
                    break;
                case SELECTION:
                    selectionToolSelected();
                    break;
                case CROP:
                    startOrRestartCrop( CropAction.crop );
                    break;
                case ERASE:
                    eraseToolSelected();
                    break;
                }
                // mSelectedTool is set only after the start calls, so the erase and brush fail
                // callbacks capture the tool that was active before.
                mSelectedTool = mode;
                View viewSelectedTool = mRootView.findViewById( mode.getBtnId() );
                // unselectTools hides the panels of all tools, including the new one, and the loop
                // below shows the new tool's panels again.
                unselectTools();
                viewSelectedTool.setSelected( true );

                if( mode.getPanelIds() != null ) {
                    for( int id : mode.getPanelIds() ) {
                        View panel = panels.get( id );
                        if( panel == null ) {
                            panel = mRootView.findViewById( id );
                            panels.put( id, panel );
                        }
                        if( panel != null ) panel.setVisibility( View.VISIBLE );
                    }
                }

                // When MainActivity reports the aux toolbar in use, its scroll view is scrolled
                // back to the top.
                if( (mContext instanceof MainActivity)
                        && ((MainActivity) mContext).isAuxToolbarUsed() )
                    ((ScrollView) mRootView.findViewById( R.id.auxToolbar )).smoothScrollTo( 0, 0 );
            }

        }
    }

    /**
     * Starts the text tool and binds the font list, font size bar and size dialogs to editor
     * settings. A font or size change also goes to the selected text layer, if any, with a
     * layer_text_transformed history entry. The bridge and listeners are replaced each time the
     * tool is selected.
     */
    private void textToolSelected() {
        mRootView.findViewById( SwitchToolbarButton.COLOR.getBtnId() ).setVisibility( View.VISIBLE );

        editor.startTool( editor.getDetectorsSet().getTextTool(), AllowToolChecker.ALWAYS, null );
        FontsList fl = (FontsList) mRootView.findViewById( R.id.fonts_list );

        fl.updateSelection();
        fl.setBridge( new FontsList.FontsListBridge() {

            @Override
            public SerializableFont getSelection() {
                return editor.getSettings().getFont();
            }

            @Override
            public void setSelection(SerializableFont font) {
                editor.getSettings()
                        .setFontAndTextSize( font, editor.getSettings().getTextSize() );

                Layer selection = getProjectContext().getSelection();
                if( selection != null && selection instanceof LayerText ) {

                    ((LayerText) selection).getAction().setFont( font );
                    getProjectContext().pushHistory( ProjectHistoryType.layer_text_transformed );
                }
            }
        } );

        final TabletAdjustmentSeekBar seekBar = (TabletAdjustmentSeekBar) mRootView.findViewById( R.id.fontSizeSeekBar );
        final TextView fontSizeValue = (TextView) mRootView.findViewById( R.id.fontSizeValue );
        // The bar and its text show the settings size truncated to an int, so 24.7 shows as 24.
        seekBar.setProgress( (int) editor.getSettings().getTextSize() );
        fontSizeValue.setText( "" + (int) editor.getSettings().getTextSize() );

        final TextEditorDialog.FontSizeListener listener = new TextEditorDialog.FontSizeListener() {
            @Override
            public void onValue(int value) {
                fontSizeValue.setText( "" + value );
                getEditor().getSettings()
                        .setFontAndTextSize( getEditor().getSettings().getFont(), value );

                Layer selection = getProjectContext().getSelection();
                if( selection != null && selection instanceof LayerText ) {
                    LayerText layerText = (LayerText) selection;

                    LayerTextAction action = layerText.getAction();
                    // The paint is replaced with a new SerializablePaint built from the old paint
                    // and the new size.
                    action.setPaint( new SerializablePaint( action.getPaint(), value ) );

                    getProjectContext().pushHistory( ProjectHistoryType.layer_text_transformed );
                }
            }
        };

        // Tapping the title, or the value below, opens the custom size dialog, which reports back
        // through the same listener.
        mRootView.findViewById( R.id.fontSizeTitle ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextEditorDialog.showCustomFontSize(
                        mRootView.getContext(), editor.getSettings().getTextSize(), listener );

            }
        } );

        // While dragging, only the text updates. The size, at least 1, is applied once, on the
        // last update, through the same listener the dialogs use.
        seekBar.setParent( new TabletAdjustmentSeekBar.AdjustmentSeekBarListener() {
            public void update(boolean lastUpdate) {
                int progress = Math.max( 1, seekBar.getProgress() );
                fontSizeValue.setText( "" + progress );
                if( lastUpdate ) {
                    listener.onValue( progress );
                }
            }

            @Override
            public void notifyParent() {

            }
        } );

        fontSizeValue.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextEditorDialog.showCustomFontSize(
                        mRootView.getContext(), editor.getSettings().getTextSize(), listener );

            }
        } );
    }

    /**
     * Starts the selection tool before refreshing, so refreshSelectionShapes sees a selection tool
     * active and updates its widgets.
     */
    private void selectionToolSelected() {
        editor.startTool( editor.getDetectorsSet().getSelectionTool(), AllowToolChecker.ALWAYS, null );
        mRootView.findViewById( SwitchToolbarButton.SELECTION.getBtnId() ).setVisibility( View.VISIBLE );

        refreshSelectionShapes();
    }

    /**
     * Starts the erase tool for the current target: the pixel-mask eraser with no checker in MASK
     * mode, otherwise the image-layer eraser behind a RasterizeChecker. On failure, fail falls
     * back to MOVE_OBJECT when the previous tool was brush, erase or none, and otherwise to that
     * tool. A restart has already cleared the previous tool, so it also lands on MOVE_OBJECT.
     */
    private void eraseToolSelected() {
        final ToolType prevSelectedTool = mSelectedTool;
        Runnable fail = new Runnable() {

            @Override
            public void run() {
                if( prevSelectedTool == ToolType.BRUSH
                        || prevSelectedTool == ToolType.ERASE || prevSelectedTool == null )
                    selectTool( ToolType.MOVE_OBJECT );
                else
                    selectTool( prevSelectedTool );
            }
        };

        AllowToolChecker allowToolChecker;
        Tool newTool;

        if( AppearanceMode.MASK == mAppearanceMode ) {
            allowToolChecker = AllowToolChecker.ALWAYS;

            newTool = editor.getDetectorsSet().getEraseOnPixelMask();
        }
        else {
            allowToolChecker = new RasterizeChecker( mContext );
            newTool = editor.getDetectorsSet().getEraseOnImageLayer();
        }

        getEditor().startTool( newTool, allowToolChecker, null, fail );

        // The one-axis button shows whether strokes are directional.
        View btnEraseMoveOneAxis = mRootView.findViewById( R.id.btnEraseMoveOneAxis );
        btnEraseMoveOneAxis.setSelected( (editor.getSettings().getStrokeTransform() == StrokeTransformation.directional) );
    }

    private void eyeDropperToolSelected() {
        Tool newTool = getEditor().getDetectorsSet().getColorPickerTool();
        AllowToolChecker allowToolChecker = AllowToolChecker.ALWAYS;
        getEditor().startTool( newTool, allowToolChecker, null );
    }

    /**
     * Chooses the transform tool. With a clipper and a selected layer it uses the selection
     * transform. In MASK it uses the pixel-mask transform for an unlocked mask and the layer
     * transform otherwise. In LAYER it uses the layer transform. Any other mode starts nothing.
     */
    private void moveObjectToolSelected() {
        SerializableRegion clipper = getProjectContext().getClipper();
        Layer selection = getProjectContext().getSelection();

        Tool detectorSet;

        if( clipper != null && selection != null ) {
            detectorSet = editor.getDetectorsSet().getTransformSelection();
        }
        else if( AppearanceMode.MASK == mAppearanceMode ) {

            LayerPixelMask pixelMask = (selection == null ? null : selection.getPixelMask());
            boolean isPixelMaskSelected = (pixelMask != null && !pixelMask.isLocked());

            if( isPixelMaskSelected )
                detectorSet = editor.getDetectorsSet().getTransformPixelMask();
            else
                detectorSet = editor.getDetectorsSet().getTransformLayers();
        }
        else if( AppearanceMode.LAYER == mAppearanceMode ) {
            detectorSet = editor.getDetectorsSet().getTransformLayers();
        }
        else {
            return;
        }

        AllowToolChecker allowToolChecker = AllowToolChecker.ALWAYS;
        getEditor().startTool( detectorSet, allowToolChecker, null );
    }

    /**
     * Starts the brush for the current target. Only the image-layer brush gets a RasterizeChecker
     * and a fallback callback. The method then builds the palettes on first use and marks the
     * current colour.
     */
    private void brushToolSelected() {

        final ViewGroup paletteHolder =
                (ViewGroup) mRootView.findViewById( R.id.paletteHolder );
        final ViewGroup paletteMaskHolder =
                (ViewGroup) mRootView.findViewById( R.id.paletteMaskHolder );

        Runnable fail;

        if( AppearanceMode.LAYER == mAppearanceMode ) {
            final ToolType prevSelectedTool = mSelectedTool;
            fail = new Runnable() {

                @Override
                public void run() {
                    if( prevSelectedTool == ToolType.BRUSH
                            || prevSelectedTool == ToolType.ERASE || prevSelectedTool == null )
                        selectTool( ToolType.MOVE_OBJECT );
                    else
                        selectTool( prevSelectedTool );
                }
            };
            getEditor().startTool(
                    getEditor().getDetectorsSet().getDrawOnImageLayer(),
                    new RasterizeChecker( mContext ), null, fail );
        }
        else {
            getEditor().startTool(
                    getEditor().getDetectorsSet().getDrawOnPixelMask(),
                    AllowToolChecker.ALWAYS, null );

        }

        // Palettes are built once, while paletteHolder is still empty. Mask palettes go to
        // paletteMaskHolder, and every non-rotating palette goes to paletteHolder. Of the rotating
        // palettes only the first is added, with its arrows shown and the id rotateable_palette so
        // rotatePalettes can redraw it.
        if( paletteHolder.getChildCount() == 0 ) {
            boolean rotatableDone = false;

            for( Palette p : Palette.values() ) {
                if( p.isForMask() ) {
                    View v = displayPaletteInView( p, null );
                    paletteMaskHolder.addView( v, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
                }
                else if( !p.shouldRotate() || !rotatableDone ) {
                    View v = displayPaletteInView( p, null );
                    if( p.shouldRotate() ) {
                        rotatableDone = true;
                        final View prevPalette = v.findViewById( R.id.prevPalette );
                        final View nextPalette = v.findViewById( R.id.nextPalette );
                        prevPalette.setVisibility( View.VISIBLE );
                        prevPalette.setOnClickListener( this );
                        nextPalette.setVisibility( View.VISIBLE );
                        nextPalette.setOnClickListener( this );

                        mCurrentRotateablePalette = p;
                        v.setId( R.id.rotateable_palette );
                    }
                    paletteHolder.addView( v,
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                    );
                }
            }
        }

        refreshColorItems();

        View btnBrushMoveOneAxis = mRootView.findViewById( R.id.btnBrushMoveOneAxis );
        btnBrushMoveOneAxis.setSelected( (editor.getSettings().getStrokeTransform() == StrokeTransformation.directional) );
    }

    /**
     * Fills a palette view, inflating palette_view when none is given, and clears its colour grid
     * first so a reused view gets no duplicates. Each descriptor becomes a swatch tagged with the
     * colour refreshColorItems compares against. Only real colours are clickable; a click sets the
     * foreground, re-marks the swatches and selects the clicked one.
     */
    private View displayPaletteInView(final Palette p, View palette) {
        final boolean isMaskPalette = p.isForMask();
        if( palette == null ) {
            // Inflating casts the context to MainActivity, so the context must be one.
            palette = ((MainActivity) mContext).getLayoutInflater().inflate( R.layout.palette_view, null );
        }
        ViewGroup colorGrid = (ViewGroup) palette.findViewById( R.id.colorGrid );
        colorGrid.removeAllViews();

        colorGrid.setTag( p.getNameId() );
        TextView visibleTitle = (TextView) palette.findViewById( R.id.paletteTitle );
        visibleTitle.setText( p.getNameId() );

        int padding = GeometryUtils.dpToPx( 0 );
        Palette.ColorDescriptor[] colorDescriptors;
        Colors colors;
        if( isMaskPalette ) {

            // Mask palettes ignore the palette's descriptors and use 20 greys: i*13 for i from 0
            // to 18 (0, 13 up to 234), then white as the last entry.
            colorDescriptors = new Palette.ColorDescriptor[20];
            int grayLevel = 13;
            int i = 0;
            for( i = 0; i < 19; i++ ) {
                int gl = i * grayLevel;
                colorDescriptors[i] = new Palette.ColorDescriptor( 255, gl, gl, gl );
            }
            colorDescriptors[19] = new Palette.ColorDescriptor( 255, 255, 255, 255 );
            colors = new ColorsMask( getEditor().getSettings() );
        }
        else {
            colorDescriptors = p.getDescriptors();
            colors = new ColorsImage( getEditor().getSettings() );
        }

        for( final Palette.ColorDescriptor brushcolor : colorDescriptors ) {
            final int currentColor =
                    Color.argb( brushcolor.getAlpha(), brushcolor.getRed(), brushcolor.getGreen(), brushcolor
                            .getBlue() );
            // The mask colour's alpha is the average of its channels: grey 130 becomes
            // argb(130,130,130,130), and white becomes argb(255,255,255,255). Mask swatches are
            // tagged and applied with this value, image swatches with currentColor.
            final int currentMaskColor =
                    Color.argb( (brushcolor.getRed() + brushcolor.getGreen()
                            + brushcolor.getBlue()) / 3, brushcolor.getRed(), brushcolor.getGreen(), brushcolor
                            .getBlue() );
            ViewGroup child = (ViewGroup) ((MainActivity) mContext).getLayoutInflater().inflate( R.layout.color_item, null );
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            child.setPadding( padding, padding, padding, padding );
            child.setLayoutParams( lp );
            View v = child.getChildAt( 0 );
            v.setBackgroundColor( currentColor );
            if( isMaskPalette ) {
                v.setTag( currentMaskColor );
            }
            else {
                v.setTag( currentColor );
            }

            if( brushcolor.isRealColor() ) {
                child.setClickable( true );

                final Colors paletteColors = colors;
                child.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if( isMaskPalette ) {
                            paletteColors.setFore( currentMaskColor );
                        }
                        else {
                            paletteColors.setFore( currentColor );
                        }
                        refreshColorItems();
                        v.setSelected( true );
                    }
                } );

            }

            colorGrid.addView( child );
        }

        return palette;
    }

    /**
     * Marks each swatch selected when its tag equals the current foreground colour, using the mask
     * holder and mask colours in MASK mode and the image ones otherwise. The Integer equals check
     * matches because displayPaletteInView stores the tags as boxed ints.
     */
    private void refreshColorItems() {
        final Colors colors;
        final ViewGroup paletteHolder;
        if( mAppearanceMode == AppearanceMode.MASK ) {
            colors = new ColorsMask( getEditor().getSettings() );
            paletteHolder =
                    (ViewGroup) mRootView.findViewById( R.id.paletteMaskHolder );

        }
        else {
            colors = new ColorsImage( getEditor().getSettings() );
            paletteHolder =
                    (ViewGroup) mRootView.findViewById( R.id.paletteHolder );
        }

        int foreColor = colors.getFore();

        for( int i = 0; i < paletteHolder.getChildCount(); i++ ) {
            ViewGroup paletteChild = (ViewGroup) paletteHolder.getChildAt( i );
            ViewGroup colorGrid = (ViewGroup) paletteChild.findViewById( R.id.colorGrid );

            for( int j = 0; j < colorGrid.getChildCount(); j++ ) {
                ViewGroup colorChild = (ViewGroup) colorGrid.getChildAt( j );
                View v = colorChild.getChildAt( 0 );
                colorChild.setSelected( ((Integer) foreColor).equals( v.getTag() ) );
            }
        }
    }

    private Editor getEditor() {
        return editor;
    }

    // called from outside
    public void init() {
        // Starts the move-object tool in the default LAYER mode, then lays out all panels for that
        // state.
        selectTool( ToolType.MOVE_OBJECT );
        refreshLayout();
    }

    /**
     * Reacts to a new layer selection. MASK falls back to LAYER when the new layer has no pixel
     * mask. Tools other than selection, crop and move-object are restarted for the new layer, and
     * then the layout is refreshed.
     */
    public void selectedLayerChanged() {
        ProjectContext context = ProjectContext.get( mContext );

        Layer layer = context.getSelection();
        if( mAppearanceMode == AppearanceMode.MASK && layer != null && layer.getPixelMask() == null ) {
            selectAppearance( AppearanceMode.LAYER );
        }
        if( (mAppearanceMode == AppearanceMode.LAYER || mAppearanceMode == AppearanceMode.MASK)
                && mSelectedTool != ToolType.SELECTION && mSelectedTool != ToolType.CROP
                && mSelectedTool != ToolType.MOVE_OBJECT )
            restartCurrentTool();

        refreshLayout();
    }

    /**
     * Reports pixelmask only in MASK mode; every other mode, opacity and blend included, reports
     * image.
     */
    public WorkingContext getWorkingContext() {
        WorkingContext ret = WorkingContext.image;
        if( mAppearanceMode == AppearanceMode.MASK ) {
            ret = WorkingContext.pixelmask;
        }
        return ret;
    }

    /**
     * Callers read size() on the returned list without a null check.
     */
    private List<Layer> getSelectedLayers() {
        ProjectContext pc = ProjectContext.get( mContext );
        return pc.getSelectionUtil().getSelectedLayers();
    }

    /**
     * Shows the adjustments panel, inflating it on first use and updating its alpha. Hiding it
     * first pushes an fx_changed history entry.
     */
    private void toggleAdjustments(boolean show) {
        FrameLayout adjustHolder = (FrameLayout) mRootView.findViewById( R.id.adjustHolder );

        if( show ) {
            if( adjustHolder.getChildCount() == 0 ) {
                initAdjustmentsPanel( adjustHolder );
            }

            refreshAdjustments();
            adjustHolder.setVisibility( View.VISIBLE );
        }
        else {
            ProjectContext.get( mContext ).pushHistory( ProjectHistoryType.fx_changed );
            adjustHolder.setVisibility( View.GONE );
        }
    }

    /**
     * Passes 50 as the alpha for the adjustment rows when nothing is selected or the first layer's
     * fx property is crossed, and 100 otherwise.
     */
    private void refreshAdjustments() {
        View adjustmentsRowsHolder =
                mRootView.findViewById( R.id.adjustmentsRowsHolder );

        int opacity = 50;

        List<Layer> selectedLayers = getSelectedLayers();

        if( selectedLayers != null
                && selectedLayers.size() > 0
                && !LayerPropertyType.isPropertyCrossed( LayerPropertyType.fx, selectedLayers.get( 0 ) ) ) {
            opacity = 100;
        }

        ViewUtils.setViewAlpha( adjustmentsRowsHolder, opacity );

    }

    /**
     * Inflates the adjustments panel and wires its four rows. The parallel arrays are indexed
     * together, so entry i of each belongs to one row: 0 exposure (brightness), 1 hue, 2
     * saturation, 3 contrast. They must keep the same length and order.
     */
    private void initAdjustmentsPanel(FrameLayout adjustHolder) {
        View adjustView = ((MainActivity) mContext).getLayoutInflater().inflate( R.layout.adjustments_panel, null );
        adjustView.findViewById( R.id.btnAdjOverflow ).setOnClickListener( this );
        adjustView.findViewById( R.id.adjustmentsToggle ).setOnClickListener( this );
        int[] seekbars =
                new int[] { R.id.exposureSeekBar, R.id.hueSeekBar, R.id.saturationSeekBar, R.id.contrastSeekBar };
        final Adjustment.Types[] types =
                new Adjustment.Types[] { Adjustment.Types.brightness, Adjustment.Types.hue, Adjustment.Types.saturation,
                        Adjustment.Types.contrast };
        int[] texts =
                new int[] { R.id.exposureValue, R.id.hueValue, R.id.saturationValue, R.id.contrastValue };
        int[] textTitles =
                new int[] { R.id.exposureTitle, R.id.hueTitle, R.id.saturationTitle, R.id.contrastTitle };
        int[] buttons =
                new int[] { R.id.exposureBackwardBtn, R.id.hueBackwardBtn, R.id.saturationBackwardBtn,
                        R.id.contrastBackwardBtn };
        int[] plus =
                new int[] { R.id.exposurePlusBtn, R.id.huePlusBtn, R.id.saturationPlusBtn, R.id.contrastPlusBtn };
        int[] minus =
                new int[] { R.id.exposureMinusBtn, R.id.hueMinusBtn, R.id.saturationMinusBtn, R.id.contrastMinusBtn };
        int[] end =
                new int[] { R.id.exposureForwardBtn, R.id.hueForwardBtn, R.id.saturationForwardBtn, R.id.contrastForwardBtn };
        int[] icons =
                new int[] { R.id.exposureIcon, R.id.hueIcon, R.id.saturationIcon, R.id.contrastIcon };
        int[] showHideBtns =
                new int[] { R.id.exposureButtons, R.id.hueButtons, R.id.saturationButtons, R.id.contrastButtons };

        for( int i = 0; i < seekbars.length; i++ ) {
            int seekbar = seekbars[i];

            TabletAdjustmentSeekBar seek = (TabletAdjustmentSeekBar) adjustView.findViewById( seekbar );
            // Adjustment bars are centred, so a bar with max 200 gets zero 100, and the value text
            // starts at 0.
            seek.setZero( seek.getMax() / 2 );

            TextView text = (TextView) adjustView.findViewById( texts[i] );
            text.setText( String.valueOf( 0 ) );

            TabletAdjustmentSeekBar.AdjustmentSeekBarListener listener =
                    new TabletAdjustments( mContext, types[i], seek, text, adjustView.findViewById( icons[i] ) );
            adjustView.findViewById( minus[i] ).setOnTouchListener(
                    new SeekBarTouchListener( mHandler, -1, seek, listener ) );
            adjustView.findViewById( plus[i] ).setOnTouchListener(
                    new SeekBarTouchListener( mHandler, 1, seek, listener ) );

            final TabletAdjustmentSeekBar.AdjustmentSeekBarListener finalListener = listener;
            final TabletAdjustmentSeekBar finalSeek = seek;
            // The backward and forward buttons jump to 0 or to max and then send a final update,
            // as a finished drag does.
            adjustView.findViewById( buttons[i] ).setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    finalSeek.setProgress( 0 );
                    finalListener.update( true );
                }
            } );
            adjustView.findViewById( end[i] ).setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    finalSeek.setProgress( finalSeek.getMax() );
                    finalListener.update( true );
                }
            } );

            final View btnHolder = adjustView.findViewById( showHideBtns[i] );
            View.OnClickListener clicker = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    btnHolder.setVisibility( btnHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
                }
            };
            text.setOnClickListener( clicker );
            View textTitle = adjustView.findViewById( textTitles[i] );
            textTitle.setOnClickListener( clicker );
        }

        // This panel's switch-toolbar button is selected when MainActivity uses the aux toolbar,
        // and its clicks go to MainActivity.
        View view = adjustView.findViewById( SwitchToolbarButton.ADJUSTMENT.getBtnId() );
        view.setSelected( ((MainActivity) mContext).isAuxToolbarUsed() );
        view.setOnClickListener( (MainActivity) mContext );

        adjustHolder
                .addView( adjustView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
    }

    public ProjectContext getProjectContext() {
        return ProjectContext.get( mContext );
    }

    /**
     * Runs on each settings change. An active eye dropper is ended, which restarts the selected
     * tool, and then the swatch marks, crop options and text size controls are synced with
     * settings.
     */
    public void onSettingsChanged(EditorSettingsListener.SettingType settingType) {
        View eyeDropper = mRootView.findViewById( R.id.btnBrushEyeDropper );
        if( eyeDropper.isSelected() ) {
            endEyedropper();
        }

        refreshColorItems();
        refreshCropOptions();
        refreshTextItems();
    }

    private void endEyedropper() {
        mRootView.findViewById( R.id.btnBrushEyeDropper ).setSelected( false );
        restartCurrentTool();
    }

    /**
     * Marks the SelectionMode button whose region op equals the one in settings.
     */
    private void refreshSelectionModes() {
        Region.Op selectionOp = editor.getSettings().getSelectionOp();
        for( SelectionMode mode : SelectionMode.values() ) {
            mRootView.findViewById( mode.getBtnId() ).setSelected(
                    (selectionOp.equals( mode.getRegionOp().getOp() ))
            );
        }
    }

    /**
     * Updates the selection widgets only while the selection, selection-transform or
     * shape-transform tool is active. In the shape-transform tool the move options show and the
     * shape and action panels hide; the operations panel shows only for the selection tool.
     * Otherwise the shape buttons follow the selection type and lock, and the shape icon is copied
     * to the selection tool button.
     */
    private void refreshSelectionShapes() {
        if( editor.getTool() == null ) return;
        boolean check = editor.getTool().equals( editor.getDetectorsSet().getSelectionTool() )
                || editor.getTool().equals( editor.getDetectorsSet().getTransformSelection() )
                || editor.getTool().equals( editor.getDetectorsSet().getTransformSelectionShape() );

        if( !check ) return; // dont refresh sectool options

        for( SelectionShape shape : SelectionShape.values() ) {
            mRootView.findViewById( shape.getBtnId() ).setSelected( false );
        }

        boolean selectedMove = editor.getDetectorsSet().getTransformSelectionShape().equals( editor.getTool() );

        View view = mRootView.findViewById( R.id.moveSelectionOptions );
        View lockMove = view.findViewById( R.id.moveSelectionLock );
        lockMove.setSelected( editor.getSettings().isSelectionLocked() );
        View magnetMove = view.findViewById( R.id.moveSelectionMagnet );
        magnetMove.setSelected( editor.getSettings().isSelectionSticky() );
        view.setVisibility( selectedMove ? View.VISIBLE : View.GONE );

        boolean createSelection = editor.getDetectorsSet().getSelectionTool().equals( editor.getTool() );
        view = mRootView.findViewById( R.id.selectionOperationsPanel );
        view.setVisibility( createSelection ? View.VISIBLE : View.GONE );

        view = mRootView.findViewById( R.id.selectionShapes );
        view.setVisibility( selectedMove ? View.GONE : View.VISIBLE );

        view = mRootView.findViewById( R.id.selectionOperationActionsPanel );
        view.setVisibility( selectedMove ? View.GONE : View.VISIBLE );

        mRootView.findViewById( SelectionShape.MOVE.getBtnId() ).setSelected( selectedMove );
        mRootView.findViewById( R.id.selectionShape ).setSelected( !selectedMove );

        if( selectedMove ) {
            mRootView.findViewById( SelectionShape.ELLIPSE.getBtnId() ).setSelected( false );
            mRootView.findViewById( SelectionShape.ROUND_RECT.getBtnId() ).setSelected( false );
            mRootView.findViewById( SelectionShape.RECT.getBtnId() ).setSelected( false );
            mRootView.findViewById( SelectionShape.LOCK.getBtnId() ).setSelected( false );
        }
        else {
            ShapeType type = editor.getSettings().getSelectionType();
            mRootView.findViewById( SelectionShape.ELLIPSE.getBtnId() ).setSelected(
                    SelectionShape.ELLIPSE.getShape().equals( type )
            );
            mRootView.findViewById( SelectionShape.ROUND_RECT.getBtnId() ).setSelected(
                    SelectionShape.ROUND_RECT.getShape().equals( type )
            );
            mRootView.findViewById( SelectionShape.RECT.getBtnId() ).setSelected(
                    SelectionShape.RECT.getShape().equals( type )
            );
            mRootView.findViewById( SelectionShape.LOCK.getBtnId() ).setSelected(
                    editor.getSettings().isSelectionLocked()
            );

            int res = R.drawable.sel_rectangle;

            // rounded_rectangle and oval have their own icons; every other type keeps the
            // rectangle icon.
            switch( type ) {
            case rounded_rectangle:
                res = R.drawable.sel_round_rect;
                break;
            case oval:
                res = R.drawable.sel_ellipse;
                break;
            default:
                break;
            }

            ImageView selectionToolIcon = ViewUtils.findImageView( mRootView.findViewById( ToolType.SELECTION.getBtnId() ) );
            selectionToolIcon.setImageResource( res );

            ImageView selectionToolShapeIcon =
                    ViewUtils.findImageView( mRootView.findViewById( R.id.selectionShape ) );
            selectionToolShapeIcon.setImageResource( res );

            // The small lock icon follows the transform lock, not the selection lock.
            mRootView.findViewById( R.id.selectionShape )
                    .findViewById( R.id.selectionLockIcon )
                    .setVisibility( (editor.getSettings().isLockTransform() ? View.VISIBLE : View.GONE) );
        }

    }

    // inflates a popup layout and wires the click listeners of its items
    private View initPopupContent(int popupWindowLayout) {
        // Expects the layout's root to hold a ViewGroup as its first child. Only that group's
        // direct children get the click and long-click listeners, so nested items are not wired.
        View v = ((MainActivity) mContext).getLayoutInflater().inflate( popupWindowLayout, null );
        ViewGroup root = (ViewGroup) v;
        ViewGroup group = (ViewGroup) root.getChildAt( 0 );
        int count = group.getChildCount();
        for( int i = 0; i < count; i++ ) {
            View c = group.getChildAt( i );
            c.setOnClickListener( Appearance.this );
            c.setOnLongClickListener( Appearance.this );
        }
        return v;
    }

    /**
     * Builds the appearance overflow on first use, adding a new-mask item whose action is stored
     * in mActions and whose own listener dismisses the popup before running it. The new-mask row
     * shows only in MASK mode. Offsets of the button's width and minus its height place the popup
     * to the right of the button with the tops aligned.
     */
    private void showAppearanceOverflowMenu() {
        final int key = R.layout.appearance_overflow;

        View overflow = mRootView.findViewById( R.id.btnAppearanceOverflow );

        PopupWindow pw = overflowPopups.get( key );
        if( pw == null ) {
            View v = initPopupContent( key );
            pw = buildPopupWindow( v );
            View mask = v.findViewById( R.id.overflowAppearanceNewMask );
            ActionBuilder builder = new ActionBuilder( mContext );
            LayersAction action = builder.buildNewPixMask( editor.getSettings() );

            final PopupWindow popup = pw;

            mActions.put( R.id.overflowAppearanceNewMask, action );
            mask.setOnClickListener( new View.OnClickListener() {
                public void onClick(View view) {
                    popup.dismiss();
                    ((LayersAction) mActions.get( R.id.overflowAppearanceNewMask )).execute();
                }
            } );

            overflowPopups.put( key, pw );
        }

        View v = pw.getContentView();

        if( mAppearanceMode == AppearanceMode.MASK )
            v.findViewById( R.id.overflowAppearanceNewMaskHolder ).setVisibility( View.VISIBLE );
        else
            v.findViewById( R.id.overflowAppearanceNewMaskHolder ).setVisibility( View.GONE );

        pw.showAsDropDown( overflow, overflow.getWidth(), -overflow.getHeight() );

        // Called after showing so refreshActions can find the popup's items, cache them and enable
        // or disable them.
        refreshActions();
    }

    /**
     * Built on first use and shown the same way as the appearance overflow, with no extra items.
     */
    private void showLayersOverflowMenu() {
        final int key = R.layout.layers_overflow;
        View overflow = mRootView.findViewById( R.id.btnLayersOverflow );
        PopupWindow pw = overflowPopups.get( key );
        if( pw == null ) {
            View v = initPopupContent( key );
            pw = buildPopupWindow( v );
            overflowPopups.put( key, pw );
        }

        pw.showAsDropDown( overflow, overflow.getWidth(), -overflow.getHeight() );
        refreshActions();
    }

    private void showAdjustmentsOverflowMenu() {
        final int key = R.layout.adjustments_overflow;
        View overflow = mRootView.findViewById( R.id.btnAdjOverflow );
        PopupWindow pw = overflowPopups.get( key );
        if( pw == null ) {
            View v = initPopupContent( R.layout.adjustments_overflow );
            pw = buildPopupWindow( v );
            overflowPopups.put( key, pw );
        }

        int x_offset = overflow.getWidth(), y_offset = -overflow.getHeight();
        // with the aux toolbar the popup drops straight below the button
        if( ((MainActivity) mContext).isAuxToolbarUsed() ) {
            x_offset = 0;
            y_offset = 0;
        }
        pw.showAsDropDown( overflow, x_offset, y_offset );
        refreshActions();
    }

    private void showOpacityOverflowMenu() {
        final int key = R.layout.opacity_overflow;
        View overflow = mRootView.findViewById( R.id.btnOpacityOptionsOverflow );
        PopupWindow pw = overflowPopups.get( key );
        if( pw == null ) {
            View v = initPopupContent( R.layout.opacity_overflow );
            pw = buildPopupWindow( v );
            overflowPopups.put( key, pw );
        }

        int x_offset = overflow.getWidth(), y_offset = -overflow.getHeight();
        // with the aux toolbar the popup drops straight below the button
        if( ((MainActivity) mContext).isAuxToolbarUsed() ) {
            x_offset = 0;
            y_offset = 0;
        }
        pw.showAsDropDown( overflow, x_offset, y_offset );
        refreshActions();
    }

    /**
     * Wraps the content in a focusable popup that closes on outside touches. A background drawable
     * is set next to setOutsideTouchable because PopupWindow needs one for outside touches to
     * dismiss it on older Android versions.
     */
    private PopupWindow buildPopupWindow(View popup) {
        PopupWindow pw = new PopupWindow( popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        pw.setOutsideTouchable( true );
        pw.setBackgroundDrawable( new BitmapDrawable() );
        pw.setOnDismissListener( new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        } );

        pw.setFocusable( true );
        pw.update();

        return pw;
    }

    /**
     * Stores the crop action in settings on every call, but starts the crop tool only when another
     * tool, or none, is active. Switching between crop and zoom inside the tool therefore does not
     * restart it.
     */
    public void startOrRestartCrop(CropAction action) {
        Tool tool = getEditor().getTool();
        // The crop ratio tool must be a ToolCropper, or this cast throws.
        ToolCropper cropRelatedTool = (ToolCropper) getEditor().getDetectorsSet().getCropRatioTool();
        getEditor().getSettings().setCropAction( action );

        if( tool == null || !tool.equals( cropRelatedTool ) ) {
            getEditor().startTool( cropRelatedTool, AllowToolChecker.ALWAYS, null );
        }

    }

    /**
     * Handles every crop toolbar button and returns false for other ids. The lock and magnet
     * buttons write the inverse of their current selection to settings without changing the view.
     * refreshCropOptions, which onSettingsChanged runs, is where their selection is set from
     * settings.
     */
    private boolean handleCropRelatedButton(View v) {

        int id = v.getId();

        if( R.id.cropCreateLock == id ) {
            editor.getSettings().setCropLocked( (!v.isSelected()) );
        }
        else if( R.id.cropMoveLock == id ) {
            editor.getSettings().setCropLocked( (!v.isSelected()) );
        }
        else if( R.id.cropCreateMagnet == id ) {
            editor.getSettings().setCropSticky( (!v.isSelected()) );
        }
        else if( R.id.cropMove == id ) {
            startOrRestartCrop( CropAction.zoom );
        }
        else if( R.id.cropCreate == id ) {
            startOrRestartCrop( CropAction.crop );
        }
        else if( R.id.cropFitToArtboard == id ) {
            getToolCropper().fitToArtboard();
        }
        else if( R.id.cropFitToLayer == id ) {
            getToolCropper().fitToLayer();
        }
        else if( R.id.cropFitToAll == id ) {
            getToolCropper().fitToAll();
        }
        else if( R.id.cropFitToSelection == id ) {
            getToolCropper().fitToClipper();
        }
        else if( R.id.cropRatioWidth == id || R.id.cropRatioHeight == id ) {
            // Tapping either ratio value opens the ratio menu with zero offsets, so it drops
            // straight below the width field.
            showCropRatioOverflowMenu( false );
        }
        else if( R.id.cropRotateCW == id ) {
            // Artboard rotation is given in degrees: 90 for the clockwise button and -90 for the
            // counter-clockwise one.
            getToolCropper().rotateArtboard( 90 );
        }
        else if( R.id.cropRotateCCW == id ) {
            getToolCropper().rotateArtboard( -90 );
        }
        else if( R.id.cropRatioSwap == id ) {
            getToolCropper().swapCurrentRatio();
        }
        else {
            return false;
        }

        return true;

    }

    public View findViewById(int resId) {
        return mRootView.findViewById( resId );
    }

    /**
     * Inflates one text row for the crop ratio menu that runs callback when tapped.
     */
    private TextView buildCropItem(int name, final Runnable callback) {
        TextView child =
                (TextView) ((MainActivity) mContext).getLayoutInflater().inflate( R.layout.crop_ratio_overflow_item, null );
        child.setText( name );
        child.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                callback.run();
            }
        } );
        return child;
    }

    /**
     * Builds the crop ratio menu once: a custom entry, artboard, layer, then one row per
     * CropRatio.RATIOS entry, each dismissing the menus before acting. Rows go into the popup's
     * first child group at action-bar height.
     */
    private void showCropRatioOverflowMenu(boolean fromButton) {
        final int key = R.layout.crop_ratio_overflow;
        View overflow = mRootView.findViewById( R.id.cropRatioWidth );
        PopupWindow pw = overflowPopups.get( key );
        if( pw == null ) {
            View v = initPopupContent( key );
            ViewGroup root = (ViewGroup) v;
            final ViewGroup group = (ViewGroup) root.getChildAt( 0 );

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ComponentUtils.getActionBarHeight( mContext ) );
            group.addView(
                    buildCropItem(
                            R.string.crop_ratio_custom, new Runnable() {

                                public void run() {
                                    dismissOverflowMenus();
                                    // The custom ratio dialog is pre-filled from the current ratio
                                    // texts and puts focus in the width field.
                                    final Dialog dialog = new Dialog( mContext );
                                    dialog.setContentView( R.layout.custom_crop_ratio_dialog );

                                    dialog.setTitle( R.string.crop_select_custom_ratio );

                                    TextView customCropWidth = (TextView) dialog.findViewById( R.id.customCropWidth );
                                    customCropWidth.setText( ((TextView) mRootView.findViewById( R.id.cropRatioWidth ))
                                                                     .getText() );

                                    customCropWidth = (TextView) dialog.findViewById( R.id.customCropHeight );
                                    customCropWidth.setText( ((TextView) mRootView.findViewById( R.id.cropRatioHeight ))
                                                                     .getText() );

                                    dialog.findViewById( R.id.customCropWidth )
                                            .requestFocus();

                                    Button dialogButton = (Button) dialog.findViewById( R.id.customRatioOk );
                                    dialogButton.setOnClickListener( new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Both fields must parse as ints. For example, 16 and
                                            // 9 give setCustomCropRatio(16, 9) and close the
                                            // dialog, while an empty or non-numeric field shows a
                                            // toast and leaves the dialog open.
                                            try {
                                                int width = Integer.parseInt( String
                                                                                      .valueOf( ((TextView) dialog
                                                                                              .findViewById( R.id.customCropWidth ))
                                                                                                        .getText() ) );
                                                int height = Integer.parseInt( String
                                                                                       .valueOf( ((TextView) dialog
                                                                                               .findViewById( R.id.customCropHeight ))
                                                                                                         .getText() ) );
                                                getToolCropper().setCustomCropRatio( width, height );
                                                dialog.dismiss();
                                            }
                                            catch( NumberFormatException e ) {
                                                Toast.makeText( v.getContext(), R.string.common_err_invalid_value, Toast.LENGTH_SHORT )
                                                        .show();
                                            }
                                        }

                                    } );

                                    dialogButton = (Button) dialog.findViewById( R.id.customRatioCancel );
                                    dialogButton.setOnClickListener( new View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    } );

                                    // The dialog width is fixed at 240dp, converted to pixels.
                                    dialog.getWindow()
                                            .setLayout( GeometryUtils.dpToPx( 240 ), ViewGroup.LayoutParams.WRAP_CONTENT );

                                    dialog.show();

                                }
                            }
                    ), lp
            );

            group.addView(
                    buildCropItem(
                            R.string.crop_ratio_artboard, new Runnable() {

                                public void run() {
                                    dismissOverflowMenus();
                                    getToolCropper().fitToArtboard();
                                }
                            }
                    ), lp
            );

            group.addView(
                    buildCropItem(
                            R.string.crop_ratio_layer, new Runnable() {

                                public void run() {
                                    dismissOverflowMenus();
                                    getToolCropper().fitToLayer();
                                }
                            }
                    ), lp
            );

            for( final CropRatio cropRatio : CropRatio.RATIOS ) {
                group.addView(
                        buildCropItem(
                                cropRatio.getNameId(), new Runnable() {

                                    public void run() {
                                        dismissOverflowMenus();
                                        getToolCropper().setSelectedCropRatio( cropRatio );
                                    }
                                }
                        ), lp
                );
            }

            pw = buildPopupWindow( v );
            overflowPopups.put( key, pw );
        }

        int x_offset = overflow.getWidth(), y_offset = -overflow.getHeight();
        // with the aux toolbar, or when not opened from a button, the popup drops straight below
        if( ((MainActivity) mContext).isAuxToolbarUsed() || !fromButton ) {
            x_offset = 0;
            y_offset = 0;
        }
        pw.showAsDropDown( overflow, x_offset, y_offset );
        refreshActions();
    }

    /**
     * CropAction.crop shows the create options and hides the move options and actions; any other
     * action, such as zoom, does the reverse. Both lock buttons share one setting, and the ratio
     * fields show the display width and height.
     */
    private void refreshCropOptions() {
        EditorSettings settings = getEditor().getSettings();

        CropAction action = settings.getCropAction();

        mRootView.findViewById( R.id.cropMoveActions ).setVisibility(
                (action == CropAction.crop ? View.GONE : View.VISIBLE)
        );

        mRootView.findViewById( R.id.cropMoveOptions ).setVisibility(
                (action == CropAction.crop ? View.GONE : View.VISIBLE)
        );

        mRootView.findViewById( R.id.cropCreateOptions ).setVisibility(
                (action == CropAction.crop ? View.VISIBLE : View.GONE)
        );

        findViewById( R.id.cropCreateLock ).setSelected( settings.isCropLocked() );
        findViewById( R.id.cropMoveLock ).setSelected( settings.isCropLocked() );
        findViewById( R.id.cropCreateMagnet ).setSelected( settings.isCropSticky() );

        // cropMove is marked only for zoom and cropCreate only for crop.
        findViewById( R.id.cropMove ).setSelected( action == CropAction.zoom );
        findViewById( R.id.cropCreate ).setSelected( action == CropAction.crop );

        ((TextView) mRootView.findViewById( R.id.cropRatioWidth )).setText( String.valueOf( settings
                                                                                                    .getCropWidthForDisplay() ) );
        ((TextView) mRootView.findViewById( R.id.cropRatioHeight )).setText( String.valueOf( settings
                                                                                                     .getCropHeightForDisplay() ) );
    }

    public ToolCropper getToolCropper() {
        return (ToolCropper) getEditor().getDetectorsSet().getCropRatioTool();
    }

    /**
     * Syncs the font size text, seek bar and font list with settings, truncating the size to an
     * int.
     */
    private void refreshTextItems() {
        TextView fontSizeValue = (TextView) mRootView.findViewById( R.id.fontSizeValue );
        fontSizeValue.setText( "" + (int) getEditor().getSettings().getTextSize() );

        TabletAdjustmentSeekBar seekBar = (TabletAdjustmentSeekBar) mRootView.findViewById( R.id.fontSizeSeekBar );
        seekBar.setProgress( (int) getEditor().getSettings().getTextSize() );

        FontsList fl = (FontsList) mRootView.findViewById( R.id.fonts_list );
        fl.updateSelection();
    }
}

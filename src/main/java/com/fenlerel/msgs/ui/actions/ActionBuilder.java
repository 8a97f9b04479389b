/*
 * Turns editor operations into LayersAction objects for menus and toolbars, each with an icon
 * resource, a title string resource and an analytics label. Most build methods take a
 * ProjectAction or LongAction from a ProjectActionBuilder made with the same Context. They wrap it
 * so it runs directly, behind a please-wait spinner, or behind a progress bar. Other build methods
 * are anonymous actions that drive PerspectiveManager or the project context themselves. Composite
 * actions pick one child, either by the current working context or by taking the first enabled
 * child, and SelectionWrapper exposes cut, copy, delete and visibility actions for one
 * PropertySelectionActions.
 */
package com.fenlerel.msgs.ui.actions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.adjustments.Adjustment;
import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.dlg.TaskWithProgressbar;
import com.fenlerel.msgs.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.actions.LongAction;
import com.fenlerel.msgs.editor.actions.ProjectAction;
import com.fenlerel.msgs.editor.actions.ProjectActionBuilder;
import com.fenlerel.msgs.editor.actions.PropertySelectionActions;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.LayerPropertyType;
import com.fenlerel.msgs.ui.adjustments.AdjustmentsView;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.editor.checker.RasterizeChecker;
import com.fenlerel.msgs.ui.editor.tools.SettingBlendMode;
import com.fenlerel.msgs.ui.editor.tools.SettingRegionOp;
import com.fenlerel.msgs.ui.editor.tools.SettingsAlignOrDistribute;
import com.fenlerel.msgs.ui.registration.office.RegistrationShow;
import com.fenlerel.msgs.utils.AnalyticsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one Context for its whole life; the anonymous and context-switching actions it builds look
 * up ProjectContext and PerspectiveManager through that Context when they are checked or run, not
 * when they are built.
 */
public class ActionBuilder {

    // Delegates to the image or the mask action depending on the current working context.
    private class WorkingContextAction extends LayersAction {
        /**
         * Both children are built and held from the start; each call picks one of them afresh from
         * PerspectiveManager's working context.
         */
        private LayersAction actionImage;
        private LayersAction actionMask;

        protected WorkingContextAction(int resource, int title, AnalyticsItem item, LayersAction actImage, LayersAction actMask) {
            super(resource, title, item);
            actionImage = actImage;
            actionMask = actMask;
        }

        @Override
        public boolean isEnabled() {
            // With no open project the action is disabled, whatever either child reports.
            ProjectContext projCntx = getProjectContext();
            if (projCntx == null)
                return false;

            WorkingContext wc = getWorkingContext();
            // Any working context other than image defers to the mask child's enabled state.
            return wc == WorkingContext.image ? actionImage.isEnabled() : actionMask.isEnabled();
        }

        @Override
        public void execute() {
            ProjectContext projCntx = getProjectContext();
            if (projCntx == null)
                return;

            WorkingContext wc = getWorkingContext();
            // Only image and pixelmask dispatch to a child; any other context falls through the
            // switch and nothing runs.
            switch (wc) {
                case image:
                    actionImage.execute();
                    break;
                case pixelmask:
                    actionMask.execute();
                    break;
            }
        }
    }

    private class ComplexAction extends LayersAction {
        /**
         * Order follows the constructor arguments and sets priority: the first child that reports
         * enabled is the one that runs.
         */
        private List<LayersAction> actions = new ArrayList<LayersAction>();

        private ComplexAction(int resource, int title, AnalyticsItem item, LayersAction... actions) {
            super(resource, title, item);
            // The varargs are copied into the list; passing no actions gives an action whose
            // isEnabled is always false and whose execute does nothing.
            this.actions.addAll(Arrays.asList(actions));
        }

        @Override
        public boolean isEnabled() {
            for (LayersAction action : actions) {
                if (action.isEnabled()) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public void execute() {
            // Runs only the first enabled child and stops, so at most one child executes per call.
            // In buildClipperOrLayerCut, for example, the clipper cut runs when it is enabled, and
            // otherwise the layer cut runs.
            for (LayersAction action : actions) {
                if (action.isEnabled()) {
                    action.execute();
                    break;
                }
            }
        }
    }

    /**
     * Runs a Runnable as a TaskWithSpinner showing the common please-wait string; it reads the
     * outer context field, so it can only be created from an ActionBuilder instance.
     */
    private class SimpleSpinner extends TaskWithSpinner {
        private Runnable runnable;
        protected SimpleSpinner(Runnable runnable) {
            super(context, R.string.common_please_wait);
            this.runnable = runnable;
        }

        /**
         * No setup or teardown is needed around the wrapped runnable, so both hooks are empty.
         */
        @Override
        protected void preExecute() {
        }

        @Override
        protected void executeTask() {
            runnable.run();
        }

        @Override
        protected void postExecute() {
        }
    }

    /**
     * Runs a LongAction under a TaskWithProgressbar and hands it the task's ProgressListener, so
     * the action reports its own progress.
     */
    private class SimpleProgress extends TaskWithProgressbar {
        private LongAction longAction;

        protected SimpleProgress(LongAction longAction) {
            super(context);
            this.longAction = longAction;
        }

        @Override
        protected void preExecute() {
        }

        @Override
        protected void executeTask(ProgressListener progress) {
            try {
                longAction.execute(progress);
            } catch (Throwable throwable) {
                // Any Throwable, checked or not, leaves this override wrapped in a
                // RuntimeException.
                throw new RuntimeException(throwable);
            }
        }

        @Override
        protected void postExecute() {

        }
    }

    private class WrapperAction extends LayersAction {
        /**
         * Protected so the spinner subclass can run it from run(); the progress subclass leaves it
         * null.
         */
        protected ProjectAction action;
        protected WrapperAction(int resource, int title, AnalyticsItem item, ProjectAction action) {
            super(resource, title, item);
            this.action = action;
        }

        @Override
        public boolean isEnabled() {
            // Enabled state comes entirely from the wrapped ProjectAction's own check.
            return action.isActionEnabled();
        }

        @Override
        public void execute() {
            try {
                // Runs on the caller's thread with no spinner or progress bar; any Throwable is
                // rethrown wrapped in a RuntimeException.
                action.execute();
            } catch (Throwable throwable) {
                throw new RuntimeException(throwable);
            }
        }
    }

    private class WrapperActionWithProgress extends WrapperAction {
        private LongAction longAction;
        protected WrapperActionWithProgress(int resource, int title, AnalyticsItem item, LongAction longAction) {
            // Passes null for the inherited ProjectAction; isEnabled and execute are both
            // overridden, so that field is never read, and any new override here must not touch
            // it.
            super(resource, title, item, null);
            this.longAction = longAction;
        }

        @Override
        public boolean isEnabled() {
            return longAction.isActionEnabled();
        }

        @Override
        public void execute() {
            // Each execute creates and starts a new SimpleProgress around the same LongAction.
            new SimpleProgress(longAction).start();
        }
    }

    /**
     * Acts as its own Runnable: execute hands this object to a spinner task, whose executeTask
     * calls run(), which then executes the wrapped ProjectAction. isEnabled is inherited from
     * WrapperAction.
     */
    private class WrapperActionWithSpinner extends WrapperAction implements Runnable {
        protected WrapperActionWithSpinner(int resource, int title, AnalyticsItem item, ProjectAction action) {
            super(resource, title, item, action);
        }

        @Override
        public void execute() {
            new SimpleSpinner(this).start();
        }

        @Override
        public void run() {
            // Throwables are wrapped the same way as in WrapperAction.execute, but here inside the
            // spinner task.
            try {
                action.execute();
            } catch (Throwable throwable) {
                throw new RuntimeException(throwable);
            }
        }
    }

    /**
     * Non-static, so its actions can use the outer class's wrapper types; the constructor is
     * private, so instances come only from the getSelection methods.
     */
    public class SelectionWrapper {
        private PropertySelectionActions wrapper;

        private SelectionWrapper(PropertySelectionActions wrapper) {
            this.wrapper = wrapper;
        }

        /**
         * Cut and copy run behind the please-wait spinner, while delete below runs directly.
         */
        public LayersAction buildCut() {
            return new WrapperActionWithSpinner(R.drawable.ab_cut, R.string.action_cut, AnalyticsItem.ButtonOverflowMenu.setLabel("cut"),
                    wrapper.buildCut());
        }

        public LayersAction buildCopy() {
            return new WrapperActionWithSpinner(R.drawable.ab_copy, R.string.action_copy, AnalyticsItem.ButtonOverflowMenu.setLabel("copy"),
                    wrapper.buildCopy());
        }

        public LayersAction buildDelete() {
            return new WrapperAction(R.drawable.ab_trash_delete, R.string.action_delete, AnalyticsItem.ButtonOverflowMenu.setLabel("delete"),
                    wrapper.buildDelete());
        }

        public LayersAction buildToggleVisibility() {
            // The icon resource 0 is a placeholder, because getResource is overridden to pick the
            // show or hide drawable each time it is asked, following the selection's current
            // visibility.
            return new LayersAction(0, R.string.action_toggle_visibility, AnalyticsItem.ButtonLayerTable.setLabel("toggleVisible")) {
                @Override
                public int getResource() {
                    return wrapper.getSelection().isVisible() ? R.drawable.ab_show : R.drawable.ab_hide;
                }

                @Override
                public boolean isEnabled() {
                    // Both the enabled check and the toggle use whatever getSelection returns at
                    // that moment, not a selection captured when the action was built.
                    return wrapper.getSelection().canToggleVisibility();
                }

                @Override
                public void execute() {
                    wrapper.getSelection().toggleVisibility();
                }
            };
        }
    }

    /**
     * Created from the same Context in the constructor, and supplies every ProjectAction and
     * LongAction that the wrappers run.
     */
    private ProjectActionBuilder builder;
    /**
     * Used for the spinner and progress tasks, for ProjectContext and PerspectiveManager lookups,
     * and for starting activities.
     */
    private Context context;

    public ActionBuilder(Context context) {
        this.context = context;
        this.builder = new ProjectActionBuilder(context);
    }

    public Context getContext() {
        return context;
    }

    private ProjectContext getProjectContext() {
        // May return null when no project is open; WorkingContextAction and the filter action's
        // enabled check test for that.
        return ProjectContext.get(context);
    }

    /**
     * Read from PerspectiveManager on every call and never cached.
     */
    private WorkingContext getWorkingContext() {
        return PerspectiveManager.get(context).getWorkingContext();
    }

    public LayersAction buildUnlock() {
        // Show.always together with an isEnabled of true keeps this action available in every
        // state.
        return new LayersAction(LayersAction.Show.always, R.drawable.ab_unlock, R.string
                .action_unlock, AnalyticsItem.ButtonOverflowMenu.setLabel("purchase")) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                // Precondition: the builder's Context must be an Activity, or this cast throws
                // ClassCastException.
                Activity activity = (Activity) context;
                RegistrationShow.ShowDialog(activity, activity.getIntent());
            }
        };
    }

    public LayersAction buildUnlock1() {
        return new LayersAction(LayersAction.Show.always, R.drawable.ab_unlock, R.string.action_unlock, AnalyticsItem.ButtonOverflowMenu.setLabel
                ("purchase")) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                try {
                    // First tries a store details page for the app's package; if no activity can
                    // handle that intent, the catch opens a web page instead.
                    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.fenlerel.msgs"));
                    localIntent.addFlags(268435456);
                    context.startActivity(localIntent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    context.startActivity(new Intent(
                            "android.intent.action.VIEW", Uri .parse("http://www.app-vendor.example/mobile/android/category/office-family/photosuite" +
                            "-1176.html")));
                }
            }
        };
    }

    public LayersAction buildFilterLayer() {
        return new LayersAction(R.drawable.mt_filter, R.string.action_filter, AnalyticsItem.ButtonOverflowMenu.setLabel("filters")) {
            @Override
            public boolean isEnabled() {
                ProjectContext projectContext = getProjectContext();
                PerspectiveManager pm = PerspectiveManager.get(getContext());
                Layer layer = projectContext == null ? null : projectContext.getSelection();
                // Enabled only when a project is open, its selected layer exists and is not empty,
                // the image working context is active and no action mode is on. A null
                // projectContext short-circuits, so getSelection is never called on it.
                return (projectContext != null) && (layer != null) && (!layer.isEmpty()) && pm.getWorkingContext() == WorkingContext.image && !pm
                        .isInActionMode();
            }

            @Override
            public void execute() {
                // The rasterize-and-open step is passed as a Runnable to RasterizeChecker.allow
                // rather than run directly; the second argument is null.
                new RasterizeChecker(getContext()).allow(new Runnable() {
                    @Override
                    public void run() {
                        // Any selection that is not a LayerImage is first rasterized into a new
                        // image layer, and that layer is selected before the filter perspective
                        // starts. There is no null check here, so this depends on the project
                        // context still existing when the checker runs the Runnable.
                        if (! (getProjectContext().getSelection() instanceof LayerImage)) {
                            LayerImage imageLayer = new LayersRasterizer(getProjectContext()).convertToImageLayer(getProjectContext()
                                    .getSelection());
                            getProjectContext().setSelectedLayer(imageLayer);
                        }

                        PerspectiveManager pm = PerspectiveManager.get(getContext());
                        pm.startPerspective(pm.getFilterPerspective());
                    }
                }, null);
            }
        };
    }

    public LayersAction buildHistogramViewToggle() {
        return new LayersAction(R.drawable.ab_histogram, R.string.action_histogram, AnalyticsItem.ButtonOverflowMenu.setLabel("histogram")) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                // Always enabled; each execute flips the histogram's current state.
                PerspectiveManager.get(context).toggleHistogram();
            }
        };
    }

    public LayersAction buildGroup() {
        // A plain WrapperAction: the ProjectAction from builder decides when it is enabled, and it
        // runs on the caller's thread with no spinner.
        return new WrapperAction(R.drawable.la_group, R.string.action_group, AnalyticsItem.ButtonLayerTable.setLabel("groupLayers"), builder
                .buildGroup());
    }

    public LayersAction buildUngroup() {
        return new WrapperAction(R.drawable.la_ungroup, R.string.action_ungroup, AnalyticsItem.ButtonLayerTable.setLabel("ungroupLayers"),
                builder.buildUngroup());
    }

    public LayersAction buildShowAdjustmentExposure() {
        return new LayersAction(R.drawable.lt_exposure, R.string.filter_exposure, AnalyticsItem.ButtonLayerTable.setLabel("exposure")) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                // Selects the adjustment in the layer toolbar's adjustments view first, then
                // forces the fx property widget to pop up, so the popup opens on that adjustment.
                // The exposure entry selects the brightness type.
                AdjustmentsView adjustmentsView = PerspectiveManager.get(context).getEditorWrapper().getLayerToolbar().getAdjustmentsView();
                adjustmentsView.setSelectedAdjustment(Adjustment.Types.brightness);
                PerspectiveManager.get(context).forceWidgetToPopup(LayerPropertyType.fx);
            }
        };
    }

    public LayersAction buildShowAdjustmentContrast() {
        return new LayersAction(R.drawable.lt_contrast, R.string.filter_contrast, AnalyticsItem.ButtonLayerTable.setLabel("contrast")) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                // Same flow as exposure, but selecting the contrast adjustment.
                AdjustmentsView adjustmentsView = PerspectiveManager.get(context).getEditorWrapper().getLayerToolbar().getAdjustmentsView();
                adjustmentsView.setSelectedAdjustment(Adjustment.Types.contrast);
                PerspectiveManager.get(context).forceWidgetToPopup(LayerPropertyType.fx);
            }
        };
    }

    public LayersAction buildShowAdjustmentHue() {
        return new LayersAction(R.drawable.lt_hue, R.string.color_effect_hue, AnalyticsItem.ButtonLayerTable.setLabel("hue")) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                // Same flow, selecting the hue adjustment.
                AdjustmentsView adjustmentsView = PerspectiveManager.get(context).getEditorWrapper().getLayerToolbar().getAdjustmentsView();
                adjustmentsView.setSelectedAdjustment(Adjustment.Types.hue);
                PerspectiveManager.get(context).forceWidgetToPopup(LayerPropertyType.fx);
            }
        };
    }

    public LayersAction buildShowAdjustmentSaturation() {
        return new LayersAction(R.drawable.lt_saturation, R.string.color_effect_saturation, AnalyticsItem.ButtonLayerTable.setLabel("saturation")) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void execute() {
                // Same flow, selecting the saturation adjustment.
                AdjustmentsView adjustmentsView = PerspectiveManager.get(context).getEditorWrapper().getLayerToolbar().getAdjustmentsView();
                adjustmentsView.setSelectedAdjustment(Adjustment.Types.saturation);
                PerspectiveManager.get(context).forceWidgetToPopup(LayerPropertyType.fx);
            }
        };
    }

    public LayersAction buildSelectAll() {
        // Select all, inverse and none share their icons and titles with the artwork variants
        // further down, but use different builder calls and analytics labels.
        return new WrapperAction(R.drawable.ab_select_all, R.string.action_select_all, AnalyticsItem.ButtonLayerTable.setLabel("selectAll"),
                builder.buildSelectAll());
    }

    public LayersAction buildSelectInverse() {
        return new WrapperAction(R.drawable.ab_select_inverse, R.string.action_select_inverse, AnalyticsItem.ButtonLayerTable.setLabel
                ("selectInverse"), builder.buildSelectInverse());
    }

    public LayersAction buildSelectNone() {
        return new WrapperAction(R.drawable.ab_deselect, R.string.action_select_none, AnalyticsItem.ButtonLayerTable.setLabel("selectNone"),
                builder.buildSelectNone());
    }

    public LayersAction buildBringForward() {
        return new WrapperAction(R.drawable.la_bring_forward, R.string.action_bring_forward, AnalyticsItem.ButtonLayerTable.setLabel("bringForward")
                , builder.buildBringForward());
    }

    public LayersAction buildSendBack() {
        return new WrapperAction(R.drawable.la_send_backward, R.string.action_send_backward, AnalyticsItem.ButtonLayerTable.setLabel
                ("sendBackward"), builder.buildSendBack());
    }

    public LayersAction buildMoveTop() {
        return new WrapperAction(R.drawable.la_bring_front, R.string.action_bring_front, AnalyticsItem.ButtonLayerTable.setLabel("bringFront"),
                builder.buildMoveTop());
    }

    /**
     * Vertical flip uses the horizontal-axis icon, and horizontal flip uses the vertical-axis
     * icon.
     */
    public LayersAction buildFlipVertical() {
        return new WrapperAction(R.drawable.mot_axis_horizontal, R.string.action_flip_vertical, AnalyticsItem.ButtonLayerTable.setLabel
                ("flipVertical"), builder.buildFlipVertical());
    }

    public LayersAction buildFlipHorisontal() {
        return new WrapperAction(R.drawable.mot_axis_vertical, R.string.action_flip_horizontal, AnalyticsItem.ButtonLayerTable.setLabel
                ("flipHorizontal"), builder.buildFlipHorisontal());
    }

    public LayersAction buildRotateCW() {
        return new WrapperAction(R.drawable.mot_rotate_cw, R.string.action_rotate_cw, AnalyticsItem.ButtonLayerTable.setLabel("rotateCW"),
                builder.buildRotateCW());
    }

    public LayersAction buildRotateCCW() {
        return new WrapperAction(R.drawable.mot_rotate_cww, R.string.action_rotate_cww, AnalyticsItem.ButtonLayerTable.setLabel("rotateCCW"),
                builder.buildRotateCCW());
    }

    /**
     * Clipper flips reuse the layer flips' icons, titles and analytics labels, while the clipper
     * rotations below get labels of their own.
     */
    public LayersAction buildFlipVerticalClipper() {
        return new WrapperAction(R.drawable.mot_axis_horizontal, R.string.action_flip_vertical, AnalyticsItem.ButtonLayerTable.setLabel
                ("flipVertical"), builder.buildFlipVerticalClipper());
    }

    public LayersAction buildFlipHorisontalClipper() {
        return new WrapperAction(R.drawable.mot_axis_vertical, R.string.action_flip_horizontal, AnalyticsItem.ButtonLayerTable.setLabel
                ("flipHorizontal"), builder.buildFlipHorizontalClipper());
    }

    public LayersAction buildRotateCWClipper() {
        return new WrapperAction(R.drawable.mot_rotate_cw, R.string.action_rotate_cw, AnalyticsItem.ButtonLayerTable.setLabel("rotateCWclipper"),
                builder.buildRotateClipperCW());
    }

    public LayersAction buildRotateCCWClipper() {
        return new WrapperAction(R.drawable.mot_rotate_cww, R.string.action_rotate_cww, AnalyticsItem.ButtonLayerTable.setLabel("rotateCCWclipper"),
                builder.buildRotateClipperCCW());
    }

    public LayersAction buildUndo(Editor editor) {
        // Undo and redo run behind the please-wait spinner, and each call builds a new
        // ProjectAction bound to the given Editor.
        return new WrapperActionWithSpinner(R.drawable.ab_undo, R.string.action_undo, AnalyticsItem.ButtonOverflowMenu.setLabel("undo"), builder
                .buildUndo(editor));
    }

    public LayersAction buildRedo(Editor editor) {
        return new WrapperActionWithSpinner(R.drawable.ab_redo, R.string.action_redo, AnalyticsItem.ButtonOverflowMenu.setLabel("redo"), builder
                .buildRedo(editor));
    }

    public LayersAction buildResetTransform() {
        return new WrapperAction(R.drawable.ab_reset_transform, R.string.action_reset_transform, AnalyticsItem.ButtonOverflowMenu.setLabel
                ("resetTransform"), builder.buildResetTransform());
    }

    public LayersAction buildSelectArtwork() {
        return new WrapperAction(R.drawable.ab_select_all, R.string.action_select_all, AnalyticsItem.ButtonOverflowMenu.setLabel
                ("selectArtwork"), builder.buildSelectArtwork());
    }

    public LayersAction buildSelectArtworkInverse() {
        return new WrapperAction(R.drawable.ab_select_inverse, R.string.action_select_inverse, AnalyticsItem.ButtonOverflowMenu.setLabel
                ("selectArtworkInverse"), builder.buildSelectArtworkInverse());
    }

    public LayersAction buildSelectArtworkDeselect() {
        return new WrapperAction(R.drawable.ab_deselect, R.string.action_select_none, AnalyticsItem.ButtonOverflowMenu.setLabel
                ("selectArtworkDeselect"), builder.buildSelectArtworkDeselect());
    }

    public LayersAction buildClipperActionImage(SettingRegionOp settingRegionOp) {
        // Icon and title come from the region-op setting's selection resource and title, and only
        // its op value reaches the builder; the mask variant below differs only in the builder
        // call and the label.
        return new ActionBuilder.WrapperActionWithSpinner(settingRegionOp.getSelRes(), settingRegionOp.getTitle(), AnalyticsItem.ButtonPressed
                .setLabel("clipperActionImage"), builder.buildClipperActionImage(settingRegionOp.getOp()));
    }

    public LayersAction buildClipperActionMask(SettingRegionOp settingRegionOp) {
        return new ActionBuilder.WrapperActionWithSpinner(settingRegionOp.getSelRes(), settingRegionOp.getTitle(), AnalyticsItem.ButtonPressed
                .setLabel("clipperActionMask"), builder.buildClipperActionMask(settingRegionOp.getOp()));
    }

    public LayersAction buildMergeDown(Editor editor) {
        // Merge and flatten are LongActions, so they run under a progress bar that receives their
        // progress reports.
        return new WrapperActionWithProgress(R.drawable.la_merge_down, R.string.action_merge_down, AnalyticsItem.ButtonLayerTable.setLabel
                ("mergeDown"), builder.buildMergeDown(editor));
    }

    public LayersAction buildMergeVisible(Editor editor) {
        return new WrapperActionWithProgress(R.drawable.la_merge_visible, R.string.action_merge_visible, AnalyticsItem.ButtonLayerTable.setLabel
                ("mergeVisible"), builder.buildMergeVisible(editor));
    }

    public LayersAction buildFlatten(Editor editor) {
        return new WrapperActionWithProgress(R.drawable.la_flatten_leyers, R.string.action_flatten_image, AnalyticsItem.ButtonLayerTable.setLabel
                ("flattenLayers"), builder.buildFlatten(editor));
    }

    public LayersAction buildNewLayer() {
        return new WrapperAction(R.drawable.la_new_empty_layer, R.string.action_new_layer, AnalyticsItem.ButtonLayerTable.setLabel("newLayer"),
                builder.buildNewLayer());
    }

    public LayersAction buildNewPixMask(EditorSettings editorSettings) {
        return new WrapperAction(R.drawable.mt_new_mask_pixel, R.string.action_new_pix_mask, AnalyticsItem.ButtonLayerTable.setLabel
                ("newPixelMask"), builder.buildNewPixMask(editorSettings));
    }

    public LayersAction buildSetMaskFromClipper(EditorSettings editorSettings) {
        return new WrapperAction(R.drawable.selo_set_new, R.string.action_set_mask, AnalyticsItem.ButtonLayerTable.setLabel
                ("maskFromClipper"), builder.buildSetMaskFromClipper(editorSettings));
    }

    public LayersAction buildChangeBlend(SettingBlendMode settingBlendMode) {
        // Icon and title come from the blend-mode setting, and only its blend mode reaches the
        // builder.
        return new WrapperAction(settingBlendMode.getResource(), settingBlendMode.getTitle(), AnalyticsItem.ButtonLayerTable.setLabel
                ("blendModeChanged"), builder.buildChangeBlend(settingBlendMode.getBlendMode()));
    }

    public LayersAction buildClipperImageErase() {
        return new WrapperAction(R.drawable.mt_clear, R.string.action_clear, AnalyticsItem.ButtonPressed.setLabel("clipperImageErase"), builder
                .buildClipperImageErase());
    }

    public LayersAction buildClipperImageFill(EditorSettings editorSettings) {
        return new WrapperAction(R.drawable.mt_fill, R.string.action_fill, AnalyticsItem.ButtonPressed.setLabel("clipperImageFill"), builder
                .buildClipperImageFill(editorSettings));
    }

    public LayersAction buildClipperMaskErase(EditorSettings editorSettings) {
        return new WrapperAction(R.drawable.mt_clear, R.string.action_clear, AnalyticsItem.ButtonPressed.setLabel("clipperMaskErase"), builder
                .buildClipperMaskErase(editorSettings));
    }

    public LayersAction buildClipperMaskFill(EditorSettings editorSettings) {
        return new WrapperAction(R.drawable.mt_fill, R.string.action_fill, AnalyticsItem.ButtonPressed.setLabel("clipperMaskFill"), builder
                .buildClipperMaskFill(editorSettings));
    }

    public LayersAction buildClipperFill(EditorSettings editorSettings) {
        // Builds both children at once with the same settings; WorkingContextAction then picks
        // image fill or mask fill each time it is checked or run.
        return new WorkingContextAction(R.drawable.mt_fill, R.string.action_fill, AnalyticsItem.ButtonOverflowMenu.setLabel("clipperFill"),
                buildClipperImageFill(editorSettings), buildClipperMaskFill(editorSettings));
    }

    public LayersAction buildClipperErase(EditorSettings editorSettings) {
        // Image erase takes no settings, while mask erase uses editorSettings.
        return new WorkingContextAction(R.drawable.mt_clear, R.string.action_clear, AnalyticsItem.ButtonOverflowMenu.setLabel("clipperErase"),
                buildClipperImageErase(), buildClipperMaskErase(editorSettings));
    }

    // Testing actions are not available.
    public LayersAction buildTestingAction(final Runnable runnable) {
        return null;
    }

    public LayersAction buildAlign(SettingsAlignOrDistribute settingsAlignOrDistribute) {
        // Align and distribute take icon and title from the same setting object and pass only its
        // getAad value to the builder.
        return new WrapperAction(settingsAlignOrDistribute.getRes(), settingsAlignOrDistribute.getTitle(), AnalyticsItem.ButtonLayerTable
                .setLabel("align"), builder.buildAlign(settingsAlignOrDistribute.getAad()));
    }

    public LayersAction buildDistribute(SettingsAlignOrDistribute settingsAlignOrDistribute) {
        return new WrapperAction(settingsAlignOrDistribute.getRes(), settingsAlignOrDistribute.getTitle(), AnalyticsItem.ButtonLayerTable
                .setLabel("distribute"), builder.buildDistribute(settingsAlignOrDistribute.getAad()));
    }

    public SelectionWrapper getSelectionBlend() {
        // Each call makes a new SelectionWrapper around the PropertySelectionActions that builder
        // returns.
        return new SelectionWrapper(builder.getSelectionBlend());
    }

    public SelectionWrapper getSelectionOpacity() {
        return new SelectionWrapper(builder.getSelectionOpacity());
    }

    public SelectionWrapper getSelectionMask() {
        return new SelectionWrapper(builder.getSelectionMask());
    }

    public SelectionWrapper getSelectionData() {
        return new SelectionWrapper(builder.getSelectionData());
    }

    public SelectionWrapper getSelectionLayers() {
        return new SelectionWrapper(builder.getSelectionLayers());
    }

    public SelectionWrapper getSelectionClipper() {
        return new SelectionWrapper(builder.getSelectionClipper());
    }

    public SelectionWrapper getSelectionAdjustment() {
        return new SelectionWrapper(builder.getSelectionAdjustment());
    }

    public LayersAction buildClipperOrLayerCut() {
        // Clipper cut is listed first, so it runs whenever it is enabled, and the layer cut runs
        // only otherwise; both children are spinner wrappers.
        return new ComplexAction(R.drawable.ab_cut, R.string.action_cut, AnalyticsItem.ButtonOverflowMenu.setLabel("cut"),
                getSelectionClipper().buildCut(),
                getSelectionLayers().buildCut());

    }


    public LayersAction buildClipperOrLayerCopy() {
        // Same priority as cut: clipper copy first, then layer copy.
        return new ComplexAction(R.drawable.ab_copy, R.string.action_copy, AnalyticsItem.ButtonOverflowMenu.setLabel("copy"),
                getSelectionClipper().buildCopy(),
                getSelectionLayers().buildCopy());
    }


    public LayersAction buildClipperOrLayerPaste() {
        // Paste has no clipper-or-layer split and returns the plain paste action.
        return buildPaste();
    }

    public LayersAction buildPaste() {
        return new WrapperAction(R.drawable.ab_paste, R.string.action_paste, AnalyticsItem.ButtonOverflowMenu.setLabel("paste"),
                builder.buildPaste());
    }

    public LayersAction buildPasteWithCallback(final ProjectActionBuilder.PasteType pasteType, final Runnable callback) {
        // Passes pasteType and callback through to the builder; the ProjectAction it returns
        // decides when the callback runs.
        return new WrapperAction(R.drawable.ab_paste, R.string.action_paste, AnalyticsItem.ButtonOverflowMenu.setLabel("paste"),
                builder.buildPasteWithCallback(pasteType, callback));
    }

}

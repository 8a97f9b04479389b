/*
 * Removes objects from the selected image layer. On start it records that layer's id and
 * last-modified stamp. The apply button runs the healer on the layer preview in a background task
 * with a spinner. The result replaces the preview and marks the layer modified; afterwards history
 * is pushed and the main perspective returns. While the perspective is active, a project change
 * ends it when the selection is gone, is another layer or not an image layer, or has a different
 * modification stamp.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.graphics.Bitmap;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.bitmap.CustomBitmap;
import com.fenlerel.msgs.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.healer.GOptParameters;
import com.fenlerel.msgs.healer.HealerManager;
import com.fenlerel.msgs.healer.HealerProgressListener;
import com.fenlerel.msgs.ui.context.ToolbarOptions;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;
import com.fenlerel.msgs.ui.editor.tools.SettingSelectionShapeType;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarBtnDescriptor;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.MsgsLogger;

public class RemoveObjectsPerspective extends CommonPerspective implements ProjectContextListener {

    public static final MsgsLogger logger = MsgsLogger.get(RemoveObjectsPerspective.class);

    private String layerId;
    private long layerLastModified;

    public RemoveObjectsPerspective(Editor editor) {
        super(editor, true, WorkingContext.image);
        setTitle(R.string.action_remove_objects);
        // Registered at construction, so onProjectContextChange is called even while another
        // perspective is active; that method checks the active perspective first.
        ProjectContext.addListner(getContext(), this);
    }


    @Override
    public void onPerspectiveStart() {
        super.onPerspectiveStart();

        // Needs a selected layer when the perspective starts; its id and stamp become the
        // reference for onProjectContextChange.
        Layer layer = ProjectContext.get(getContext()).getSelection();
        layerId = layer.getId();
        layerLastModified = layer.getLastModified();
    }

    /**
     * Left empty without calling super, so the base stop handling is not run for this perspective;
     * the restart override below does the same.
     */
    @Override
    public void onPerspectiveStop() {
    }

    @Override
    public void onPerspectiveRestart() {
    }

    @Override
    protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
        EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());
        // Vertical toolbar: zoom, a separator, then rectangle, rounded-rectangle and ellipse
        // selection shapes.
        return builder.buildZoom().addSeparator().buildSelectionShape(SettingSelectionShapeType.rectangle).buildSelectionShape(SettingSelectionShapeType.roundRect).buildSelectionShape(SettingSelectionShapeType.ellipse).getToolbar();
    }

    @Override
    public View buildAuxToolbar() {
        // reuses the layer toolbar options
        HorizontalToolbar toolbar = new HorizontalToolbar(getContext(), ToolbarOptions.buildLayerToolbarOptions(getContext()));
        // The apply button is the only action added; it starts the healer run.
        toolbar.addButton(new HorizontalToolbarBtnDescriptor.Simple(R.drawable.ab_apply_small, R.string.app_name, AnalyticsItem.DEFAULT, new Runnable() {
            @Override
            public void run() {
                runRemoveObjects();
            }
        }));

        toolbar.refresh();

        return toolbar;
    }

    private void runRemoveObjects() {

        // executeTask does the pixel work off the UI thread; postExecute then records history and
        // leaves the perspective.
        new TaskWithSpinner(getContext(), R.string.common_please_wait) {
            @Override
            protected void preExecute() {
            }

            @Override
            protected void executeTask() {
                ProjectContext context = ProjectContext.get(getContext());
                // The cast relies on the selection being a LayerImage, the same condition
                // onProjectContextChange checks while the perspective is active.
                LayerImage layer = (LayerImage) context.getSelection();
                CustomBitmap src = layer.getPreview();
                // The output bitmap matches the preview's width and height and uses ARGB_8888, so
                // the healer writes into a buffer of identical size.
                CustomBitmap dst = CustomBitmap.createBitmap("Remove objects perspective?", src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

                runRemoveObjects(src.getPixelsBitmap(), dst.getPixelsBitmap());

                // The healed bitmap replaces the preview before the layer is marked modified.
                layer.setPreview(dst);
                layer.setPosition(layer.getPosition());
                layer.markModified();
            }

            @Override
            protected void postExecute() {
                ProjectContext context = ProjectContext.get(getContext());
                // The history entry is typed layer_filtered and pushed after the task, not inside
                // executeTask.
                context.pushHistory(ProjectHistoryType.layer_filtered);
                finishPerspective();
            }
        }.start();

    }

    private void runRemoveObjects(Bitmap in, Bitmap out) {

        // Every healer parameter is a fixed constant here; none comes from user settings.
        GOptParameters parameters = new GOptParameters();
        parameters.comparisonStep = 0.1f;
        parameters.labelSize = 0.05f;
        parameters.passes = 1;
        parameters.samplingStep = 0.01f;
        parameters.labelRange = -0.2f;
        parameters.labelLooseness = 0.3f;

        // The input bitmap is also passed as the third argument, and progress updates are ignored.
        HealerManager.runHealerGOpt(in, out, in, parameters, new HealerProgressListener() {
            @Override
            public void onProgressChanged(float percentage) {
            }
        });
    }

    private void finishPerspective() {
        PerspectiveManager.get(getContext()).startMainPerspective();
    }

    @Override
    public void onProjectContextChange() {
        // Change events for other perspectives are ignored.
        if (!this.equals(PerspectiveManager.get(getContext()).getActivePerspective())) // we're not current perspective
            return;

        ProjectContext context = ProjectContext.get(getContext());
        if (context == null) {
            finishPerspective();
            return;
        }

        Layer layer = context.getSelection();

        if (layer == null) {
            finishPerspective();
            return;
        }

        // Any mismatch with the layer captured in onPerspectiveStart ends the perspective instead
        // of working on a different layer.
        if (!layer.getId().equals(layerId)) { // another layer?
            finishPerspective();
            return;
        }

        if (!(layer instanceof LayerImage)) { // does layer has correct type?
            finishPerspective();
            return;
        }

        // Any change to the layer since start, whoever made it, also ends the perspective.
        if (layer.getLastModified() != layerLastModified) {
            finishPerspective();
            return;
        }
    }



}

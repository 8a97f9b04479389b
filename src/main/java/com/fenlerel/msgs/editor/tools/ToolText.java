/*
 * Lets the user create, edit, recolor and move text layers. A TransformDetector with dashed bounds
 * turns touches into taps, drag vectors, or transforms of the current text layer (the mover). A
 * tap on the mover reopens the text dialog for it, a tap on another text layer selects that layer,
 * and a tap on empty space or a drag builds a new layer and opens the same dialog. Confirming the
 * dialog writes text, font and size into the layer's action, adds a new layer to the root, makes
 * it the mover and pushes history. A color settings change recolors the mover.
 */
package com.fenlerel.msgs.editor.tools;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;

import com.fenlerel.msgs.common.motion.DetectorEvent;
import com.fenlerel.msgs.common.motion.Previewer;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerNamePreffix;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.layers.actions.LayerTextAction;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.settings.EditorSettingsListener;
import com.fenlerel.msgs.editor.views.TextEditorDialog;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.magnets.TransformDetector;
import com.fenlerel.msgs.magnets.TransformEnvironmentWithBounds;
import com.fenlerel.msgs.magnets.TransformSettings;
import com.fenlerel.msgs.magnets.TransformTapListener;
import com.fenlerel.msgs.magnets.TransformVectorListener;
import com.fenlerel.msgs.magnets.Transformable;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.editor.classic.Tool;

public class ToolText extends Tool implements EditorSettingsListener, TransformTapListener, TransformVectorListener {

    private Previewer previewer;
    /**
     * The boolean passed to the detector is the one setting that differs from the detector built
     * in ToolTransformSelection. The override keeps the base bounds paint but draws it dashed at 1
     * dp width.
     */
    private TransformDetector transformer = new TransformDetector(true) {
        @Override
        protected Paint buildBoundsPaint() {
            Paint result = super.buildBoundsPaint();
            // Dash intervals are 5 dp on and 5 dp off, converted to pixels, with a phase of 1.
            result.setPathEffect(new DashPathEffect(new float[]{
                GeometryUtils.dpToPx(5.0F),
                GeometryUtils.dpToPx(5.0F)
            }, 1.0F));
            result.setStrokeWidth(GeometryUtils.dpToPx(1.0F));
            return result;
        }
    };
    /**
     * Set when a dialog opens and cleared by both dialog callbacks. While it is set, onTap returns
     * at once, so a tap cannot open a second dialog.
     */
    private boolean isShowingEditDlg = false;


    public ToolText(
            Editor editor,
            Transformable zoom
    ) {
        super(editor, zoom);
        getEditor().getSettings().addListener(this);
        // The environment's onApply calls onTransformApply, so each applied move, scale or rotate
        // of the text layer becomes one history entry.
        this.transformer.setEnvironment(new TransformEnvironmentWithBounds() {
            @Override
            public void onApply() {
                ToolText.this.onTransformApply();
            }
        });
        this.transformer.setInvalidateView(getEditor().getViewport());
        this.transformer.setTapListener(this);
        this.transformer.setVectorListener(this);
        // Fixed settings that do not depend on the editor settings: managed, not sticky, not
        // locked, no flipper, free transform allowed.
        this.transformer.getEnvironment().setSettings(new TransformSettings() {
            @Override
            public boolean isManaged() {
                return true;
            }
            @Override
            public boolean isSticky() {
                return false;
            }
            @Override
            public boolean isLocked() {
                return false;
            }
            @Override
            public boolean isFlipper() {
                return false;
            }
            @Override
            public boolean allowsFreeTransform() {
                return true;
            }
        });
    }


    private void onTransformApply() {
        getProjectContext().pushHistory(ProjectHistoryType.transform);
    }


    @Override
    public void onToolStart() {
        super.onToolStart();
        // The previewer is rebuilt on every start and is used by feedback.
        this.previewer = getProjectContext().getDrawHelper().buildActivePreviewer();
        Layer selection = getProjectContext().getSelection();
        // Only a selected LayerText becomes the mover. Any other selection leaves the mover null,
        // so transforms, settings changes and mover taps have nothing to act on.
        if (selection != null && selection instanceof LayerText) {
            this.transformer.getEnvironment().setMover(selection);
        } else {
            this.transformer.getEnvironment().setMover(null);
        }
        // The ICON_SIZE screen radius is mapped through the inverted zoom matrix into document
        // units, so handles keep the same on-screen size at every zoom. For example, at 2x zoom
        // the document radius is half the screen radius.
        this.transformer.setInvalidateExpand(
                MatrixUtils.invert(getZoom().getPosition()).mapRadius(GeometryUtils.ICON_SIZE * 2)
        );
        this.transformer.getEnvironment().setTreshold(
                MatrixUtils.invert(getZoom().getPosition()).mapRadius(GeometryUtils.ICON_SIZE)
        );
        // Clears any selection clipper, since text editing works on whole layers.
        getProjectContext().setClipper(null);
        getEditor().getViewport().invalidate();
    }


    @Override
    public void onToolFinish() {
        super.onToolFinish();
        // Drops the mover so settings changes after the tool ends no longer touch the layer.
        this.transformer.getEnvironment().setMover(null);
    }


    /**
     * No condition disables this tool.
     */
    @Override
    public void assertToolEnabled() throws ToolDisabledException {
    }


    @Override
    protected boolean handle(DetectorEvent event) {
        return this.transformer.detect(event);
    }


    @Override
    public void feedback(Canvas c) {
        this.previewer.preview(c);
        this.transformer.feedback(c);
    }


    @Override
    public void onSettingsChanged(SettingType type) {
        // The cast holds because every setMover call in this class passes a LayerText or null.
        LayerText mover = (LayerText) this.transformer.getEnvironment().getMover();
        if (mover == null)
            return;
        SerializablePaint paint = getEditor().getSettings().buildTextConfig();
        LayerTextAction action = mover.getAction();
        // Acts only when the change is a color change and the color really differs. Other setting
        // types, and a color that is already equal, push no history.
        if (action.getPaint().getColor() != paint.getColor()) {
            if (type == SettingType.color) {
                SerializablePaint oldPaint = action.getPaint();
                // A new paint is built from the old one, and only its color is changed before it
                // is set on the action.
                SerializablePaint newPaint = new SerializablePaint(oldPaint);
                newPaint.setColor(paint.getColor());
                action.setPaint(newPaint);
                mover.markModified();
                getProjectContext().pushHistory(ProjectHistoryType.text_paint_changed);
            }
        }
    }


    @Override
    public void onTap(PointF p) {
        if (isShowingEditDlg)
            return;
        LayerText mover = (LayerText) this.transformer.getEnvironment().getMover();
        // Reached when there is no mover or the tap falls outside it. The flat layer list is
        // scanned, and the first text layer containing the point wins.
        if (mover == null || !GeometryUtils.contains(mover, p)) {
            Layer startTextLayer = null;
            for (Layer layer : getProjectContext().getProject().getRoot().getFlat()) {
                if (!(layer instanceof LayerText))
                    continue;
                if (GeometryUtils.contains(layer, p)
                        ) {
                    startTextLayer = layer;
                    break;
                }
            }
            if (startTextLayer != null) {
                // Selecting an existing text layer ends the tap. No dialog opens and no layer is
                // created.
                getProjectContext().setSelectedLayer(startTextLayer);
                return;
            }
            // create new layer
            RectF position = new RectF(p.x, p.y, p.x, p.y);
            SerializablePaint paint = getEditor().getSettings().buildTextConfig();
            // Empty text with the current text paint and font. The layer is not added to the
            // project until the dialog is confirmed, so cancelling leaves the project unchanged.
            LayerTextAction action = new LayerTextAction(
                    new Matrix(), null, "", paint,
                    Layout.Alignment.ALIGN_NORMAL, position,
                    getEditor().getSettings().getFont()
            );
            // A unique name with the Text prefix is given here, but confirming the dialog replaces
            // it with a name derived from the text.
            String layerName = getProjectContext().getProject().getRoot().getUniqueName(LayerNamePreffix.Text);
            LayerText layer = new LayerText(new Matrix(), action, layerName);
            showEditText(layer, true);
        } else {
            // The tap fell inside the mover, so the current selection is edited in place and isNew
            // is false.
            showEditText((LayerText) getProjectContext().getSelection(), false);
        }
    }


    @Override
    public void onVector(PointF p1, PointF p2) {
        // create new layer
        RectF position = GeometryUtils.rect(p1, p2);
        SerializablePaint paint = getEditor().getSettings().buildTextConfig();
        LayerTextAction action = new LayerTextAction(
                new Matrix(), null, "", paint,
                Layout.Alignment.ALIGN_NORMAL, position,
                getEditor().getSettings().getFont()
        );
        String layerName = getProjectContext().getProject().getRoot().getUniqueName(LayerNamePreffix.Text);
        LayerText layer = new LayerText(new Matrix(), action, layerName);
        showEditText(layer, true);
    }


    private void showEditText(final LayerText textLayer, final boolean isNew) {
        this.isShowingEditDlg = true;
        // The dialog receives the layer's own action, and results come back only through onText or
        // onCancel.
        TextEditorDialog dlg = new TextEditorDialog(getContext(), textLayer.getAction(), new TextEditorDialog.EditTextListener() {
            @Override
            public void onText(String text, SerializableFont font, int size) {
                ToolText.this.isShowingEditDlg = false;
                textLayer.getAction().setText(text);
                textLayer.getAction().setFont(font);
                // A paint is built from the current one with the chosen size.
                textLayer.getAction().setPaint(
                        new SerializablePaint(textLayer.getAction().getPaint(), size)
                );
                // The layer name follows the text, trimmed by LayerTextAction.trimToName.
                textLayer.setName(LayerTextAction.trimToName(text));
                // Only new layers are added to the root, since edited layers are already in the
                // tree.
                if (isNew)
                    getProjectContext().getProject().getRoot().add(textLayer);
                // Stores the chosen font and size in the settings so the next new text layer
                // starts with them.
                getSettings().setFontAndTextSize(font, size);
                // Makes the edited layer the mover so it can be transformed right away.
                transformer.getEnvironment().setMover(textLayer);
                getEditor().getViewport().invalidate();
                if (isNew)
                    getProjectContext().setSelectedLayer(textLayer);
                // A new layer is recorded as new_layer_created and an edit as text_changed, so
                // each confirm adds exactly one history entry.
                getProjectContext().pushHistory(
                        isNew ? ProjectHistoryType.new_layer_created : ProjectHistoryType.text_changed
                );
            }
            @Override
            public void onCancel() {
                ToolText.this.isShowingEditDlg = false;
            }
        });
        dlg.show();
    }

}

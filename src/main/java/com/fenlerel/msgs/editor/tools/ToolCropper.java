/*
 * Lets the user frame a crop rectangle over the artboard, preview it, and then crop the project to
 * it. The rectangle is kept in artboard coordinates in movingRect, and movingRectOnScreen maps it
 * to the screen. After an edit, refresh() fits the rectangle back into the middle of the editor
 * and applies the same motion to the zoom, so the frame stays in place and the image moves beneath
 * it. Touch drags, the width and height settings, ratio picks, fit commands, swaps, rotations and
 * finished zoom gestures each push a Version snapshot to the tool's local history. apply() turns
 * the rectangle into a crop matrix and records a project-level history step. Leaving the tool with
 * local changes asks whether to apply or discard them.
 */
package com.fenlerel.msgs.editor.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.transform.Transformable;
import com.fenlerel.msgs.common.transform.TransformableAnchors;
import com.fenlerel.msgs.common.transform.motion.DetectorEvent;
import com.fenlerel.msgs.common.transform.rect.Anchor;
import com.fenlerel.msgs.common.transform.rect.MovingRect;
import com.fenlerel.msgs.common.ui.confirm.ConfirmListener;
import com.fenlerel.msgs.common.ui.confirm.ConfirmType;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.common.ui.options.OptionListAdapter;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.ToolDeactivatedListener;
import com.fenlerel.msgs.editor.editor.ToolLocalVersion;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.model.HistoryType;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.settings.CropRatio;
import com.fenlerel.msgs.editor.settings.Action;
import com.fenlerel.msgs.editor.settings.Setting;
import com.fenlerel.msgs.editor.settings.SettingCheckbox;
import com.fenlerel.msgs.editor.settings.SettingValue;

import java.util.List;

public class ToolCropper extends ToolAbstract {

    /* internal stuff */

    public static final TransformableAnchors.Style STYLE = TransformableAnchors.dashRect.setPrimaryColor(TransformableAnchors.colorBlue);

    /**
     * Entries of the fit-to menu. FitToOptionList reads Item.values() by list position, so this
     * order is the menu order and each title is the string resource shown for its row.
     */
    private enum Item {
        RATIO_1_1(R.string.crop_ratio_1_1),
        RATIO_5_4(R.string.crop_ratio_5_4),
        RATIO_7_5(R.string.crop_ratio_7_5),
        RATIO_3_2(R.string.crop_ratio_3_2),
        RATIO_16_9(R.string.crop_ratio_16_9),
        fit_all(R.string.crop_fit_to_all),
        fit_artboard(R.string.crop_fit_artboard),
        fit_layer(R.string.crop_fit_to_layer),
        fit_selection(R.string.crop_fit_to_selection);

        protected int title;

        Item(int title) {
            this.title = title;
        }
    }

    /**
     * A drop-down that serves as its own adapter. Choosing a row runs the matching ratio or fit
     * command at once and stores no choice, so getSelectedItem reports -1 and no row appears
     * selected.
     */
    protected class FitToOptionList extends OptionSelectFromList implements OptionListAdapter, OptionSelectFromList.StaticDrawableControl {
        public FitToOptionList(Context context, AttributeSet attrs) {
            super(context, attrs);
            setAdapter(this, GeometryUtils.dpToPx(200));
            getTitleView().setCompoundDrawablePadding(0);
            getTitleView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.tool_crop, 0, 0, 0);
        }

        @Override
        public int getCount() {
            return Item.values().length;
        }

        @Override
        public View buildView(int pos) {
            FrameLayout root = new FrameLayout(getContext());
            LayoutInflater.from(getContext()).inflate(R.layout.option_text, root);
            TextView tv = (TextView) root.findViewById(R.id.textView);
            // Each row shows the title of the Item at the same position.
            tv.setText(Item.values()[pos].title);
            return root;
        }

        @Override
        public String getTitle(int pos) {
            // Rows come from buildView, so no text title is supplied.
            return null;
        }

        @Override
        public Drawable getDrawable(int pos) {
            return null;
        }

        @Override
        public int getSelectedItem() {
            return -1;
        }

        @Override
        public void setSelectedItem(int selectedItem) {
            // selectedItem is a position in Item.values(). For example, position 4 is RATIO_16_9,
            // which calls setSelectedCropRatio(16, 9).
            Item item = Item.values()[selectedItem];
            switch (item) {
                case RATIO_1_1:
                    setSelectedCropRatio(1, 1);
                    break;
                case RATIO_5_4:
                    setSelectedCropRatio(5, 4);
                    break;
                case RATIO_7_5:
                    setSelectedCropRatio(7, 5);
                    break;
                case RATIO_3_2:
                    setSelectedCropRatio(3, 2);
                    break;
                case RATIO_16_9:
                    setSelectedCropRatio(16, 9);
                    break;
                case fit_all:
                    fitToAll();
                    break;
                case fit_artboard:
                    fitToArtboard();
                    break;
                case fit_layer:
                    fitToLayer();
                    break;
                case fit_selection:
                    fitToClipper();
                    break;
            }
        }

        @Override
        public boolean isEnabled(int pos) {
            return true;
        }

        @Override
        public int getControlDrawable() {
            return R.drawable.tool_crop;
        }
    }

    /* cropper state */

    private MovingRect movingRect;                   // the current selection within the artboard coordinates and its lock state
    /**
     * Replaced by reset, apply, refresh and fitTo, and copied into every Version snapshot.
     */
    private Matrix movingRectOnScreen = new Matrix();// the movement matrix that converts artboard coordinates to screen coordinates
    /**
     * Null whenever no gesture is holding an anchor; moves made without an anchor are ignored.
     */
    private Anchor mover;                            // the active anchor of the selection

    /* tool options, menu */

    protected SettingValue settingWidth, settingHeight;
    /**
     * Exchanges the rectangle's width and height around its centre.
     */
    private Action actionSwap = new Action(R.drawable.crop_swap_sizes, resourceString(R.string.tb_crop_swap),
            new Action.Execitor() {
                @Override
                public void execute() throws Throwable {
                    swapCurrentRatio();
                }
            });

    private SettingCheckbox aspectRatioLock;

    /**
     * Hears the crop size and whether apply and reset are available.
     */
    public interface Listener {
        void onCropChanged(int width, int height);

        void onStateChanged();
    }

    /**
     * May be null, so refreshUI checks it before calling.
     */
    private Listener listener;

    public ToolCropper(Editor editor) {
        super(editor);

        // Shared by both size settings. A change to either one resizes the rectangle to both
        // current values, centred on its old centre.
        Setting.Listener listenerWxH = new Setting.Listener() {
            @Override
            public void onSettingChanged() {
                setNewWidthAndHeight((int) settingWidth.getValue(), (int) settingHeight.getValue());
            }
        };

        // Passes the checkbox state directly to the lock on movingRect.
        aspectRatioLock = new SettingCheckbox(new Setting.Listener() {
            @Override
            public void onSettingChanged() {
                movingRect.setLocked(aspectRatioLock.isChecked());
            }
        }, getContext().getString(R.string.tb_crop_lock), getContext().getString(R.string.tb_crop_lock), R.drawable.crop_lock_aspect_ratio);

        settingWidth = new SettingValue(listenerWxH, null, getContext().getString(R.string.common_width), 1, Pixels.MAXIMUM.width(), 1, Pixels.MAXIMUM.width(), 1, "", 0);
        settingHeight = new SettingValue(listenerWxH, null, getContext().getString(R.string.common_height), 1, Pixels.MAXIMUM.height(), 1, Pixels.MAXIMUM.width(), 1, "", 0);

        // Skips the dialog only when the user chose "always" on the earlier commit confirmation,
        // stored under the same class-name key as in onToolDeactivated, and there is something to
        // apply.
        setToolState(new ToolStateAbstract() {
            @Override
            public void unlockQuicklyIfPossible() {
                if (Confirmer.isPreferenceYes(getContext(), ToolCropper.class.getName()) && canUndo()) {
                    apply();
                }
            }
        });
    }

    /* Tool handlers */

    @Override
    protected void inflateOptionsAndActions(OptionsContainer container) {

        // Apply and Reset are enabled only while local history can undo, that is, after something
        // has changed since the last reset.
        container.addAction(new Action(R.drawable.common_apply, resourceString(R.string.tb_crop_apply)) {
            @Override
            public boolean isEnabled() {
                return state().canUndo();
            }

            @Override
            public void executeAction() throws Throwable {
                apply();
            }
        });

        container.addAction(new Action(R.drawable.common_reset, resourceString(R.string.common_reset)) {
            @Override
            public boolean isEnabled() {
                return state().canUndo();
            }

            @Override
            public void executeAction() throws Throwable {
                reset();
            }
        });

        container.addSeparator();

        container.addSetting(settingWidth);
        container.addAction(actionSwap);
        container.addSetting(settingHeight);

        container.addSeparator();

        container.addCustomOption(new FitToOptionList(getContext(), null));
        container.addSetting(aspectRatioLock);

        container.addSeparator();

        // Rotation acts on the zoom, so it is available even when nothing has changed.
        container.addAction(new Action(R.drawable.transform_rotate_cw, resourceString(R.string.tb_crop_rcw)) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void executeAction() throws Throwable {
                rotateArtboard(90);
            }
        });
        container.addAction(new Action(R.drawable.transform_rotate_ccw, resourceString(R.string.tb_crop_rccw)
        ) {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void executeAction() throws Throwable {
                rotateArtboard(-90);
            }
        });
        // Puts the current rectangle size into the new settings. refreshWidthAndHeight does
        // nothing until an options container exists.
        refreshUI();
        refreshWidthAndHeight();
    }

    @Override
    public void onToolActivated() {
        super.onToolActivated();
        // Free zoom stays on while the tool is active and is turned off again in each branch of
        // onToolDeactivated that finishes.
        getEditor().getZoomWrapper().setZoomFree(true);
        // Every activation starts from the whole artboard, with empty local history.
        reset();
        refreshWidthAndHeight();
    }

    @Override
    public void onToolDeactivated(final ToolDeactivatedListener listener) {
        // The dialog appears only when there are local changes. Results other than ok and no do
        // nothing, so the listener is not called and the tool stays active.
        if (state().canUndo()) {
            Confirmer.Style style = new Confirmer.Style(
                    R.string.common_ok, R.string.common_reset, R.string.common_cancel);
            style.preference = ToolCropper.class.getName();
            style.hideAlways = R.string.tool_crop_commit_always;
            Confirmer.confirm(getContext(), R.string.tool_crop_commit_title, R.string.tool_crop_commit_msg,
                    style, new ConfirmListener() {
                        @Override
                        public void onResult(ConfirmType type) {
                            switch (type) {
                                case ok:
                                    apply();
                                    getZoom().fitProject();
                                    listener.onToolDeactivated();
                                    getEditor().getZoomWrapper().setZoomFree(false);
                                    break;

                                case no:
                                    getZoom().fitProject();
                                    // The Version is taken after fitProject, so the fitted zoom
                                    // becomes the new base state.
                                    state().resetLocalHistory(new Version());
                                    listener.onToolDeactivated();
                                    getEditor().getZoomWrapper().setZoomFree(false);
                                    break;
                            }
                        }
                    }
            );
        } else {
            getEditor().getZoomWrapper().setZoomFree(false);
            getZoom().fitProject();
            listener.onToolDeactivated();
        }
    }

    @Override
    public void onZoomOver() {
        // A finished zoom gesture becomes one undo step, because each Version also stores the zoom
        // position.
        pushLocalHistory();
    }

    @Override
    protected void onTouchOnScreen(DetectorEvent event) {
        // Invalidates the frame's current area before it moves, so the old outline is erased. The
        // call after the move covers the new area.
        invalidateScreenRect(TransformableAnchors.invalidCropStyle(new Matrix(), new Transformable.Simple(movingRect, movingRectOnScreen), STYLE));
        // Converts the pointer from screen coordinates into the rectangle's artboard coordinates
        // using the inverse mapping.
        PointF pointerOnRect = MatrixUtils.invert(event.getPointer(), movingRectOnScreen);
        // A down or long down starts a gesture: pick the anchor under the pointer, if any.
        if (event.isDownOrLongDown()) {
            // Turns the on-screen icon size into artboard units, so an anchor can be grabbed from
            // the same screen distance at any zoom. At a 2x on-screen scale, the threshold is half
            // of ICON_SIZE.
            float th = MatrixUtils.invert(movingRectOnScreen).mapRadius(GeometryUtils.ICON_SIZE);
            mover = movingRect.anchor(pointerOnRect, th);
        } else if (mover != null) {
            // Each move while an anchor is held places that anchor at the pointer.
            mover.set(pointerOnRect);
            // An up ends the gesture: re-fit the view and record one history step for the whole
            // drag.
            if (event.getAction() == MotionEvent.ACTION_UP) { // after executing commit the results
                refresh();
                pushLocalHistory();
                refreshUI();
                // Clearing the anchor ends the gesture, so moves after an up are ignored until the
                // next down.
                mover = null;
            }
            // The size settings follow the drag on every move, not only when it ends.
            refreshWidthAndHeight();
            invalidateScreenRect(TransformableAnchors.invalidOnScreen(new Matrix(), new Transformable.Simple(movingRect, movingRectOnScreen), STYLE));
        }
    }

    @Override
    public void feedbackOnScreen(Canvas canvas) {
        TransformableAnchors.drawCropStyle(canvas, new Matrix(), new Transformable.Simple(movingRect, movingRectOnScreen), STYLE);
    }

    /**
     * Does nothing before the options are inflated or while there is no rectangle, so it is safe
     * to call from reset during activation.
     */
    private void refreshWidthAndHeight() {
        if (getOptionsContainer() != null && movingRect != null) {
            settingWidth.setValue(movingRect.width());
            settingHeight.setValue(movingRect.height());
            refreshUI();
        }
    }

    /* helpers, public internal */

    private void invalidateScreenRect(RectF rectF) {
        getEditor().invalidate(GeometryUtils.toOutRect(rectF));
    }

    public boolean isLocked() {
        return movingRect.isLocked();
    }

    public void setLocked(boolean locked) {
        movingRect.setLocked(locked);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Uses the same condition as the Apply and Reset actions.
     */
    public boolean isApplyAndCancelEnabled() {
        return state().canUndo();
    }

    /**
     * Tells the listener too, since every change of the rect or the local history is followed by a
     * refresh.
     */
    @Override
    public void refreshUI() {
        super.refreshUI();
        if (listener != null) {
            if (movingRect != null) {
                // Sizes are cut to int, so a width of 120.7 is reported as 120.
                listener.onCropChanged((int) movingRect.width(), (int) movingRect.height());
            }
            listener.onStateChanged();
        }
    }

    /**
     * Fits the artboard into the editor bounds, pulled in by a sixth of their width and height
     * through a negative expand. The rectangle then covers the whole artboard, and the zoom
     * position serves as its screen mapping. Local history is reset, so Apply and Reset start
     * disabled.
     */
    public void reset() {
        RectF projectRect = new RectF(getProject().getProjectBounds());
        RectF editorBounds = new RectF(getZoom().getEditorBounds());

        editorBounds = GeometryUtils.expand(editorBounds, -editorBounds.width() / 6, -editorBounds.height() / 6);
        Matrix fit = GeometryUtils.findFit(projectRect, editorBounds);
        getZoom().setPosition(fit);
        // The larger side of Pixels.MAXIMUM is the maximum size that fitTo later reads from
        // getMaxSize.
        movingRect = new MovingRect(projectRect, Pixels.MAXIMUM.getLargerSize());
        movingRectOnScreen = getZoom().getPosition();
        refreshWidthAndHeight();
        resetLocalHistory();
        invalidateEditor();
        refreshUI();
    }

    /**
     * Builds the crop transform in three steps. It combines the zoom's world-on-screen matrix with
     * the inverse of the rectangle's screen mapping, then adds a poly2poly map from the rectangle
     * to a rectangle of the same size at the origin.
     */
    public void apply() {
        Matrix screenOnMovingRect = MatrixUtils.invert(movingRectOnScreen);
        Matrix worldOnMovingRect = MatrixUtils.concat(getZoom().getWorldOnScreen(), screenOnMovingRect);
        Matrix movingRectToNewBounds = MatrixUtils.poly2poly(movingRect, new RectF(0, 0, movingRect.width(), movingRect.height()));
        Matrix worldOnNewBounds = MatrixUtils.concat(worldOnMovingRect, movingRectToNewBounds);

        // Partial pixels round up, so a 100.2 × 50 selection gives a 101 × 50 project.
        getProject().crop((int) Math.ceil(movingRect.width()), (int) Math.ceil(movingRect.height()), worldOnNewBounds);
        Editor.setPreferedProjectSize(getContext(), getProject().getSize());

        // After cropping, the clipper is cleared and the renderer is rebuilt for the new project
        // size.
        getProjectContext().setClipper(null);
        getRenderer().rebuild();

        // The crop is recorded in project history. The tool's local history is reset further down,
        // so the next edit starts from the cropped state.
        pushHistory(HistoryType.crop);
        invalidateEditor();

        getZoom().fitProject();
        // The new rectangle covers the full cropped bounds, with the refitted zoom as its screen
        // mapping.
        movingRect = new MovingRect(new RectF(getProject().getProjectBounds()), Pixels.MAXIMUM.getLargerSize());
        movingRectOnScreen = getZoom().getPosition();
        refresh();

        resetLocalHistory();
        refreshUI();
    }

    /* history & version of this. apart from transforms, tool version updates the refresh and reset the matrices as they are used for invalidation */

    @Override
    public void onEditorSizeChanged() {
        // A change of editor size runs a full reset, which drops any local changes.
        reset();
    }

    /**
     * A snapshot of the rectangle, its screen mapping and the zoom position. It copies movingRect
     * in its field initializer, so it can only be built while a rectangle exists.
     */
    private class Version implements ToolLocalVersion {
        private Matrix movingRectOnScreenVersion = new Matrix();
        private RectF movingRectVersion = new RectF(movingRect);
        private Matrix zoomVersion;

        private Version() {
            movingRectOnScreenVersion = new Matrix(movingRectOnScreen);
            zoomVersion = new Matrix(getZoom().getPosition());
        }

        @Override
        public void load() {
            // All three values are restored, and refresh then refits the view and updates the size
            // settings.
            movingRect.set(movingRectVersion);
            movingRectOnScreen.set(movingRectOnScreenVersion);
            getZoom().setPosition(zoomVersion);
            refresh();
        }

        @Override
        public void release() {
        }
    }

    /**
     * Fits the rectangle into the editor bounds, pulled in by a sixth. The change from the old
     * screen mapping to the new one is then applied to the zoom as well. For example, after a
     * corner drag shrinks the rectangle, this zooms image and frame together until the frame fills
     * the middle again.
     */
    private void refresh() {
        RectF editorBounds = new RectF(getZoom().getEditorBounds());
        editorBounds = GeometryUtils.expand(editorBounds, -editorBounds.width() / 6, -editorBounds.height() / 6);
        Matrix rectOnScreen = GeometryUtils.findFit(movingRect, editorBounds);

        // get the rect movement, apply it to zoom (instead of this rect), and update the rect
        Matrix motion = MatrixUtils.concat(MatrixUtils.invert(movingRectOnScreen), rectOnScreen);
        movingRectOnScreen = rectOnScreen;
        getZoom().setPosition(MatrixUtils.concat(getZoom().getPosition(), motion));

        invalidateEditor();
        refreshWidthAndHeight();
    }

    public void setSelectedCropRatio(int cropWidth, int cropHeight) {
        int newHeight, newWidth;

        // Compares the rectangle's aspect with the target ratio. A 400×200 rectangle (2.0) with
        // 16:9 (about 1.78) keeps height 200 and takes width 200*16/9 = 355 by integer division. A
        // 300×600 rectangle with 1:1 keeps width 300 and takes height 300.
        if (movingRect.width() / movingRect.height() > ((float) cropWidth) / ((float) cropHeight)) {
            newHeight = (int) movingRect.height();
            newWidth = (newHeight * cropWidth) / cropHeight;
        } else {
            newWidth = (int) movingRect.width();
            newHeight = (newWidth * cropHeight) / cropWidth;
        }
        setNewWidthAndHeight(newWidth, newHeight);
    }

    public void setSelectedCropRatio(CropRatio cropRatio) {
        setSelectedCropRatio(cropRatio.getWidth(), cropRatio.getHeight());
    }

    public void setNewWidthAndHeight(float newWidth, float newHeight) {
        // Keeps the centre and floors each edge. With centre (100, 50) and size 31×20, left is
        // floor(84.5)=84 and right is floor(115.5)=115, giving width 31; top is 40 and bottom is
        // 60.
        movingRect.set(new RectF((float) Math.floor(movingRect.centerX() - newWidth / 2), (float) Math.floor(movingRect.centerY() - newHeight / 2), (float) Math.floor(movingRect.centerX() + newWidth / 2), (float) Math.floor(movingRect.centerY() + newHeight / 2)));
        // keep the rect at least one pixel wide and high
        movingRect.right = Math.max(movingRect.right, movingRect.left + 1);
        movingRect.bottom = Math.max(movingRect.bottom, movingRect.top + 1);

        // Refit, history push and UI update follow every resize, whether it comes from a setting
        // or a ratio pick.
        refresh();
        pushLocalHistory();
        refreshUI();
    }

    /**
     * Scales the target size down to fit within the rectangle's maximum on both sides. The zoom
     * then maps worldRect onto that fitted rectangle, so the frame shows exactly that area. The
     * screen mapping starts as identity, and refresh works out the motion that centres it.
     */
    public void fitTo(Rect worldRect) {
        Size size = GeometryUtils.fitToMax(worldRect.width(), worldRect.height(), movingRect.getMaxSize(), movingRect.getMaxSize());
        Rect fit = size.getRect();
        getZoom().setPosition(MatrixUtils.poly2poly(worldRect, fit));
        movingRectOnScreen = new Matrix();
        movingRect.set(fit);

        refresh();
        pushLocalHistory();
        refreshUI();
        refreshWidthAndHeight();
    }

    public void fitToAll() {
        Rect rect = new Rect();
        // Bounds of every visible layer are merged; with none visible nothing is fitted.
        List<Layer> flat = getProject().getRoot().getFlatLayers();
        for (Layer layer : flat) {
            if (layer.isVisible()) {
                rect = GeometryUtils.union(rect, layer.getData().getWorldBounds());
            }
        }
        if (rect.isEmpty()) {
            return;
        }
        fitTo(rect);
    }

    public void fitToLayer() {
        // The working layer is used, and a toast is shown when there is none or its bounds are
        // empty.
        Layer selection = getWorkingLayer();
        if (selection == null || selection.getData().getWorldBounds().isEmpty()) {
            Toast.makeText(getContext(), R.string.crop_err_selection_empty, Toast.LENGTH_SHORT).show();
        } else {
            fitTo(selection.getData().getWorldBounds());
        }
    }

    public void fitToArtboard() {
        fitTo(getProject().getProjectBounds());
    }

    public void fitToClipper() {
        if (getProjectContext().getClipper() == null) {
            Toast.makeText(getContext(), R.string.crop_err_clipper_empty, Toast.LENGTH_SHORT).show();
        } else {
            // The clipper's bounds are turned into the smallest enclosing integer rect before
            // fitting.
            fitTo(GeometryUtils.toOutRect(GeometryUtils.getBounds(getProjectContext().getClipper().getBounds())));
        }
    }

    /**
     * Rotates the zoom about the centre of the editor and leaves the rectangle unchanged, so the
     * image turns under the frame. Each call is one undo step.
     */
    public void rotateArtboard(int deg) {
        RectF editorBounds = new RectF(getZoom().getEditorBounds());
        PointF centerOnScreen = new PointF(editorBounds.centerX(), editorBounds.centerY());
        Matrix matrix = new Matrix();
        matrix.setRotate(deg, centerOnScreen.x, centerOnScreen.y);
        getZoom().setPosition(MatrixUtils.concat(getZoom().getPosition(), matrix));

        pushLocalHistory();
        refreshUI();
        invalidateEditor();
    }

    public void swapCurrentRatio() {

        // Swaps the sides around the same centre. A 300×100 rectangle centred at (150, 50) becomes
        // 100×300, from (100, -100) to (200, 200).
        movingRect.set(new RectF(movingRect.centerX() - movingRect.height() / 2,
                movingRect.centerY() - movingRect.width() / 2,
                movingRect.centerX() + movingRect.height() / 2,
                movingRect.centerY() + movingRect.width() / 2));

        pushLocalHistory();
        refresh();
        refreshUI();
        invalidateEditor();
    }

    private void resetLocalHistory() {
        // Starts local history over with a snapshot of the current state, which disables Apply and
        // Reset.
        state().resetLocalHistory(new Version());
    }

    private void pushLocalHistory() {
        // Each call records the current rectangle, screen mapping and zoom as a new undo step.
        state().pushLocalHistory(new Version());
    }
}

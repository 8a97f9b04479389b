/*
 * Assembles an editor toolbar through chained build calls. Each build method adds one widget to an
 * inner Toolbar subclass and returns the builder, so the order of the calls fixes the order of the
 * buttons. Tool buttons start a tool from the editor's detector set through the
 * PerspectiveManager, and they show as selected while that tool equals the editor's active tool.
 * Pressing a transform or zoom button whose tool is already active flips a lock flag in the shared
 * EditorSettings instead of starting the tool again. getToolbar returns the finished view, and its
 * refresh calls refreshState on every button that was added through addToolButton.
 */
package com.fenlerel.msgs.ui.editor.tools;

import android.content.Context;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.AllowToolChecker;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.settings.ColorsImage;
import com.fenlerel.msgs.editor.settings.ColorsMask;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.StrokeTransformation;
import com.fenlerel.msgs.editor.settings.StrokeType;
import com.fenlerel.msgs.editor.classic.Tool;
import com.fenlerel.msgs.sherlock.ComponentUtils;
import com.fenlerel.msgs.ui.components.SizeBlurWidget;
import com.fenlerel.msgs.ui.components.Toolbar;
import com.fenlerel.msgs.ui.components.WindowPopup;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.editor.checker.RasterizeChecker;
import com.fenlerel.msgs.ui.editor.perspective.Perspective;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

public class EditorToolbarBuilder {

    /**
     * The editor whose settings, detector set and active tool every button reads or changes; it is
     * also the only source of the Context.
     */
    private Editor editor;
    /**
     * Created once in the constructor and returned by getToolbar, so every build call adds to this
     * same instance.
     */
    private EditorToolbarWrapper toolbar;

    /**
     * Defaults to a vertical toolbar.
     */
    public EditorToolbarBuilder(Editor editor) {
        this(editor, true);
    }

    public EditorToolbarBuilder(Editor editor, boolean vertical) {
        this.editor = editor;
        // getContext already works here because editor was assigned on the line before; with these
        // two lines swapped it would dereference a null editor.
        this.toolbar = new EditorToolbarWrapper(getContext(), vertical);

        // Only the top padding is replaced, by the action bar height; the left, right and bottom
        // padding keep the values the wrapper already had.
        int actionBarHeight = ComponentUtils.getActionBarHeight(getContext());
        toolbar.setPadding(toolbar.getPaddingLeft(), actionBarHeight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    /**
     * Looked up from the editor's context on every call rather than cached in a field.
     */
    public PerspectiveManager getPerspectiveManager() {
        return PerspectiveManager.get(getContext());
    }

    public Context getContext() {
        return editor.getContext();
    }

    private Editor.DetectorsSet getDetectorsSet() {
        return getEditor().getDetectorsSet();
    }

    /**
     * The editor's current tool; every isSelected check in this class compares a detector against
     * it with equals.
     */
    private Tool getActiveDetector() {
        return getEditor().getTool();
    }

    /**
     * Provides access to the editor which this toolbar manipulates.
     *
     * @return the editor
     */
    public Editor getEditor() {
        return this.editor;
    }

    public EditorSettings getSettings() {
        return editor.getSettings();
    }

    /**
     * Inherited Toolbar method, so the separator is never added to the wrapper's refresh list.
     */
    public EditorToolbarBuilder addSeparator() {
        toolbar.addSeparator();
        return this;
    }

    /**
     * Adds the layer transform button, whose icon follows the transform lock through
     * LockTransformRefresher.
     */
    public EditorToolbarBuilder buildTransformLayers() {
        toolbar.addToolButton(R.drawable.mt_move_object_tool_locked, R.string.transform_layers,
                AnalyticsItem.ButtonPerspectiveToolbar.setLabel("transformLayers"),
                new Toolbar.OnToolListener() {
                    @Override
                    public void onClick() {
                        // switchTransformerLock returns true only when it flipped the lock, so the
                        // tool is started only when it was not already active.
                        if (!switchTransformerLock(getDetectorsSet().getTransformLayers())) {
                            getPerspectiveManager().startTool(getDetectorsSet().getTransformLayers(), AllowToolChecker.ALWAYS);
                        }
                    }
                },
                new Toolbar.StateChecker() {
                    @Override
                    public boolean isSelected() {
                        return getDetectorsSet().getTransformLayers().equals(getActiveDetector());
                    }

                    @Override
                    public boolean isDisabled() {
                        return false;
                    }
                },
                new LockTransformRefresher());

        return this;
    }

    /**
     * Plain tool button with a fixed icon: no refresher is passed, and a press always starts the
     * tool in the selection perspective, even when that tool is already active.
     */
    public EditorToolbarBuilder buildTransformSelectionShape() {
        toolbar.addToolButton(R.drawable.sel_transform_2, R.string.transform_selection_shape,
                AnalyticsItem.ButtonPerspectiveToolbar.setLabel("transformSelectionShape"), getDetectorsSet().getTransformSelectionShape(),
                getPerspectiveManager().getSelectionPerspective(), AllowToolChecker.ALWAYS);
        return this;
    }

    /**
     * Same lock-or-start pattern as buildTransformLayers, but for the selection transform tool,
     * which is started in the selection perspective; it reuses the transform_layers title and the
     * transformLayers analytics label.
     */
    public EditorToolbarBuilder buildTransformSelectedData() {
        toolbar.addToolButton(R.drawable.sel_transform_2, R.string.transform_layers,
                AnalyticsItem.ButtonPerspectiveToolbar.setLabel("transformLayers"),
                new Toolbar.OnToolListener() {
                    @Override
                    public void onClick() {
                        if (!switchTransformerLock(getDetectorsSet().getTransformSelection())) {
                            getPerspectiveManager().startTool(getDetectorsSet().getTransformSelection(), AllowToolChecker.ALWAYS, getPerspectiveManager().getSelectionPerspective());
                        }
                    }
                },
                new Toolbar.StateChecker() {
                    @Override
                    public boolean isSelected() {
                        return getDetectorsSet().getTransformSelection().equals(getActiveDetector());
                    }

                    @Override
                    public boolean isDisabled() {
                        return false;
                    }
                },
                new LockTransformRefresher());

        return this;
    }

    /**
     * Pixel mask version of the lock-or-start transform button; it calls the single-argument
     * startTool, so no checker and no perspective are passed from here.
     */
    public EditorToolbarBuilder buildTransformPixelMask() {
        toolbar.addToolButton(R.drawable.mt_move_object_tool_locked, R.string.transform_pixel_mask,
                AnalyticsItem.ButtonPerspectiveToolbar.setLabel("transformPixelMask"),
                new Toolbar.OnToolListener() {
                    @Override
                    public void onClick() {
                        if (!switchTransformerLock(getDetectorsSet().getTransformPixelMask())) {
                            getPerspectiveManager().startTool(getDetectorsSet().getTransformPixelMask());
                        }
                    }
                },
                new Toolbar.StateChecker() {
                    @Override
                    public boolean isSelected() {
                        return getDetectorsSet().getTransformPixelMask().equals(getActiveDetector());
                    }

                    @Override
                    public boolean isDisabled() {
                        return false;
                    }
                },
                new LockTransformRefresher());

        return this;
    }

    /**
     * The listener ignores the state it is handed. Each call inverts settings.isSelectionLocked
     * and writes the new value to both the lock and the sticky flag; for example, locked false
     * becomes locked true and sticky true.
     */
    public EditorToolbarBuilder buildLockSelection() {
        toolbar.addCheckbox(R.drawable.sel_lock_2, R.string.tool_move_along_axis,
                new Toolbar.StateListener() {
                    @Override
                    public void onSelect(boolean state) {
                        final EditorSettings settings = getEditor().getSettings();

                        final boolean newLock = !settings.isSelectionLocked();
                        settings.setSelectionLocked(newLock);
                        settings.setSelectionSticky(newLock);
                    }
                });
        return this;
    }

    /**
     * A press while the zoom tool is active toggles isLockZoom; otherwise it starts the zoom tool
     * with a null perspective.
     */
    public EditorToolbarBuilder buildZoom() {
        final Toolbar.ToolButton toolButton = toolbar.addToolButton(R.drawable.mt_move_page_tool_unlocked, R.string.zoom_tool,
                AnalyticsItem.ButtonPerspectiveToolbar.setLabel("zoom"),
                new Toolbar.OnToolListener() {
                    @Override
                    public void onClick() {
                        if (getDetectorsSet().getZoomTool().equals(getActiveDetector())) {
                            EditorSettings settings = getEditor().getSettings();
                            settings.setLockZoom(!settings.isLockZoom());
                        } else {
                            getPerspectiveManager().startTool(getDetectorsSet().getZoomTool(), AllowToolChecker.ALWAYS, null);
                        }
                    }
                },
                new Toolbar.StateChecker() {
                    @Override
                    public boolean isSelected() {
                        return getDetectorsSet().getZoomTool().equals(getActiveDetector());
                    }

                    @Override
                    public boolean isDisabled() {
                        return false;
                    }
                });

        // The refresher is attached to the returned button, which is already in the refresh list,
        // so the next toolbar refresh sets the icon from isLockZoom.
        toolButton.setRefresher(new Toolbar.ExternalRefresher() {
            @Override
            public void refresh(Toolbar.ToolButton item) {
                item.setResource(getEditor().getSettings().isLockZoom() ? R.drawable.mt_move_page_tool_locked :
                        R.drawable.mt_move_page_tool_unlocked);
            }
        });
        return this;
    }

    /**
     * Image drawing buttons go through addImageDrawerTool, which checks each start with a
     * RasterizeChecker; the pixel mask versions below use AllowToolChecker.ALWAYS instead.
     */
    public EditorToolbarBuilder buildDrawOnImage() {
        addImageDrawerTool(R.drawable.mt_brush, R.string.tool_draw, AnalyticsItem.ButtonPerspectiveToolbar.setLabel("brushOnImage"),
                getDetectorsSet().getDrawOnImageLayer(), getPerspectiveManager().getLayerDrawPerspective());
        return this;
    }

    public EditorToolbarBuilder buildEraseOnImage() {
        addImageDrawerTool(R.drawable.mt_erase, R.string.tool_erase, AnalyticsItem.ButtonPerspectiveToolbar.setLabel("eraseOnImage"),
                getDetectorsSet().getEraseOnImageLayer(), getPerspectiveManager().getLayerErasePerspective());
        return this;
    }

    public EditorToolbarBuilder buildDrawOnPixelMask() {
        addPmDrawerTool(R.drawable.mt_brush, R.string.tool_draw, AnalyticsItem.ButtonPerspectiveToolbar.setLabel("brushOnPixelMask"),
                getDetectorsSet().getDrawOnPixelMask(),
                getPerspectiveManager().getDrawOnPmPerspective());
        return this;
    }

    public EditorToolbarBuilder buildEraseOnPixelMask() {
        addPmDrawerTool(R.drawable.mt_erase, R.string.tool_erase, AnalyticsItem.ButtonPerspectiveToolbar.setLabel("eraseOnPixelMask"),
                getDetectorsSet().getEraseOnPixelMask(),
                getPerspectiveManager().getEraseOnPmPerspective());
        return this;
    }

    public EditorToolbarBuilder buildText() {
        toolbar.addToolButton(R.drawable.mt_text, R.string.tool_text, AnalyticsItem.ButtonPerspectiveToolbar.setLabel("text"),
                getDetectorsSet().getTextTool(),
                getPerspectiveManager().getTextPerspective(),
                AllowToolChecker.ALWAYS);
        return this;
    }

    /**
     * Adds one button per shape type, and all of them share the single selection tool. A button is
     * selected only when the selection tool is active and the stored selection type equals its own
     * shape. With rectangle stored, for example, only the rectangle button lights up, even though
     * the ellipse button starts the same tool.
     */
    public EditorToolbarBuilder buildSelectionShape(final SettingSelectionShapeType type) {
        toolbar.addToolButton(type.getRes(), type.getTitle(),
                AnalyticsItem.ButtonPerspectiveToolbar.setLabel("SelectionShape"), new Toolbar.OnToolListener() {
                    @Override
                    public void onClick() {
                        // The shape is written before startTool, so the selection tool starts with
                        // the chosen shape already in the settings.
                        getPerspectiveManager().getEditor().getSettings().setSelectionType(type.getShapeType());
                        getPerspectiveManager().startTool(getDetectorsSet().getSelectionTool(), AllowToolChecker.ALWAYS, null);
                    }
                }, new Toolbar.StateChecker() {
                    @Override
                    public boolean isSelected() {
                        return getDetectorsSet().getSelectionTool().equals(getEditor().getTool()) &&
                                getEditor().getSettings().getSelectionType() == type.getShapeType();
                    }

                    @Override
                    public boolean isDisabled() {
                        return false;
                    }
                });
        return this;
    }

    /**
     * Starts the selection tool with whatever shape type is already stored; the icon is always the
     * rectangle drawable, whatever shape that is.
     */
    public EditorToolbarBuilder buildSelectionStarter() {
        toolbar.addToolButton(R.drawable.sel_rectangle, R.string.selection_tool_title,
                AnalyticsItem.ButtonPerspectiveToolbar.setLabel("selectionStart"), getDetectorsSet().getSelectionTool(),
                getPerspectiveManager().getSelectionPerspective(), AllowToolChecker.ALWAYS);
        return this;
    }

    /**
     * Click-only button with no selected state and no entry in the refresh list; each press starts
     * the crop ratio tool in the crop perspective.
     */
    public EditorToolbarBuilder buildCropTrigger() {
        toolbar.addClickOnlyButton(R.drawable.mt_crop, R.string.crop_tool_title,
                new Toolbar.ToolbarBtnCallback() {
                    @Override
                    public void onSelect() {
                        getPerspectiveManager().startTool(getDetectorsSet().getCropRatioTool(), AllowToolChecker.ALWAYS, getPerspectiveManager().getCropPerspective());
                    }
                });
        return this;
    }

    /**
     * The image colour widgets each wrap a new ColorsImage over the shared settings, while the PM
     * versions below wrap ColorsMask, so the same widget classes can edit either colour set.
     */
    public EditorToolbarBuilder buildColorBtnImage() {
        toolbar.addCustomButton(new ButtonColors(getContext(), getSettings(), new ColorsImage(getSettings())));
        return this;
    }

    public EditorToolbarBuilder buildBWColorButtonImage() {
        toolbar.addCustomButton(new ButtonBWColors(getContext(), getSettings(), new ColorsImage(getSettings())));
        return this;
    }

    public EditorToolbarBuilder buildSwapColorsButton() {
        toolbar.addCustomButton(new ButtonSwapColors(getContext(), getEditor().getSettings(), new ColorsImage(getSettings())));
        return this;
    }

    public EditorToolbarBuilder buildColorPickerButton() {
        // Passes null for the perspective, unlike most other tool buttons.
        toolbar.addToolButton(R.drawable.mt_eyedropper, R.string.tool_color_picker,
                AnalyticsItem.ButtonPerspectiveToolbar.setLabel("colorPicker"), getDetectorsSet().getColorPickerTool(),
                null, AllowToolChecker.ALWAYS);

        return this;
    }

    public EditorToolbarBuilder buildColorBtnPM() {
        toolbar.addCustomButton(new ButtonMaskColors(getContext(), getSettings(), new ColorsMask(getSettings())));
        return this;
    }

    public EditorToolbarBuilder buildBWColorButtonPM() {
        toolbar.addCustomButton(new ButtonBWColors(getContext(), getSettings(), new ColorsMask(getSettings())));
        return this;
    }

    public EditorToolbarBuilder buildSwapColorsPM() {
        toolbar.addCustomButton(new ButtonSwapColors(getContext(), getSettings(), new ColorsMask(getSettings())));
        return this;
    }

    public EditorToolbarBuilder buildStrokeSize() {
        toolbar.addClickOnlyButton(R.drawable.mt_brush_size_hardness, R.string.tool_size_hardness,
                new Toolbar.ToolbarBtnCallback() {
                    @Override
                    public void onSelect() {
                        // A new SizeBlurWidget is built on every press and shown in a popup over
                        // the editor.
                        SizeBlurWidget sizeBlur = new SizeBlurWidget(getContext(), getEditor().getSettings());
                        WindowPopup.displayOver(sizeBlur, getEditor());
                    }
                });
        return this;
    }

    public EditorToolbarBuilder buildStrokeTransform() {
        // Unlike buildLockSelection, this checkbox uses the state it receives: checked maps to
        // StrokeTransformation.directional and unchecked to norm.
        toolbar.addCheckbox(R.drawable.mt_move_along_one_axis, R.string.tool_move_along_axis,
                new Toolbar.StateListener() {
                    @Override
                    public void onSelect(boolean state) {
                        getEditor().getSettings().setStrokeTransform(state ? StrokeTransformation.directional : StrokeTransformation.norm);
                    }
                });

        return this;
    }

    /**
     * The two opacity buttons both use ColorsImage and differ only in the StrokeType they pass,
     * brush or erase.
     */
    public EditorToolbarBuilder buildImageAlphaButton() {
        toolbar.addCustomButton(new ButtonOpacity(getContext(), new ColorsImage(getSettings()), StrokeType.brush));
        return this;
    }

    public EditorToolbarBuilder buildImageEraseAlphaButton() {
        toolbar.addCustomButton(new ButtonOpacity(getContext(), new ColorsImage(getSettings()), StrokeType.erase));
        return this;
    }

    public EditorToolbarWrapper getToolbar() {
        return toolbar;
    }

    /**
     * Toggles the transform lock only when requestedTool equals the active tool. It writes the
     * inverted value to both the lock and the sticky flag and returns whether it did so. Example:
     * with the tool active and the lock false, it sets lock and sticky to true and returns true;
     * with another tool active, it changes nothing and returns false.
     */
    private boolean switchTransformerLock(Tool requestedTool) {
        boolean matched = false;
        if (requestedTool.equals(getActiveDetector())) {
            matched = true;
            EditorSettings settings = getEditor().getSettings();
            boolean newLock = !settings.isLockTransform();
            settings.setLockTransform(newLock);
            settings.setStickyTransform(newLock);
        }
        return matched;
    }

    /**
     * Builds a tool button that creates a new RasterizeChecker on each press and is selected while
     * tool is the active tool; it has no refresher, so its icon never changes.
     */
    private void addImageDrawerTool(int resource, int title, AnalyticsItem analyticsItem,
                                    final Tool tool, final Perspective perspective) {
        toolbar.addToolButton(resource, title, analyticsItem, new Toolbar.OnToolListener() {
                    @Override
                    public void onClick() {
                        getPerspectiveManager()
                                .startTool(tool, new RasterizeChecker(getContext()), perspective);
                    }
                },
                new Toolbar.StateChecker() {
                    @Override
                    public boolean isSelected() {
                        return tool.equals(getActiveDetector());
                    }

                    @Override
                    public boolean isDisabled() {
                        return false;
                    }
                });
    }

    /**
     * Same as addImageDrawerTool, except that the tool is always started with
     * AllowToolChecker.ALWAYS.
     */
    private void addPmDrawerTool(int resource, int title, AnalyticsItem analyticsItem
            , final Tool detector, final Perspective perspective) {
        toolbar.addToolButton(resource, title, analyticsItem, new Toolbar.OnToolListener() {
                    @Override
                    public void onClick() {
                        getPerspectiveManager().startTool(detector, AllowToolChecker.ALWAYS, perspective);
                    }
                },
                new Toolbar.StateChecker() {
                    @Override
                    public boolean isSelected() {
                        return detector.equals(getActiveDetector());
                    }

                    @Override
                    public boolean isDisabled() {
                        return false;
                    }
                });
    }

    /**
     * Inner, non-static class, so its default buttons can call the builder's getActiveDetector and
     * getPerspectiveManager; it keeps its own list of tool buttons for refresh.
     */
    public class EditorToolbarWrapper extends Toolbar {
        private List<ToolButton> toolButtons;

        public EditorToolbarWrapper(Context context, boolean vertical) {
            // The third flag passed to Toolbar is always the opposite of vertical.
            super(context, vertical, !vertical);
            this.toolButtons = new ArrayList<ToolButton>();
        }

        public void addToolButton(int res, int title, AnalyticsItem analyticsItem, final Tool tool,
                                  final Perspective perspective, final AllowToolChecker prepareCallback) {
            addToolButton(res, title, analyticsItem, tool, perspective, prepareCallback, null);
        }

        /**
         * Builds the default behaviour for a plain tool: the button is selected while tool equals
         * the active tool, is never disabled, and a press starts tool with the given checker and
         * perspective.
         */
        public void addToolButton(int res, int title, AnalyticsItem analyticsItem, final Tool tool,
                                  final Perspective perspective, final AllowToolChecker prepareCallback,
                                  ExternalRefresher refresher) {
            final StateChecker stateChecker = new StateChecker() {
                @Override
                public boolean isSelected() {
                    return tool.equals(getActiveDetector());
                }

                @Override
                public boolean isDisabled() {
                    return false;
                }
            };

            OnToolListener callback = new OnToolListener() {
                @Override
                public void onClick() {
                    getPerspectiveManager().startTool(tool, prepareCallback, perspective);
                }
            };

            addToolButton(res, title, analyticsItem, callback, stateChecker, refresher);
        }

        public ToolButton addToolButton(int res, int title, AnalyticsItem analyticsItem, OnToolListener callback,
                                        StateChecker stateChecker) {
            return addToolButton(res, title, analyticsItem, callback, stateChecker, null);
        }

        /**
         * Every addToolButton overload ends here. The button goes into toolButtons, for refresh,
         * and into the view through addButton; a null refresher or analytics item is stored as
         * given.
         */
        public ToolButton addToolButton(int res, int title, AnalyticsItem analyticsItem, OnToolListener callback,
                                        StateChecker stateChecker, ExternalRefresher refresher) {
            ToolButton btn = new ToolButton(getContext());
            btn.setResource(res);
            btn.setTitle(title);
            btn.setCallback(callback);
            btn.setStateChecker(stateChecker);
            btn.setRefresher(refresher);
            btn.setAnalyticsItem(analyticsItem);

            toolButtons.add(btn);
            addButton(btn);

            return btn;
        }

        /**
         * Reaches only the buttons in toolButtons, in insertion order; checkboxes, click-only
         * buttons, custom buttons and separators are never refreshed from here.
         */
        public void refresh() {
            for (ToolButton btn : toolButtons) {
                btn.refreshState();
            }
        }
    }

    /**
     * Sets the button icon from EditorSettings.isLockTransform on each refresh. The no-argument
     * form uses the move-object locked and unlocked drawables.
     */
    public class LockTransformRefresher implements Toolbar.ExternalRefresher {
        int rscLocked, rscUnlocked;

        public LockTransformRefresher() {
            this(R.drawable.mt_move_object_tool_locked, R.drawable.mt_move_object_tool_unlocked);
        }

        public LockTransformRefresher(int rscLocked, int rscUnlocked) {
            this.rscLocked = rscLocked;
            this.rscUnlocked = rscUnlocked;
        }

        @Override
        public void refresh(Toolbar.ToolButton btn) {
            EditorSettings settings = getEditor().getSettings();
            boolean locked = settings.isLockTransform();
            btn.setResource(locked ? rscLocked : rscUnlocked);
        }
    }

    public static final MsgsLogger logger = MsgsLogger.get(EditorToolbarBuilder.class);
}

/*
 * Sets up the crop perspective. A side toolbar either writes crop settings (the action, the aspect
 * lock and the sticky flag) or calls the crop tool directly to fit or rotate. A ratio toolbar asks
 * this class to open a ratio picker or swap the ratio. Settings come back through
 * onSettingsChanged, which copies ratio, size, action and flags into that toolbar and the button
 * states. onPerspectiveStart triggers it once so the controls match the settings on entry. The
 * ratio dialog lists the expanded entries first, then the fixed ratios, and maps the chosen index
 * back to one of the two.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.settings.CropAction;
import com.fenlerel.msgs.editor.settings.CropRatio;
import com.fenlerel.msgs.editor.settings.CropRatioExpanded;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.EditorSettingsListener;
import com.fenlerel.msgs.editor.classic.ToolCropper;
import com.fenlerel.msgs.ui.components.Toolbar;
import com.fenlerel.msgs.ui.editor.tools.CustomCropRatioDialog;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;
import com.fenlerel.msgs.ui.editor.tools.ToolbarCropRatio;

public class RatioCropPerspective extends CommonPerspective implements ToolbarCropRatio.Listener {

    private EditorToolbarBuilder.EditorToolbarWrapper sideToolbar;
    private Toolbar.ActionButton btnTransformCrop;
    private Toolbar.ActionButton btnTransformProject;
    private Toolbar.StateButton btnCropLocked;
    private Toolbar.StateButton btnCropSticky;
    private ToolbarCropRatio toolbarCropRatio;

    public RatioCropPerspective(Editor editor) {
        super(editor, true, null);

        setTitle(R.string.crop_tool_title);

        // onSettingsChanged skips crop updates while this field is still null, so a settings
        // callback arriving before this assignment changes no crop controls.
        toolbarCropRatio = new ToolbarCropRatio(getContext(), this);
        // Built once here and kept, so the button fields read by onSettingsChanged belong to the
        // toolbar that is actually shown.
        sideToolbar = createSideToolbar();
    }

    @Override
    protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar() {
        // Returns the stored wrapper instead of building a new one; a fresh toolbar would leave
        // btnTransformCrop and the other fields pointing at buttons no longer on screen.
        return sideToolbar;
    }

    private EditorToolbarBuilder.EditorToolbarWrapper createSideToolbar() {
        EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());
        EditorToolbarBuilder.EditorToolbarWrapper toolbar = builder.getToolbar();

        // Selecting only writes the crop action; highlighting happens in onSettingsChanged, which
        // compares that action with crop and zoom, so at most one of these two buttons is
        // selected.
        btnTransformCrop = toolbar.addButton(R.drawable.dab_fit, R.string.crop_tool_title, new Toolbar.ToolbarBtnCallback() {
            @Override
            public void onSelect() {
                getEditor().getSettings().setCropAction(CropAction.crop);
            }
        });

        btnTransformProject = toolbar.addButton(R.drawable.sel_transform_2, R.string.crop_tool_title, new Toolbar.ToolbarBtnCallback() {
            @Override
            public void onSelect() {
                getEditor().getSettings().setCropAction(CropAction.zoom);
            }
        });

        toolbar.addSeparator();

        // These fit buttons act on the crop tool immediately and write no settings, so they have
        // no state to restore.
        toolbar.addClickOnlyButton(R.drawable.dab_fit_to_all, R.string.crop_fit_to_all, new Toolbar.ToolbarBtnCallback() {
            @Override
            public void onSelect() {
                getCropTool().fitToAll();
            }
        });

        toolbar.addClickOnlyButton(R.drawable.dab_fit_to_artboard, R.string.crop_fit_artboard, new Toolbar.ToolbarBtnCallback() {
            @Override
            public void onSelect() {
                getCropTool().fitToArtboard();
            }
        });

        toolbar.addClickOnlyButton(R.drawable.dab_fit_to_layer, R.string.crop_fit_to_layer, new Toolbar.ToolbarBtnCallback() {
            @Override
            public void onSelect() {
                getCropTool().fitToLayer();
            }
        });

        toolbar.addClickOnlyButton(R.drawable.dab_fit_to_selection, R.string.crop_fit_to_selection, new Toolbar.ToolbarBtnCallback() {
            @Override
            public void onSelect() {
                getCropTool().fitToClipper();
            }
        });

        toolbar.addSeparator();


        // The checkbox state is not kept locally; onSettingsChanged sets it again from
        // isCropLocked, and isCropSticky for the magnet below, after each crop change.
        btnCropLocked = toolbar.addCheckbox(R.drawable.ab_lock_aspect, R.string.app_name, new Toolbar.StateListener() {
            @Override
            public void onSelect(boolean selected) {
                getEditor().getSettings().setCropLocked(selected);
            }
        });

        btnCropSticky = toolbar.addCheckbox(R.drawable.ab_magnet, R.string.app_name, new Toolbar.StateListener() {
            @Override
            public void onSelect(boolean selected) {
                getEditor().getSettings().setCropSticky(selected);
            }
        });

        toolbar.addSeparator();

        toolbar.addClickOnlyButton(R.drawable.mot_rotate_cw, R.string.tool_option_move_object_rotate_cw, new Toolbar.ToolbarBtnCallback() {
            @Override
            public void onSelect() {
                // A positive 90 goes with the clockwise label and -90 with the counter-clockwise
                // one below.
                getCropTool().rotateArtboard(90);
            }
        });

        toolbar.addClickOnlyButton(R.drawable.mot_rotate_cww, R.string.tool_option_move_object_rotate_cww, new Toolbar.ToolbarBtnCallback() {
            @Override
            public void onSelect() {
                getCropTool().rotateArtboard(-90);
            }
        });

        return toolbar;
    }

    @Override
    public void onSettingsChanged(EditorSettingsListener.SettingType type) {
        super.onSettingsChanged(type);

        logger.debug("on settings changed in crop perspective", type, toolbarCropRatio == null);

        // Only crop-type changes refresh the crop controls; every other type is handled by the
        // superclass alone.
        if (type == EditorSettingsListener.SettingType.crop && toolbarCropRatio != null) {
            EditorSettings settings = getEditor().getSettings();
            logger.debug("settings.getCropRatio()", settings.getCropRatio());
            // getCropRatio may return null, as the custom branch below allows, so the stored width
            // and height are passed as well.
            toolbarCropRatio.setCropRatio(settings.getCropRatio(), settings.getCropWidth(), settings.getCropHeight());
            btnTransformCrop.setSelected(settings.getCropAction() == CropAction.crop);
            btnTransformProject.setSelected(settings.getCropAction() == CropAction.zoom);
            btnCropLocked.setSelected(settings.isCropLocked());
            btnCropSticky.setSelected(settings.isCropSticky());
        }
    }

    @Override
    public void onPerspectiveStart() {
        super.onPerspectiveStart();

        // Forces one crop refresh on entry, even if no setting has changed, so the buttons and
        // ratio toolbar show the current settings.
        onSettingsChanged(EditorSettingsListener.SettingType.crop);
    }

    private ToolCropper getCropTool() {
        // Looked up from the detector set on every call instead of cached, and cast to ToolCropper
        // for the fit, rotate and ratio calls.
        return (ToolCropper) getEditor().getDetectorsSet().getCropRatioTool();
    }

    @Override
    public View buildAuxToolbar() {
        return toolbarCropRatio;
    }

    @Override
    public void onSelectCropRatioRequested() {
        Context context = getContext();

        // The order matters: entries from CropRatioExpanded come first, then CropRatio.RATIOS, and
        // the click handler relies on it to decode the index.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        for (CropRatioExpanded cropRatio : CropRatioExpanded.values()) arrayAdapter.add(context.getString(cropRatio.getRsc()));
        for (CropRatio cropRatio : CropRatio.RATIOS) arrayAdapter.add(context.getString(cropRatio.getNameId()));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.crop_select_crop_ratio_title));

        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // entries after the expanded ones are the fixed ratios
                if (which >= CropRatioExpanded.values().length) {
                    // Subtracts the count of expanded entries; with, say, three of them, which = 4
                    // selects RATIOS[1].
                    getCropTool().setSelectedCropRatio(CropRatio.RATIOS[which - CropRatioExpanded.values().length]);
                } else {
                    // values() keeps declaration order, the same order used to fill the adapter,
                    // so the index lines up with the label shown.
                    CropRatioExpanded cropRatio = CropRatioExpanded.values()[which];
                    switch (cropRatio) {
                        case original:
                            // The original choice needs no ratio; it fits the crop to the
                            // artboard, and the layer choice fits it to the layer.
                            getCropTool().fitToArtboard();
                            break;

                        case layer:
                            getCropTool().fitToLayer();
                            break;

                        case custom:
                            EditorSettings settings = getEditor().getSettings();
                            CropRatio crop = settings.getCropRatio();
                            // Seeds the dialog with the current ratio's size, or with the stored
                            // crop width and height when no ratio is set.
                            int width = crop == null ? settings.getCropWidth() : crop.getWidth();
                            int height = crop == null ? settings.getCropHeight() : crop.getHeight();
                            CustomCropRatioDialog.show(getContext(), width, height, new CustomCropRatioDialog.Listener() {
                                @Override
                                public void onCustomCropRatioSelected(int width, int height) {
                                    // The custom ratio goes to the crop tool only from this
                                    // callback; nothing is applied while the dialog is open.
                                    getCropTool().setCustomCropRatio(width, height);
                                }
                            });
                            break;

                        // Any other expanded entry does nothing here.
                        default:
                            break;
                    }
                }
            }
        });
        builder.show();


    }

    @Override
    public void onSwapCropRatioRequested() {
        // Handles the ratio toolbar's swap request by passing it straight to the crop tool.
        getCropTool().swapCurrentRatio();
    }


}

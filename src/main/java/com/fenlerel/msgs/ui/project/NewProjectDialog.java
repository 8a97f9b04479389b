/*
 * Shows a dialog for choosing a new canvas size, unit, resolution and background, and separately
 * builds projects from image files. The dialog keeps width and height as millimetres in widthInMM
 * and heightInMM. The spinners and text fields convert those to and from the chosen unit at the
 * chosen dpi through SizeCalculator, and updateWidthAndHeight rewrites both fields from the stored
 * values. Choosing a preset other than Custom forces 150 dpi, millimetres and the preset size,
 * while editing a size, changing the resolution or swapping sides selects Custom. A valid positive
 * click hands whole pixels to the Listener through create, and every other dismissal calls
 * Listener.cancel.
 */
package com.fenlerel.msgs.ui.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.drawable.CanvasDrawableResource;
import com.fenlerel.msgs.editor.layers.LayerImage;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.model.Directories;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.serialize.SerializableResource;
import com.fenlerel.msgs.size.Metrix;
import com.fenlerel.msgs.size.Preset;
import com.fenlerel.msgs.size.Resolution;
import com.fenlerel.msgs.size.SizeCalculator;
import com.fenlerel.msgs.ui.SafeEditText;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.util.List;

public class NewProjectDialog {
    public final static MsgsLogger logger = MsgsLogger.get(NewProjectDialog.class);

    public interface Listener {
        public void create(int width, int height, int bg);

        public void cancel();
    }

    private Context context;

    private AlertDialog dialog;

    /**
     * Width in millimetres, the one stored form of the size; the text fields only show it
     * converted to the current unit and dpi.
     */
    private float widthInMM;

    private float heightInMM;

    /**
     * Dpi for every millimetre/pixel conversion; the A4 preset selected in the constructor
     * replaces this starting value with 150 dpi once its listener runs.
     */
    private Resolution resolutionValue = Resolution.dpi300;

    private Metrix metrixType = Metrix.mm;

    private Listener listener;

    /**
     * Set before the dialog is dismissed after a valid create, so the dismiss listener can tell
     * creation from cancellation.
     */
    private boolean isPositiveClicked = false;

    private Spinner spinnerResolution;

    private Spinner spinnerPresets;

    private Spinner spinnerBackground;

    private Spinner spinnerMetrix;

    private TextView textMetrixW;

    private TextView textMetrixH;

    private SafeEditText inputWidth;

    private SafeEditText inputHeight;

    public NewProjectDialog(Context context, Listener listener) {

        this.context = context;
        this.listener = listener;

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dlg_new_project_title));
        builder.setNegativeButton(context.getString(R.string.common_cancel), null);
        builder.setPositiveButton(context.getString(R.string.dlg_new_project_btn_create), null);

        View view = LayoutInflater.from(context).inflate(R.layout.dlg_new_project, null);
        builder.setView(view);

        textMetrixW = (TextView) view.findViewById(R.id.metrixW);
        textMetrixH = (TextView) view.findViewById(R.id.metrixH);

        spinnerBackground = (Spinner) view.findViewById(R.id.background);
        spinnerBackground.setAdapter(DialogUtility.buildAdapter(context, DialogUtility.Background.values()));

        spinnerPresets = (Spinner) view.findViewById(R.id.preset);
        spinnerPresets.setAdapter(DialogUtility.buildAdapter(context, Preset.values()));
        spinnerPresets.setOnItemSelectedListener(new OnItemSelectedListenerAdapter() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing Custom changes nothing, so the other listeners can select Custom from
                // code without overwriting the size.
                Preset preset = Preset.values()[position];

                if (!preset.equals(Preset.Custom)) {
                    // The field is set before setSelection, so when the resolution listener fires
                    // it finds no change and does not switch the preset back to Custom.
                    resolutionValue = Resolution.dpi150;
                    spinnerResolution.setSelection(resolutionValue.ordinal());

                    metrixType = Metrix.mm;
                    spinnerMetrix.setSelection(metrixType.ordinal());

                    widthInMM = preset.getWidthInMM();
                    heightInMM = preset.getHeightInMM();
                    updateWidthAndHeight();
                }
            }
        });

        spinnerResolution = (Spinner) view.findViewById(R.id.resolution);
        spinnerResolution.setAdapter(DialogUtility.buildAdapter(context, Resolution.values()));
        spinnerResolution.setOnItemSelectedListener(new OnItemSelectedListenerAdapter() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Resolution res = Resolution.values()[position];
                // Only a real change counts; an echo of setSelection from the preset listener
                // matches the field and is ignored. The millimetre size is kept, so with pixel
                // units the shown numbers change with the dpi.
                if (res != resolutionValue) {
                    resolutionValue = res;
                    spinnerPresets.setSelection(Preset.Custom.ordinal());
                    updateWidthAndHeight();
                }
            }
        });

        spinnerMetrix = (Spinner) view.findViewById(R.id.metrix);
        spinnerMetrix.setAdapter(DialogUtility.buildAdapter(context, Metrix.values()));
        spinnerMetrix.setOnItemSelectedListener(new OnItemSelectedListenerAdapter() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A unit change only changes how the same millimetre values are displayed.
                metrixType = Metrix.values()[position];
                updateWidthAndHeight();
            }
        });

        inputWidth = (SafeEditText) view.findViewById(R.id.width);
        inputWidth.addTextChangedListener(new TextWatcherAdapter() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text updateWidthAndHeight would write for the stored size; a match means the
                // change came from that refresh, or the value is unchanged, so the preset stays as
                // it is.
                String expectedString = SizeCalculator.format(SizeCalculator.mmToMetrix(widthInMM, metrixType, resolutionValue.getDpi()), metrixType);
                if (!s.toString().equals(expectedString)) {
                    Float value = SizeCalculator.valueInMM(s.toString(), metrixType, resolutionValue.getDpi());

                    if (value != null) {
                        // Text that does not parse leaves the stored size unchanged.
                        widthInMM = value;
                        spinnerPresets.setSelection(Preset.Custom.ordinal());
                    }
                }
            }
        });

        inputHeight = (SafeEditText) view.findViewById(R.id.height);
        inputHeight.addTextChangedListener(new TextWatcherAdapter() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same scheme as the width field, for heightInMM.
                String expectedString = SizeCalculator.format(SizeCalculator.mmToMetrix(heightInMM, metrixType, resolutionValue.getDpi()), metrixType);
                if (!s.toString().equals(expectedString)) {
                    Float value = SizeCalculator.valueInMM(s.toString(), metrixType, resolutionValue.getDpi());

                    if (value != null) {
                        heightInMM = value;
                        spinnerPresets.setSelection(Preset.Custom.ordinal());
                    }
                }
            }
        });

        // Once both size fields exist: the spinner may report the selection at once, and its
        // listener fills the fields.
        spinnerMetrix.setSelection(metrixType.ordinal());

        DialogUtility.attachButtonToSpinner(view, R.id.preset, R.id.presetBtn);
        DialogUtility.attachButtonToSpinner(view, R.id.metrix, R.id.metrixBtn);
        DialogUtility.attachButtonToSpinner(view, R.id.resolution, R.id.resolutionBtn);
        DialogUtility.attachButtonToSpinner(view, R.id.background, R.id.backgroundBtn);

        View swap = view.findViewById(R.id.swap_wh);
        swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapWH();
            }
        });

        dialog = builder.create();

        // update units
        spinnerPresets.setSelection(Preset.A4.ordinal());

        // Runs on every dismissal, including the one after a successful create, which is why the
        // flag is checked.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface paramDialogInterface) {
                if (!isPositiveClicked) {
                    listener.cancel();
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                // Both buttons were given null listeners, so AlertDialog would dismiss on any
                // click. Rebinding the positive button here, once the dialog is shown and its
                // buttons exist, keeps the dialog open when validation fails.
                AlertDialog alertDialog = NewProjectDialog.this.dialog;
                Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (validate()) {
                            // The flag must be set before dismiss, or the dismiss listener would
                            // also report a cancel.
                            isPositiveClicked = true;
                            NewProjectDialog.this.dialog.dismiss();
                            create();
                        }
                    }
                });
            }
        });
    }

    /**
     * A4 at 150 dpi on white, each side truncated to whole pixels (1240 x 1753).
     */
    public static Project createDefault() {
        int w = (int) SizeCalculator.mmToPx(Preset.A4.getWidthInMM(), Resolution.dpi150.getDpi());
        int h = (int) SizeCalculator.mmToPx(Preset.A4.getHeightInMM(), Resolution.dpi150.getDpi());
        int b = DialogUtility.Background.white.getColor();

        return new Project(w, h, b);
    }

    /**
     * Returns null when the request yields no files, or no file with a size of at least 1x1.
     * Otherwise a first pass sizes the canvas to the largest width and the largest height seen:
     * 800x600 and 500x1000 give 800x1000. A second pass adds one image layer per file, and the
     * first layer added becomes the background layer.
     */
    public static Project createProject(File workingDirectory, ImageProjectRequest imageProjectRequest) throws Throwable {
        Project project = null;

        logger.debug("loading request uris, dir: ", workingDirectory);

        imageProjectRequest.loadRequestUris();
        List<File> imageFiles = imageProjectRequest.getImageFiles();

        if (imageFiles.size() == 0) {
            // no images: no project
        } else {
            logger.debug("image files are ", imageFiles);
            Point bestSize = new Point();

            int processed = 0;
            for (File f : imageFiles) {
                Size size = Size.calculateResourceSize(f);

                if (size == null || size.getWidth() < 1 || size.getHeight() < 1) {
                    logger.debug(f, " - dimensions are too small");
                    continue;
                }
                // Width and height are exchanged when MatrixUtils reports that this file's sides
                // must be swapped, so the canvas is sized for the image as it will be placed.
                boolean shouldSwap = MatrixUtils.shouldSwapSizes(f);
                if (shouldSwap) {
                    size = new Size(size.getHeight(), size.getWidth());
                }
                bestSize.x = Math.max(bestSize.x, size.getWidth());
                bestSize.y = Math.max(bestSize.y, size.getHeight());
                logger.debug("resource size is ", bestSize);
                processed++;
            }

            if (processed < 1) {
                // no image with usable size: no project
            } else {

                project = (new Project(bestSize.x, bestSize.y));

                int i = 0;
                for (File f : imageFiles) {
                    // This pass re-reads each size and does not check it against the first pass.
                    Size sz = Size.calculateResourceSize(f);

                    // The layer's name is made unique within the root from the file name; the
                    // matrix places the image according to its rotation.
                    LayerImage layer = new LayerImage(MatrixUtils.getPositionBasedOnRotation(f, sz), project.getRoot().getUniqueName(f.getName()));

                    Matrix m = MatrixUtils.getPositionBasedOnRotation(f, sz);

                    SerializableResource res = new SerializableResource(workingDirectory, f);
                    final CanvasDrawableResource cdr = new CanvasDrawableResource(res, m);

                    (new LayersRasterizer(project)).applyOnLayer(layer, cdr, null);

                    project.getRoot().add(layer);
                    if (project.getRoot().getLayers().size() == 1) {
                        layer.setBackgroundLayer(true);
                    }
                    i++;
                }
            }
        }

        return project;
    }

    private boolean validate() {
        // Short-circuits: an invalid width stops the check, so only the width field shows an
        // error.
        return validate(inputWidth) && validate(inputHeight);
    }

    private boolean validate(EditText input) {
        // Checks the text as typed, at the current unit and dpi, not the stored millimetres.
        Float value = SizeCalculator.valueInMM(input.getText().toString(), metrixType, resolutionValue.getDpi());

        // Accepts only parsed values above 0 and up to 10000 mm; text that does not parse fails.
        if (value == null || value <= 0 || value > 10000) {
            input.setError(context.getString(R.string.dlg_new_project_invalid_wh));
            return false;
        }

        return true;
    }

    private void swapWH() {
        float t = widthInMM;
        widthInMM = heightInMM;
        heightInMM = t;

        // Selects Custom first and then refreshes both fields from the swapped values.
        spinnerPresets.setSelection(Preset.Custom.ordinal());
        updateWidthAndHeight();
    }

    public void create() {
        // Pixels come from the stored millimetres, rounded, so a size typed in pixels comes back
        // whole.
        int width = Math.round(SizeCalculator.mmToPx(widthInMM, resolutionValue.getDpi()));
        int height = Math.round(SizeCalculator.mmToPx(heightInMM, resolutionValue.getDpi()));

        // The background colour comes from the spinner position, which indexes
        // DialogUtility.Background.values() in the same order the adapter was built from.
        listener.create(width, height, DialogUtility.Background.values()[spinnerBackground.getSelectedItemPosition()].getColor());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Empty default so anonymous listeners only override onItemSelected.
     */
    abstract public static class OnItemSelectedListenerAdapter implements AdapterView.OnItemSelectedListener {
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Empty defaults so anonymous watchers only override onTextChanged.
     */
    abstract public static class TextWatcherAdapter implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    }

    private void updateWidthAndHeight() {

        // setText fires the text watchers, which see their expected strings and leave the stored
        // sizes and preset alone.
        inputWidth.setText(SizeCalculator.format(SizeCalculator.mmToMetrix(widthInMM, metrixType, resolutionValue.getDpi()), metrixType));
        inputHeight.setText(SizeCalculator.format(SizeCalculator.mmToMetrix(heightInMM, metrixType, resolutionValue.getDpi()), metrixType));

        // Both labels show the short name of the current unit.
        String metrix = metrixType.getShort(getContext());
        textMetrixW.setText(String.format(context.getString(R.string.dlg_new_project_width_and_metrix), metrix));
        textMetrixH.setText(String.format(context.getString(R.string.dlg_new_project_height_and_metrix), metrix));
    }

    public void show() {
        dialog.show();
    }

    /**
     * On create, builds a project of the chosen size and background in a fresh working directory
     * and installs it as the current ProjectContext. Any failure there is rethrown unchecked. On
     * cancel, runs onCancel if one was given.
     */
    public static void showNewProjectDialog(final Context context, final ProjectContextListener listener, final Runnable onCancel) {
        new NewProjectDialog(context, new Listener() {
            @Override
            public void create(int w, int h, int bg) {
                try {
                    Project newProject = new Project(w, h, bg);
                    File dir = Directories.getUniqueWorkingDirectory(context);
                    ProjectContext projectContext = new ProjectContext(newProject, dir, listener, context, true);
                    ProjectContext.set(context, projectContext);
                } catch (Throwable throwable) {
                    throw new RuntimeException(throwable);
                }
            }

            @Override
            public void cancel() {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        }).show();
    }
}

/*
 * Drives the export flow for the current project through two dialogs. export shows the type
 * dialog, where the positive button checks the name, builds the target file and calls
 * showScaleExportOrOverrideDlg. That method asks before overwriting and zips mspp exports through
 * ZipProgressDlg. Otherwise it starts ExportProgressDlg at once, or opens the scale dialog when
 * the project is larger than the size Size.calculateExportSize returns. The scale dialog keeps the
 * percent, width and height fields in step and offers scale or crop, while the type, file and
 * listener fields carry the choice from one dialog to the next.
 */
package com.fenlerel.msgs.ui.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.dlg.ConfirmUtil;
import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.model.Directories;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.size.Resourceable;
import com.fenlerel.msgs.ui.SafeEditText;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;

import java.io.File;
import java.util.Locale;

public class Exporter {
    /**
     * Export formats for the type spinner; getFormat is null for the non-bitmap types, and the
     * title is the lowercase constant name, which also serves as the file extension.
     */
    public static enum Type implements Resourceable{
        jpg(Bitmap.CompressFormat.JPEG),
        png(android.graphics.Bitmap.CompressFormat.PNG),
        mspp(null),
        project(null);

        private Bitmap.CompressFormat format;

        private Type(Bitmap.CompressFormat format){
            this.format  = format;
        }

        public Bitmap.CompressFormat getFormat() {
            return format;
        }

        @Override
        public String getTitle(Context context) {
            return name();
        }
    }

    private Context context;
    private AlertDialog typeDialog;
    private AlertDialog scaleDialog;
    /**
     * Starts as jpg, the first spinner entry; onItemSelected overwrites it.
     */
    private Type type = Type.jpg;
    private ExportProgressDlg.Listener listener;
    private File file;

    private boolean imgOnly;
    private int maxPercent;
    private SafeEditText editPercent;
    private SafeEditText editWidth;
    private SafeEditText editHeight;
    /**
     * These stay 0 until onScale sets them, and a zero size makes ExportProgressDlg fall back to
     * the project size.
     */
    private int newWidth;
    private int newHeight;


    public Exporter(Context context, boolean imgOnly, ExportProgressDlg.Listener listener){
        this.context = context;
        this.listener = listener;
        this.imgOnly = imgOnly;
        Project project = ProjectContext.get(getContext()).getProject();
        Size size = Size.calculateExportSize(project.getWidth(), project.getHeight());
        double area = project.getWidth() * project.getHeight();
        double maxArea = size.getWidth() * size.getHeight();
        // The percent is linear, so it is the square root of the area ratio: a 4000x3000 project
        // with an allowed 2000x1500 gives sqrt(3000000 / 12000000) * 100 = 50.
        this.maxPercent = (int)( Math.sqrt(maxArea / area) * 100);
        // Order matters: buildScaleDialog reads maxPercent, and computeWidthAndHeight reads
        // editPercent, which buildScaleDialog assigns.
        buildScaleDialog();
        buildTypeDialog();
        computeWidthAndHeight();
    }

    private void buildTypeDialog(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dlg_export, null);
        final SafeEditText editName = (SafeEditText)view.findViewById(R.id.name);
        editName.setText(suggestName());
        Spinner spinnerType = (Spinner)view.findViewById(R.id.type);
        // With imgOnly, mspp is left out so that only bitmap formats are offered.
        spinnerType.setAdapter(DialogUtility.buildAdapter(getContext(),
                imgOnly ? new Type[]{Type.jpg, Type.png} : new Type[]{Type.jpg, Type.png, Type.mspp}
        ));
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions map onto Type.values() because both lists begin jpg, png,
                // mspp.
                type =  Type.values()[position];
                updateName();
            }

            private void updateName() {
                String current = editName.getText().toString();
                // An empty name is left empty; otherwise a known extension is cut off and the
                // selected one appended, so "pic.jpg" becomes "pic.png" when png is picked.
                if ( current.length() != 0 && !current.endsWith("." + type.name().toLowerCase(Locale.ENGLISH))){
                    current  = trimFromExtension(current);
                    editName.setText(current + "." + type.name());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        DialogUtility.attachButtonToEditText(view, R.id.name, R.id.nameBtn, context);
        DialogUtility.attachButtonToSpinner(view, R.id.type, R.id.typeBtn);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(context.getString(R.string.export_dlg_title));
        builder.setView(view);
        builder.setPositiveButton(context.getString(R.string.export_dlg_btn_ok), null);
        builder.setNegativeButton(context.getString(R.string.common_cancel), null);
        typeDialog = builder.create();

        // Runs on every dismissal, cancel included, and saves the typed name without its extension
        // so that suggestName starts from it next time.
        typeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ProjectContext.get(getContext()).setExportName(trimFromExtension(editName.getText().toString()));
            }
        });
        typeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button's listener is replaced after show so the dialog stays open
                // when validation fails; getButton returns the button only once the dialog is
                // shown.
                typeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if( validate() ){
                            file = getExportName(editName.getText().toString(), type);
                            // Dismissing first also fires onDismiss, which stores the name before
                            // the next dialog appears.
                            typeDialog.dismiss();
                            showScaleExportOrOverrideDlg(false, listener, file, type);
                        }
                    }

                    private boolean validate() {
                        String name = editName.getText().toString();
                        // A blank or whitespace-only name gets an error on the field; any other
                        // text is accepted.
                        if ( name.trim().length() == 0){
                            editName.setError(context.getString(R.string.export_dlg_err_empty_name));
                            return false;
                        }
                        return true;
                    }
                });
            }
        });
    }


    /**
     * Appends the extension unless the name already ends with it, so ("pic", png) gives pic.png;
     * mspp files go to the MSPP exports directory and every other type to the image exports
     * directory.
     */
    public File getExportName(String pName, Type pType) {
        if ( !pName.endsWith("." + pType.name()) )
            pName =  pName  + "." + pType.name() ;
        File exportFile;
        if (pType == Type.mspp){
            exportFile = new File(Directories.getExportsMSPPDirectory(getContext()), pName );
        } else{
            exportFile = new File(Directories.getExportsIMGDirectory(getContext()), pName );
        }
        return exportFile;
    }

    /**
     * Removes each known lowercase extension the name ends with, checking in enum order; for
     * example, "pic.png" gives "pic".
     */
    public static String trimFromExtension(String name){
        for (Type type : Type.values()) {
            if ( name.endsWith("."+type.name().toLowerCase(Locale.ENGLISH)) )
                name = name.replace("."+type.name().toLowerCase(Locale.ENGLISH), "");
        }
        return name;
    }

    /**
     * Returns the first jpg name that exists in neither export directory: a saved name "My Pic(2)"
     * is cut at "(" and stripped of spaces to "MyPic", then MyPic.jpg, MyPic(1).jpg and so on are
     * tried.
     */
    public String suggestName() {
        int cnt  = 0;
        String baseName  =ProjectContext.get(getContext()).getExportName();
        int idx = baseName.indexOf("(");
        if ( idx != -1 ){
            baseName = baseName.substring(0, idx);
        }
        baseName = baseName.replace(" ", "");
        while (true) {
            String name  = baseName + (cnt != 0 ? "("+ cnt + ")" : "") + "." + Type.jpg.name().toLowerCase(Locale.ENGLISH);
            File file1 =  new File(Directories.getExportsIMGDirectory(getContext()), name);
            File file2 = new File(Directories.getExportsMSPPDirectory(getContext()), name);
            if ( !(file1).exists() && !file2.exists() )
                return name;
            ++cnt;
        }
    }

    private Context getContext() {
        return context;
    }

    private void buildScaleDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.export_dlg_title));
        // The message shows maxPercent, which is fixed in the constructor.
        builder.setMessage(String.format( context.getString(R.string.export_dlg_will_scale), getMaxPercent()));
        builder.setNegativeButton(getContext().getString(R.string.common_cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        // These empty listeners would close the dialog on any click; onShow replaces them with
        // handlers that decide whether to dismiss.
        builder.setPositiveButton(context.getString(R.string.export_dlg_scale), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton(context.getString(R.string.export_dlg_crop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dlg_export_scale, null);

        DialogUtility.attachButtonToEditText(inflate, R.id.percent, R.id.percentBtn, context);
        DialogUtility.attachButtonToWH(inflate, R.id.width, R.id.height, R.id.swap_wh);

        builder.setView(inflate);
        this.scaleDialog = builder.create();
        scaleDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Scale closes the dialog only when onScale accepted the percent and started the
                // export.
                scaleDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Exporter.this.onScale()) {
                            scaleDialog.dismiss();
                        }
                    }
                });
                scaleDialog.getButton(AlertDialog.BUTTON_NEGATIVE). setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scaleDialog.dismiss();
                    }
                });
                // Crop closes the dialog first and then hands over to onCrop; no export is
                // started.
                scaleDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scaleDialog.dismiss();
                        onCrop();
                    }
                });
            }
        });
        editPercent = (SafeEditText)inflate.findViewById(R.id.percent);
        editWidth = (SafeEditText)inflate.findViewById(R.id.width);
        editHeight = (SafeEditText)inflate.findViewById(R.id.height);

        editPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence ss, int start, int before, int count) {
                String s = editPercent.getText().toString();
                // Empty text leaves the width and height fields as they are.
                if (s == null || s.length() == 0) {
                } else {
                    // Non-numeric input, such as a lone ".", is skipped until it parses.
                    double v;
                    try {
                        v = Double.valueOf(s);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // A value above maxPercent is clamped; setText runs this watcher again with
                    // the clamped value, and the cursor is then moved to the end.
                    if (v > getMaxPercent()) {
                        editPercent.setText("" + getMaxPercent());
                        editPercent.setSelection(editPercent.getText().length());
                    }
                    computeWidthAndHeight();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Starts at the maximum percent; this fires the watcher, which fills width and height, so
        // editWidth and editHeight must be assigned before this line.
        editPercent.setText("" + getMaxPercent());
    }

    /**
     * Entry point of the flow; every later step runs from dialog button callbacks.
     */
    public void export() {
        typeDialog.show();
    }

    public void showScaleExportOrOverrideDlg(final boolean override, final ExportProgressDlg.Listener pListener, final File exportFile, final Type pType) {
        // For an existing file with no override yet, OK repeats the call with override set to
        // true, and any other result reopens the type dialog.
        if ( !override && exportFile.exists()  ){
            new ConfirmUtil(getContext()).
                    confirm(R.string.title_export, R.string.err_export_dst_exists, new ConfirmUtil.ConfirmListener() {
                        @Override
                        public void onResult(ConfirmUtil.ConfirmDialogResult result) {
                            if ( result == ConfirmUtil.ConfirmDialogResult.ok ){
                                showScaleExportOrOverrideDlg(true, pListener, exportFile, pType);
                            }
                            else
                                export();
                        }
                    });
            return;
        }
        if (pType == Type.mspp){
            new ZipProgressDlg(getContext(), exportFile).start();
            return;
        }

        Project project = ProjectContext.get(getContext()).getProject();
        Size size = Size.calculateExportSize(project.getWidth(), project.getHeight());
        // When the allowed size covers the project in both dimensions, no scaling is needed, and
        // newWidth and newHeight, still 0 unless onScale set them, make ExportProgressDlg use the
        // project size.
        if ( size.getWidth() >= project.getWidth() && size.getHeight() >= project.getHeight() ){
            showExportProgress(exportFile, pListener, pType);
        }
        else{
            // Stored for onScale, which starts the export once the scale dialog is confirmed.
            this.file = exportFile;
            this.listener = pListener;
            this.type = pType;
            scaleDialog.show();
        }
    }


    private void showExportProgress(File pFile, ExportProgressDlg.Listener pListener, Type pType) {
        new ExportProgressDlg(getContext(), pListener, pFile, pType.getFormat(),
                newWidth,
                newHeight
        ).start();
    }


    /**
     * Only updates the displayed size: 50 percent of a 4000x3000 project shows 2000 and 1500, and
     * onScale recomputes the values that are actually used.
     */
    private void computeWidthAndHeight() {
        String text = editPercent.getText().toString();
        if ( text.length() != 0  ){
            Double percent = Double.valueOf(text);
            int newWidth = (int) (percent  * ProjectContext.get(getContext()).getProject().getWidth() / 100);
            int newHeight = (int)(percent * ProjectContext.get(getContext()).getProject().getHeight() / 100);
            editWidth.setText("" + newWidth);
            editHeight.setText("" + newHeight);
        }
    }


    private int getMaxPercent(){
        return maxPercent;
    }


    /**
     * Recomputes the size from the percent with int truncation, so 33.3 percent of 1000 gives 333,
     * then exports with the stored file, listener and type; returning false keeps the dialog open.
     */
    private boolean onScale() {
        if (editPercent.getText().length() == 0){
            editPercent.setError(context.getString(R.string.export_dlg_err_percentage_empty));
            return false;
        }
        String text = editPercent.getText().toString();
        Double percent;
        try {
            percent = Double.valueOf(text);
        } catch (NumberFormatException e) {
            // A lone "." passes the decimal field but doesn't parse.
            editPercent.setError(context.getString(R.string.export_dlg_err_percentage_empty));
            return false;
        }
        newWidth = (int) (percent  * ProjectContext.get(getContext()).getProject().getWidth() / 100);
        newHeight = (int)(percent * ProjectContext.get(getContext()).getProject().getHeight() / 100);
        showExportProgress(file, listener, type);
        return true;
    }

    /**
     * Crop is delegated to PerspectiveManager for this context.
     */
    protected void onCrop() {
        PerspectiveManager.get(getContext()).requestCrop();
    }
}

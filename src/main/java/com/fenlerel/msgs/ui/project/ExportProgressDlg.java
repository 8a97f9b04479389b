/*
 * Runs an image export as a progress task. It rasterizes the current project's layers into a file
 * in the given bitmap format, fitted to a target size, and then reports the file to the media
 * scanner. executeTask stores any failure in a field, and postExecute reads it afterwards to pick
 * one outcome: an error toast, a ready toast naming the path, or the caller's listener.
 */
package com.fenlerel.msgs.ui.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.dlg.TaskWithProgressbar;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.rasterizer.LayersRasterizer;
import com.fenlerel.msgs.geometry.Size;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;

public class ExportProgressDlg extends TaskWithProgressbar {

    public static final MsgsLogger logger = MsgsLogger.get(ExportProgressDlg.class);


    /**
     * Receives the written file when the constructor was given a non-null callback; with null, a
     * ready toast is shown instead.
     */
    public interface Listener{
        void onExport(File file);
    }

        private Throwable throwable;
        private ExportProgressDlg.Listener callback;
        private File file;
        private int dstWidth;
        private int dstHeight;

        public ExportProgressDlg(Context context, ExportProgressDlg.Listener callback, File dst, Bitmap.CompressFormat format, int dstWidth, int dstHeight) {
            super(context, R.string.common_please_wait);
            this.dstWidth = dstWidth;
            this.dstHeight  =dstHeight;
            this.callback = callback;
            this.format = format;
            this.file = dst;
        }

        @Override
        protected void preExecute() {
        }

        private Bitmap.CompressFormat format;

        @Override
        protected void executeTask(ProgressListener progress) {
            try {
                FileUtils.assertParent(file);
                ProjectContext pc  = ProjectContext.get(getContext());
                Size fitIn = new Size(dstWidth, dstHeight);
                // A zero width or height means no target size was chosen, so the project's own
                // size is used; for example, new Size(0, 0) exports at full size.
                if (fitIn.width() == 0 || fitIn.height() == 0){
                    fitIn = new Size(pc.getProject().getWidth(), pc.getProject().getHeight());
                }
                logger.debug("will export to bitmap");
                new LayersRasterizer(pc).export(format, file, fitIn, progress);
                // Registers the new file with the media scanner so gallery apps can list it; with
                // null MIME types the type is inferred from the file extension, and with a null
                // callback no completion is reported.
                MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
            }catch (Throwable throwable){
                this.throwable = throwable;
                logger.error(throwable);
            }
        }

        @Override
        protected void postExecute() {
            // An error takes precedence over success; on success, a listener, when set, replaces
            // the ready toast.
            if ( throwable != null )
                toastError();
            else if ( callback == null)
                toastReady();
            else 
                callback.onExport(file);
        }

        private void toastError(){
            Toast.makeText(getContext(),
                    String.format(getContext().getString(R.string.export_dlg_error), throwable.getMessage()),
                    Toast.LENGTH_SHORT )
                    .show();
        }

        private void toastReady(){
            Toast.makeText(getContext(),
                    String.format(getContext().getString(R.string.export_dlg_ready), file.getAbsolutePath()),
                    Toast.LENGTH_SHORT)
                    .show();
        }
}

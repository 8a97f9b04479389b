/*
 * Lists the export formats offered in dialogs; each constant pairs a Bitmap compression format
 * with a title string resource. mspp has no compression format, so getFormat returns null for it.
 * Its constant name is also the path suffix that ProjectParamsResolver uses to recognize project
 * files.
 */
package com.fenlerel.msgs.editor.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.ui.dlg.Titled;

public enum ExportType implements Titled{
    jpg(Bitmap.CompressFormat.JPEG, R.string.export_type_jpg),
    png(Bitmap.CompressFormat.PNG, R.string.export_type_png),
    mspp(null, R.string.export_type_mspp);

    private Bitmap.CompressFormat format;
    private int title;

    private ExportType(Bitmap.CompressFormat format, int title) {
        this.format = format;
        this.title = title;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(title);
    }
}

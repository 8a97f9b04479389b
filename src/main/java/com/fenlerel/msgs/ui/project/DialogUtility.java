/*
 * Static helpers for export and project dialogs. They build spinner adapters that label items
 * through Resourceable.getTitle, and they wire small image buttons to other widgets in an inflated
 * view. One button opens a spinner, one focuses a text field and asks for the soft keyboard, and
 * one swaps width and height texts. Two Resourceable option types are also defined here:
 * Background pairs a title with a color, and ProjectLocation pairs a storage directory with a
 * display title. ProjectLocation's static factories sort the directories from ProjectDirectories
 * into internal, app and card storage.
 */
package com.fenlerel.msgs.ui.project;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.projects.ProjectDirectories;
import com.fenlerel.msgs.size.Resourceable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DialogUtility {
    /**
     * Throwing AssertionError stops instances from being created even through reflection, since
     * every member is static.
     */
    private DialogUtility(){throw new AssertionError();}

    /**
     * Arrays.asList gives a list backed by the array, so adding or removing items through the
     * adapter throws UnsupportedOperationException.
     */
    public static <T extends  Resourceable> ArrayAdapter<T> buildAdapter(Context context, T[] values){
        return buildAdapter(context, Arrays.asList(values));
    }
    /**
     * Builds a spinner adapter that labels each row with the item's getTitle(context) instead of
     * ArrayAdapter's default toString text; both overrides index straight into items by position.
     */
    public static <T extends  Resourceable> ArrayAdapter<T> buildAdapter(final Context context, final List<T> items){
        ArrayAdapter<T> adapter =   new ArrayAdapter<T>(context,
                R.layout.widget_spinner_dropdown, items){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super inflates or recycles the row and fills it with toString text; the title
                // then replaces that text whenever the row is a TextView.
                View v =  super.getView(position, convertView, parent);
                if ( v instanceof TextView)
                    ((TextView)v).setText(items.get(position).getTitle(getContext()));
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if ( v instanceof TextView)
                    ((TextView)v).setText(items.get(position).getTitle(getContext()));
                return v;
            }
        };
        // The closed spinner keeps the widget_spinner_dropdown layout, while rows of the open list
        // use the platform simple_spinner_dropdown_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Both views are looked up once, when the method is called; a click on the image calls
     * performClick on the Spinner, which opens its dropdown.
     */
    public static void attachButtonToSpinner(View view, final int spinnerID, int buttonID) {
        final Spinner sp = (Spinner) view.findViewById(spinnerID);
        ImageView btn = (ImageView)view.findViewById(buttonID);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.performClick();
            }
        });
    }

    /**
     * The EditText is looked up on each click and focused first, because showSoftInput acts on the
     * focused view; SHOW_IMPLICIT marks this as an implicit request rather than an explicit one.
     */
    public static void attachButtonToEditText(final View view, final int editTextID, int buttonID, final Context context) {
        View btn = view.findViewById(buttonID);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText textView = (EditText)view.findViewById(editTextID);
                textView.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Swaps the width and height texts. A width that does not parse as a float, such as an
     * empty one, is moved to the height field as it is.
     */
    public static void attachButtonToWH(final View view, final int widthEditTextID, final int heightEditTextID, int buttonID) {
        ImageView btn = (ImageView)view.findViewById(buttonID);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText widthET = (EditText)view.findViewById(widthEditTextID);
                EditText heightET= (EditText)view.findViewById(heightEditTextID);
                String sw;
                try {
                    // A numeric width goes through a float round trip, so "100" reaches the height
                    // field as "100.0"; the height text moves to the width field unchanged.
                    sw = String.valueOf(Float.parseFloat(String.valueOf(widthET.getText())));
                } catch (NumberFormatException e) {
                    sw = String.valueOf(widthET.getText());
                }
                widthET.setText(heightET.getText());
                heightET.setText(sw);
            }
        });
    }
    /**
     * Background choices for a spinner built by buildAdapter; each pairs a string resource for its
     * title with a Color constant returned by getColor.
     */
    public static enum Background implements Resourceable{
        white(R.string.dlg_new_project_white, Color.WHITE),
        transparent(R.string.dlg_new_project_transparent, Color.TRANSPARENT);

        private int res;
        private int color;
        Background(int res, int color){
            this.res = res;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(res);
        }
    }

    /**
     * A storage directory offered as a project location, with the title shown in a spinner;
     * setTitle can replace the title after construction.
     */
    public static class ProjectLocation implements Resourceable{

        private File dir;
        private String name;

        /**
         * Adds the external directories first, then the internal and app directories when they are
         * not null, so spinner positions follow that order.
         */
        public static List<ProjectLocation> getAll(Context context){
            List<File> external = ProjectDirectories.getExternalDirectories();
            File internal = ProjectDirectories.getInternalDirectory();
            File appDir = ProjectDirectories.getAppDirectory();

            List<ProjectLocation> all = new ArrayList<ProjectLocation>();
            for (File dir : external) {
                ProjectLocation pl = new ProjectLocation(dir, ProjectDirectories.getSdCardName(dir));
                // An external directory two levels below the primary external storage directory is
                // titled as internal storage instead of by its card name.
                if ( dir.getParentFile().getParentFile().equals(Environment.getExternalStorageDirectory()) ){
                    pl.setTitle(context.getString(R.string.internal_storage));
                }
                all.add(pl);
            }
            if ( internal != null )
                all.add(new ProjectLocation(internal, context.getString(R.string.internal_storage)));
            if ( appDir != null )
                all.add(new ProjectLocation(appDir, context.getString(R.string.app_storage)));
            return all;
        }

        /**
         * Titles the default directory the way getAll would: canonical paths resolve links and
         * relative segments before it is matched to the internal or app directory, and anything
         * else is treated as an external directory.
         */
        public static ProjectLocation getDefaultLocation(Context context){
            File defDir = ProjectDirectories.getDefaultDirectory();
            ProjectLocation ret;
            try {
                if ( ProjectDirectories.getInternalDirectory() != null && defDir.getCanonicalPath().equals( ProjectDirectories.getInternalDirectory().getCanonicalPath() ))
                    ret = new ProjectLocation(defDir, context.getString(R.string.internal_storage));
                else if ( ProjectDirectories.getAppDirectory() != null && defDir.getCanonicalPath().equals( ProjectDirectories.getAppDirectory().getCanonicalPath() ) )
                    ret = new ProjectLocation(defDir, context.getString(R.string.app_storage));
                else{
                    ret = new ProjectLocation(defDir, ProjectDirectories.getSdCardName(defDir));
                    if ( ret.getFile().getParentFile().getParentFile().equals(Environment.getExternalStorageDirectory()) ){
                        ret.setTitle(context.getString(R.string.internal_storage));
                    }
                }
            } catch (IOException e) {
                // An IOException from getCanonicalPath is rethrown unchecked, so callers see no
                // checked exception.
                throw new RuntimeException(e);
            }
            return ret;
        }

        /**
         * Two locations are equal when the other object is exactly a ProjectLocation, not a
         * subclass, and both directories have the same canonical path; the title is ignored.
         */
        @Override
        public boolean equals(Object o) {
            if ( o.getClass() != ProjectLocation.class )
                return false;
            try {
                return dir.getCanonicalPath().equals(((ProjectLocation)o).getFile().getCanonicalPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }

        public ProjectLocation(File dir, String name) {
            this.dir = dir;
            this.name = name;
        }
        /**
         * The context is unused, because the title is stored text and not a resource id.
         */
        public String getTitle(Context context){
            return name;
        }

        public void setTitle(String name){
            this.name = name;
        }

        public File getFile(){
            return dir;
        }
    }
}

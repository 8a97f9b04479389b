/*
 * Builds the list of fonts offered to the editor: three built-in families plus every file ending
 * in "ttf" found one level below the typefaces directory, each titled from its file name. The
 * constructor does all the scanning and sorts the list by title, so later calls to getFonts and
 * find work on that fixed list. Activities expose their instance through FontsManagerWrapper,
 * which get relies on.
 */
package com.fenlerel.msgs.editor.settings;

import android.content.Context;
import android.graphics.Typeface;

import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.projects.StorageOptions;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FontsManager {
    public static final MsgsLogger logger = MsgsLogger.get(FontsManager.class);

    private static final String BOLD_ITALIC = "BoldItalic";
    private static final String REGULAR = "Regular";
    private static final String TTF = "ttf";
    private static final String BOLD_AND_ITALIC = "Bold And Italic";

    private List<SerializableFont> fonts;
    private Context context;

    public FontsManager(Context context) {
        this.fonts = new ArrayList<SerializableFont>();
        this.context = context;

        // Built-in fonts are added first but are sorted along with the scanned ones, so they do
        // not stay at the top.
        this.fonts.addAll(Arrays.asList(SerializableFont.MONOSPACE, SerializableFont.SERIF, SerializableFont.SANS_SERIF));

        StorageOptions storageOptions = new StorageOptions(context);
        File root = storageOptions.getTypefacesDirectory();
        // Only subdirectories of the root are scanned, each treated as one family; font files
        // lying directly in the root are ignored.
        browse(root);

        // String compareTo is case-sensitive, so titles starting with an uppercase letter sort
        // before lowercase ones.
        Collections.sort(fonts, new Comparator<SerializableFont>() {
            @Override
            public int compare(SerializableFont lhs, SerializableFont rhs) {
                return lhs.getTitle().compareTo(rhs.getTitle());
            }
        });

    }

    private void browse(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    browseFontFamily(f);
                }
            }
        }
    }
    private void browseFontFamily(File dir) {
        File[] f = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The suffix check is case-sensitive and has no dot, so "Font.TTF" is skipped.
                return filename.endsWith(TTF);
            }
        });

        // Loop over the files returned by the filter; an unlistable directory yields none.
        if (f == null) {
            return;
        }
        for (File file : f) {
            // For example, "Roboto-BoldItalic.ttf" becomes "Roboto Bold And Italic", and
            // "Open_Sans-Regular.ttf" becomes "Open Sans " with a trailing space.
            String title = file.getName().replace(".ttf", "").replace("_", " ").replace("-", " ").replace(REGULAR, "").replace(BOLD_ITALIC, BOLD_AND_ITALIC);
            fonts.add(new SerializableFont(file.getName(), title, Typeface.createFromFile(file)));
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The fonts manager of the activity that owns it; the context must be a FontsManagerWrapper.
     */
    public static FontsManager get(Context context) {
        return ((FontsManagerWrapper) context).getFontsManager();
    }

    public List<SerializableFont> getFonts() {
        return fonts;
    }

    /**
     * Searches in sorted-title order and returns the first font whose id equals fontID, or deflt
     * when none matches.
     */
    public SerializableFont find(String fontID, SerializableFont deflt) {
        for (SerializableFont font : fonts) {
            if (font.getId().equals(fontID)) {
                return font;
            }
        }
        return deflt;
    }
}

/*
 * Locates and manages project storage. It gathers project directories from every external storage
 * and every writable root and returns them as deduplicated items, newest first. It picks a
 * writable root for a project, falling back to a default root saved in shared preferences. It also
 * supplies fixed directories for working copies, resources and exports. Every location is worked
 * out again on each call from the context and storage state, with nothing cached.
 */
package com.fenlerel.msgs.editor.projects;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.system.device.SdEnvironment;
import com.fenlerel.msgs.editor.rsc.ResourceType;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageOptions {
    private Context context;

    public StorageOptions(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean checkStorageAvailabillity() {
        boolean available = true;

        if (!isStorageAvailable()) {
            // Besides returning false, an unavailable storage shows a long toast, so this must run
            // on a thread that can show UI.
            Toast.makeText(getContext(), R.string.fatal_err_storage_unavailable, Toast.LENGTH_LONG).show();

            available = false;
        }

        return available;
    }

    public List<ProjectItem> getAllProjectItems() {
        List<String> paths = SdEnvironment.enumExternalStorages(getContext());
        List<StorageOption> roots = getWritableRoots();

        // Candidate roots are a resources folder inside the app-named folder on each external
        // storage, followed by each writable root. Missing entries are skipped further on.
        List<String> elements = new ArrayList<>();

        for (String item : paths) {
            elements.add(new File(new File(item, "Acme Imaging"), "resources").getAbsolutePath());
        }

        for (StorageOption option : roots) {
            elements.add(option.getProjectsRoot().getAbsolutePath());
        }

        List<ProjectItem> items = new ArrayList<>();

        for (String element : elements) {
            File root = new File(element);

            if (!root.exists() || !root.isDirectory()) continue;

            File[] project_dirs = root.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // A subdirectory counts as a project only if it contains a "project" file.
                    return pathname.isDirectory() && new File(pathname, "project").exists();
                }
            });

            if (project_dirs == null || project_dirs.length == 0) continue;

            for (File dirs : project_dirs) {
                ProjectItem item = new ProjectItem(dirs);

                // The contains check uses ProjectItem.equals, which compares directories. A
                // directory reached through two candidate roots is therefore added only once.
                if (!items.contains(item))
                    items.add(item);
            }
        }

        Collections.sort(items, new Comparator<ProjectItem>() {
            @Override
            public int compare(ProjectItem lhs, ProjectItem rhs) {
                Long a = lhs.getModified();
                Long b = rhs.getModified();
                // Negating the comparison sorts newest first, so a time of 200 comes before 100.
                return -a.compareTo(b);
            }
        });

        return items;
    }

    public List<StorageOption> getWritableRoots() {
        List<StorageOption> result = new ArrayList<>();

        // There is one app-specific directory per storage volume, and an entry is null when its
        // volume is not currently available.
        File[] fs = ContextCompat.getExternalFilesDirs(getContext(), null);

        if (fs != null) {
            for (File files : fs) {
                if (files == null) continue;

                String cardPath = SdEnvironment.findCardPath(getContext(), files);

                // Only directories that can be matched to a card path are offered, and each is
                // named after its card.
                if (cardPath != null) {
                    String cardName = SdEnvironment.getExternalCardName(cardPath);
                    result.add(new StorageOption(files, cardName));
                }
            }
        }

        // The internal files directory is always added last, so the list is never empty.
        result.add(new StorageOption(getInternalRoot(), "Application folder"));

        return result;
    }

    public String getLocationName(File projectDir) {
        List<StorageOption> writableRoots = getWritableRoots();

        for (StorageOption option : writableRoots) {
            // Matching is by string prefix on absolute paths. Writable roots are checked first,
            // and then the raw external storage paths.
            if (projectDir.getAbsolutePath().startsWith(option.getProjectsRoot().getAbsolutePath()))
                return option.getName();
        }

        List<String> paths = SdEnvironment.enumExternalStorages(getContext());

        for (String item : paths) {
            if (projectDir.getAbsolutePath().startsWith(item))
                return SdEnvironment.getExternalCardName(item);
        }

        return "Unknown";
    }

    /**
     * Returns the first writable root whose path is a prefix of the project's path. A null
     * directory or no match falls back to the saved default.
     */
    public StorageOption suggestWritableRoot(File projectDir) {
        StorageOption suitableOption = null;

        if (projectDir != null) {
            List<StorageOption> writableRoots = getWritableRoots();

            for (StorageOption option : writableRoots) {
                if (projectDir.getAbsolutePath().startsWith(option.getProjectsRoot().getAbsolutePath())) {
                    suitableOption = option;
                    break;
                }
            }
        }

        if (suitableOption == null)
            suitableOption = getDefaultWritableRoot();

        return suitableOption;
    }

    private StorageOption getDefaultWritableRoot() {
        String suggestedRoot = getPreferences().getString("default", null);
        // This fallback applies when nothing was saved, or when the saved path is no longer among
        // the writable roots, for example because its volume is unavailable. It uses the internal
        // root, so it equals the "Application folder" option even though the names differ.
        StorageOption defaultOption = new StorageOption(getInternalRoot(), "Internal");

        if (suggestedRoot != null)
            for (StorageOption option : getWritableRoots()) {
                if (option.getProjectsRoot().getAbsolutePath().equals(suggestedRoot)) {
                    defaultOption = option;
                    break;
                }
            }

        return defaultOption;
    }

    public void setDefaultWritableRoot(StorageOption defaultWritableRoot) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("default", defaultWritableRoot.getProjectsRoot().getAbsolutePath());
        // commit writes synchronously, so the new default can be read back as soon as this
        // returns.
        editor.commit();
    }

    private SharedPreferences getPreferences() {
        // The preferences file is named after the runtime class, so a subclass would read and
        // write a separate file.
        return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    public File getExportImageDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Acme Imaging");
    }

    public File getExportMsppDir() {
        String state = Environment.getExternalStorageState();

        // Returns null when external storage is not mounted, so callers must check before creating
        // files.
        return !state.equals(Environment.MEDIA_MOUNTED) ? null : new File(Environment.getExternalStorageDirectory(), "Acme Imaging");
    }

    public boolean isStorageAvailable() {
        return context.getFilesDir().exists();
    }

    protected File getInternalRoot() {
        return context.getFilesDir();
    }

    public File getWorkingRoot() {
        return new File(getInternalRoot(), "working");
    }

    private File getContentResourcesRoot() {
        return new File(getInternalRoot(), "fonts");
    }

    public File getResourcesRoot(ResourceType type) {
        // Each resource type gets a subdirectory named after its enum constant under the "fonts"
        // directory, so typefaces end up in fonts/fonts.
        return new File(getContentResourcesRoot(), type.name());
    }

    public File getTypefacesDirectory() {
        return getResourcesRoot(ResourceType.fonts);
    }

    public static final String APPNAME = "Acme Imaging";

    public File createNewWorkingDirectory() {
        // New working directories are created inside the working root under the internal files
        // directory, never on external storage.
        return FileUtils.createEmptyUntitledDir(getWorkingRoot());
    }
}

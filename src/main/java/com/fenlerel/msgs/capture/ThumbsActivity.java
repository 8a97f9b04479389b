/*
 * Shows a grid of thumbnails for the .jpg files in a directory and returns chosen file paths to
 * the calling activity as its result. onCreate reads the extras, builds the grid and a "no photos"
 * label, then refreshFilesState lists and sorts the files in a spinner task and stores them in
 * imageFiles, which the adapter reads directly. A tap outside selection mode returns that file at
 * once. A long press starts an action mode in which taps toggle files in the shared selected set.
 * From the action mode the user can delete the selection after confirming, or return it.
 * SelectionActionMode's create and destroy callbacks keep isSelectionMode, actionMode and selected
 * in step.
 */
package com.fenlerel.msgs.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.system.error.ErrorReportHandler;
import com.fenlerel.msgs.common.ui.confirm.ConfirmListener;
import com.fenlerel.msgs.common.ui.confirm.ConfirmType;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.common.ui.dlg.TaskWithSpinner;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.common.utils.ThumbnailLoader;
import com.fenlerel.msgs.common.utils.ViewUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThumbsActivity extends ActionBarActivity {
    public static final MsgsLogger logger = MsgsLogger.get(ThumbsActivity.class);
    private ThumbsView thumbsView;
    /**
     * Set true in onCreateActionMode and false in onDestroyActionMode; onItemClick uses it to
     * choose between toggling a file and returning it.
     */
    private boolean isSelectionMode = false;
    /**
     * A HashSet, so adding a file twice has no effect, and the returned paths follow hash
     * iteration order rather than grid order.
     */
    private Set<File> selected = new HashSet<File>();
    private ActionMode actionMode;
    private TextView textNoResults;
    /**
     * Null until the first listing finishes; getCount treats null as zero items.
     */
    private File[] imageFiles = null;
    /**
     * Only decides whether the action mode offers the item that returns the selection; it does not
     * limit how many files can be selected.
     */
    private boolean allowMultipleSelection = true;

    /**
     * Counts constructed cells for debug logging only; it is never decremented, so recycling shows
     * up as the count levelling off.
     */
    private int numThumbWrapperViewInstances = 0;
public static final int REQUEST_CODE = 2;
    /**
     * Keys of the extras read in onCreate (MULTIPLE, PATH) and of the result extra written by
     * shareAsResult (FILES).
     */
    public static final String MULTIPLE = "multiple";
    public static final String FILES = "files";
    public static final String PATH = "path";

    /**
     * Without a PATH extra this relative empty path is listed.
     */
    private File directory = new File("");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the uncaught-exception handler for every thread in the process, not just this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new ErrorReportHandler(this));
        setTitle(R.string.app_camera_name);
        Bundle extras = getIntent().getExtras();
        // A missing key keeps the field's default; for example, with no MULTIPLE extra the return
        // item still appears.
        if (extras != null && extras.containsKey(MULTIPLE)) {
            allowMultipleSelection = extras.getBoolean(MULTIPLE);
        }
        if (extras != null && extras.containsKey(PATH)) {
            directory = new File(extras.getString(PATH));
        }
        logger.debug("directory to show is", directory);
        textNoResults = ViewUtils.textView(this, R.string.camera_no_photos_found);
        textNoResults.setVisibility(View.GONE);
        textNoResults.setGravity(Gravity.CENTER);
        thumbsView = new ThumbsView(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        // Both children fill the parent, and postExecute shows exactly one of them according to
        // whether any files were found.
        relativeLayout.addView(thumbsView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(textNoResults, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(relativeLayout);
        // The listing is asynchronous, so the grid stays empty until postExecute assigns
        // imageFiles.
        refreshFilesState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A list with 5 files formats the "many" string with 5; both null and empty use the "none"
     * string.
     */
    private void updateActivitySubtitle() {
        if (imageFiles == null || imageFiles.length == 0) {
            getSupportActionBar().setSubtitle(R.string.camera_num_photos_none);
        } else if (imageFiles.length == 1) {
            getSupportActionBar().setSubtitle(R.string.camera_num_photos_one);
        } else {
            getSupportActionBar().setSubtitle(String.format(getString(R.string.camera_num_photos_many), imageFiles.length));
        }
    }

    /**
     * Does nothing outside the action mode, so callers need not check actionMode themselves.
     */
    private void updateSelectionSubtitle() {
        if (actionMode != null) {
            if (selected == null || selected.size() == 0) {
                actionMode.setSubtitle(R.string.camera_num_photos_none_selected);
            } else if (selected.size() == 1) {
                actionMode.setSubtitle(R.string.camera_num_photos_one_selected);
            } else {
                actionMode.setSubtitle(String.format(getString(R.string.camera_num_photos_many_selected), selected.size()));
            }
        }
    }

    /**
     * Called from onCreate and again after a deletion; each call lists the directory again from
     * scratch rather than editing imageFiles.
     */
    private void refreshFilesState() {
        new TaskWithSpinner(this, R.string.common_please_wait) {
            private File[] files;

            @Override
            protected void executeTask() {
                logger.debug("will browse export dir", directory);
                // Runs off the UI thread inside the spinner task; the list is built here and
                // handed to imageFiles once postExecute runs.
                files = directory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Lowercasing makes "IMG.JPG" match, while ".jpeg" files are left out.
                        return filename.toLowerCase().endsWith(".jpg");
                    }
                });
                // listFiles returns null when the path is not a readable directory; an empty array
                // lets the sort and the adapter treat that case as "no photos".
                files = files != null ? files : new File[]{};
                // Sorts ascending by modification time, so the oldest photo is first in the grid.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        // Comparing boxed Long values avoids the int overflow that subtracting two
                        // long timestamps and casting the result could cause.
                        Long l1 = lhs.lastModified();
                        Long l2 = rhs.lastModified();
                        return l1.compareTo(l2);
                    }
                });
            }

            @Override
            protected void postExecute() {
                // imageFiles is replaced only after the whole array is built and sorted, so the
                // adapter never reads a partly filled list.
                imageFiles = files;
                updateActivitySubtitle();
                // Invalidating makes the grid call getCount and getItem again; these read
                // imageFiles rather than the ArrayAdapter's own list, which stays empty.
                thumbsView.getThumbsAdapter().notifyDataSetInvalidated();
                // With 0 files the grid is hidden and the label shown; with any files the reverse.
                thumbsView.setVisibility(imageFiles == null || imageFiles.length == 0 ? View.GONE : View.VISIBLE);
                textNoResults.setVisibility(imageFiles == null || imageFiles.length == 0 ? View.VISIBLE : View.GONE);
            }
        }.start();
    }

    /**
     * A grid cell that stacks a translucent white overlay over a centre-cropped image; the overlay
     * is visible only while its file is selected.
     */
    private class ThumbWrapperView extends RelativeLayout {
        private ImageView imageView;
        private View selectionIndicator;

        public ThumbWrapperView(Context context, int w, int h) {
            super(context);
            numThumbWrapperViewInstances++;
            logger.debug("numThumbWrapperViewInstances ", numThumbWrapperViewInstances);
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(imageView, params);
            selectionIndicator = new View(getContext());
            selectionIndicator.setWillNotDraw(false);
            // An alpha of 120 out of 255 is about 47% opaque, enough to dim the thumbnail without
            // hiding it.
            selectionIndicator.setBackgroundColor(Color.argb(120, 255, 255, 255));
            // Reusing the same params gives the overlay the image's w by h size and centring, so
            // it covers exactly the image.
            addView(selectionIndicator, params);
            selectionIndicator.setVisibility(View.GONE);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setFileSelected(boolean selected) {
            selectionIndicator.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes no objects to ArrayAdapter and overrides getCount and getItem, so all data comes from
     * the activity's imageFiles.
     */
    private class ThumbsAdapter extends ArrayAdapter<File> {
        private ThumbnailLoader thumbnailLoader = new ThumbnailLoader(getContext(), R.drawable.ic_effects);

        public ThumbsAdapter(Context context, int size) {
            super(context, 0);
            // The same value for both limits makes the loaded bitmaps square, matching the square
            // cells.
            thumbnailLoader.setMaxWidth(size);
            thumbnailLoader.setMaxHeight(size);
        }

        @Override
        public int getCount() {
            return imageFiles != null ? imageFiles.length : 0;
        }

        @Override
        public File getItem(int position) {
            // The grid only asks for positions below getCount, so position stays within the array.
            return imageFiles == null ? null : imageFiles[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            File item = getItem(position);
            // A recycled cell is reused instead of creating another wrapper; the overlay and
            // bitmap are set again on every call for the new item.
            ThumbWrapperView thumbWrapperView = (ThumbWrapperView) convertView;
            if (thumbWrapperView == null) {
                thumbWrapperView = new ThumbWrapperView(getContext(), thumbnailLoader.getMaxWidth(), thumbnailLoader.getMaxHeight());
            }
            // Must be set on every call, because a recycled cell may still show the previous
            // file's overlay.
            thumbWrapperView.setFileSelected(isSelected(item));
            thumbnailLoader.loadBitmap(item.getAbsolutePath(), thumbWrapperView.getImageView());
            return thumbWrapperView;
        }
    }

    private class ThumbsView extends GridView
            implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        private ThumbsAdapter thumbsAdapter;

        public ThumbsView(Context context) {
            super(context);
            setOnItemClickListener(this);
            setOnItemLongClickListener(this);
            int padding = GeometryUtils.dpToPx(2);
            int expectedColumnWidth = GeometryUtils.dpToPx(100);
            Size displaySize = GeometryUtils.getDisplaySize(getContext());
            int displayWidth = displaySize.width();
            // Example: if dpToPx gives 6 and 300 on a 1080-pixel-wide display, numCols = (1080 -
            // 6) / 306 = 3.
            int numCols = (displayWidth - padding) / (padding + expectedColumnWidth);
            // The leftover width goes to the columns, with numCols + 1 gaps for both edges and the
            // spaces between; in the same example (1080 - 24) / 3 = 352.
            expectedColumnWidth = (displayWidth - (numCols + 1) * padding) / numCols;
            setPadding(padding, padding, padding, padding);
            setBackgroundColor(Color.DKGRAY);
            setVerticalSpacing(padding);
            setHorizontalSpacing(padding);
            setColumnWidth(expectedColumnWidth);
            setCacheColorHint(0);
            // With a fixed column width, AUTO_FIT lets the grid derive the column count, which the
            // computed width makes match numCols.
            setNumColumns(GridView.AUTO_FIT);
            // The transparent selector removes the tap highlight; selection is shown only by each
            // cell's overlay.
            setSelector(new ColorDrawable(0x00000000));
            // The adapter gets the computed column width so thumbnails are decoded at the cell
            // size.
            thumbsAdapter = new ThumbsAdapter(getContext(), expectedColumnWidth);
            setAdapter(thumbsAdapter);
        }

        public ThumbsAdapter getThumbsAdapter() {
            return thumbsAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isSelectionMode) {
                toggleSelection(thumbsAdapter.getItem(position));
            } else {
                // Outside selection mode the set is normally empty, since long press, action-mode
                // destroy and deletion all clear it, so this returns just the tapped file.
                selected.add(thumbsAdapter.getItem(position));
                shareAsResult();
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press during selection mode changes nothing, but returning true still
            // consumes it so no click follows.
            if (!isSelectionMode) {
                selected.clear();
                selected.add(thumbsAdapter.getItem(position));
                thumbsAdapter.notifyDataSetInvalidated();
                startSelectionMode();
            }
            return true;
        }
    }

    private void startSelectionMode() {
        // startActionMode can return null, in which case no title or subtitle is set.
        actionMode = startActionMode(new SelectionActionMode());
        if (actionMode != null) {
            actionMode.setTitle(R.string.camera_select_photos);
            thumbsView.getThumbsAdapter().notifyDataSetInvalidated();
            updateSelectionSubtitle();
        }
    }

    /**
     * Adds the file if absent and removes it if present, then refreshes the subtitle and the cell
     * overlays.
     */
    private void toggleSelection(File item) {
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
        if (actionMode != null) {
            updateSelectionSubtitle();
        }
        thumbsView.getThumbsAdapter().notifyDataSetInvalidated();
    }

    private boolean isSelected(File file) {
        return selected.contains(file);
    }

    /**
     * Returns the selected files' absolute paths under FILES with RESULT_OK and closes the
     * activity; an empty selection shows a toast and returns false without finishing.
     */
    private boolean shareAsResult() {
        if (selected == null || selected.size() == 0) {
            noPhotosToast();
            return false;
        }
        String[] fileNameArray = new String[selected.size()];
        int cnt = 0;
        for (File file : selected) {
            fileNameArray[cnt++] = file.getAbsolutePath();
        }
        Intent data = new Intent();
        data.putExtra(FILES, fileNameArray);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    private void deleteSelection() {
        if (selected == null || selected.size() == 0) {
            noPhotosToast();
            return;
        }
        // The confirmation message includes the number of selected files, and files are deleted
        // only when the user answers ok.
        String msg = String.format(getString(R.string.camera_confirm_delete_msg), selected.size());
        Confirmer.confirm(this, getString(R.string.camera_confirm_delete_title), msg, new ConfirmListener() {
            @Override
            public void onResult(ConfirmType result) {
                if (result == ConfirmType.ok) {
                    deleteSelected();
                }
            }
        });
    }

    private void deleteSelected() {
        // The copy keeps the file list for the background task, because selected is cleared next
        // and finishing the action mode clears it again in onDestroyActionMode.
        final List<File> copy = new ArrayList<File>();
        copy.addAll(selected);
        selected.clear();
        if (actionMode != null) {
            actionMode.finish();
        }
        thumbsView.getThumbsAdapter().notifyDataSetInvalidated();
        new TaskWithSpinner(this) {
            @Override
            protected void executeTask() {
                for (File file : copy) {
                    FileUtils.deleteFile(file);
                }
            }

            @Override
            protected void postExecute() {
                // Runs after every file has been deleted, so the new listing no longer includes
                // them.
                refreshFilesState();
            }
        }.start();
    }

    private void noPhotosToast() {
        // Shared by returning and deleting when nothing is selected, so both use the "none
        // selected" text.
        Toast.makeText(this, R.string.camera_num_photos_none_selected, Toast.LENGTH_SHORT).show();
    }

    private class SelectionActionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            createMenuItem(menu, R.string.common_delete, R.drawable.ic_delete, new Runnable() {
                @Override
                public void run() {
                    deleteSelection();
                }
            });
            // The return item is added only when MULTIPLE was not set to false; the delete item is
            // always present.
            if (allowMultipleSelection) {
                createMenuItem(menu, R.string.common_edit, R.drawable.ic_photosuite, new Runnable() {
                    @Override
                    public void run() {
                         shareAsResult();
                    }
                });
            }
            isSelectionMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Items are handled by the click listeners attached in createMenuItem, so this
            // callback does nothing.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether closed by the user or finished by
            // deleteSelected, so the flag, reference, selection and overlays are always reset
            // together.
            isSelectionMode = false;
            actionMode = null;
            selected.clear();
            thumbsView.getThumbsAdapter().notifyDataSetInvalidated();
        }

        private void createMenuItem(Menu menu, int textId, int iconId, final Runnable r) {
            MenuItem menuItem = menu.add(textId).setIcon(iconId);
            menuItem.setEnabled(true);
            // Always shown as an action button in the action bar, never moved to the overflow
            // menu.
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    r.run();
                    return true;
                }
            });
        }
    }
}

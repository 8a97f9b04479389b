/*
 * Lists the saved projects so the user can search them, sort them by name, date or size, open one,
 * rename one, or mark several for deletion. The outer view loads every project into projectItems
 * through the project provider. The inner adapter copies the projects that match the search text
 * into its own list, sorts that copy and feeds it to ProjectItemView rows, which read the outer
 * selection flag and thumbnail loader. The sort choice and direction persist in shared
 * preferences. A project whose folder is marked as open cannot be opened, selected or renamed.
 */
package com.fenlerel.msgs.ui.project;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.projects.DateComparator;
import com.fenlerel.msgs.editor.projects.NameComparator;
import com.fenlerel.msgs.editor.projects.ProjectItem;
import com.fenlerel.msgs.editor.projects.ProjectItemProvider;
import com.fenlerel.msgs.editor.projects.ProjectItemProviderImplementation;
import com.fenlerel.msgs.editor.projects.SizeComparator;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.ui.SafeEditText;
import com.fenlerel.msgs.utils.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpenProjectView extends LinearLayout implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Keys under which the adapter stores its sort settings in shared preferences.
	 */
	private enum Names {
		asc, sort
	}

	/**
	 * Holds the filtered, sorted subset of the outer projectItems that the list displays.
	 */
	public class ProjectItemsAdapter extends ArrayAdapter<ProjectItem> {
		/**
		 * Rebuilt from scratch on each update; getCount, getItem and the empty-state check all
		 * read this list, not the full one.
		 */
		private List<ProjectItem> items = new ArrayList<ProjectItem>();

		private String searchQuery;

		private Sort sort = Sort.date;

		private boolean asc = false;

		private SharedPreferences preferences;

		public ProjectItemsAdapter(Context context) {
			super(context, 0);
			// The preferences file is named after this class, so every instance reads and writes
			// the same saved sort.
			preferences = context.getSharedPreferences(ProjectItemsAdapter.class.getName(), Context.MODE_PRIVATE);
			// The stored ordinal indexes Sort.values(), so reordering the enum constants changes
			// which sort a saved value restores; with nothing stored, date is used.
			sort = Sort.values()[preferences.getInt(Names.sort.name(), Sort.date.ordinal())];
			// With nothing stored the direction is ascending, which replaces the field's false.
			asc = preferences.getBoolean(Names.asc.name(), true);
		}

		/**
		 * Stores the query and rebuilds the list at once; a null or blank query shows every
		 * project.
		 */
		public void filter(String searchQuery) {
			this.searchQuery = searchQuery;
			update();
		}

		/**
		 * Picking the active sort again flips its direction, and picking another sort starts it
		 * ascending. For example, date ascending then date gives date descending, and then name
		 * gives name ascending.
		 */
		public void sort(Sort sort) {
			if (this.sort.equals(sort)) {
				asc = !asc;
			} else {
				this.asc = true;
				this.sort = sort;
			}
			// commit writes synchronously, so the choice is saved before the list is rebuilt.
			preferences.edit().putBoolean(Names.asc.name(), asc).putInt(Names.sort.name(), sort.ordinal()).commit();
			update();
		}

		/**
		 * Reads the outer projectItems, so it must run again whenever that list is replaced.
		 */
		private void update() {
			items.clear();
			for (ProjectItem projectItem : projectItems) {
				// The name must contain the query, ignoring case. Trimming only detects a blank
				// query, so a query with leading spaces must match including those spaces.
				if (searchQuery == null || searchQuery.trim().length() == 0
						|| projectItem.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
					items.add(projectItem);
				}
			}
			if (sort != null) {
				// Sorting runs after filtering, so only the visible items are ordered.
				Collections.sort(items, sort.getComparator(asc));
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.size();
		}

		@Override
		public ProjectItem getItem(int location) {
			return items.get(location);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// Recycled rows come only from this method, so the cast holds; a new row is built only
			// when none is offered.
			ProjectItemView opiView = (ProjectItemView) convertView;
			if (opiView == null) {
				opiView = new ProjectItemView(getContext());
			}
			opiView.setProject(getItem(position));
			return opiView;
		}

		public Sort getSort() {
			return sort;
		}
	}

	public class ProjectItemView extends FrameLayout {

		private ImageView thumbnailView;

		private TextView nameView;

		private TextView createdView;

		private TextView sizeView;

		private ImageView selectedState;

		public ProjectItemView(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.open_project_item, this);

			thumbnailView = (ImageView) findViewById(R.id.thumbnail);
			nameView = (TextView) findViewById(R.id.name);
			createdView = (TextView) findViewById(R.id.date);
			sizeView = (TextView) findViewById(R.id.size);
			selectedState = (ImageView) findViewById(R.id.selectedState);
			thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		public void setProject(ProjectItem item) {
			nameView.setText(item.getName());
			sizeView.setText(item.getFileSizeFormatted());
			createdView.setText(item.getModifiedFormatted());
			// Clears the picture first so a recycled row doesn't keep the previous project's
			// thumbnail while the new one loads, or when this project has none.
			thumbnailView.setImageBitmap(null);
			// The current thumbnail file is used before the legacy one; with neither, the row
			// shows no picture.
			if (item.hasThumb()) {
				thumbnailLoader.loadBitmap(item.getThumbFile().getAbsolutePath(), thumbnailView);
			} else if (item.hasLegacyThumb()) {
				thumbnailLoader.loadBitmap(item.getLegacyThumbFile().getAbsolutePath(), thumbnailView);
			}
			// The checkmark appears only in selection mode and shows the item's own flag.
			selectedState.setVisibility(isSelectionMode ? View.VISIBLE : View.GONE);
			selectedState.setImageResource(item.isSelected() ? R.drawable.lch_on_focused : R.drawable.lch_off_focused);
		}
	}

	public enum Sort {
		name, date, size;

		/**
		 * Passes 1 for ascending or -1 for descending as the direction argument of the comparator
		 * for this sort.
		 */
		public Comparator<? super ProjectItem> getComparator(boolean asc) {
			Comparator<ProjectItem> comparator = null;
			switch (this) {
			case name:
				comparator = new NameComparator(asc ? 1 : -1);
				break;

			case date:
				comparator = new DateComparator(asc ? 1 : -1);
				break;

			case size:
				comparator = new SizeComparator(asc ? 1 : -1);
				break;
			}
			return comparator;
		}
	}

	/**
	 * onProjectsSelected fires after a selection toggles; onProject receives the chosen project's
	 * folder.
	 */
	public static interface Listner {
		public void onProjectsSelected();

		public void onProject(File project);
	}

	/**
	 * Filled by initSortTab; updateSortTabs looks up an entry for every Sort value.
	 */
	private Map<Sort, TextView> sortTabs = new HashMap<Sort, TextView>();
	private Listner listner;
	private ProjectItemsAdapter adapter;
	private ThumbnailLoader thumbnailLoader;

	private boolean isSelectionMode = false;

	/**
	 * The full, unfiltered list, shared with the adapter; update replaces it with a fixed-size
	 * list.
	 */
	private List<ProjectItem> projectItems = new ArrayList<ProjectItem>();

	/**
	 * Counts over every loaded project, including those the current search hides.
	 */
	public int getSelectedCount() {
		int count = 0;
		for (ProjectItem projectItem : projectItems) {
			if (projectItem.isSelected()) {
				++count;
			}
		}
		return count;
	}

	public OpenProjectView(Context context, Listner listner) {
		super(context);
		thumbnailLoader = new ThumbnailLoader(context, R.drawable.ab_about);
		this.listner = listner;
		setOrientation(VERTICAL);
		setPadding(GeometryUtils.dpToPx(10), 0, GeometryUtils.dpToPx(10), 0);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.open_project_dlg, this);

		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter must exist before updateSortTabs and update, which both read it.
		adapter = new ProjectItemsAdapter(getContext());
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);

		// Every Sort value gets a tab here, which updateSortTabs relies on.
		initSortTab(R.id.sort_name, Sort.name);
		initSortTab(R.id.sort_size, Sort.size);
		initSortTab(R.id.sort_date, Sort.date);
		setBackgroundResource(R.drawable.side_menu_back);

		// Shows the arrow for the restored sort, then loads the projects and chooses between the
		// list and the empty-state view.
		updateSortTabs();
		update();
	}

	private void initSortTab(int id, final Sort sort) {
		TextView textView = (TextView) findViewById(id);
		sortTabs.put(sort, textView);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sort(sort);
			}
		});

	}

	/**
	 * Re-sorts, moves the arrow to the chosen tab, and refreshes the empty-state view.
	 */
	private void sort(Sort sort) {
		adapter.sort(sort);
		updateSortTabs();
		checkIfResults();
	}

	private void updateSortTabs() {
		for (Sort s : Sort.values()) {
			TextView textView = sortTabs.get(s);

			// Only the active tab carries an icon, an up or down arrow following the adapter's
			// direction; the icons on the other tabs are cleared.
			if (s.equals(adapter.getSort())) {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, adapter.asc ? R.drawable.sort_asc
						: R.drawable.sort_desc, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	public void filter(String query) {
		adapter.filter(query);
		checkIfResults();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isSelectionMode) {
			// An opened project can't be marked; the user gets a toast instead.
			if (isItemOpened(adapter.getItem(position))) {
				Toast.makeText(getContext(), getContext().getString(R.string.delete_dlg_err_opened), Toast.LENGTH_SHORT)
						.show();
			} else {
				adapter.getItem(position).setSelected(!adapter.getItem(position).isSelected());
				// Invalidating redraws every row so the checkmark follows the new flag, and the
				// listener can then read getSelectedCount.
				adapter.notifyDataSetInvalidated();
				listner.onProjectsSelected();
			}
		} else {
			if (isItemOpened(adapter.getItem(position))) {
				Toast.makeText(getContext(), getContext().getString(R.string.open_dlg_err_opened), Toast.LENGTH_SHORT)
						.show();
			} else {
				listner.onProject(adapter.getItem(position).getFile());
			}
		}
	}

	// a project counts as open while its folder holds a link file
	private boolean isItemOpened(ProjectItem projectItem) {
		File linkFile = new File(projectItem.getFile(), "linksto.txt");
		return linkFile.exists();
	}

	/**
	 * Clears every selection both on entering and on leaving selection mode, then redraws the rows
	 * to show or hide the checkmarks.
	 */
	public void setSelectionMode(boolean b) {
		isSelectionMode = b;
		for (ProjectItem projectItem : projectItems) {
			projectItem.setSelected(false);
		}
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Gathers the selected items first, deletes their folders, then reloads from the provider so
	 * the deleted projects disappear.
	 */
	public void deleteSelected() {
		List<ProjectItem> todelete = new ArrayList<ProjectItem>();
		for (Iterator<ProjectItem> iterator = projectItems.iterator(); iterator.hasNext();) {
			ProjectItem pi = iterator.next();
			if (pi.isSelected()) {
				todelete.add(pi);
			}
		}
		for (Iterator<ProjectItem> iterator = todelete.iterator(); iterator.hasNext();) {
			ProjectItem pi = iterator.next();
			FileUtils.deleteDir(pi.getFile());
		}
		update();
	}

	/**
	 * Uses the adapter's filtered list, so a search with no match shows the no-results view even
	 * when projects exist.
	 */
	private void checkIfResults() {
		View noresults = findViewById(R.id.noresults);
		View listview = findViewById(R.id.listView);
		listview.setVisibility(adapter.items.size() == 0 ? View.GONE : View.VISIBLE);
		noresults.setVisibility(adapter.items.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reloads every project, and the adapter then reapplies the current search and sort.
	 * Collections.sort is stable, so items the comparator ranks equal keep the provider's date
	 * order.
	 */
	private void update() {
		projectItems = Arrays.asList(new ProjectItemProviderImplementation()
				.listProjectsByDate(ProjectItemProvider.State.ALL));
		adapter.update();
		checkIfResults();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		rename(adapter.getItem(position));
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	public void rename(final ProjectItem item) {
		if (isItemOpened(item)) {
			Toast.makeText(getContext(), getContext().getString(R.string.rename_dlg_err_opened), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Prefills the current folder name with the cursor at its end.
			final EditText editText = new SafeEditText(getContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			editText.setText(item.getFile().getName());
			editText.setSelection(item.getFile().getName().length());
			builder.setTitle(getContext().getString(R.string.rename_dlg_title));
			builder.setView(editText);
			builder.setPositiveButton(getContext().getString(R.string.rename_dlg_btn),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = editText.getText().toString();

							// Renames the folder within its parent; a false result shows an error,
							// and success reloads the list so the new name is filtered and sorted.
							boolean renamed = item.getFile().renameTo(new File(item.getFile().getParentFile(), name));
							if (!renamed) {
								Toast.makeText(getContext(), getContext().getString(R.string.rename_dlg_err),
										Toast.LENGTH_SHORT).show();
							} else {
								update();
							}
						}
					});
			builder.setNegativeButton(getContext().getString(R.string.common_cancel), null);
			builder.show();
		}
	}
}

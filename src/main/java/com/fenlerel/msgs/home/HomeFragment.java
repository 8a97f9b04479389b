/*
 * Shows the home screen grid: a gallery tile, an upgrade tile while the app is locked, then one
 * tile per saved project, each with a lazily loaded thumbnail. HomeGrid builds the element list
 * and the bitmaps. The fragment reacts to taps by opening a project, the gallery buckets or the
 * upgrade splash. A long press on a project enters selection mode, marked by selectedProjects
 * being non-null, and starts an action mode. Its delete item asks for confirmation, deletes the
 * chosen project directories behind a spinner, refreshes the grid and closes the mode, which
 * clears the selection.
 */
package com.fenlerel.msgs.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenlerel.msgs.HomeActivity;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.load.Scroll;
import com.fenlerel.msgs.common.io.load.ScrollGrid;
import com.fenlerel.msgs.common.io.load.Scrolls;
import com.fenlerel.msgs.common.ui.confirm.ConfirmListener;
import com.fenlerel.msgs.common.ui.confirm.ConfirmType;
import com.fenlerel.msgs.common.ui.confirm.Confirmer;
import com.fenlerel.msgs.common.ui.dlg.TaskWithSpinner;
import com.fenlerel.msgs.common.ui.gallery.GalleryGridItem;
import com.fenlerel.msgs.common.ui.gallery.GalleryItemThumbnail;
import com.fenlerel.msgs.editor.projects.ProjectItem;
import com.fenlerel.msgs.editor.projects.StorageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends Fragment {

	private static final String TAG = HomeFragment.class.getSimpleName();

	private HomeGrid grid;
	private ActionMode actionMode;
	/**
	 * Null outside selection mode. While an action mode is open it holds the chosen project
	 * directories, each at most once because taps toggle membership.
	 */
	private List<File> selectedProjects = null;

	private HomeActivity getHomeActivity() {
		return (HomeActivity) getActivity();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		grid = new HomeGrid(getActivity());
		grid.setListener(new ScrollGrid.Listener<HomeGridElement>() {
			@Override public void onItem(HomeGridElement homeGridElement) {
				// In selection mode a plain tap toggles selection exactly like a long press
				// instead of opening anything.
				if (isSelectionMode()) {
					onItemLong(homeGridElement);
				} else {
					HomeActivity activity = (HomeActivity) getActivity();
					switch (homeGridElement.type) {
						case project:
							activity.loadProject(homeGridElement.projectItem.getFile());
							break;
						case gallery:
							activity.showBuckets();
							break;
						case gopro:
							getHomeActivity().getUnlockManager().showGoProSplashNow(getHomeActivity().getAnalyticsHandler());
							break;
					}
				}
			}

			@Override public void onItemLong(HomeGridElement homeGridElement) {
				if (isSelectionMode()) {
					// Gallery and upgrade tiles have no project item, so taps on them are ignored
					// while selecting.
					if (homeGridElement.projectItem != null) {
						if (selectedProjects.contains(homeGridElement.projectItem.getFile())) {
							selectedProjects.remove(homeGridElement.projectItem.getFile());
						} else {
							selectedProjects.add(homeGridElement.projectItem.getFile());
						}
						// The title shows the current count, e.g. 3 after picking three projects;
						// invalidating the grid redraws highlights and dimmed tiles.
						actionMode.setTitle(getResources().getString(R.string.common_selected, selectedProjects.size()));
						grid.notifyDataSetInvalidated();
					}
				} else if (homeGridElement.type != HomeGridElementType.gallery && homeGridElement.type != HomeGridElementType.gopro) {
					HomeActivity activity = (HomeActivity) getActivity();
					// The list is filled before startActionMode because onCreateActionMode reads
					// its size for the title.
					selectedProjects = new ArrayList<>();
					selectedProjects.add(homeGridElement.projectItem.getFile());
					grid.notifyDataSetInvalidated();
					activity.startActionMode(new DeleteActionMode());
				}
			}
		});
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.setActionBarTitle(getString(R.string.app_editor_name), false);
		return grid;
	}

	private boolean isSelectionMode() {
		return selectedProjects != null;
	}

	public void stopActionMode() {
		// Called from onDestroyActionMode, whether the mode ends after a delete or because the
		// user backs out.
		selectedProjects = null;
		grid.notifyDataSetInvalidated();
	}

	@Override public void onResume() {
		super.onResume();
		grid.startScroll();
	}

	@Override public void onPause() {
		super.onPause();
		grid.stopScroll();
	}

	public void deleteSelected() {
		for (File file : selectedProjects) {
			FileUtils.deleteDir(file);
		}
	}

	public void refreshItems() {
		// Runs the same startScroll call onResume makes, here after projects were deleted.
		grid.startScroll();
	}

	private class DeleteActionMode implements ActionMode.Callback {

		@Override public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
			// Stored so the selection listener can update this mode's title as items are toggled.
			actionMode = mode;
			MenuItem item = menu.add(R.string.common_delete).setIcon(R.drawable.common_delete);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override public boolean onMenuItemClick(MenuItem item) {
						confirmDelete(mode);
						return true;
					}
				}
			);
			actionMode.setTitle(getResources().getString(R.string.common_selected, selectedProjects.size()));
			return true;
		}


		@Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Nothing in the menu changes after creation, so no update is reported.
			return false;
		}

		@Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The delete item handles its own clicks through its listener, so this callback
			// consumes nothing.
			return false;
		}

		@Override public void onDestroyActionMode(ActionMode mode) {
			stopActionMode();
			actionMode = null;
		}

	}

	private void confirmDelete(final ActionMode mode) {
		int size = selectedProjects.size();
		// Reached when the user deselects every project and still presses delete; a toast is shown
		// instead of the dialog.
		if (size <= 0) {
			Toast.makeText(getActivity(), R.string.delete_projects_no_selection, Toast.LENGTH_SHORT).show();
		} else {
			// One project uses the singular message; two or more pass the count into the plural
			// string.
			String message = size == 1 ? getString(R.string.delete_project_confirm) : getString(R.string.delete_projects_confirm, size);
			String title = getString(R.string.delete_project_title);
			Confirmer.confirm(
				getActivity(), title, message, new Confirmer.Style(),
				new ConfirmListener() {
					@Override public void onResult(ConfirmType type) {
						if (type == ConfirmType.ok) {
							executeDelete(mode);
						}
					}
				}
			);
		}
	}

	private void executeDelete(final ActionMode mode) {
		new TaskWithSpinner(getActivity(), R.string.common_please_wait) {
			@Override protected void executeTask() {
				deleteSelected();
			}

			// Finishing the mode triggers onDestroyActionMode, which clears the selection and
			// redraws the grid.
			@Override protected void postExecute() {
				refreshItems();
				mode.finish();
			}
		}.start();
	}

	public static enum HomeGridElementType {
		project, gallery, gopro
	}

	public class HomeGridElement {
		protected String title, subtitle;
		protected HomeGridElementType type;
		protected ProjectItem projectItem;

		public HomeGridElement(String title, String subtitle, HomeGridElementType type) {
			this.title = title;
			this.subtitle = subtitle;
			this.type = type;
			projectItem = null;
		}

		/**
		 * The subtitle is the project's size text when it can be loaded, otherwise its formatted
		 * modification time.
		 */
		public HomeGridElement(ProjectItem item) {
			this.title = item.getName();
			Size size = item.loadProjectSize();
			this.subtitle = size == null ? item.getModifiedFormatted() : String.valueOf(size);
			this.type = HomeGridElementType.project;
			this.projectItem = item;
		}

	}

	public static class HomeGridElementBitmaps {
		private List<GalleryItemThumbnail> bitmaps = new ArrayList<>();

		public HomeGridElementBitmaps(List<GalleryItemThumbnail> bitmaps) {
			this.bitmaps = bitmaps;
		}
	}

	public class HomeGrid extends ScrollGrid<HomeGridElement, HomeGridElementBitmaps, GalleryGridItem> {

		public HomeGrid(Context context) {
			super(context);
			setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
		}

		@Override protected HomeGridElementBitmaps loadSecondaryData(HomeGridElement homeGridElement) {
			switch (homeGridElement.type) {
				case project:
					ProjectItem projectItem = homeGridElement.projectItem;
					// Prefers the current thumbnail file, falls back to the legacy one, and yields
					// no bitmaps when neither exists or decoding fails.
					File file = projectItem.hasThumb() ? projectItem.getThumbFile() : projectItem.hasLegacyThumb() ? projectItem.getLegacyThumbFile() : null;
					Bitmap uncropped = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
					if (uncropped == null) {
						return null;
					}
					Size size = projectItem.loadProjectSize();
					// Without a stored size both sides are 1. The crop then becomes a centered
					// square whose side is the thumbnail height.
					float width = size == null ? 1f : size.width();
					float height = size == null ? 1f : size.height();
					// crop the stored thumbnail to the project's aspect ratio, centered
					Bitmap square;
					// Example: a 1600x900 project with a 320x320 thumbnail gives factor 0.2 and a
					// 320x180 region at y offset (320-180)/2 = 70. A 900x1600 project takes the
					// other branch and cuts 180x320 at x offset 70.
					if (width > height) {
						float factor = uncropped.getWidth() / width;
						square = Bitmap.createBitmap(uncropped, 0, (int) ((uncropped.getHeight() - height * factor) / 2), (int) (width * factor), (int) (height * factor));
					} else {
						float factor = uncropped.getHeight() / height;
						square = Bitmap.createBitmap(uncropped, (int) ((uncropped.getWidth() - width * factor) / 2), 0, (int) (width * factor), (int) (height * factor));
					}
					// createBitmap may return the source itself when the region covers all of it,
					// so the original is recycled only when a separate bitmap was made.
					if (uncropped != square) {
						uncropped.recycle();
					}
					return new HomeGridElementBitmaps(Arrays.asList(new GalleryItemThumbnail(square, 0)));
				case gallery:
					ContentUtil contentUtil = new ContentUtil(getContext());
					// The gallery tile asks ContentUtil for 4 previews.
					return new HomeGridElementBitmaps(contentUtil.getPreviews(4));
				case gopro:
					return new HomeGridElementBitmaps(Arrays.asList(new GalleryItemThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.gopro_header), 0)));
				default:
					return null;
			}
		}

		@Override protected void setPrimaryData(GalleryGridItem convertView, HomeGridElement item) {
			convertView.getTitle().setText(item.title);
			convertView.getSubtitle().setText(item.subtitle);
			boolean isSelected = isItemSelected(item);
			// Selected projects get the highlight colour; 0 is a fully transparent colour for the
			// rest.
			convertView.setBackgroundColor(isSelected ? getResources().getColor(R.color.actionbar_item_selected) : 0);
			// In selection mode, non-project tiles are drawn at half opacity because isItemEnabled
			// reports them disabled.
			convertView.setAlpha(isItemEnabled(item) ? 1.0f : 0.5f);
		}

		@Override protected void setSecondaryData(GalleryGridItem view, HomeGridElementBitmaps delayedData) {
			view.getThumbnail().setBitmaps(delayedData == null ? null : delayedData.bitmaps);
		}

		@Override protected Scroll<HomeGridElement> buildScroll() {
			List<ProjectItem> projects = new StorageOptions(getContext()).getAllProjectItems();
			int folderCount = new ContentUtil(getContext()).getBucketsCount();
			// Example: 1 folder gives "1 " plus the singular word, while 0 or 5 give the count
			// plus the plural word.
			String gallerySubtitle = folderCount == 1 ? "1 " + getContext().getString(R.string.folder_sngl) : folderCount + " " + getContext().getString(R.string.folders_plr);
			List<HomeGridElement> elements = new ArrayList<>();
			// The order is fixed: gallery first, the upgrade tile second only while locked, then
			// projects in the order storage returns them.
			elements.add(new HomeGridElement(getContext().getString(R.string.home_grid_title_gallery), gallerySubtitle, HomeGridElementType.gallery));
			HomeActivity homeActivity = (HomeActivity) getActivity();
			if (homeActivity.getUnlockManager().isLocked()) {
				elements.add(new HomeGridElement(getString(R.string.home_grid_title_gopro), getString(R.string.home_grid_title_goprotitle), HomeGridElementType.gopro));
			}
			for (ProjectItem item : projects) {
				elements.add(new HomeGridElement(item));
			}
			return Scrolls.simple(elements);
		}

		@Override protected GalleryGridItem inflateItemView() {
			return new GalleryGridItem(getContext());
		}

		@Override protected boolean isItemEnabled(HomeGridElement homeGridElement) {
			// Projects are enabled at all times; gallery and upgrade tiles only outside selection
			// mode.
			return homeGridElement.type == HomeGridElementType.project || !isSelectionMode();
		}

		protected boolean isItemSelected(HomeGridElement element) {
			// True only in selection mode for a project whose directory is in selectedProjects;
			// each project tile's result is also logged.
			boolean result = isSelectionMode() && element.type == HomeGridElementType.project && selectedProjects.contains(element.projectItem.getFile());
			if (element.projectItem != null) {
				Log.e(TAG, element.projectItem.getFile() + "\t" + result);
			}
			return result;
		}

	}

}

/*
 * Base for sliding-menu activities. It sets up a full-screen window with an overlaid action bar.
 * It uses two FrameLayout wrappers: one for the behind (side) view and one for the content, and
 * subclasses fill them through setMainContent and setSideContent. It owns a temp photo file whose
 * path survives recreation through the saved state, and routes activity results by request code to
 * onReadPhoto, onReadGallery or the abstract onReadProject; photos and gallery images both end in
 * the abstract onInsertFile. It also wraps action-mode callbacks to track the live mode, consumes
 * the back key to call onBackButton, and sends the menu key to the MenuHandler set through
 * setMenuHandler.
 */
package com.fenlerel.msgs.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.ActionBarContainer;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.model.Directories;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.io.FileUtils;
import com.fenlerel.msgs.ui.main.MenuHandler;
import com.fenlerel.msgs.ui.project.ImageProjectRequest;
import com.fenlerel.msgs.ui.project.ImportManager;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.ViewUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;

public abstract class BaseActivity extends SlidingFragmentActivity {
	public static final MsgsLogger logger = MsgsLogger.get(BaseActivity.class);
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_PHOTO = 1;
	public static final int REQUEST_CODE_GALLERY = 2;
	public static final int REQUEST_CODE_PROJECT = 3;

	public static final String INTENT_TYPE_IMAGE = "image/*";

	/**
	 * Bundle key under which the temp photo path is saved and restored.
	 */
	public static final String TEMP_PHOTO = "tempPhoto";
	/**
	 * Camera output target, created in onCreate, so onOpenPhoto and onReadPhoto rely on onCreate
	 * having run.
	 */
	private File tempPhoto;
	
	private MenuHandler menuHandler;
	
	private ViewGroup wrapperSide;
	private ViewGroup wrapperContent;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView below.
		requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// After recreation the saved path is reused, so a photo taken while the activity was gone
		// is read from the same file. A missing or empty value falls back to a new file in the
		// misc directory, named by the current millisecond time.
		if(savedInstanceState!=null && savedInstanceState.getString(TEMP_PHOTO) != null &&  savedInstanceState.getString(TEMP_PHOTO).length() != 0){
			tempPhoto = new File(savedInstanceState.getString(TEMP_PHOTO));
		}else{
			tempPhoto = new File(Directories.getMiscDirectory(this),String.valueOf(System.currentTimeMillis()));
		}
				
		FileUtils.assertParent(tempPhoto);
		logger.debug(tempPhoto,TEMP_PHOTO);
		
		wrapperSide = new FrameLayout(this);
		// A clickable view consumes the touches that reach it, so taps on empty side-menu space
		// are not handled by views behind it.
		wrapperSide.setClickable(true);
		wrapperContent = new FrameLayout(this);

		// The action bar stays in place instead of sliding with the content.
		setSlidingActionBarEnabled(false);
		setBehindContentView(wrapperSide);
		setContentView(wrapperContent);

		getSlidingMenu().setSlidingEnabled(true);
		getSlidingMenu().setShadowWidth(GeometryUtils.dpToPx(16));
		getSlidingMenu().setShadowDrawable(R.drawable.side_menu_shadow);

		// With TOUCHMODE_NONE, swiping the content does not open the menu. It opens only through
		// toggle(), as the home button does below.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// The side menu is 200 dp wide, converted to pixels for the screen density.
		getSlidingMenu().setBehindWidth(GeometryUtils.dpToPx(200));
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	public boolean isScreenLarge(){
		// Masks screenLayout down to its size bits. Only large and xlarge count as large.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		return (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putString(TEMP_PHOTO,tempPhoto.getAbsolutePath());
	}

	public void setMainContent(View view) {
		ViewUtils.setOnlyChild(wrapperContent, view, -1, -1);
	}

	public void setSideContent(View view) {
		ViewUtils.setOnlyChild(wrapperSide, view, -1, -1);
	}
	
	public void setMenuHandler(MenuHandler menuHandler) {
		this.menuHandler = menuHandler;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is acted on, and it toggles the side menu. Every item returns true,
        // so none reaches the superclass handling.
        switch (item.getItemId()) {

        case android.R.id.home:
                toggle();
                break;
        }

        return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a menu handler the menu stays empty, but returning true still lets it be shown.
		if(menuHandler != null) {
			menuHandler.onCreateOptionsMenu(menu);
		} return true;
	}

	/**
	 * show/hide the action mode bar (the one that has rename)
	 */
	public void toggleActionModeBar(boolean show) {
		// Any error during the walk is only logged, leaving the bar as it was.
		try {
			browseView(getWindow().getDecorView(), show, "");
		} catch(Throwable e) {
			logger.error(e);
		}
	}
	
	/************************************************/
	/* PATCH to hide/show the action mode bar 
	/************************************************/
	private void browseView(View v, boolean show, String preffix) {
		// Depth-first walk from the decor view. Every view whose class simple name matches
		// ActionBarContainer is shown or set INVISIBLE, and INVISIBLE keeps its layout space.
		if(v != null) {
			if(v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
						 
				for(int i=0; i<vg.getChildCount();  i++ ) {
					View child = vg.getChildAt(i);
					
					browseView(child, show, preffix + "\t");
				}
			}
			
			// Matching by simple name rather than instanceof also hits same-named classes from
			// other packages.
			if(v.getClass().getSimpleName().equals(ActionBarContainer.class.getSimpleName())) {
				//action bar itself
				v.setVisibility(show?View.VISIBLE:View.INVISIBLE);
			}
		}
	}
	
	/**
	 * The live action mode. It is set by startActionMode, cleared by the wrapper's
	 * onDestroyActionMode, and null when no mode is active.
	 */
	private ActionMode actionMode;
	
	/************************************************/
	/* Handling of the action mode bar 
	/************************************************/
	@Override
	public final ActionMode startActionMode(ActionMode.Callback paramCallback) {
		// The wrapper lets the activity clear actionMode when the mode ends. Being final, this
		// method cannot be overridden to skip that tracking.
		actionMode = super.startActionMode(new ActionModeCallbackWrapper( paramCallback ));
		return actionMode;
	}
	
	/**
	 * Invalidates the menu of the current action mode as well as the activity's menu.
	 */
	@Override
	public void invalidateOptionsMenu() {
		// Refreshes the action-mode menu as well, so both menus show the new state.
		if(actionMode != null) {
			actionMode.invalidate();
		}
		
		super.invalidateOptionsMenu();
	}
	
	public void finishActionMode() {
		if(actionMode != null) {
			actionMode.finish();
		}
	}
	
	/**
	 * Forwards each callback unchanged, adding only the reset of actionMode on destroy.
	 */
	protected class ActionModeCallbackWrapper implements ActionMode.Callback{

		protected ActionMode.Callback callback;
		
		public ActionModeCallbackWrapper(ActionMode.Callback callback) {
			this.callback  = callback;
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
			
			// This passes the actionmode argument, since the outer actionMode field can still
			// be null while the mode is being created.
			return callback.onCreateActionMode(actionmode, menu);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
			return callback.onPrepareActionMode(actionmode, menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
			return callback.onActionItemClicked(actionmode, menuitem);
			
		}

		@Override
		public void onDestroyActionMode(ActionMode actionmode) {
			callback.onDestroyActionMode(actionmode);
			// Cleared after the delegate runs, so later invalidate or finish calls skip the ended
			// mode.
			actionMode  = null;
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed here without reaching the superclass. The menu key calls
		// menuHandler.handleKeyUp on either up or down actions.
		if(keyCode != KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					menuHandler.handleKeyUp();
					return true;
				}
			}

			return super.onKeyUp(keyCode, event);
		} else {
			return true;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// Back is swallowed for both down and up, and onBackButton runs only on down, so one press
		// fires it once; its return value is not used.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//the back key is always consumed here
			if(action==KeyEvent.ACTION_DOWN){
				onBackButton();
			}
			
			return true;
		default:
			
			
			// Menu-key ups are consumed here and never reach super.dispatchKeyEvent, and so never
			// reach onKeyUp.
			if(action==KeyEvent.ACTION_UP){						
				switch(keyCode){
				case KeyEvent.KEYCODE_MENU:
					menuHandler.handleKeyUp();
					return true;
				}
			}

			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	protected boolean onBackButton(){
		// Default ignores back presses; subclasses override this to react.
		return false;
	}
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data){
		logger.debug("onActivityResult: ",resultCode,",",requestCode);

		/*if it was a canceled photo or gallery*/
		if(resultCode == RESULT_CANCELED && (requestCode==REQUEST_CODE_PHOTO || requestCode == REQUEST_CODE_GALLERY)){
			showContent();
		}

		// Results other than RESULT_OK, and unknown request codes, are ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case REQUEST_CODE_PHOTO:
				onReadPhoto();
				break;
			case REQUEST_CODE_GALLERY:
				onReadGallery(data);
				break;
			case REQUEST_CODE_PROJECT:
				onReadProject(data);
				break;
			}
		}
	}

	public void onOpenPhoto(){
		// With no camera, a toast is shown instead of starting the capture intent.
		if(Camera.getNumberOfCameras() == 0){
			Toast.makeText(BaseActivity.this, R.string.err_no_camera, Toast.LENGTH_LONG).show();	
		}else{
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera app write the image into tempPhoto, which is why
			// onReadPhoto reads that path and gets no intent data.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhoto));
			startActivityForResult(takePictureIntent, REQUEST_CODE_PHOTO);	
		}
	}

	protected void onReadPhoto(){
		//insert the photo taken by the camera
		File sourceFile = new File(tempPhoto.getPath());
		
		String name = getString(R.string.dafault_camera_image_name);
		
		onInsertFile(sourceFile, name, false);
	}
	
	public void onOpenGallery(){
		Intent intent = new Intent();
		intent.setType(INTENT_TYPE_IMAGE);
		intent.setAction(Intent.ACTION_GET_CONTENT); 
		startActivityForResult(Intent.createChooser(intent, getString(R.string.import_app_picker_title)), REQUEST_CODE_GALLERY);
	}

	protected void onReadGallery(Intent data){
		logger.debug("on read gallery");
		
		final Uri selectedImageUri = data.getData();
		
		// executeTask turns the picked URI into a path in the misc directory, then loads the image
		// file and its name from it. postExecute inserts the file or shows an error.
		new TaskWithSpinner(this, R.string.common_please_wait){
			public File file;
			private String name;

			@Override
			protected void preExecute(){

			}

			@Override
			protected void executeTask(){
				logger.debug("onReadGallery", selectedImageUri);

				try{
					String galleryDirectoryPath = null;

					//copy/load the file into the misc directory
					galleryDirectoryPath = ImportManager.getImagePathFromUri(BaseActivity.this, selectedImageUri, Directories.getMiscDirectory(getContext()));

					file = (galleryDirectoryPath==null) 
							? null : ImageProjectRequest.loadImageFileFromPath(
									galleryDirectoryPath,Directories.getMiscDirectory(getContext()));

					name = (galleryDirectoryPath==null) ? null : ImageProjectRequest.loadImageName(galleryDirectoryPath);
				}catch (Throwable t) {
					// Failures are only logged, which leaves file null, so postExecute reports a
					// loading error.
					logger.error(t);
				}
			}

			@Override
			protected void postExecute(){
				logger.debug("read gallery post execute : ", file);

				if(file==null){
					Toast.makeText(getContext(),BaseActivity.this.getString(R.string.err_loading_images), Toast.LENGTH_LONG).show();
				}else{
					onInsertFile(file, name, false);
				} 
			}
		}.start();
	}

	public void startShareIntent(File f, String action){
		showContent();
		Intent shareIntent = new Intent(action);
		
		// Spaces become underscores only for the MIME lookup; the stream still points at the
		// original file.
		String extension = f.getAbsolutePath().replaceAll(" ", "_");
		String mime = FileUtils.getMimeType(extension);
		shareIntent.setType(mime);
		
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.intent_share_string_content));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.intent_share_chooser_title)));
	}

	
	
	
	/**
	 * Subclasses decide how project picks and inserted files are handled. Both camera and gallery
	 * inserts here pass false as the boolean.
	 */
	protected abstract void onReadProject(Intent data);
	protected abstract void onInsertFile(File file, String name, boolean b);
}

/*
 * Main editor screen. prepareActivityUI builds the menu handler, action-mode starter, editor
 * wrapper and side menu, then a vertical layout with the editor above an ads container, then the
 * perspective manager; until it runs, getAdsContainer and getPerspectiveManager return null. Back
 * presses go through a chain: the editor first, then an open side menu, then a return-content
 * dialog when the intent asks for a result, then exit handling that saves a dirty project or
 * finishes. onOpenOtherProject offers to save or discard a dirty project before running its
 * callback.
 */
package com.fenlerel.msgs.ui.activities;

import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.ui.editor.EditorWrapper;
import com.fenlerel.msgs.ui.editor.PerspectiveManager;
import com.fenlerel.msgs.ui.main.MainActionModeStarter;
import com.fenlerel.msgs.ui.main.MenuHandler;
import com.fenlerel.msgs.ui.main.SideMenu;
import com.fenlerel.msgs.ui.project.ReturnContentDlg;
import com.fenlerel.msgs.ui.project.SaveAsDlg;
import com.fenlerel.msgs.ui.tasks.SaveProjectTask;
import com.fenlerel.msgs.utils.AnalyticsUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;

public class MainActivity extends MsgsActivity implements PerspectiveManager.PerspectiveManagerWrapper{

	public static final String INTENT_EXTRA_PROJECT = "project";
	public static final MsgsLogger logger = MsgsLogger.get(MainActivity.class);


	private FrameLayout addsContainer;
	private EditorWrapper editorWrapper;
	private PerspectiveManager perspectiveManager;

	
	@Override
	protected void onProjectContextReplaced() {
		// A replaced project resets to the image working context, asks for a new transform,
		// schedules an editor redraw and closes the side menu.
		getPerspectiveManager().setWorkingContext(WorkingContext.image);
		getPerspectiveManager().requestTransform();
		getPerspectiveManager().getEditor().postInvalidate();
		showContent();
	}
	
	@Override
	protected FrameLayout getAdsContainer() {
		return addsContainer;
	}

	@Override
	public PerspectiveManager getPerspectiveManager() {
		return perspectiveManager;
	}
	
	@Override
	public boolean onBackButton() {
		// Each handled step clears the exit warning. Example: with a dirty project and nothing
		// else open, the first press saves and sets the warning, and the next press returns false.
		try{
			logger.debug("editorWrapper.handleBackButton... ");
			
			//the editor handles it first
			if (editorWrapper.handleBackButton()){
				logger.debug("back button handler : editor wrapper");
				
				setExitWarning(false);
				return true;
			}
			logger.debug("getSlidingMenu().isMenuShowing() ... ");
			
			//close the side menu
			if(getSlidingMenu().isMenuShowing())
			{
				logger.debug("back button handler : side menu");
				showContent();
				
				setExitWarning(false);
				return true;
			}
			logger.debug("getProjectContext() != null && ReturnContentDlg.shoudReturnContent(getIntent())...");
			//called for a result
			if(getProjectContext() != null && ReturnContentDlg.shoudReturnContent(getIntent()))
			{
				logger.debug("back button handler : return result dialog");
				
				setExitWarning(false);
				new ReturnContentDlg(this,this).show();
				return true;
			}
			logger.debug("exitWarning...");
			//exit warning
			if(!getExitWarning())
			{
				if(getProjectContext() != null && getProjectContext().isDirty()){
					saveDirtyProject();
	
					setExitWarning(true);
				}
				else
				{
					//nothing to save, close
					if(getProjectContext() != null) 
						getProjectContext().discardChanges();
					
					finish();
				}
	
				return true;
			}			
			return false;
		}catch(Throwable t){
			// Any failure is rethrown as an unchecked RuntimeException.
			throw new RuntimeException(t);
		}
	}

	
	@Override
	public void handleContextChange()
	{
		// A context change rebuilds the options menu and the title.
		supportInvalidateOptionsMenu();
		updateTitle();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		AnalyticsUtils.startActivity(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		AnalyticsUtils.stopActivity(this);
	}
	
	@Override
	public synchronized void onResume() {
		super.onResume();
		
		// The last request wins, so the orientation ends as fixed portrait.
		MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}
	
	/**
	 * Offers to save a dirty project before another one is opened,
	 * then runs the callback.
	 */
	public void onOpenOtherProject(final SimpleCallBack simpleCallBack)
	{
		// Dirty project: save, discard or cancel. Save with no real directory opens a second
		// dialog for a name and location. Saving runs the callback after SaveProjectTask finishes,
		// discard drops the changes and then calls back, and cancel does nothing, so the other
		// project is not opened. A clean project calls back at once.
		if(getProjectContext() != null && getProjectContext().isDirty()) 
		{
			new SaveAsDlg(this,SaveAsDlg.Type.NotificationOnly,new SaveAsDlg.Listener()
			{
				@Override
				public void onSaveAs(String name, File directory)
				{
					//if there is no real directory
					if(getProjectContext().getRealDirectory() == null)
					{
						new SaveAsDlg(
							MainActivity.this,
							SaveAsDlg.Type.Save,
							new SaveAsDlg.Listener()
							{
			
								@Override
								public void onSaveAs(String name, File directory)
								{
									// The project directory becomes a child named name inside the
									// chosen directory.
									getProjectContext().setRealDirectory(new File(directory,name));
									new SaveProjectTask(MainActivity.this,true, new Runnable(){public void run(){simpleCallBack.onCallBack();}}).execute();
								}
			
								@Override
								public void onDiscard()
								{
									getProjectContext().discardChanges();
									
									simpleCallBack.onCallBack();
								}
			
								@Override
								public void onCancel() {}
								
							}
						).show();
					}
					else
					{
						new SaveProjectTask(MainActivity.this,true, new Runnable(){public void run(){simpleCallBack.onCallBack();}}).execute();
					}
				}
				
				@Override
				public void onDiscard()
				{
					getProjectContext().discardChanges();
					
					simpleCallBack.onCallBack();
				}
				
				@Override
				public void onCancel() {}

			}).show();
		}
		else
		{
			simpleCallBack.onCallBack();
		}
	}

	/**
	 * Creates the menu handler, the editor and the main and side content of the activity.
	 */
	@Override 
	public void prepareActivityUI() {

		//ensure portrait
		MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		/**
		 * Menu handler for our activity
		 */
		MenuHandler menuHandler = new MenuHandler(this, getWindow().getDecorView().getRootView());
		
		/**
		 * Action modes start
		 */
		MainActionModeStarter actionModeStarter = new MainActionModeStarter(this, menuHandler);
		
		//the editor handler
		editorWrapper = new EditorWrapper(this, actionModeStarter);
		
		//setting menu handler to this activity
		setMenuHandler(menuHandler);
		// Needs the editor, so it runs after the editor wrapper exists.
		menuHandler.setEditor(editorWrapper.getEditor());
		
		//the side menu content
		setSideContent(new SideMenu(this));
		
		//set the main content
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the editor all the height left after the ads
		// container, which wraps its content.
		linearLayout.addView( this.editorWrapper , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1) );
		
		addsContainer = new FrameLayout(this);
		linearLayout.addView( addsContainer , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		setMainContent(linearLayout);
		
		// Created last because it needs both the action-mode starter and the editor wrapper.
		perspectiveManager = new PerspectiveManager(actionModeStarter, editorWrapper);
	}
}

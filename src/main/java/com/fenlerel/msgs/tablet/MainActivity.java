/*
 * Runs the tablet editing screen: it sets up the side drawer, the toolbars, the layers list, the
 * histogram and the full-screen mode around the Editor view. prepareActivityUI builds the screen.
 * initialize must follow setContentView because it looks views up. initActionItems must run before
 * setListeners, which walks mActions, and setListeners fills switchToolbarButtons, which
 * switchToolbars needs. Every click goes through onClick: Appearance gets it first, then the
 * side-nav and toggle ids, and then any action mapped to the view id runs. The layers list is
 * rebuilt from the project's root group, reusing row views cached by layer id. isAuxToolbarUsed
 * and mIsFullScreen are shared by the toolbar, full-screen and bounds methods.
 */
package com.fenlerel.msgs.tablet;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenlerel.msgs.dlg.ProgressListener;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.actions.LongAction;
import com.fenlerel.msgs.editor.actions.ProjectAction;
import com.fenlerel.msgs.editor.actions.ProjectActionBuilder;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.model.LayerThumbnailDrawable;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.sherlock.ComponentUtils;
import com.fenlerel.msgs.tablet.components.Appearance;
import com.fenlerel.msgs.tablet.components.TabletExporter;
import com.fenlerel.msgs.tablet.components.TabletMenuHandler;
import com.fenlerel.msgs.tablet.view.TabletHistogramViewWrapper;
import com.fenlerel.msgs.ui.actions.ActionBuilder;
import com.fenlerel.msgs.ui.actions.LayersAction;
import com.fenlerel.msgs.ui.activities.MsgsActivity;
import com.fenlerel.msgs.ui.components.ScreenSizesUtil;
import com.fenlerel.msgs.ui.editor.tools.SettingBlendMode;
import com.fenlerel.msgs.ui.editor.tools.SettingsAlignOrDistribute;
import com.fenlerel.msgs.ui.project.AboutActivity;
import com.fenlerel.msgs.ui.project.ExportProgressDlg;
import com.fenlerel.msgs.ui.project.NewProjectDialog;
import com.fenlerel.msgs.ui.project.OpenProjectActivity;
import com.fenlerel.msgs.ui.project.ReturnContentDlg;
import com.fenlerel.msgs.ui.project.SaveAsDlg;
import com.fenlerel.msgs.ui.project.WebActivity;
import com.fenlerel.msgs.ui.tasks.CheckForUpdatesTask;
import com.fenlerel.msgs.ui.tasks.SaveProjectTask;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.AnalyticsUtils;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One listener object serves as the click and long-click handler for every wired button, receives
 * the editor's full-screen requests through switchFullScreen, and follows histogram state changes
 * through onHistoStateChanged.
 */
public class MainActivity extends MsgsActivity implements View.OnClickListener, View.OnLongClickListener,
    Editor.RequestSwitchFullScreen, TabletHistogramViewWrapper.HistogramWrapperListener {

  public static final MsgsLogger logger = MsgsLogger.get(MainActivity.class);

  private DrawerLayout mDrawerLayout;
  private ActionBarDrawerToggle mDrawerToggle;
  /**
   * True while the panels after the tools panel sit in the auxiliary toolbar. switchToolbars flips
   * it, and toggleFullScreen, refreshLayerTableHeight and getCurrentVisibleBounds read it.
   */
  private boolean isAuxToolbarUsed = false;

  /**
   * Caches each layer's row by layer id, so a row view and its expanded flag survive
   * refreshLayersTable rebuilds. invalidateLayers drops the ids the project tree no longer
   * contains.
   */
  private HashMap<String, LayerRowDescriptor> mLayers;
  private boolean mIsFullScreen;
  /**
   * Keys are view ids. Values are LongAction, ProjectAction or LayersAction objects; onClick and
   * refreshActions ignore any other type.
   */
  private SparseArray<Object> mActions;
  /**
   * Holds the ids of every Appearance.SwitchToolbarButton, in enum order. A click on any of them
   * calls switchToolbars, and their selected state follows isAuxToolbarUsed.
   */
  private ArrayList<Integer> switchToolbarButtons;
  private Editor mEditor;
  private TabletHistogramViewWrapper mHistogramViewWrapper;
  private TabletMenuHandler menuHandler;
  private Appearance mAppearance;

  @Override
  protected void onProjectContextReplaced() {
    // Appearance re-reads its state for the new context. postInvalidate queues an editor redraw on
    // the UI thread instead of drawing now.
    mAppearance.init();
    mEditor.postInvalidate();
  }

  @Override
  protected FrameLayout getAdsContainer() {
    return (FrameLayout) findViewById(R.id.adds_container);
  }

  @Override
  protected void prepareActivityUI() {
    // touch mode "none": the sliding menu cannot be opened by swiping
    getSlidingMenu().setTouchModeAbove(2);
    // The layout must be set before initialize, since initialize and everything after it find
    // views by id.
    setContentView(R.layout.activity_main_tablet);
    initialize();

    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
    // The toggle sets the drawerIndicator view's horizontal scale to 2 when the drawer closes and
    // to 1 when it opens.
    mDrawerToggle =
        new ActionBarDrawerToggle(this, // host Activity
            mDrawerLayout, // DrawerLayout object
            R.drawable.ab_sidenavbar, // nav drawer image to replace 'Up' caret
            R.string.dummy_string, // "open drawer" description for accessibility
            R.string.dummy_string // "close drawer" description for accessibility
        ) {
          public void onDrawerClosed(View view) {
            setDrawerIndicatorScale(2);
          }

          public void onDrawerOpened(View drawerView) {
            setDrawerIndicatorScale(1);
          }
        };
    mDrawerLayout.setDrawerListener(mDrawerToggle);
    // Locked closed, the drawer cannot be swiped open, but toggleDrawer can still open and close
    // it from code.
    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    initActionBar();

    // empty behind view, so the sliding menu shows no content
    setBehindContentView(new View(this));
    getSlidingMenu().setFadeEnabled(false);

    mLayers = new HashMap<String, LayerRowDescriptor>();

    // The menu handler is given the window's root view and the editor. getEditor already returns a
    // view here because initialize ran first.
    menuHandler = new TabletMenuHandler(this, getWindow().getDecorView().getRootView());
    menuHandler.setActivity(this);
    setMenuHandler(menuHandler);
    menuHandler.setEditor(getEditor());

    mIsFullScreen = false;

    mHistogramViewWrapper = new TabletHistogramViewWrapper(this);
    mHistogramViewWrapper.setHistoWrapperListener(this);
    // on screens larger than normal, start with the auxiliary toolbar in orientation 0
    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        != Configuration.SCREENLAYOUT_SIZE_NORMAL
        && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        != Configuration.SCREENLAYOUT_SIZE_SMALL) {
      // Uses the same helper call that is compared with 0 here; when it returns 0 on such a
      // screen, the panels move to the auxiliary toolbar before the first layout.
      if (GeometryUtils.getScreenOrientation(this) == 0) {
        switchToolbars();
      }
    }

  }

  /**
   * setScaleX exists only from Honeycomb on, so on older systems the indicator keeps its normal
   * scale and the call is skipped.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void setDrawerIndicatorScale(int scale) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      findViewById(R.id.drawerIndicator).setScaleX(scale);
    }
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncing after the state restore makes the indicator match whether the drawer ended up open
    // or closed.
    mDrawerToggle.syncState();
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsUtils.startActivity(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    AnalyticsUtils.stopActivity(this);
  }

  /**
   * When the launching intent asks for content back and a project is open, a return dialog is
   * shown and the exit warning is cleared. Otherwise a dirty project on the first press is saved
   * and the warning is armed, and the method returns true. The next press, with the warning set,
   * returns false. A clean project, or no project, finishes the activity after discarding changes.
   */
  @Override
  public boolean onBackButton() {
    boolean result = true;
    if (getProjectContext() != null && ReturnContentDlg.shoudReturnContent(getIntent())) {
      logger.debug("back button handler : return result dialog");
      setExitWarning(false);
      new ReturnContentDlg(this, this).show();
    } else {
      logger.debug("exitWarning...");
      if (!getExitWarning()) {
        if (getProjectContext() != null && getProjectContext().isDirty()) {
          saveDirtyProject();
          setExitWarning(true);

        } else {
          if (getProjectContext() != null) {
            getProjectContext().discardChanges();
          }
          finish();
        }
      } else {
        result = false;
      }
    }
    return result;
  }

  @Override
  public void handleContextChange() {
    supportInvalidateOptionsMenu();
    refreshLayersTable();
    setFooterHeight();
    updateTitle();
    refreshActions();
    updateAlignmentPanel();
  }

  /**
   * Sets each mapped view's enabled state from its action. Views missing from the layout are
   * skipped. Each action is checked inside its own try block, so one that throws leaves the others
   * still updated.
   */
  private void refreshActions() {
    for (int iAction = 0; iAction < mActions.size(); iAction++) {
      int viewId = mActions.keyAt(iAction);

      try {

        boolean isEnabled = false;
        if (mActions.get(viewId) instanceof LongAction) {
          isEnabled = ((LongAction) mActions.get(viewId)).isActionEnabled();
        } else if (mActions.get(viewId) instanceof ProjectAction) {
          isEnabled = ((ProjectAction) mActions.get(viewId)).isActionEnabled();
        } else if (mActions.get(viewId) instanceof LayersAction) {
          isEnabled = ((LayersAction) mActions.get(viewId)).isEnabled();
        }
        View actionView = findViewById(viewId);
        if (actionView != null) {
          ViewUtils.setEnabled(actionView, isEnabled);
        }

      } catch (Throwable e) {
        e.printStackTrace();
      }

    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Pass any configuration change to the drawer toggles
    mDrawerToggle.onConfigurationChanged(newConfig);
    mAppearance.onToolbarsChanged();
    supportInvalidateOptionsMenu();
  }

  /**
   * Puts a custom title view in the action bar, whose home button toggles the drawer. The title is
   * the app name plus the versionName, cut at the first dot: an app label 'App' with versionName
   * '3.4.1' becomes 'App 3.4.1' and then 'App 3'.
   */
  private void initActionBar() {
    LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflator.inflate(R.layout.action_bar_title, null);

    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    v.findViewById(R.id.abHomeButton).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        toggleDrawer();
      }

    });
    String version = getResources().getString(R.string.app_name);
    try {
      version = version + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      int dotIndex = version.indexOf(".");
      if (dotIndex >= 0) {
        version = version.substring(0, dotIndex);
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    TextView titleText = (TextView) v.findViewById(R.id.title);
    titleText.setText(version);
    getSupportActionBar().setCustomView(v, params);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  private void initialize() {

    // the panels view does not consume touch events itself
    ScrollView panelsView = (ScrollView) findViewById(R.id.mainPanelsView);

    // Returning false lets the ScrollView go on with its own touch handling.
    panelsView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });

    mEditor = (Editor) findViewById(R.id.editor);
    mEditor.setRequestSwitchFullScreen(this);
    // A change of the editor's detector can change which menu items apply, so the options menu is
    // rebuilt.
    mEditor.setDetectorListener(new Editor.DetectorListener() {

      @Override
      public void onDetectorChanged() {
        supportInvalidateOptionsMenu();
      }
    });

    // Appearance needs the editor, so it is created after mEditor is found. It must exist before
    // setListeners, and the paste callback uses it later.
    mAppearance = new Appearance((ViewGroup) getWindow().getDecorView().getRootView(), mEditor, this);

    initActionItems();
    setListeners();

    // highlight the layer options toggle when its footer is visible
    View toggleLayerOption = findViewById(R.id.toggleLayerOptions);
    View layerFooter = findViewById(R.id.layersTableFooterActions);
    // The toggle starts selected exactly when the layout shows the layer footer.
    toggleLayerOption.setSelected(layerFooter.getVisibility() == View.VISIBLE);

    setButtonState(findViewById(R.id.toggleAlignment), findViewById(R.id.alignmentPanel));
  }

  /**
   * Marks the button selected while its panel is visible. The button's icon is drawn at full alpha
   * 255 when the panel is shown and 127 when it is hidden.
   */
  private void setButtonState(View button, View panel) {
    boolean isVisible = panel.getVisibility() == View.VISIBLE;
    button.setSelected(isVisible);
    ViewUtils.setImageAlpha(ViewUtils.findImageView(button), isVisible ? 255 : 127);
  }

  /**
   * Builds the action for each layers-panel, arrange, align and blend button, keyed by the id of
   * the button that triggers it.
   */
  private void initActionItems() {
    ProjectActionBuilder builder = new ProjectActionBuilder(this);
    ActionBuilder actionBuilder = new ActionBuilder(this);
    mActions = new SparseArray<Object>();
    mActions.put(R.id.btnLayersPanelNew, builder.buildNewLayer());
    mActions.put(R.id.btnLayersPanelCut, actionBuilder.buildClipperOrLayerCut());
    mActions.put(R.id.btnLayersPanelCopy, actionBuilder.buildClipperOrLayerCopy());
    // After a pixel paste, the callback passes the move-object button to Appearance as if it had
    // been clicked, which switches tools.
    mActions.put(R.id.btnLayersPanelPaste,
        builder.buildPasteWithCallback(ProjectActionBuilder.PasteType.pixels, new Runnable() {

          @Override
          public void run() {
            // switch to transform tool after paste
            mAppearance.handleClick(findViewById(R.id.btnMoveObject));

          }
        }));
    mActions.put(R.id.btnLayersPanelDelete, builder.getSelectionLayers().buildDelete());
    mActions.put(R.id.btnLayersHeaderToggleVisibility,
        actionBuilder.getSelectionLayers().buildToggleVisibility());
    mActions.put(R.id.btnBringForward, actionBuilder.buildBringForward());
    mActions.put(R.id.btnSendBackward, actionBuilder.buildSendBack());
    mActions.put(R.id.btnAlignHorLeft, actionBuilder
        .buildAlign(SettingsAlignOrDistribute.alignHorLeft));
    mActions.put(R.id.btnAlignHorCenter, actionBuilder
        .buildAlign(SettingsAlignOrDistribute.alignHorCenter));
    mActions.put(R.id.btnAlignHorRight, actionBuilder
        .buildAlign(SettingsAlignOrDistribute.alignHorRight));
    mActions.put(R.id.btnAlignVerTop, actionBuilder
        .buildAlign(SettingsAlignOrDistribute.alignVerTop));
    mActions.put(R.id.btnAlignVerCenter, actionBuilder
        .buildAlign(SettingsAlignOrDistribute.alignVerCenter));
    mActions.put(R.id.btnAlignVerBottom, actionBuilder
        .buildAlign(SettingsAlignOrDistribute.alignVerBottom));
    mActions.put(R.id.blendModeNormal,
        actionBuilder.buildChangeBlend(SettingBlendMode.norm));
    mActions.put(R.id.blendModeDark,
        actionBuilder.buildChangeBlend(SettingBlendMode.dark));
    mActions.put(R.id.blendModeLight,
        actionBuilder.buildChangeBlend(SettingBlendMode.light));
    mActions.put(R.id.blendModeSaturation,
        actionBuilder.buildChangeBlend(SettingBlendMode.screen));
  }

  /**
   * Every id in btnIds must exist in the layout, because those buttons are used without a null
   * check. The later loops skip ids that are missing. Cut, copy and paste appear both here and in
   * mActions, so the same listener is simply set twice.
   */
  private void setListeners() {

    final int[] btnIds =
        new int[]{ R.id.btnLayersOverflow, R.id.btnAppearanceOverflow, R.id.btnUseLayer,
            R.id.btnUseMask, R.id.btnUseOpacity, R.id.btnUseAdjustment, R.id.btnLinkMask,
            R.id.btnBlendMode, R.id.btnBrushEyeDropper, R.id.btnBrushOpacity, R.id.btnBrushSize,
            R.id.btnBrushMoveOneAxis, R.id.toggleAlignment, R.id.toggleFullScreen,
            R.id.moveObjectLock, R.id.moveObjectMagnet, R.id.moveSelectionLock,
            R.id.moveSelectionMagnet, R.id.toggleLayerOptions, R.id.switchToolbarsFromSelectionTools,
            R.id.switchToolbarsFromOpacity, R.id.histoButton, R.id.movePageLock, R.id.btnEraseOpacity,
            R.id.btnEraseSize, R.id.btnEraseMoveOneAxis, R.id.cropCreate, R.id.cropMove,
            R.id.cropMoveLock, R.id.cropFitToLayer, R.id.cropFitToArtboard, R.id.cropFitToAll,
            R.id.cropFitToSelection, R.id.cropRatioWidth, R.id.cropRatioHeight, R.id.cropRatioSwap,
            R.id.cropCreateLock, R.id.cropCreateMagnet, R.id.cropRotateCW,
            R.id.cropRotateCCW, R.id.btnLayersPanelCut,
            R.id.btnLayersPanelCopy, R.id.btnLayersPanelPaste };

    for (int btnId : btnIds) {
      View button = findViewById(btnId);
      button.setOnClickListener(this);
      button.setOnLongClickListener(this);
    }

    // Each child of the drawer holder becomes a side-nav item handled by onClick.
    ViewGroup sideNavHolder = (ViewGroup) findViewById(R.id.navigationDrawerHolder);
    for (int i = 0; i < sideNavHolder.getChildCount(); i++) {
      View sideNavItem = sideNavHolder.getChildAt(i);
      sideNavItem.setOnClickListener(this);
      sideNavItem.setOnLongClickListener(this);
    }

    for (int i = 0; i < mActions.size(); i++) {
      int btnId = mActions.keyAt(i);
      View button = findViewById(btnId);
      if (button != null) {
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
      }
    }

    this.switchToolbarButtons = new ArrayList<Integer>();
    int idx = 0;
    for (Appearance.SwitchToolbarButton b : Appearance.SwitchToolbarButton.values()) {
      // add(idx++, ...) appends, so the list keeps the enum's order.
      this.switchToolbarButtons.add(idx++, b.getBtnId());

      View button = findViewById(b.getBtnId());
      if (button != null) {
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
      }
    }
  }

  /**
   * Runs callBack only once any unsaved work is dealt with. A clean project, or no project, runs
   * it at once. For a dirty project a notification dialog offers three choices. Save writes the
   * project first, asking for a name and folder when the project has no real directory yet.
   * Discard drops the changes. Cancel never runs the callback.
   */
  private void onOpenOtherProject(final MsgsActivity.SimpleCallBack callBack) {
    if (getProjectContext() != null && getProjectContext().isDirty()) {
      final SaveAsDlg.Listener sl = new SaveAsDlg.Listener() {
        @Override
        public void onSaveAs(String imageName, File imageDir) {
          if (getProjectContext().getRealDirectory() == null) {
            new SaveAsDlg(MainActivity.this, SaveAsDlg.Type.Save,
                new SaveAsDlg.Listener() {

                  @Override
                  public void onSaveAs(String name, File dir) {
                    // The chosen folder and name become the project's directory before the save
                    // task starts, and the callback runs from the task's Runnable.
                    getProjectContext().setRealDirectory(new File(dir, name));
                    new SaveProjectTask(MainActivity.this, true, new Runnable() {
                      @Override
                      public void run() {
                        callBack.onCallBack();
                      }
                    }).execute();
                  }

                  @Override
                  public void onCancel() {
                  }

                  @Override
                  public void onDiscard() {
                    getProjectContext().discardChanges();
                    callBack.onCallBack();
                  }
                }).show();

          } else {
            new SaveProjectTask(MainActivity.this, true, new Runnable() {
              @Override
              public void run() {
                callBack.onCallBack();
              }
            }).execute();
          }

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onDiscard() {
          getProjectContext().discardChanges();
          callBack.onCallBack();
        }
      };
      new SaveAsDlg(this, SaveAsDlg.Type.NotificationOnly, sl).show();
    } else {
      callBack.onCallBack();
    }
  }

  /**
   * If Appearance handles the click, nothing else runs, not even a mapped action. Otherwise the
   * side-nav and toggle branches are tried. After them, and not as an alternative to them, any
   * action mapped to the view id executes.
   */
  @Override
  public void onClick(View v) {
    final int viewId = v.getId();

    boolean isHandledByAppearance = mAppearance.handleClick(v);

    if (isHandledByAppearance) {
      return;
    }

    if (R.id.sideNavNew == viewId) {

      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("newEmpty"));
      // The new-project dialog waits until the save or discard choice completes. The drawer closes
      // right away in either case.
      onOpenOtherProject(new MsgsActivity.SimpleCallBack() {

        @Override
        public void onCallBack() {
          NewProjectDialog.showNewProjectDialog(MainActivity.this, MainActivity.this, null);
        }
      });

      toggleDrawer();

    } else if (R.id.sideNavRecent == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("recent"));
      onOpenOtherProject(new MsgsActivity.SimpleCallBack() {
        @Override
        public void onCallBack() {
          final ProjectContext projectContext = ProjectContext.get(MainActivity.this);
          if (projectContext != null) {
            // The current context is saved before the open-project screen starts with request code
            // 3.
            projectContext.saveProjectContext(false);
          }

          startActivityForResult(new Intent(MainActivity.this, OpenProjectActivity.class), 3);
        }
      });
      toggleDrawer();
    } else if (R.id.sideNavHelp == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("help"));
      toggleDrawer();
      WebActivity.showWeb(this, getString(R.string.web_help));

    } else if (R.id.sideNavUpdate == viewId) {
      CheckForUpdatesTask.checkUpdates(this);

    } else if (R.id.sideNavAbout == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("about"));
      toggleDrawer();
      startActivity(new Intent(this, AboutActivity.class));
    } else if (R.id.sideNavSaveAs == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("saveAs"));
      toggleDrawer();
      new SaveAsDlg(this, new SaveAsDlg.Listener() {
        @Override
        public void onSaveAs(String imageName, File imageDir) {
          try {
            // Any failure while saving as is shown to the user as a long toast with the
            // exception's text, and the screen is not switched back to the content.
            saveAsProject(new File(imageDir, imageName));
            showContent();
          } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_LONG).show();
          }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onDiscard() {

        }
      }).show();
    } else if (R.id.sideNavExport == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("export"));
      toggleDrawer();
      ExportProgressDlg.Listener listener = new ExportProgressDlg.Listener() {
        @Override
        public void onExport(final File file) {
          Toast.makeText(MainActivity.this, String.format(getString(R.string.export_dlg_ready_message), file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
          showContent();
        }
      };
      // Export passes false to TabletExporter and share passes true. The export listener reports
      // the written file's path in a short toast.
      new TabletExporter(this, false, listener, mAppearance).export();
    } else if (R.id.sideNavShare == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("share"));
      toggleDrawer();
      new TabletExporter(this, true, new ExportProgressDlg.Listener() {
        @Override
        public void onExport(final File file) {
          // A share whose output file does not exist shows an error toast instead of starting the
          // send intent.
          if (!file.exists()) {
            Toast.makeText(MainActivity.this, R.string.err_project_export_failed, Toast.LENGTH_LONG).show();
          } else {
            startShareIntent(file, Intent.ACTION_SEND);
          }
        }
      }, mAppearance).export();
    } else if (R.id.sideNavCapture == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("capture"));
      toggleDrawer();
      onOpenPhoto();
    } else if (R.id.sideNavImport == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("import"));
      toggleDrawer();
      onOpenGallery();
    } else if (R.id.sideNavSave == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("save"));
      toggleDrawer();
      saveProject();
    } else if (R.id.toggleLayerOptions == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("toggleLayers"));
      View layerFooter = findViewById(R.id.layersTableFooterActions);
      boolean isVisible = layerFooter.getVisibility() == View.VISIBLE;

      // Flips the footer's visibility and keeps the button's selected state equal to the footer's
      // new visibility.
      layerFooter.setVisibility(!isVisible ? View.VISIBLE : View.GONE);
      v.setSelected(!isVisible);

    } else if (R.id.toggleAlignment == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("toggleAlignment"));
      View alignmentPanel = findViewById(R.id.alignmentPanel);
      boolean isVisible = alignmentPanel.getVisibility() == View.VISIBLE;

      // After the panel flips, the button's look and the align buttons' enabled state are updated
      // to match.
      alignmentPanel.setVisibility(!isVisible ? View.VISIBLE : View.GONE);

      setButtonState(v, alignmentPanel);
      updateAlignmentPanel();
    } else if (R.id.toggleFullScreen == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("toggleFullScreen"));
      toggleFullScreen();
    } else if (R.id.histoButton == viewId) {
      AnalyticsUtils.event(this, AnalyticsItem.ButtonSideMenu.setLabel("histogram"));
      mHistogramViewWrapper.setState(TabletHistogramViewWrapper.State.histogram);
    } else if (this.switchToolbarButtons.contains(viewId)) {
      switchToolbars();
    }

    // Runs the action by its concrete type. Whatever happens, invalidateLayers runs in the finally
    // block, so cached rows of deleted or cut layers are dropped even if the action threw.
    if (mActions.get(viewId) != null) {
      try {
        if (mActions.get(viewId) instanceof LongAction) {
          ((LongAction) mActions.get(viewId)).execute(ProgressListener.DEFAULT);
        } else if (mActions.get(viewId) instanceof ProjectAction) {
          ((ProjectAction) mActions.get(viewId)).execute();
        } else if (mActions.get(viewId) instanceof LayersAction) {
          ((LayersAction) mActions.get(viewId)).execute();
        }

      } catch (Throwable e) {
        e.printStackTrace();
      } finally {
        invalidateLayers();
      }
    }

  }

  /**
   * Clears all row views and rebuilds them from the root group at nesting level 0. With no project
   * context, the table stays empty.
   */
  private void refreshLayersTable() {
    ViewGroup layersTableHolder = (ViewGroup) findViewById(R.id.layersTableHolder);
    layersTableHolder.removeAllViews();
    ProjectContext projectContext = ProjectContext.get(this);
    if (projectContext != null) {
      LayerGroup root = projectContext.getProject().getRoot();
      buildLayers(root, 0);
    }

  }

  /**
   * Adds one row per layer of the group, starting with the list's last element, so the last layer
   * appears first. An expanded group's children are built right after its row. Cached rows are
   * reused; this works because refreshLayersTable has already removed them from the holder, and a
   * view can have only one parent.
   */
  private void buildLayers(LayerGroup root, int nestingLevel) {
    final ProjectContext projectContext = ProjectContext.get(this);
    final ScrollView layersTable = (ScrollView) findViewById(R.id.layersTable);
    ViewGroup layersTableHolder = (ViewGroup) findViewById(R.id.layersTableHolder);
    List<Layer> flatLayers = root.getLayers();
    for (int li = flatLayers.size() - 1; li >= 0; li--) {
      final Layer currentLayer = flatLayers.get(li);
      final String layerId = currentLayer.getId();
      LayerRowDescriptor rowDescriptor = mLayers.get(layerId);
      final View layerItemView;
      if (rowDescriptor != null) {
        layerItemView = rowDescriptor.getView();
      } else {
        layerItemView = getLayoutInflater().inflate(R.layout.layer_item, null);
        rowDescriptor = new LayerRowDescriptor(layerItemView);
        mLayers.put(layerId, rowDescriptor);
      }

      TextView layerNameView = (TextView) layerItemView.findViewById(R.id.layerName);
      // The name is looked up again by id from the project's root group, not read from
      // currentLayer.
      layerNameView.setText(projectContext.getProject().getRoot().findById(layerId).getName());
      final LayerRowDescriptor finalRowDescriptor = rowDescriptor;
      // Clicking a group row flips its expanded flag and rebuilds the whole table. Clicking any
      // other row calls select with the layer id and refreshes the selection-dependent controls.
      layerItemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (currentLayer instanceof LayerGroup) {
            finalRowDescriptor.setIsExpanded(!finalRowDescriptor.isExpanded());
            refreshLayersTable();
          } else {
            projectContext.getSelectionUtil().select(layerId);
            layerSelectionChanged(currentLayer);
          }
        }
      });

      // Each event is moved into the table's coordinates and also fed to the ScrollView, so
      // dragging a row scrolls the list. The parent is told not to intercept the event. Returning
      // false leaves the event to the row's own handling.
      layerItemView.setOnTouchListener(new View.OnTouchListener() {
        private static final int MAX_CLICK_DURATION = 1000; // 1 sec
        private static final int MAX_CLICK_DISTANCE = 15;   // 15 dp
        private long pressStartTime;
        private float pressedX;
        private float pressedY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

          int[] location = new int[2];
          layersTable.getLocationOnScreen(location);
          v.getParent().requestDisallowInterceptTouchEvent(true);
          event.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
          layersTable.onTouchEvent(event);

          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              // Both the press start and the press point are kept, in table coordinates, because
              // ACTION_UP and ACTION_MOVE measure the gesture from them.
              pressStartTime = System.currentTimeMillis();
              pressedX = event.getX();
              pressedY = event.getY();
              v.setPressed(true);
              v.setBackgroundColor(getResources().getColor(R.color.tool_selected_bg));
              break;
            case MotionEvent.ACTION_UP: {
              long pressDuration = System.currentTimeMillis() - pressStartTime;
              v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
              v.setPressed(false);

              // A click needs both a duration under 1000 ms and a distance that
              // GeometryUtils.pxToDp gives as under 15. A 400 ms tap that moved 5 units clicks.
              // Exactly 1000 ms or exactly 15 matches neither this test nor the restore test
              // below.
              if (pressDuration < MAX_CLICK_DURATION && GeometryUtils.pxToDp((int) GeometryUtils.distance(new PointF(pressedX, pressedY), new PointF(event.getX(), event.getY()))) < MAX_CLICK_DISTANCE) {
                v.performClick();
              }
            }
            // falls through: a long or far press gets its selection background back
            case MotionEvent.ACTION_MOVE: {
              long pressDuration = System.currentTimeMillis() - pressStartTime;
              // Once a press has lasted over 1000 ms, or drifted over 15, the pressed color is
              // replaced by the selection color, or by transparent for an unselected row. For
              // example, an ACTION_UP after 1200 ms gives no click and falls through to restore
              // the selection color.
              if (pressDuration > MAX_CLICK_DURATION || GeometryUtils.pxToDp((int) GeometryUtils.distance(new PointF(pressedX, pressedY), new PointF(event.getX(), event.getY()))) > MAX_CLICK_DISTANCE) {
                if (projectContext.getSelectionUtil().isSelected(layerId)) {
                  layerItemView.setBackgroundColor(getResources().getColor(R.color.layer_selected_bg));
                } else {
                  v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                v.setPressed(false);
              }
              break;
            }
          }

          return false;
        }
      });

      final ImageView layerTypeImage = (ImageView) layerItemView.findViewById(R.id.layerTypeImage);
      // Indents the icon by layer_padding_left plus dpToPx(6) for each nesting level, so a layer
      // two groups deep gets dpToPx(6) times 2 extra.
      layerTypeImage.setPadding(
          (int) (getResources().getDimension(R.dimen.layer_padding_left) + GeometryUtils.dpToPx(6) * nestingLevel),
          layerItemView.getPaddingTop(),
          layerItemView.getPaddingRight(),
          layerItemView.getPaddingBottom());

      // Groups and text layers get fixed icons. Any other layer gets a LayerThumbnailDrawable
      // sized like the ab_about drawable.
      Bitmap layerTypeBitmap = null;
      Drawable layerTypeDrawable = null;
      if (currentLayer instanceof LayerGroup) {
        layerTypeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.la_group);
      } else if (currentLayer instanceof LayerText) {
        layerTypeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mt_text);
      } else {
        layerTypeDrawable = new LayerThumbnailDrawable(flatLayers.get(li), GeometryUtils.getDrawableSize(this, R.drawable.ab_about));
      }
      if (layerTypeBitmap != null || layerTypeDrawable != null) {

        if (layerTypeBitmap != null) {
          layerTypeImage.setImageBitmap(layerTypeBitmap);
        } else {
          layerTypeImage.setImageDrawable(layerTypeDrawable);
        }
        setLayerThumbAlpha(layerTypeImage, currentLayer.isVisible());
        // A hidden layer's icon is drawn at alpha 128 instead of 255, and the row gets 50 instead
        // of 100 from setViewAlpha.
        ViewUtils.setViewAlpha(layerItemView, currentLayer.isVisible() ? 100 : 50);

      }

      // For every selected row, layerSelectionChanged runs during the build, so several selected
      // layers trigger it several times.
      if (projectContext.getSelectionUtil().isSelected(layerId)) {
        layerItemView.setBackgroundColor(getResources().getColor(R.color.layer_selected_bg));
        layerSelectionChanged(currentLayer);
      } else {
        layerItemView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      }

      // Tapping the icon toggles only this layer's selection and keeps any other selections. When
      // a group becomes selected, all of its descendants are deselected.
      layerTypeImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          boolean isSelected = !projectContext.getSelectionUtil().isSelected(layerId);
          projectContext.getSelectionUtil().select(layerId, isSelected);
          if (isSelected && currentLayer instanceof LayerGroup) {
            deselectChildren(currentLayer);
          }
          layerSelectionChanged(currentLayer);
        }
      });
      layersTableHolder.addView(layerItemView);
      if (currentLayer instanceof LayerGroup && rowDescriptor.isExpanded()) {
        buildLayers((LayerGroup) currentLayer, nestingLevel + 1);
      }
    }

  }

  /**
   * Walks the group depth first and deselects each descendant at every level. The group's own
   * selection is left unchanged.
   */
  private void deselectChildren(final Layer layer) {
    if (layer instanceof LayerGroup) {
      LayerGroup root = (LayerGroup) layer;
      List<Layer> flatLayers = root.getLayers();
      for (Layer l : flatLayers) {
        getProjectContext().getSelectionUtil().select(l.getId(), false);
        deselectChildren(l);
      }
    }
  }

  private void setLayerThumbAlpha(ImageView imageView, boolean visible) {
    ViewUtils.setImageAlpha(imageView, visible ? 255 : 128);
  }

  private void layerSelectionChanged(Layer layer) {
    String layerId = layer.getId();
    // The header's visibility button shows the layer's visibility only when that layer is
    // selected. A deselected layer leaves the button as it was.
    if (getProjectContext().getSelectionUtil().isSelected(layerId)) {
      View toggleVisibilityBtn = findViewById(R.id.btnLayersHeaderToggleVisibility);
      toggleVisibilityBtn.setSelected(layer.isVisible());
    }
    updateAlignmentPanel();


    mAppearance.selectedLayerChanged();
  }

  /**
   * Does nothing while the panel is hidden. When it is shown, the align buttons are enabled at
   * alpha 0xff only with two or more selected layers; with one or none they are disabled at 0x80.
   */
  private void updateAlignmentPanel() {
    ViewGroup alignPanel = (ViewGroup) findViewById(R.id.alignmentPanel);
    if (alignPanel.getVisibility() == View.VISIBLE) {
      ViewGroup alignsHolder = (ViewGroup) alignPanel.findViewById(R.id.alignmentsHolder);
      boolean isAlignPossible = false;
      int alpha = 0x80;
      if (getProjectContext().getSelectionUtil().getSelectedLayers().size() > 1) {
        isAlignPossible = true;
        alpha = 0xff;
      }
      for (int idx = 0; idx < alignsHolder.getChildCount(); idx++) {
        View child = alignsHolder.getChildAt(idx);
        child.setEnabled(isAlignPossible);
        if (child instanceof ImageView) {
          ViewUtils.setImageAlpha((ImageView) child, alpha);
        }
      }
    }
  }

  /**
   * The footer fills the screen height minus the action bar and the last visible sibling's height,
   * or the parent's own height when no child is visible. For example, 1600 − 112 − 400 = 1088 px.
   * Heights are read as laid out now, and a view that has not been laid out yet reports 0.
   */
  private void setFooterHeight() {
    View footerView = findViewById(R.id.toolbarFooter);
    ViewGroup.LayoutParams lp = footerView.getLayoutParams();
    View lastVisibleChild = ViewUtils.getLastVisibleChild((ViewGroup) footerView.getParent());
    int lastHeight;
    if (lastVisibleChild != null) {
      lastHeight = lastVisibleChild.getHeight();
    } else {
      lastHeight = ((View) footerView.getParent()).getHeight();
    }

    lp.height =
        getResources().getDisplayMetrics().heightPixels - ComponentUtils.getActionBarHeight(this)
            - lastHeight;
    footerView.requestLayout();
  }

  public Editor getEditor() {
    return mEditor;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The action bar's home item opens or closes the drawer instead of navigating up.
    if (android.R.id.home == itemId) {
      toggleDrawer();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    if (menuHandler != null) {
      menuHandler.onCreateOptionsMenu(menu);
    }

    // The title is placed by hand: the center rule is cleared and the left margin is set to half
    // of the window's width minus the title's width. A 1280 px window with a 200 px title gets a
    // margin of 540.
    ViewGroup v = (ViewGroup) getSupportActionBar().getCustomView();
    if (v != null) {
      TextView titleText = (TextView) v.findViewById(R.id.title);

      RelativeLayout.LayoutParams params =
          (android.widget.RelativeLayout.LayoutParams) titleText.getLayoutParams();
      params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
      params.leftMargin = (getWindow().getDecorView().getWidth() - titleText.getWidth()) / 2;
    }

    // Returns true whether or not a menu handler exists, so the menu is always shown.
    return true;
  }

  private void toggleDrawer() {
    final View sideNav = findViewById(R.id.sideNav);
    if (mDrawerLayout.isDrawerOpen(sideNav)) {
      mDrawerLayout.closeDrawer(sideNav);
    } else {
      mDrawerLayout.openDrawer(sideNav);
    }
  }

  /**
   * Ids are gathered first and removed afterwards, because removing from the map while iterating
   * its key set would throw ConcurrentModificationException.
   */
  private void invalidateLayers() {
    LayerGroup root = ProjectContext.get(this).getProject().getRoot();
    List<String> idsToRemove = new ArrayList<String>();
    for (String id : mLayers.keySet()) {
      if (root.findById(id) == null) {
        idsToRemove.add(id);
      }
    }
    for (String id : idsToRemove) {
      mLayers.remove(id);
    }
  }

  /**
   * Shows the view's text, or failing that its content description, as a toast hint. Returning
   * true consumes the long press, so no click follows the toast.
   */
  @Override
  public boolean onLongClick(View v) {
    CharSequence contentDescription = v.getContentDescription();
    // For any TextView the text replaces the content description, even when the text is empty.
    if (v instanceof TextView) {
      contentDescription = ((TextView) v).getText();
    }
    Toast.makeText(this, contentDescription, Toast.LENGTH_SHORT).show();
    return true;
  }

  @Override
  public void switchFullScreen() {
    toggleFullScreen();
  }

  @Override
  public void updateTitle() {
    CharSequence newTitle;

    // Without a project the application label is shown. Otherwise the title comes from
    // getProjectTitleIfSaved, placed in the custom bar view when there is one.
    if (getProjectContext() == null) {
      newTitle = getApplicationInfo().loadLabel(getPackageManager());
    } else {
      newTitle = getProjectContext().getProjectTitleIfSaved();
    }
    View customActionBarView = getSupportActionBar().getCustomView();
    if (customActionBarView != null) {
      TextView titleView = (TextView) customActionBarView.findViewById(R.id.abProjectName);
      titleView.setText(newTitle);
    } else {
      setTitle(newTitle);
    }
  }

  /**
   * Entering full screen hides the action bar and both toolbars and shows the toggleFullScreen
   * button as the way back. Leaving restores them, and the auxiliary toolbar comes back only if it
   * was in use.
   */
  private void toggleFullScreen() {

    View mainToolbar = findViewById(R.id.mainToolbarWrapper);
    View auxToolbar = findViewById(R.id.auxToolbarWrapper);
    if (!mIsFullScreen) {
      getSupportActionBar().hide();
      mainToolbar.setVisibility(View.GONE);
      auxToolbar.setVisibility(View.GONE);
      findViewById(R.id.toggleFullScreen).setVisibility(View.VISIBLE);
    } else {
      getSupportActionBar().show();
      mainToolbar.setVisibility(View.VISIBLE);
      if (isAuxToolbarUsed) {
        auxToolbar.setVisibility(View.VISIBLE);
      }
      findViewById(R.id.toggleFullScreen).setVisibility(View.GONE);
    }
    // The outline flags take mIsFullScreen before it flips, so entering full screen (false) turns
    // the outlines off and leaving it (true) turns them back on.
    mEditor.getViewport().setOutlineSelection(mIsFullScreen);
    mEditor.getViewport().setOutlineLayer(mIsFullScreen);
    mEditor.getViewport().setOutlineGrid(mIsFullScreen);
    mIsFullScreen = !mIsFullScreen;

    mAppearance.onToolbarsChanged();

    //refresh the size of the editor
    mEditor.onSizeChanged(0, 0, 0, 0);
  }

  /**
   * The histogram wrapper is attached lazily at 96 dp high the first time it is shown. Hiding
   * removes all views from the holder, so the next show attaches the wrapper again. The histogram
   * button is hidden either way.
   */
  public void toggleHistogram() {
    FrameLayout histoHolder = (FrameLayout) findViewById(R.id.histogramHolder);
    if (histoHolder.getVisibility() != View.VISIBLE) {
      if (mHistogramViewWrapper.getParent() == null) {
        histoHolder.addView(mHistogramViewWrapper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, GeometryUtils.dpToPx(96)));
      }
      histoHolder.setVisibility(View.VISIBLE);
      mHistogramViewWrapper.setState(TabletHistogramViewWrapper.State.histogram);
    } else {
      histoHolder.setVisibility(View.GONE);
      histoHolder.removeAllViews();
    }
    findViewById(R.id.histoButton).setVisibility(View.GONE);
  }

  public boolean isAuxToolbarUsed() {
    return isAuxToolbarUsed;
  }

  /**
   * Moves panels between the two toolbars. Going to the auxiliary toolbar, the histogram holder
   * goes to the top of the aux wrapper, adjustHolder moves, and every panel after toolsPanel
   * follows in order. Going back, adjustHolder and then all aux children are appended to the
   * primary toolbar. The histogram button's margins and gravity follow its side.
   */
  public void switchToolbars() {


    ViewGroup primaryToolbar = (ViewGroup) findViewById(R.id.panelsHolder);
    ViewGroup auxToolbar = (ViewGroup) findViewById(R.id.auxToolbarHolder);
    ViewGroup primaryWrapper = (ViewGroup) findViewById(R.id.mainToolbarWrapper);
    ViewGroup auxWrapper = (ViewGroup) findViewById(R.id.auxToolbarWrapper);

    View histoHolder = findViewById(R.id.histogramHolder);
    View histoButton = findViewById(R.id.histoButton);

    View adjustHolder = findViewById(R.id.adjustHolder);

    if (isAuxToolbarUsed) {
      auxWrapper.removeView(histoHolder);
      primaryWrapper.addView(histoHolder, 0);
      // adjustHolder moves on its own before the bulk move, so the scan of the source toolbar
      // never meets it.
      auxToolbar.removeView(adjustHolder);
      primaryToolbar.addView(adjustHolder);
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) histoButton.getLayoutParams();
      params.leftMargin = (int) getResources().getDimension(R.dimen.histo_button_margin);
      params.rightMargin = 0;
      params.gravity = Gravity.LEFT;

      // Children are collected first and moved afterwards, because removing them during the index
      // loop would shift the indices and skip views.
      ArrayList<View> viewsToMove = new ArrayList<View>();

      for (int idx = 0; idx < auxToolbar.getChildCount(); idx++) {

        View child = auxToolbar.getChildAt(idx);

        viewsToMove.add(child);

      }

      for (View child : viewsToMove) {
        auxToolbar.removeView(child);
        primaryToolbar.addView(child);
      }
      auxWrapper.setVisibility(View.GONE);
    } else {

      primaryWrapper.removeView(histoHolder);
      auxWrapper.addView(histoHolder, 0);
      primaryToolbar.removeView(adjustHolder);
      auxToolbar.addView(adjustHolder);
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) histoButton.getLayoutParams();
      params.leftMargin = 0;
      params.rightMargin = (int) getResources().getDimension(R.dimen.histo_button_margin);
      params.gravity = Gravity.RIGHT;

      boolean isToolsPanelReached = false;

      ArrayList<View> viewsToMove = new ArrayList<View>();

      for (int idx = 0; idx < primaryToolbar.getChildCount(); idx++) {

        View child = primaryToolbar.getChildAt(idx);

        // Children up to and including toolsPanel stay. If no child has that id, nothing moves to
        // the auxiliary toolbar.
        if (!isToolsPanelReached) {
          if (child.getId() == R.id.toolsPanel) {
            isToolsPanelReached = true;
          }
          continue;
        }

        viewsToMove.add(child);
      }

      for (View child : viewsToMove) {
        primaryToolbar.removeView(child);
        auxToolbar.addView(child);
      }
      auxWrapper.setVisibility(View.VISIBLE);
    }

    isAuxToolbarUsed = !isAuxToolbarUsed;
    // The selected state of every switch button is made equal to the new flag, wherever the button
    // now sits.
    for (int toolbarButtonId : switchToolbarButtons) {
      View switchToolbarButton = findViewById(toolbarButtonId);
      if (switchToolbarButton != null) {
        switchToolbarButton.setSelected(isAuxToolbarUsed);
      }
    }

    // Relayout of the main content applies the moved views and the changed histogram button
    // parameters. Appearance and the editor are then told that the space has changed.
    findViewById(R.id.mainContent).requestLayout();


    mAppearance.onToolbarsChanged();

    mEditor.onSizeChanged(0, 0, 0, 0);
  }

  /**
   * With the auxiliary toolbar in use, the table grows by the screen height left free after the
   * action bar and all panels. For example, default 300, table 300, screen 1600, bar 100 and
   * panels 1000 give 500 free, and the table becomes 800. A result at or below the default leaves
   * the height unchanged. Without the auxiliary toolbar, the default height is restored.
   */
  private void refreshLayerTableHeight() {
    View layerTable = findViewById(R.id.layersTable);
    int defaultHeight = (int) getResources().getDimension(R.dimen.layer_table_min_height);
    if (isAuxToolbarUsed) {
      ViewGroup panelsHolder = (ViewGroup) findViewById(R.id.panelsHolder);
      int sumHeight = 0;
      for (int idx = 0; idx < panelsHolder.getChildCount(); idx++) {
        sumHeight += panelsHolder.getChildAt(idx).getHeight();
      }
      int availableHeight = getResources().getDisplayMetrics().heightPixels -
          ComponentUtils.getActionBarHeight(this) -
          sumHeight;
      if (layerTable.getLayoutParams().height + availableHeight > defaultHeight) {
        layerTable.getLayoutParams().height += availableHeight;
      }
    } else {
      layerTable.getLayoutParams().height = defaultHeight;

    }
    layerTable.requestLayout();
  }

  @Override
  public void onHistoStateChanged(TabletHistogramViewWrapper.State newState) {

    View histoHolder = findViewById(R.id.histogramHolder);
    View histoButton = findViewById(R.id.histoButton);

    // In the btn state only the button shows; in the histogram state only the histogram holder
    // shows. No other state changes either view.
    switch (newState) {
      case btn:
        histoHolder.setVisibility(View.GONE);
        histoButton.setVisibility(View.VISIBLE);
        break;
      case histogram:
        histoHolder.setVisibility(View.VISIBLE);
        histoButton.setVisibility(View.GONE);
        break;
    }

  }

  /**
   * In full screen the bounds are the editor's own size from the origin. Otherwise they start past
   * the left bar and below the action bar and run to the screen size. With the auxiliary toolbar
   * another left_bar_width comes off the right. The result goes through GeometryUtils.expand with
   * dpToPx(-20).
   */
  public RectF getCurrentVisibleBounds() {
    RectF visibleBounds;
    if (mIsFullScreen) {
      visibleBounds = new RectF(0, 0, mEditor.getWidth(), mEditor.getHeight());
    } else {
      int left = (int) getResources().getDimension(R.dimen.left_bar_width);
      int top = ComponentUtils.getActionBarHeight(this);
      ScreenSizesUtil screenSizesUtil = new ScreenSizesUtil(MainActivity.this);
      int right = screenSizesUtil.getScreenWidth();
      int bottom = screenSizesUtil.getScreenHeight();
      if (isAuxToolbarUsed) {
        right -= getResources().getDimension(R.dimen.left_bar_width);
      }
      RectF bounds = new RectF(left, top, right, bottom);
      visibleBounds = GeometryUtils.expand(bounds, GeometryUtils.dpToPx(-20));
    }
    return visibleBounds;
  }

  public boolean isInFullScreen() {
    return mIsFullScreen;
  }

}

/*
 * Builds the app's side navigation panel: a vertical list of icon-and-label rows, split into
 * groups by thin dark bars, where each row runs one project, media, export or info action through
 * the hosting MainActivity. The constructor inflates the side_menu layout, finds its wrapper group
 * and adds every row in display order, so the order of addItem and addSeparator calls is the
 * on-screen order. Each row is a SideMenuItem holding a Runnable. A tap logs an analytics event
 * labelled with the action name and then calls the matching public method, several of which also
 * call showContent on the activity. Rows give their own pressed feedback by tinting their
 * background while touched.
 */
package com.fenlerel.msgs.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.sherlock.ComponentUtils;
import com.fenlerel.msgs.ui.activities.MainActivity;
import com.fenlerel.msgs.ui.activities.MsgsActivity;
import com.fenlerel.msgs.ui.project.AboutActivity;
import com.fenlerel.msgs.ui.project.ExportProgressDlg;
import com.fenlerel.msgs.ui.project.Exporter;
import com.fenlerel.msgs.ui.project.NewProjectDialog;
import com.fenlerel.msgs.ui.project.OpenProjectActivity;
import com.fenlerel.msgs.ui.project.SaveAsDlg;
import com.fenlerel.msgs.ui.project.WebActivity;
import com.fenlerel.msgs.ui.tasks.CheckForUpdatesTask;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.AnalyticsUtils;

import java.io.File;

/**
 * Rows and separators go into wrapper rather than into this view directly, so the side_menu layout
 * decides where the list sits inside the panel.
 */
public class SideMenu extends LinearLayout {
  private MainActivity mainActivity;
  private ViewGroup wrapper;

  public SideMenu(final MainActivity mainActivity) {
    super(mainActivity);

    this.mainActivity = mainActivity;
    // Inflating with this as root attaches the layout's views as children, so wrapper can only be
    // looked up after this call.
    LayoutInflater.from(mainActivity).inflate(R.layout.side_menu, this);
    wrapper = (ViewGroup) findViewById(R.id.wrapper);
    // Being clickable makes the panel consume touches on its empty areas instead of passing them
    // to views behind it.
    setClickable(true);

    int actionBarHeight = ComponentUtils.getActionBarHeight(getContext());
    // Top padding is replaced by the action bar height so the first row starts below the action
    // bar; the other three paddings are kept.
    setPadding(getPaddingLeft(), actionBarHeight, getPaddingRight(), getPaddingBottom());

    addItem(new SideMenuItem(mainActivity, R.drawable.snb_new_empty, R.string.side_menu_new, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("newEmpty"));
        // The new-project dialog is shown only from the callback handed to onOpenOtherProject, so
        // it waits until that method calls back.
        mainActivity.onOpenOtherProject(new MsgsActivity.SimpleCallBack() {
          @Override
          public void onCallBack() {
            NewProjectDialog.showNewProjectDialog(getContext(), mainActivity, null);
          }
        });
      }
    }));
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_recent, R.string.side_menu_recent, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("recent"));
        mainActivity.onOpenOtherProject(new MsgsActivity.SimpleCallBack() {
          @Override
          public void onCallBack() {
            // Saves the current project context, if one exists, before the project list opens; a
            // null context means there is nothing to save.
            ProjectContext projectContext = ProjectContext.get(getContext());
            if (projectContext != null) {
              projectContext.saveProjectContext(false);
            }
            onOpenProject();
          }
        });
      }
    }));
    addSeparator();
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_save, R.string.side_menu_save, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("save"));
        mainActivity.showContent();
        mainActivity.saveProject();
      }
    }));
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_save_as, R.string.side_menu_save_as, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("saveAs"));
        // Only onSaveAs does work; cancelling or discarding the dialog leaves the menu and project
        // untouched.
        new SaveAsDlg(getContext(), SaveAsDlg.Type.SaveAs, new SaveAsDlg.Listener() {
          @Override
          public void onSaveAs(String name, File dir) {
            // showContent runs only after saveAsProject returns; any Throwable is printed and its
            // toString shown in a long toast, with the menu left open.
            try {
              mainActivity.saveAsProject(new File(dir, name));
              mainActivity.showContent();
            } catch (Throwable t) {
              t.printStackTrace();
              Toast.makeText(getContext(), t.toString(), Toast.LENGTH_LONG).show();
            }
          }

          @Override
          public void onCancel() {

          }

          @Override
          public void onDiscard() {
          }
        }).show();
      }
    }));
    addSeparator();
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_gallery, R.string.side_menu_import, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("gallery"));
        openGallery();
      }
    }));
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_camera, R.string.side_menu_capture, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("capture"));
        openCamera();
      }
    }));
    addSeparator();
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_export, R.string.side_menu_export, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("export"));
        export();
      }
    }));
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_share, R.string.side_menu_share, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("share"));
        share();
      }
    }));
    addSeparator();
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_recent, R.string.side_menu_update, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("update"));
        onUpdate();
      }
    }));
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_help, R.string.side_menu_help, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("help"));
        onHelp();
      }
    }));
    addItem(new SideMenuItem(mainActivity, R.drawable.snb_about, R.string.side_menu_about, new Runnable() {
      @Override
      public void run() {
        AnalyticsUtils.event(getContext(), AnalyticsItem.ButtonSideMenu.setLabel("about"));
        onAbout();
      }
    }));

  }

  /**
   * Rows fill the wrapper's width; their height comes from content, which SideMenuItem fixes at
   * 64dp.
   */
  public void addItem(SideMenuItem item) {
    wrapper.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Adds a full-width bar 2dp high in a dark grey (24,24,24), with the dp value converted to
   * pixels by GeometryUtils.
   */
  public void addSeparator() {
    View v = new View(getContext());
    v.setBackgroundColor(Color.rgb(24, 24, 24));
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GeometryUtils.dpToPx(2.0f));
    wrapper.addView(v, params);
  }

  public void openGallery() {
    mainActivity.onOpenGallery();
  }

  public void openCamera() {
    mainActivity.onOpenPhoto();
  }

  /**
   * Exports with the flag set to true and, on completion, checks the result: a missing file gives
   * a long failure toast, otherwise the file is handed to startShareIntent with ACTION_SEND.
   */
  public void share() {
    new Exporter(mainActivity, true, new ExportProgressDlg.Listener() {
      @Override
      public void onExport(File file) {
        if (!file.exists()) {
          Toast.makeText(mainActivity, mainActivity.getString(R.string.err_project_export_failed), Toast.LENGTH_LONG).show();
        } else {
          mainActivity.startShareIntent(file, Intent.ACTION_SEND);
        }
      }
    }).export();
  }

  /**
   * Exports with the flag set to false; on completion a short toast shows the ready message with
   * the file's absolute path substituted in, then the content view is shown.
   */
  public void export() {
    ExportProgressDlg.Listener onExport = new ExportProgressDlg.Listener() {
      @Override
      public void onExport(File outputFile) {
        Toast.makeText(getContext(), String.format(getContext().getString(R.string.export_dlg_ready_message), outputFile.getAbsolutePath()),
          Toast.LENGTH_SHORT).show();

        mainActivity.showContent();
      }
    };

    new Exporter(getContext(), false, onExport).export();
  }

  public void onOpenProject() {
    // The picked project comes back to MainActivity's onActivityResult with request code 3.
    mainActivity.startActivityForResult(new Intent(mainActivity, OpenProjectActivity.class), 3);
  }

  public void onUpdate() {
    mainActivity.showContent();
    CheckForUpdatesTask.checkUpdates(getContext());
  }

  public void onHelp() {
    mainActivity.showContent();
    WebActivity.showWeb(mainActivity, mainActivity.getString(R.string.web_help));
  }

  public void onAbout() {
    mainActivity.showContent();
    mainActivity.startActivity(new Intent(mainActivity, AboutActivity.class));
  }

  public void onDebug() {
  }

  /**
   * A TextView that serves as its own click and touch listener, so one object draws the row, runs
   * its action and shows press feedback.
   */
  public class SideMenuItem extends TextView implements OnClickListener, android.view.View.OnTouchListener {
    private Runnable itemAction;

    public SideMenuItem(Context context, int imageResource, int textResource, Runnable itemAction) {
      super(context);
      this.itemAction = itemAction;
      // Icon on the left with a 15dp gap, 18sp text at 40% white (alpha 102 of 255), 15dp left
      // padding and a fixed 64dp height.
      setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
      setCompoundDrawablePadding(GeometryUtils.dpToPx(15.0f));
      setText(textResource);
      setGravity(Gravity.CENTER_VERTICAL);
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      setTextColor(Color.argb(102, 255, 255, 255));
      setPadding(GeometryUtils.dpToPx(15.0f), 0, 0, 0);
      setClickable(true);
      setOnClickListener(this);
      setOnTouchListener(this);
      setHeight(GeometryUtils.dpToPx(64.0f));
    }

    @Override
    public void setSelected(boolean selected) {
      // Turns selection into a background tint: alpha 25 of 255 (about 10% white) when selected,
      // transparent otherwise; super is not called.
      setBackgroundColor(Color.argb(selected ? 25 : 0, 255, 255, 255));
    }

    @Override
    public void onClick(View v) {
      // A row built with a null action stays clickable, but tapping it does nothing.
      if (itemAction != null) {
        itemAction.run();
      }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Calling super.onTouchEvent keeps the normal press and click handling, so onClick still
      // fires on release; returning its result stops the framework from running onTouchEvent a
      // second time.
      boolean r = super.onTouchEvent(event);
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        setSelected(true);
      } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
        setSelected(false);
      }
      return r;
    }
  }
}

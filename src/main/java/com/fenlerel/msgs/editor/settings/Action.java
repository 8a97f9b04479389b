/*
 * Describes a command with an icon resource, a title, an optional Execitor that executeAction
 * runs, and an optional State that isEnabled polls. When no State is passed, the field default
 * reports enabled, and an explicit null State is treated the same way.
 */
package com.fenlerel.msgs.editor.settings;

import android.content.Context;

public class Action {

  private int drawable;

  private String title = "";

  private Execitor execitor;

  private State state = new State() {
    @Override
    public boolean isEnabled() {
      return true;
    }
  };

  public int getDrawable() {
    return drawable;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Leaves the title as the empty string.
   */
  public Action(int drawable, Execitor execitor, State state) {
    this.drawable = drawable;
    this.execitor = execitor;
    this.state = state;
  }

  public Action(int drawableRes, String title) {
    this.drawable = drawableRes;
    this.title = title;
  }

  public Action(int drawableRes, String title, Execitor execitor) {
    this.drawable = drawableRes;
    this.title = title;
    this.execitor = execitor;
  }

  public Action(int drawableRes, String title, Execitor execitor, State state) {
    this.drawable = drawableRes;
    this.title = title;
    this.execitor = execitor;
    this.state = state;
  }

  public Action(Context context, int drawableRes, int titleRes, Execitor execitor, State state) {
    this(drawableRes, context.getString(titleRes), execitor, state);
  }

  /**
   * A null State counts as enabled, so passing null to a constructor never disables the action.
   */
  public boolean isEnabled() {
    return state == null || state.isEnabled();
  }

  /**
   * Does nothing when no executor was supplied; anything the executor throws propagates to the
   * caller.
   */
  public void executeAction() throws Throwable {
    if (execitor != null) {
      execitor.execute();
    }
  }

  public interface Execitor {

    void execute() throws Throwable;

  }

  public interface State {

    boolean isEnabled();

  }

}

/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib.app),
 * which is not served by any registry. Written from the callers in this project, not from the
 * library's sources.
 *
 * What it does: an ActionBarSherlock fragment activity that owns one SlidingMenu. The view given
 * to setContentView becomes the menu's content and the view given to setBehindContentView its
 * behind view. With sliding action bar disabled, the SlidingMenu is the activity's content (the
 * action bar stays put); with it enabled (the default), the whole window content, action bar
 * included, is moved into the SlidingMenu in onPostCreate. toggle/showContent forward to the menu.
 * What it does not do: no back-key handling, no saved menu state, no layout-resource
 * setBehindContentView.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean slidingActionBarEnabled = true;
    private boolean contentSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (slidingActionBarEnabled && contentSet && slidingMenu.getParent() == null) {
            // Move the window's whole content (action bar included) into the menu.
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            View windowContent = decor.getChildAt(0);
            decor.removeView(windowContent);
            slidingMenu.setContent(windowContent);
            decor.addView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, new FrameLayout(this), false);
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentSet = true;
        if (slidingActionBarEnabled) {
            super.setContentView(view, params);
        } else {
            slidingMenu.setContent(view);
            if (slidingMenu.getParent() == null) {
                super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void setBehindContentView(View view) {
        slidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Chooses whether the action bar slides with the content; must be called before
     * setContentView.
     */
    public void setSlidingActionBarEnabled(boolean enabled) {
        if (contentSet) {
            throw new IllegalStateException("setSlidingActionBarEnabled must be called before setContentView");
        }
        slidingActionBarEnabled = enabled;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public void showContent() {
        slidingMenu.showContent();
    }
}

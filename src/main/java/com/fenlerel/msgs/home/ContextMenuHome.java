/*
 * Overflow menu button for the home screen that rebuilds its item list each time the popup is
 * about to open. Help and about always appear, followed by a thin spacer. The update, go-pro and
 * redeem-code entries depend on the target configuration and on whether the unlock manager reports
 * the app as locked. Most entries forward their menu id to HomeActivity.onOptionItemSelected,
 * while the redeem entry opens a redeem dialog instead.
 */
package com.fenlerel.msgs.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.msgs.HomeActivity;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.ui.overflow.OverflowButton;
import com.fenlerel.msgs.common.ui.overflow.OverflowItem;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemButton;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemExecutor;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemSeperator;
import com.fenlerel.msgs.common.ui.overflow.OverflowPopup;
import com.fenlerel.msgs.utils.DlgRedeemCode;
import com.fenlerel.msgs.utils.configs.TargetConfigManager;

public class ContextMenuHome extends OverflowButton {

    private HomeActivity homeActivity;

    public ContextMenuHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 130dp minimum matches the width of the spacer item added to the popup.
        setMinimumWidth(GeometryUtils.dpToPx(130));
    }

    public void setHomeActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    protected boolean onPopupToBeShown() {
        // Without an activity no items are built and false is returned, since every entry calls
        // into the activity.
        if (homeActivity == null) return false;

        // This runs before every showing, so clearing first stops items from piling up and lets
        // the list reflect the current lock state.
        clear();

        add(create(R.string.action_help, R.id.home_bar_help));
        add(create(R.string.action_about, R.id.home_bar_about));
        // thin spacer between the menu groups
        OverflowItem item = new OverflowItem() {
            @Override
            public View getView(Context context, ViewGroup parent, OverflowPopup overflowPopup) {
                View view = new View(context);
                // The spacer is 130dp wide and half a dp tall.
                view.setLayoutParams(new ViewGroup.LayoutParams(GeometryUtils.dpToPx(130), GeometryUtils.dpToPx(.5F)));
                return view;
            }
        };
        add(item);
        if (TargetConfigManager.get().shouldCheckForUpdates()) {
            add(create(R.string.action_update, R.id.home_bar_update));
        }

        // The go-pro entry and the optional redeem entry appear only while the app is locked,
        // behind a gray separator.
        if (homeActivity.getUnlockManager().isLocked()) {
            add(new OverflowItemSeperator(Color.GRAY));
            add(create(R.string.title_gopro, R.id.home_bar_remove_ads));
            if (TargetConfigManager.get().showRedeemCodeDlg()) {
                addButton(getContext().getString(R.string.dlg_gopro_redeem), true, new OverflowItemExecutor() {
                    @Override
                    public void execute() throws Throwable {
                        new DlgRedeemCode(homeActivity, homeActivity.getUnlockManager()).show();
                    }
                });
            }
        }

        return true;
    }

    /**
     * The title is resolved to a string at once, and the captured id is forwarded to the activity
     * when the button's executor runs.
     */
    private OverflowItemButton create(final int title, final int id) {
        return OverflowItemButton.create(getContext().getString(title), true, new OverflowItemExecutor() {
            @Override
            public void execute() throws Throwable {
                homeActivity.onOptionItemSelected(id);
            }
        });
    }
}

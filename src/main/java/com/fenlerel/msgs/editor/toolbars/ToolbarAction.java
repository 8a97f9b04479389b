/*
 * Wraps an Action as an image button inflated from option_action. A tap runs the action only while
 * it reports enabled. refresh dims or enables the button by the same flag, and setChecked shows
 * toggle state through the image's selected state.
 */
package com.fenlerel.msgs.editor.toolbars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.options.Refreshable;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.settings.Action;

public class ToolbarAction extends FrameLayout implements Refreshable {

    private ImageView imageView;
    private Action action;

    public ToolbarAction(Context context, Action action) {
        super(context);
        this.action = action;
        LayoutInflater.from(getContext()).inflate(R.layout.option_action,this);
        imageView = (ImageView)findViewById(R.id.button);
        ViewUtils.setHint(imageView,action.getTitle());
        // A drawable id of 0 means the action has none, so the common_apply image is used instead.
        imageView.setImageResource(action.getDrawable() == 0 ? R.drawable.common_apply : action.getDrawable());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(ToolbarAction.this.action.isEnabled()) {
                        ToolbarAction.this.action.executeAction();
                    }
                } catch (Throwable throwable) {
                    // onClick cannot throw checked exceptions, so any Throwable from the action is
                    // rethrown wrapped in a RuntimeException.
                    throw new RuntimeException(throwable);
                }
            }
        });
    }

    public void setChecked(boolean checked) {
        imageView.setSelected(checked);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void refresh() {
        // Enables the image and sets its alpha according to whether the action is currently
        // enabled.
        ViewUtils.setEnabledAndAlpha(imageView,action.isEnabled());
    }
}

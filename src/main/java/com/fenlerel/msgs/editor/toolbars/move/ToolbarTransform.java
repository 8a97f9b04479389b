/*
 * Builds the transform toolbar. The constructor inflates the layout and attaches hints. initialize
 * then wires each button to the transform tool, hands the tool's settings and the editor to the
 * target popup, and registers the toolbar as the tool's listener. Later state changes from the
 * tool enable or dim the apply and revert buttons and refresh the toolbar.
 */
package com.fenlerel.msgs.editor.toolbars.move;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.toolbars.Toolbar;
import com.fenlerel.msgs.editor.tools.ToolTransform;

public class ToolbarTransform extends Toolbar implements ToolTransform.Listener {
	public ToolbarTransform(Context context, MainActivityLayout layout) {
		super(context, layout);
		LayoutInflater.from(getContext()).inflate(R.layout.toolbar_transform, this);

		ViewUtils.setHint(this, R.id.revert_transform, R.string.common_reset);
		ViewUtils.setHint(this, R.id.apply_transform, R.string.tb_tr_apply);
		ViewUtils.setHint(this, R.id.rot_cw, R.string.tb_tr_rcw);
		ViewUtils.setHint(this, R.id.rot_ccw, R.string.tb_tr_rccw);
		ViewUtils.setHint(this, R.id.flip_hor, R.string.tb_tr_fh);
		ViewUtils.setHint(this, R.id.flip_ver, R.string.tb_tr_fv);
		ViewUtils.setHint(this, R.id.transform_type, R.string.tb_tr_a);
	}

	@Override
	public void initialize() {
		ImageView applyTransform = (ImageView) findViewById(R.id.apply_transform);
		applyTransform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getToolTransform().apply();
			}
		});
		findViewById(R.id.revert_transform).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getToolTransform().revert();
			}
		});
		findViewById(R.id.rot_cw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rotation is given in degrees: the clockwise button passes +90 and the
				// counter-clockwise button passes -90.
				getToolTransform().rotate(90);
			}
		});
		findViewById(R.id.rot_ccw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getToolTransform().rotate(-90);
			}
		});
		findViewById(R.id.flip_hor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// true selects the horizontal flip and false (below) the vertical one, matching
				// the button ids.
				getToolTransform().flip(true);
			}
		});
		findViewById(R.id.flip_ver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getToolTransform().flip(false);
			}
		});
		MoveTransformSettings moveTransformSettings = MoveTransformSettings.find(this, R.id.transform_type);
		// The popup needs both the settings and the editor. setEditor must run before the popup is
		// opened, since its tool lookups go through the editor.
		moveTransformSettings.setSettings(getToolTransform().getSettings());
		moveTransformSettings.setEditor(getEditor());
		// Registered after all the wiring above, so a state callback finds the buttons already set
		// up.
		getToolTransform().setListener(this);
	}

	private ToolTransform getToolTransform() {
		return getEditor().getToolsController().getToolTransform();
	}

	@Override
	public void onStateChanged() {
		// The work is posted to the view's message queue, so the button updates run on the UI
		// thread whichever thread reports the change.
		ToolbarTransform.this.post(new Runnable() {
			@Override
			public void run() {
				boolean isAndApplyEnabled = getToolTransform().isApplyAndCancelEnabled();
				View applyView = findViewById(R.id.apply_transform);
				applyView.setEnabled(isAndApplyEnabled);
				// Disabled buttons are drawn at half opacity. Apply and revert share one flag, so
				// they are always enabled or dimmed together.
				applyView.setAlpha(isAndApplyEnabled ? 1.0f : 0.5f);
				View revertView = findViewById(R.id.revert_transform);
				revertView.setEnabled(isAndApplyEnabled);
				revertView.setAlpha(isAndApplyEnabled ? 1.0f : 0.5f);
				refreshToolbarState();
			}
		});
	}
}

/*
 * Wide action bar on which every tool has its own button, next to the camera and gallery insert,
 * undo, redo, layers and effects buttons. Insert, undo and redo go through this class's onClick
 * into the base-class handlers. Tool, layers and effects buttons have their own listeners that
 * call the layout directly, with no popup. refreshState marks whichever button matches the
 * layout's current state, and onHistoryStateChanged enables and dims undo and redo.
 */
package com.fenlerel.msgs.editor.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.layout.menus.ContextMenuEditor;

public class MainActivityActionbarTablet extends MainActivityActionbar implements View.OnClickListener {

	public MainActivityActionbarTablet(MainActivityLayout layout) {
		super(layout);

		LayoutInflater.from(getContext()).inflate(R.layout.activity_main_actionbar, this);

    	// The overflow menu needs the main layout to act on its entries.
    	ContextMenuEditor contextMenuEditor = (ContextMenuEditor)this.findViewById(R.id.main_overflow_btn);
    	contextMenuEditor.setLayout(layout);

		// Only these four buttons go through onClick; the rest get dedicated listeners below.
		int[] ids = new int[] { 
				R.id.action_insert_camera, R.id.action_insert_gallery, R.id.action_redo, R.id.action_undo
		};

		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}

		// Each tool button opens its tool state at once, so no popup needs to be closed as on the
		// phone bar.
		findViewById(R.id.select_brush).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getLayout().openToolState(MainActivityLayout.StateToolbar.draw);
			}
		});

        findViewById(R.id.select_text).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getLayout().openToolState(MainActivityLayout.StateToolbar.text);
            }
        });

        findViewById(R.id.select_shape).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getLayout().openToolState(MainActivityLayout.StateToolbar.shape);
            }
        });

        findViewById(R.id.select_clipper).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clipper button opens the select tool state.
                getLayout().openToolState(MainActivityLayout.StateToolbar.select);
            }
        });

        findViewById(R.id.select_crop).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getLayout().openToolState(MainActivityLayout.StateToolbar.crop);
            }
        });

        findViewById(R.id.select_transform).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getLayout().openToolState(MainActivityLayout.StateToolbar.transform);
            }
        });

        // The layers button shows or hides the layers table instead of opening a tool.
        findViewById(R.id.select_layers).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getLayout().toggleLayersTable();
            }
        });

        findViewById(R.id.select_effects).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The effects button opens the effects table.
                getLayout().openFxTable();
            }
        });

		// Every button gets a hint text, including the insert buttons that the phone bar lacks.
		ViewUtils.setHint(this, R.id.action_insert_camera, R.string.action_capture_image);
		ViewUtils.setHint(this, R.id.action_insert_gallery, R.string.action_insert_gallery_image);
		ViewUtils.setHint(this, R.id.action_undo, R.string.action_undo);
		ViewUtils.setHint(this, R.id.action_redo, R.string.action_redo);
		ViewUtils.setHint(this, R.id.select_brush, R.string.tools_set_draw);
		ViewUtils.setHint(this, R.id.select_effects, R.string.tools_set_filter);
		ViewUtils.setHint(this, R.id.select_layers, R.string.layout_hint_show_layers_table);
        ViewUtils.setHint(this, R.id.select_shape, R.string.tools_set_shape);
        ViewUtils.setHint(this, R.id.select_clipper, R.string.tools_set_select);
        ViewUtils.setHint(this, R.id.select_text, R.string.tools_set_text);
        ViewUtils.setHint(this, R.id.select_transform, R.string.tools_set_transform);
        ViewUtils.setHint(this, R.id.select_crop, R.string.tools_set_crop);
	}

	@Override
	public void refreshState() {
        // Each tool button is selected only while the layout reports its tool state as selected.
        findViewById(R.id.select_brush).setSelected(getLayout().isToolStateSelected(MainActivityLayout.StateToolbar.draw));
        findViewById(R.id.select_text).setSelected(getLayout().isToolStateSelected(MainActivityLayout.StateToolbar.text));
        findViewById(R.id.select_shape).setSelected(getLayout().isToolStateSelected(MainActivityLayout.StateToolbar.shape));
        findViewById(R.id.select_crop).setSelected(getLayout().isToolStateSelected(MainActivityLayout.StateToolbar.crop));
        findViewById(R.id.select_clipper).setSelected(getLayout().isToolStateSelected(MainActivityLayout.StateToolbar.select));
        findViewById(R.id.select_transform).setSelected(getLayout().isToolStateSelected(MainActivityLayout.StateToolbar.transform));
		findViewById(R.id.select_layers).setSelected(getLayout().isLayersTableVisible());
		// The effects button stays highlighted for both the effects and the adjustments UI states.
		findViewById(R.id.select_effects).setSelected(getLayout().isStateSelected(MainActivityLayout.StateUi.fx) || getLayout().isStateSelected(MainActivityLayout.StateUi.adjustments));
	}

	@Override
	public void onClick(View v) {
		// Any Throwable from the handlers is rethrown wrapped in NonFatalException.
		try {
			// No default branch is needed, because only the four ids registered above are routed
			// here.
			switch (v.getId()) {
			case R.id.action_undo:
				onActionUndo();
	            break;

			case R.id.action_redo:
				onActionRedo();
				break;

			case R.id.action_insert_gallery:
				onActionInsertFromGallery();
				break;

			case R.id.action_insert_camera:
				onActionInsertFromCamera();
	            break;
			}
		} catch (Throwable t) {
			throw new NonFatalException(t);
		}
	}

	@Override
	public void onHistoryStateChanged() {
        ImageView btn = (ImageView)this.findViewById(R.id.action_undo);
        btn.setEnabled(getLayout().getEditor().canUndo());
        // Disabled undo and redo buttons are drawn at half opacity so that their state is visible.
        btn.setAlpha(btn.isEnabled() ? 1.0f : 0.5f);
        
        btn = (ImageView)this.findViewById(R.id.action_redo);
        btn.setEnabled(getLayout().getEditor().canRedo());
        btn.setAlpha(btn.isEnabled() ? 1f : 0.5f);
	}

}

/*
 * Compact action bar for small screens. It inflates the small bar layout, sets hints, routes the
 * undo, redo and layers buttons to its own onClick, and passes the main layout to the tool spinner
 * and the overflow menu. refreshState shows the current state title and the layers toggle;
 * onHistoryStateChanged enables and dims undo and redo.
 */
package com.fenlerel.msgs.editor.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.layout.menus.ContextMenuEditor;

public class MainActivityActionbarPhone extends MainActivityActionbar implements View.OnClickListener {
	private MainActivityActionbarPhoneSpinner spinner;

	public MainActivityActionbarPhone(MainActivityLayout mainActivityLayout) {
		super(mainActivityLayout);

		LayoutInflater.from(getContext()).inflate(R.layout.activity_main_actionbar_small, this);

		ViewUtils.setHint(this, R.id.tools, R.string.layout_hint_select_tool);
		ViewUtils.setHint(this, R.id.action_undo, R.string.action_undo);
		ViewUtils.setHint(this, R.id.action_redo, R.string.action_redo);
		ViewUtils.setHint(this, R.id.layout_show_layers, R.string.layout_hint_show_layers_table);

		findViewById(R.id.action_undo).setOnClickListener(this);
		findViewById(R.id.action_redo).setOnClickListener(this);
		findViewById(R.id.layout_show_layers).setOnClickListener(this);

		spinner = (MainActivityActionbarPhoneSpinner)findViewById(R.id.tools);
		// The spinner's popup items and open/close listener call getLayout(), so the layout has to
		// be set here before the user can open it.
		spinner.setLayout(getLayout());
		
		ContextMenuEditor contextMenuEditor = (ContextMenuEditor)this.findViewById(R.id.main_overflow_btn);
		contextMenuEditor.setLayout(mainActivityLayout);
	}

	@Override
	public void refreshState() {
    	// The spinner's title shows the layout's current state title, not just the tool list.
    	spinner.setTitle(getLayout().getStateTitle());
    	findViewById(R.id.layout_show_layers).setSelected(getLayout().isLayersTableVisible());
	}

	@Override
	public void onHistoryStateChanged() {
        ImageView btn = (ImageView)this.findViewById(R.id.action_undo);
        btn.setEnabled(getLayout().getEditor().canUndo());
        // Disabled buttons are drawn at half opacity so that their state is visible.
        btn.setAlpha(btn.isEnabled() ? 1.0f : 0.5f);
        
        btn = (ImageView)this.findViewById(R.id.action_redo);
        btn.setEnabled(getLayout().getEditor().canRedo());
        btn.setAlpha(btn.isEnabled() ? 1f : 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Any Throwable from the handlers, including the Throwable that undo and redo declare, is
		// rethrown wrapped in NonFatalException.
		try {
			switch (v.getId()) {
			case R.id.action_undo:
				onActionUndo();
	            break;

			case R.id.action_redo:
				onActionRedo();
				break;
				
			case R.id.layout_show_layers:
				getLayout().toggleLayersTable();
				break;

			// Only the three buttons registered in the constructor reach this method, so other ids
			// are ignored.
			default:
				break;
			}
		} catch (Throwable t) {
			throw new NonFatalException(t);
		}
	}
}

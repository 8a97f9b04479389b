/*
 * Builds the selection toolbar. The constructor inflates the layout and sets hints. initialize
 * binds a shape carousel and an op list to the clipper tool, wires fill, cut, copy and paste to
 * the editor, and passes the clipper's transform settings to its popup. Each open or close of the
 * two drop views and each action click is sent as an analytics event. Every activation resets the
 * op to replace, and refreshToolbarState enables cut, copy and paste from the editor's current
 * capabilities.
 */
package com.fenlerel.msgs.editor.toolbars.select;

import android.content.Context;
import android.graphics.Region;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.ui.options.OptionCarousel;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.options.OptionListFromEnum;
import com.fenlerel.msgs.common.ui.options.OptionTransformSettings;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.OnToolStartedListener;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.toolbars.Toolbar;
import com.fenlerel.msgs.editor.tools.ToolClipper;
import com.fenlerel.msgs.editor.tools.ToolFill;

public class ToolbarClipper extends Toolbar {
	public ToolbarClipper(Context context, MainActivityLayout layout) {
		super(context, layout);
		LayoutInflater.from(getContext()).inflate(R.layout.toolbar_selection, this);

		ViewUtils.setHint(this, R.id.selection_shape, R.string.tb_clipper_shape);
		ViewUtils.setHint(this, R.id.selection_op, R.string.tb_clipper_op);
		ViewUtils.setHint(this, R.id.action_cut, R.string.action_cut);
		ViewUtils.setHint(this, R.id.action_copy, R.string.action_copy);
		ViewUtils.setHint(this, R.id.action_paste, R.string.action_paste);
		ViewUtils.setHint(this, R.id.action_fill, R.string.action_fill);
	}

	@Override
	public void initialize() {
		OptionCarousel.find(this, R.id.selection_shape).setAdapter(new SelectionShapeAdapter(getEditor()));
		OptionCarousel.find(this, R.id.selection_shape).setOpenStateListener(new OptionDropView.OpenStateListener() {
			@Override
			public void onOpenOrClose(boolean isOpen) {
				// The event name joins the toolbar's prefix with _selection_shape, and isOpen
				// tells whether the carousel opened or closed.
				sendEvent(getEventPreffix() + "_selection_shape", isOpen);
			}
		});
		OptionListFromEnum.find(this, R.id.selection_op).setOpenStateListener(new OptionDropView.OpenStateListener() {
			@Override
			public void onOpenOrClose(boolean isOpen) {
				sendEvent(getEventPreffix() + "_selection_op", isOpen);
			}
		});
		// Items come from SelectionOpItem in declaration order, and the list is 240 dp wide. The
		// adapter below reads and writes the clipper's op rather than keeping its own.
		OptionListFromEnum.find(this, R.id.selection_op).init(SelectionOpItem.values(), GeometryUtils.dpToPx(240), new OptionListFromEnum.Adapter<SelectionOpItem>() {
			@Override
			public void selectedItemChanged(SelectionOpItem selectionOpItem) {
				Region.Op op = selectionOpItem.getOp();
				getToolClipper().setSelectionOp(op);
				// The op's enum name is appended directly, so choosing union sends
				// selection_opUNION.
				sendEventWithPreffix("selection_op" + op);
			}

			@Override
			public SelectionOpItem getSelectedItem() {
				// Maps the clipper's op back to its item; find yields null for an op that has no
				// entry.
				return SelectionOpItem.find(getToolClipper().getSelectionOp());
			}
		});

		findViewById(R.id.action_fill).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor.ToolsController tools = getEditor().getToolsController();
				ToolFill fillTool = tools.getToolFill();
				// Fill targets the selection when the editor has a clipper and the whole layer
				// otherwise. The fill type is set before the fill control opens.
				fillTool.setFillType(getEditor().hasClipper() ? ToolFill.FillType.clipper : ToolFill.FillType.layer);
				sendEventWithPreffix("action_fill");
				getLayout().openFillControl();
			}
		});
		findViewById(R.id.action_cut).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventWithPreffix("action_cut");
				getEditor().cut();
			}
		});
		findViewById(R.id.action_copy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventWithPreffix("action_copy");
				getEditor().copy();
			}
		});
		findViewById(R.id.action_paste).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventWithPreffix("action_paste");
				// The transform toolbar is opened from the callback, once the tool has started,
				// and not right after pasteAndTransform returns.
				getEditor().pasteAndTransform(new OnToolStartedListener() {
					@Override
					public void onToolStarted() {
						getLayout().openToolState(MainActivityLayout.StateToolbar.transform);
					}
				});
			}
		});

		OptionTransformSettings.find(this, R.id.transform_type).setSettings(getToolClipper().getTransformSettings());

		// Runs the history handler once so the toolbar shows the current state at setup instead of
		// waiting for the first history change.
		onHistoryStateChanged();
	}

	private ToolClipper getToolClipper() {
		return getEditor().getToolsController().getToolClipper();
	}

	@Override
	public void onToolbarActivated() {
		super.onToolbarActivated();

		// Each activation starts from replace, so an op chosen during an earlier visit does not
		// carry over. The refresh makes the list show the reset value.
		getToolClipper().setSelectionOp(Region.Op.REPLACE);
		OptionListFromEnum.find(this, R.id.selection_op).refresh();
	}

	@Override
	protected void refreshToolbarState() {
		super.refreshToolbarState();
		// Each action button's enabled state and matching alpha come from the editor's current
		// answer, which is re-read on every refresh.
		ViewUtils.setEnabledAndAlpha(findViewById(R.id.action_cut), getEditor().canCut());
		ViewUtils.setEnabledAndAlpha(findViewById(R.id.action_copy), getEditor().canCopy());
		ViewUtils.setEnabledAndAlpha(findViewById(R.id.action_paste), getEditor().canPaste());
	}
}

/*
 * Builds one toolbar row that edits a single color adjustment of the selected layer: an icon that
 * selects or resets, a minus button, a stretching seek bar and a plus button. Seek bar progress
 * runs from 0 to the type's full span and is read relative to its midpoint, so the midpoint means
 * zero. Changes flow through update, which writes an Adjustment into the layer's LayerEffect and
 * pushes history only when asked. As a ProjectContextListener the row reloads the bar from the
 * selected layer on every context change, and it reports selection to the owning AdjustmentsTable.
 */
package com.fenlerel.msgs.ui.adjustments;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.adjustments.Adjustment;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerEffect;
import com.fenlerel.msgs.editor.layers.LayerGroup;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.ui.components.VerySpecialSeekBar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarOptions;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.utils.ViewUtils;

public class AdjustmentsRow extends HorizontalToolbar implements
		ProjectContextListener {
	public static final MsgsLogger logger = MsgsLogger.get(AdjustmentsRow.class);

	private final Adjustment.Types adjustmentType;
	private View title;
	private View minus, plus;// for long press operations
	private int zeroValue = 0;
	private VerySpecialSeekBar seekbar;

	private Handler mHandler;

	/**
	 * Drives the plus or minus button: one step on press, then after 400 ms one more step every 10
	 * ms until release or cancel, with the whole press bracketed by the seek bar's start and stop
	 * tracking calls.
	 */
	public class TouchListener implements OnTouchListener {

		public TouchListener(int direction) {
			this.delta = direction;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				seekbar.onStartTrackingTouch(seekbar);
				// parentNotified is shared by both buttons and keeps a press from re-selecting the
				// row again before release resets it.
				if (!parentNotified) {
					notifyParent();
					parentNotified = true;
				}
				seekbar.incrementProgressBy(delta);
				mHandler.postDelayed(startLongPress, 400);

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				seekbar.onStopTrackingTouch(seekbar);
				// Both runnables are removed, so neither the pending delay nor a running repeat
				// survives the release.
				mHandler.removeCallbacks(startLongPress);
				mHandler.removeCallbacks(mAction);
				// History is written once, by onStopTrackingTouch above, so a whole press is one
				// undo step.
				update(false);
				parentNotified = false;
				break;
			}
			return true;
		}

		Runnable startLongPress = new Runnable() {

			@Override
			public void run() {
				mHandler.post(mAction);
			}
		};

		/**
		 * Reposts itself, so stepping continues until removeCallbacks stops it.
		 */
		Runnable mAction = new Runnable() {
			@Override
			public void run() {
				seekbar.incrementProgressBy(delta);
				mHandler.postDelayed(this, 10);
			}
		};

		/**
		 * Step added to progress per tick: -1 for minus, +1 for plus.
		 */
		private int delta;
	}

	private AdjustmentsTable parent;
	/**
	 * Set by a first title click on an unselected row; the next click then resets the value, so
	 * resetting takes two clicks unless the row is already selected.
	 */
	private boolean firstTitleClick = false;
	private int maxValue;
	private boolean parentNotified = false;
	private boolean isSelected = false;

	public AdjustmentsRow(Context context, Adjustment.Types type,
			AdjustmentsTable parent) {
		super(context, new HorizontalToolbarOptions(context));
		this.parent = parent;
		adjustmentType = type;
		mHandler = new Handler();

		title = new ImageView(getContext());
		int adjustment_icon = R.drawable.missing_icon;
		if (getType().equals(Adjustment.Types.brightness)) {
			adjustment_icon = R.drawable.lt_exposure;
		} else if (getType().equals(Adjustment.Types.contrast)) {
			adjustment_icon = R.drawable.lt_contrast;
		} else if (getType().equals(Adjustment.Types.hue)) {
			adjustment_icon = R.drawable.lt_hue;
		} else if (getType().equals(Adjustment.Types.saturation)) {
			adjustment_icon = R.drawable.lt_saturation;
		}

		((ImageView) title).setImageResource(adjustment_icon);
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelected || firstTitleClick) {
					setAdjustmentValue(0);
					update(true);
					firstTitleClick = false;
				} else {
					firstTitleClick = true;
				}
				parent.setHeaderInfo(getAdjustmentNameByType(adjustmentType),
						getAdjustmentValue());
				notifyParent();
			}
		});

		addView(title);

		int ca = getOptions().getSeparatorColorFirst();
		int cb = getOptions().getSeparatorColorSecond();

		addView(new Splitter(getContext(), ca, cb), new LinearLayout.LayoutParams(getOptions()
				.getSeparatorWidth(), getOptions().getSeparatorHeight()));

		minus = new ImageView(getContext());
		((ImageView) minus).setImageResource(R.drawable.lt_menus);
		ViewUtils.setImageAlpha((ImageView) minus, 128);
		addView(minus);
		minus.setOnTouchListener(new TouchListener(-1));

		seekbar = new AdjustmentSeekBar(context, this);

		// Progress range spans both bounds and zero sits in its middle: with a min of -100 and a
		// max of 100, maxValue is 200 and zeroValue 100.
		maxValue = (Math.abs(type.getMin())) + Math.abs(type.getMax());
		zeroValue = maxValue / 2;

		seekbar.setZero(zeroValue);
		seekbar.setMax(maxValue);

		addView(seekbar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		plus = new ImageView(getContext());
		((ImageView) plus).setImageResource(R.drawable.lt_plus);
		ViewUtils.setImageAlpha((ImageView) plus, 128);

		addView(plus);
		plus.setOnTouchListener(new TouchListener(+1));

		setWillNotDraw(false);
		new HorizontalToolbarOptions(getContext()).setPaddingToChildren(this);

		refresh();
		ProjectContext.addListner(getContext(), this);
	}

	

	/**
	 * Returns a string resource id for the header, or 0 for a type outside these four.
	 */
	public int getAdjustmentNameByType(Adjustment.Types t) {
		switch (t) {
		case hue:
			return R.string.color_effect_hue;
		case brightness:
			return R.string.color_effect_brightness;
		case contrast:
			return R.string.color_effect_contrast;
		case saturation:
			return R.string.color_effect_saturation;
		}
		return 0;
	}

	// for some code reuse..
	public Adjustment.Types getType() {
		return this.adjustmentType;
	}

	/**
	 * Progress converted to the signed adjustment value: with zeroValue 100, progress 130 gives 30
	 * and progress 60 gives -40.
	 */
	public int getAdjustmentValue() {
		return seekbar.getProgress() - zeroValue;
	}

	public void setAdjustmentValue(int v) {
		seekbar.setProgress(zeroValue + v);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		seekbar.setSelected(selected);
		isSelected = selected;
		if (selected) {
			parent.setHeaderInfo(getAdjustmentNameByType(adjustmentType),
					getAdjustmentValue());
		} else {
			firstTitleClick = false;
		}
	}

	public void notifyParent() {
		parent.setSelectedAdjustment(adjustmentType);
	}

	/**
	 * Applies the bar's value to the selected non-group layer; nothing happens without a project
	 * or with a group or empty selection.
	 */
	protected void update(boolean addToHistory) {
		ProjectContext pc = ProjectContext.get(getContext());
		if (pc != null) {
			Layer l = pc.getSelection();
			if (l != null && !(l instanceof LayerGroup)) {
				int value = getAdjustmentValue();
				LayerEffect e = l.getEffect();
				// A layer with no effect gets one only for a nonzero value, so a bar left at zero
				// adds no effect to an unedited layer.
				if (e != null || value != 0) {
					if (e == null) {
						ColorMatrix cm = new ColorMatrix();
						e = new LayerEffect(cm, "LayerEffect");
					}
					Adjustment adj = Adjustment.createInstance(adjustmentType,
							new ColorMatrix(), value);
					parent.setHeaderInfo(
							getAdjustmentNameByType(adjustmentType), value);
					e.setAdjustment(adj);
					e.recalculateMatrix();
					// Only an effect created above is attached; an existing one was already
					// changed in place.
					if (l.getEffect() == null) {
						l.setEffect(e);
					}
					// Dragging passes false and release passes true, so history gets one entry per
					// gesture.
					if (addToHistory) {
						l.markModified();
						ProjectContext.get(getContext()).pushHistory(
								ProjectHistoryType.fx_changed);
					}
				}
			}
		}
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void onProjectContextChange() {
		ProjectContext pc = ProjectContext.get(getContext());
		if (pc != null) {
			Layer l = pc.getSelection();
			if (l != null && !(l instanceof LayerGroup)) {
				LayerEffect e = l.getEffect();
				Adjustment a = e == null ? null : e
						.getAdjustmentByType(adjustmentType);

				if (a == null) {
					// layer does not have an adjustment of this type, use
					// defaults
					int value = adjustmentType.getDefaultValue();
					setAdjustmentValue(value);
				} else
					setAdjustmentValue(a.getValue());
			}
		}
	}
}

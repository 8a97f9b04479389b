/*
 * Lets the user pick new pixel dimensions for the editor's project and applies them through
 * Editor.resizeProject. show builds an AlertDialog with width and height fields, a lock-aspect
 * checkbox that reveals a seek bar, and a list of preset sizes. Each path ends in updateSize (byte
 * size, percentage, range errors), updateWidthHeight (field text) and updateProgress (seek bar). A
 * text watcher reacts only to its focused field, and only while the shared textEditsAreLocked flag
 * is clear, so edits made by code do not echo back. The view fields stay null until show runs.
 */
package com.fenlerel.msgs.editor.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.ui.utils.SlideListener;
import com.fenlerel.msgs.common.utils.BytesSize;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.Pixels;

public class ProjectResizeDialog implements CompoundButton.OnCheckedChangeListener {
	public static final MsgsLogger logger = MsgsLogger.get(ProjectResizeDialog.class);

	/**
	 * Preset bounds for the template list; addTemplate fits the project inside them rather than
	 * using them as given.
	 */
	public static final Size small = new Size(640, 480);
	public static final Size medium = new Size(800, 800);

	private Editor editor;
	/**
	 * Project width divided by height, captured in show; the locked-aspect paths derive one side
	 * from the other with it, e.g. 800x600 gives 1.333.
	 */
	private float ratio;
	private SeekBar seekBar;
	private EditText widthText;
	private EditText heightText;
	private TextView sizeText;
	private TextView pValue;
	private CheckBox lockAspect;
	private View seekbarWrapper;
	private LinearLayout templates;
	/**
	 * True while the seek bar or its step buttons are being driven, so SizeTextWatcher ignores
	 * field changes during a slide.
	 */
	private boolean textEditsAreLocked = false;
	/**
	 * screenSize holds the default display's pixel size and backs the last template.
	 */
	private Size maximum, screenSize;

	public ProjectResizeDialog(Editor editor) {
		this.editor = editor;
	}

	public Context getContext() {
		return editor.getContext();
	}

	public void show() {
		final Size projectSize = editor.getProjectSize();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// get the dialog view
		View dlgView = LayoutInflater.from(getContext()).inflate(R.layout.dlg_resize_project, null);
		builder.setView(dlgView);

		// load views
		lockAspect = (CheckBox) dlgView.findViewById(R.id.lock_aspect);
		lockAspect.setOnCheckedChangeListener(this);
		widthText = (EditText) dlgView.findViewById(R.id.project_width);
		heightText = (EditText) dlgView.findViewById(R.id.project_height);
		sizeText = (TextView) dlgView.findViewById(R.id.project_size);
		seekbarWrapper = dlgView.findViewById(R.id.seekbar_wrapper);
		pValue = (TextView) dlgView.findViewById(R.id.percent_value);

		// The fields are filled before any text watcher is attached, so this does not trigger
		// onWidthChanged or onHeightChanged.
		updateWidthHeight(projectSize.getWidth(), projectSize.getHeight());
		sizeText.setText(String.valueOf(projectSize.getWidth() * projectSize.getHeight() * 4 / 1000));

		RectF fit = GeometryUtils.findFit(
				projectSize.width(), projectSize.height(),
				Pixels.MAXIMUM.width(), Pixels.MAXIMUM.height());
		maximum = new Size(fit.width(), fit.height());

		Point p = new Point();
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getSize(p);
		screenSize = new Size(p.x, p.y);

		// init SeekBar and Listeners
		seekBar = (SeekBar) dlgView.findViewById(R.id.percent);
		// Seek bar progress is the project's longer side in pixels, so its range runs up to
		// Pixels.MAXIMUM's width.
		seekBar.setMax(Pixels.MAXIMUM.getWidth());
		final SizeSliderWatcher watcher = new SizeSliderWatcher();
		// The min and plus views step the seek bar by 1; one watcher takes both SlideListener
		// callbacks and the plain seek bar events.
		SlideListener.init(seekBar, dlgView.findViewById(R.id.min), dlgView.findViewById(R.id.plus), watcher, watcher, 1);
		seekBar.setOnSeekBarChangeListener(watcher);

		// Float division; integer division would drop the fraction, e.g. 800/600 would give 1.
		this.ratio = (float) projectSize.getWidth() / projectSize.getHeight();
		widthText.addTextChangedListener(new SizeTextWatcher(widthText, new SizeTextListener() {
			@Override
			public void onSizeChanged(int newValue) {
				onWidthChanged(newValue);
				updateProgress();
			}
		}));
		heightText.addTextChangedListener(new SizeTextWatcher(heightText, new SizeTextListener() {
			@Override
			public void onSizeChanged(int newValue) {
				onHeightChanged(newValue);
				updateProgress();
			}
		}));

		// Null listeners here; handlers attached in onShow mean the positive and neutral buttons
		// no longer dismiss on click, while the negative button keeps the default dismiss.
		builder.setPositiveButton(getContext().getString(R.string.resize_dlg_ok_btn), null);
		builder.setNeutralButton(R.string.common_reset, null);
		builder.setNegativeButton(R.string.common_cancel, null);
		// Replaces the raw figure written above with the formatted byte size and a 100.00%
		// percentage.
		updateSize(editor.getProjectSize().width(), editor.getProjectSize().height());

		updateProgress();

		templates = (LinearLayout) dlgView.findViewById(R.id.templates_list);
		addTemplate(small, R.string.resize_dlg_template_small);
		addSeparator();
		addTemplate(medium, R.string.resize_dlg_template_medium);
		addSeparator();
		addTemplate(Pixels.MAXIMUM, R.string.resize_dlg_template_large);
		addSeparator();
		addTemplate(screenSize, R.string.resize_dlg_template_screen);

		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// getButton returns the buttons only once the dialog is shown, so the wiring lives
				// in the show listener.
				Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetSize();
					}
				});

				button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rejected values keep the dialog open so the user can correct them.
						if(doResize(widthText, heightText))
							dialog.dismiss();
					}
				});
			}
		});

		dialog.show();
	}

	private void addSeparator() {
		View separator = new View(getContext());
		separator.setBackgroundColor(Color.argb(120,255,255,255));
		templates.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				GeometryUtils.dpToPx(1)));
	}

	/**
	 * Builds one clickable preset row showing the size GeometryUtils.fitInside returns for the
	 * project inside the preset bounds (the project size itself when size is null), plus its byte
	 * size at 4 bytes per pixel. Clicking selects the row and loads that size into the fields and
	 * readouts.
	 */
	private void addTemplate(final Size size, int nameString) {
		final TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.option_text, null);
		Size projectSize = editor.getProjectSize();
		if(size != null) {
			projectSize = GeometryUtils.fitInside(projectSize.width(), projectSize.height(),
					size.width(), size.height());
		}
		String fileSize = BytesSize.format(projectSize.area() * 4);
		tv.setText(getContext().getString(nameString) + "  (" + projectSize.width() + "x" + projectSize.height() + ") " + fileSize);
		final Size max = projectSize;
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectTemplates();
				tv.setSelected(true);
				updateSize(max.width(), max.height());
				updateWidthHeight(max.width(), max.height());
				updateProgress();
			}
		}
		);
		templates.addView(tv, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) getContext().getResources().getDimension(R.dimen.button_size)));
	}

	/**
	 * Also called from onWidthChanged and onHeightChanged, so any manual edit clears the preset
	 * highlight; separators are cleared too.
	 */
	private void deselectTemplates(){
		for (int i = 0; i < templates.getChildCount(); i++){
			templates.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * Resizes only when each side is in 1..Pixels.MAXIMUM; empty or non-numeric text throws
	 * NumberFormatException and gets the same toast as an out-of-range value. Returns whether the
	 * resize ran.
	 */
	private boolean doResize(EditText szWidth, EditText szHeight){
		boolean ok = false;
		try {
			Integer width = Integer.valueOf(szWidth.getText().toString());
			Integer height = Integer.valueOf(szHeight.getText().toString());
			if (width <= Pixels.MAXIMUM.width() && height <= Pixels.MAXIMUM.height() && width > 0 && height > 0) {
				editor.resizeProject(width, height);
				ok = true;
			} else{
				Toast.makeText(getContext(), R.string.resize_dlg_invalid_value_wh, Toast.LENGTH_SHORT).show();
            }
            } catch (NumberFormatException e1) {
            Toast.makeText(getContext(), R.string.resize_dlg_invalid_value_wh, Toast.LENGTH_SHORT).show();
        }
		return ok;
	}
	/**
	 * Restores fields, readouts and seek bar to the project's current size, so the percentage
	 * reads 100.00%.
	 */
	private void resetSize() {
		Size size = editor.getProjectSize();
		updateSize(size.width(), size.height());
		updateWidthHeight(size.width(), size.height());
		updateProgress();
	}

	/**
	 * Within Pixels.MAXIMUM it clears errors and shows bytes at 4 per pixel and the area as a
	 * share of the project's, e.g. 400x300 against 800x600 gives 120000*100/480000 = 25.00%.
	 * Otherwise it flags only the side over the limit and leaves the readouts as they were.
	 */
	public void updateSize(int szw, int szh) {
		if (szw <= Pixels.MAXIMUM.width() && szh <= Pixels.MAXIMUM.height()) {
			widthText.setError(null);
			heightText.setError(null);
			sizeText.setText(BytesSize.format(szw * szh * 4));

			int originalArea = editor.getProjectSize().area();
			int modifiedArea = szw * szh;
			float percent = modifiedArea * 100.0f / originalArea;
			pValue.setText("(" + String.format("%.2f", percent) + "%)");
		} else {
			if (szw > Pixels.MAXIMUM.width()){
				widthText.setError(getContext().getString(R.string.resize_dlg_invalid_value));
			}
			if (szh > Pixels.MAXIMUM.height()){
				heightText.setError(getContext().getString(R.string.resize_dlg_invalid_value));
			}
		}
	}

	/**
	 * Only when locked: mirrors the longer project side (width when strictly wider, else height)
	 * onto the seek bar; parseInt throws NumberFormatException if that field is not a number.
	 */
	public void updateProgress(){
		if(isAspectRatioLocked()) {
			Size projectSize = editor.getProjectSize();
			if (projectSize.getWidth() > projectSize.getHeight()){
				seekBar.setProgress(Integer.parseInt(widthText.getText().toString()));
			} else{
				seekBar.setProgress(Integer.parseInt(heightText.getText().toString()));
			}
		}
	}

	/**
	 * Locked, height = value / ratio truncated, e.g. 400 / 1.333 gives 300; unlocked, the height
	 * field is re-read. Writing the height text does not loop back because its watcher needs
	 * focus. Unparsable height text is swallowed and the readouts stay unchanged.
	 */
	private void onWidthChanged(Integer value) {
		try {
			int szh;
            if (isAspectRatioLocked()) {
				szh = (int) (value / ratio);
			} else {
				szh = Integer.parseInt(heightText.getText().toString());
			}
			heightText.setText(String.valueOf(szh));
			updateSize(value, szh);
			deselectTemplates();
		} catch (NumberFormatException ignored) {
		}

	}

	/**
	 * Mirror of onWidthChanged: locked, width = height * ratio truncated, e.g. 300 * 1.333 gives
	 * 400.
	 */
	private void onHeightChanged(Integer value) {
		try {
			int szw;
			if (isAspectRatioLocked()) {
				szw = (int) (value * ratio);
			} else {
				szw = Integer.parseInt(widthText.getText().toString());
			}
			widthText.setText(String.valueOf(szw));
			updateSize(szw, value);
			deselectTemplates();
		} catch (NumberFormatException ignored) {
		}
	}

	/**
	 * Writes the longer side's field and calls its handler directly, since the watcher skips
	 * unfocused fields and ignores edits while textEditsAreLocked is set. Does nothing when the
	 * aspect is unlocked.
	 */
	private void onBiggerSizeChanged(int value) {
		if(isAspectRatioLocked()){
			Size projectSize = editor.getProjectSize();
			if (projectSize.width() > projectSize.height()) {
				widthText.setText(String.valueOf(value));
				onWidthChanged(value);
			} else {
				heightText.setText(String.valueOf(value));
				onHeightChanged(value);
			}
		}
	}
	
	private void updateWidthHeight(int w, int h) {
		widthText.setText(String.valueOf(w));
		heightText.setText(String.valueOf(h));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		seekbarWrapper.setVisibility(isChecked ? View.VISIBLE : View.GONE);

		// On locking, the shorter side is recomputed from the longer one; any failure, such as an
		// empty field, falls back to the project's own size.
		if(isChecked){
			try {
				Size projectSize = editor.getProjectSize();
				if (projectSize.width() > projectSize.height()) {
					onWidthChanged(Integer.parseInt(widthText.getText().toString()));
				} else {
					onHeightChanged(Integer.parseInt(heightText.getText().toString()));
				}
				updateProgress();
			} catch (Throwable t){
				resetSize();
			}
		}
	}

	public boolean isAspectRatioLocked() {
		return lockAspect.isChecked();
	}

	/**
	 * Routes seek bar drags and SlideListener steps to onBiggerSizeChanged, holding
	 * textEditsAreLocked for each gesture.
	 */
	private class SizeSliderWatcher implements SeekBar.OnSeekBarChangeListener, SlideListener.ProgressListener, SlideListener.Listener {
		@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// setProgress calls from updateProgress report fromUser false and are skipped, which
			// stops a feedback loop.
			if(fromUser){
				onBiggerSizeChanged(progress);
			}
		}

		@Override public void onStartTrackingTouch(SeekBar seekBar) {
			textEditsAreLocked = true;
		}

		@Override public void onStopTrackingTouch(SeekBar seekBar) {
			textEditsAreLocked = false;
		}

		@Override public void onValueProgressStart() {
			textEditsAreLocked = true;
		}

		@Override public void onValueProgressed() {
			onBiggerSizeChanged(seekBar.getProgress());
		}

		@Override public void onValueProgressOver() {
			textEditsAreLocked = false;
		}

		@Override
		public void onValueChanged() {
			onBiggerSizeChanged(seekBar.getProgress());
		}
	}

	/**
	 * Forwards a non-empty field's parsed integer to its listener only while that field has focus
	 * and no slide is running.
	 */
	private class SizeTextWatcher implements TextWatcher {
		private EditText editText;
		private SizeTextListener listener;

		private SizeTextWatcher(EditText editText, SizeTextListener listener) {
			this.editText = editText;
			this.listener = listener;
		}

		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override final public void afterTextChanged(final Editable s) {
			if(editText.isFocused() && !textEditsAreLocked) {
				String text = s.toString();
				if (!text.isEmpty()) {
					// A number too large for an int is ignored here.
					try {
						listener.onSizeChanged(Integer.parseInt(text));
					} catch (NumberFormatException ignored) {
					}
				}
			}
		}
	}

	private interface SizeTextListener {
		void onSizeChanged(int newValue);
	}
}

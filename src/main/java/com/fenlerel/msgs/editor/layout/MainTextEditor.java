/*
 * Edits a text string in a transparent popup laid over the editor view, with a black text field
 * pinned to the bottom and the soft keyboard shown. editText builds the field and popup and wires
 * the listeners. Each keystroke sends a live preview to the caller. The edit is closed by the Done
 * action or by loss of focus. Touching outside the field, or pressing back, clears focus and so
 * takes the same path. closeEdit then reports OK or cancel and tears down the keyboard and popup.
 * isShowing and textChangedAtLeastOnce are shared by all of these callbacks.
 */
package com.fenlerel.msgs.editor.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlerel.msgs.common.ui.utils.SafeEditText;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.TextEditor;

public class MainTextEditor implements TextEditor {

	private final InputMethodManager inputMethodManager;
	public boolean isShowing = false;
	/**
	 * Set by onTextChanged; if the user never types, closing is treated as a cancel even when the
	 * text is non-empty.
	 */
	public boolean textChangedAtLeastOnce;

	private Context context;
	private Editor editor;

	public MainTextEditor(Context context, Editor editor) {
		this.context = context;
		this.editor = editor;
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void editText(final String initialText, final TextEditor.EditTextListener listener) {
		isShowing = true;
		// Reset before setText, so setting the initial text can mark it changed.
		textChangedAtLeastOnce = false;

		final PreviewEditText previewEditText = buildPreviewEditText();
		previewEditText.setText(initialText);
		previewEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textChangedAtLeastOnce = true;
				listener.onTextEditPreview(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final PopupWindow popupWindow = buildPopupWindow(layout);
		// The popup is anchored to the editor view's window at offset 0,0, filling its width and
		// the editor's height.
		popupWindow.showAtLocation(editor, 0, 0, 0);

		previewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// The isShowing check stops a second close: once Done has closed the edit, the
				// focus loss that follows finds isShowing false.
				if (actionId == EditorInfo.IME_ACTION_DONE && isShowing()) {
					closeEdit(previewEditText, listener, popupWindow);
				}
				return false;
			}
		});

		previewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && isShowing()) {
					closeEdit(previewEditText, listener, popupWindow);
				}
			}
		});

		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				previewEditText.clearFocus();
				return true;
			}
		});

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(previewEditText, relParams);

		previewEditText.requestFocus();
	}

	private void closeEdit(PreviewEditText previewEditText, TextEditor.EditTextListener listener, PopupWindow popupWindow) {
		// A blank or whitespace-only result asks the caller to delete the layer.
		boolean deleteLayer = previewEditText.getText().toString().trim().equals("");

		// Example: initial text "Hi" that is left untouched gives onTextEditCancel(false), while
		// text erased to "  " gives onTextEditCancel(true).
		if (deleteLayer || !textChangedAtLeastOnce) {
			listener.onTextEditCancel(deleteLayer);
		} else {
			listener.onTextEditOK(previewEditText.getText().toString());
		}

		isShowing = false;

		inputMethodManager.hideSoftInputFromWindow(previewEditText.getWindowToken(), 0);
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	protected PreviewEditText buildPreviewEditText() {
		PreviewEditText previewEditText = new PreviewEditText(getContext());
		previewEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		previewEditText.setFocusable(true);
		previewEditText.setFocusableInTouchMode(true);
		previewEditText.setBackgroundColor(Color.BLACK);
		previewEditText.setTextColor(Color.WHITE);
		previewEditText.setHint("Type text here");
		previewEditText.setCursorVisible(true);
		previewEditText.setImeOptions(previewEditText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		return previewEditText;
	}

	protected PopupWindow buildPopupWindow(RelativeLayout layout) {
		((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, editor.getHeight());
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The popup must be focusable for the edit text inside it to get focus and key input.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);

		return popupWindow;
	}

	private abstract static class IMMResult extends ResultReceiver {
		public IMMResult() {
			super(null);
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			if(resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN || resultCode == InputMethodManager.RESULT_SHOWN) {
				onShown();
			}
		}
		protected abstract void onShown();
	}

	private class PreviewEditText extends SafeEditText {

		public PreviewEditText(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is requested on every layout pass, so it reappears whenever the
			// field is laid out.
			inputMethodManager.showSoftInput(this, 0);
			super.onLayout(changed, left, top, right, bottom);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			boolean handled;
			// Back is consumed before the IME sees it; clearing focus runs the focus listener,
			// which closes the edit and hides the keyboard itself.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				this.clearFocus();
				handled = true;
			} else {
				handled = super.onKeyPreIme(keyCode, event);
			}
			return handled;
		}
	}
}

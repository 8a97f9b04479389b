/*
 * Shows a one-off text entry popup over the editor and reports the result through an
 * EditTextListener. editText builds a black edit field pinned to the bottom of a transparent
 * popup, sends each change as a preview, and requests focus so the keyboard appears. Every way of
 * ending the edit leads to closeEdit: the Done action, loss of focus, a touch on the popup's empty
 * area, and Back, which clears focus. The public isShowing flag is shared by these callbacks. It
 * blocks a second editText while one is open and keeps closeEdit from running twice.
 */
package com.fenlerel.msgs.editor.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlerel.msgs.common.ui.utils.SafeEditText;

public class TextEditorDefault implements TextEditor {
    private final InputMethodManager inputMethodManager;

    private Context context;

    private Editor editor;
    /**
     * True from the start of editText until closeEdit runs; it is public, so callers can read it
     * directly as well as through isShowing().
     */
    public boolean isShowing = false;
    /**
     * Set only by the text watcher, which is attached after the initial setText, so the starting
     * text alone never counts as a change.
     */
    public boolean textChangedAtLeastOnce;

    protected PreviewEditText buildPreviewEditText() {
        PreviewEditText previewEditText = new PreviewEditText(getContext());
        previewEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        previewEditText.setFocusable(true);
        previewEditText.setFocusableInTouchMode(true);
        previewEditText.setBackgroundColor(Color.BLACK);
        previewEditText.setTextColor(Color.WHITE);
        previewEditText.setHint("Type text here");
        previewEditText.setCursorVisible(true);
        return previewEditText;
    }

    protected PopupWindow buildPopupWindow(RelativeLayout top) {
        // The context must be an Activity because it is cast here; the activity window is switched
        // to resize mode when the popup opens.
        Activity activity = (Activity) context;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Full width and as tall as the editor view, so the layout that fills the popup covers the
        // editor.
        PopupWindow pw = new PopupWindow(top, ViewGroup.LayoutParams.FILL_PARENT, editor.getHeight());
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Focusable, so the edit field inside can take keyboard input.
        pw.setFocusable(true);
        pw.setOutsideTouchable(false);
        return pw;
    }

    public TextEditorDefault(Context context, Editor editor) {
        this.context = context;
        this.editor = editor;
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void editText(String text, EditTextListener listener) {
        // A second call while an edit is open is ignored.
        if (isShowing()) return;
        isShowing = true;
        textChangedAtLeastOnce = false;
        final PreviewEditText previewEditText = buildPreviewEditText();
        // The text is set before the watcher is attached, so it neither marks a change nor fires a
        // preview.
        previewEditText.setText(text);

        previewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // non used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChangedAtLeastOnce = true;
                // Every keystroke is passed on as a preview; the final value is reported only by
                // closeEdit.
                listener.onTextEditPreview(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // non used
            }
        });

        RelativeLayout top = new RelativeLayout(getContext());
        top.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        top.setLayoutParams(matchParent);
        final PopupWindow pw = buildPopupWindow(top);
        // The popup is anchored to the editor's window at offset 0,0.
        pw.showAtLocation(editor, Gravity.NO_GRAVITY, 0, 0);

        previewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, final KeyEvent event) {
                // Both this listener and the focus listener can reach closeEdit; the isShowing
                // check stops a second call once the first has cleared the flag.
                if (actionId == EditorInfo.IME_ACTION_DONE && isShowing()) {
                    closeEdit(previewEditText, listener, pw);
                }
                // Returning false leaves the Done action to the default handling as well.
                return false;
            }
        });

        previewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && isShowing())
                    closeEdit(previewEditText, listener, pw);
            }
        });


        top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere on the transparent layout ends the edit by clearing focus,
                // which the focus listener turns into closeEdit; returning true consumes the
                // touch.
                previewEditText.clearFocus();
                return true;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        top.addView(previewEditText, params);

        // Focus is requested last, after the field is attached and every listener is set, so any
        // later focus loss can reach closeEdit.
        previewEditText.requestFocus();
    }

    public boolean isShowing() {
        return isShowing;
    }

    public Context getContext() {
        return context;
    }

    private void closeEdit(PreviewEditText previewEditText, EditTextListener listener, PopupWindow pw) {
        // Whitespace-only text counts as empty. onTextEditOK gets the untrimmed text only when it
        // is non-empty and was edited; otherwise onTextEditCancel is told whether it was empty.
        // For example, an unchanged "hi" cancels with false, and "  " cancels with true.
        boolean empty = previewEditText.getText().toString().trim().equals("");

        if (!empty && textChangedAtLeastOnce)
            listener.onTextEditOK(previewEditText.getText().toString());
        else
            listener.onTextEditCancel(empty);

        // The flag is cleared before the keyboard is hidden and the popup dismissed, so a focus
        // loss caused by those steps finds isShowing false and does not enter closeEdit again.
        isShowing = false;
        inputMethodManager.hideSoftInputFromWindow(previewEditText.getWindowToken(), 0);
        if (pw.isShowing()) pw.dismiss();
    }

    /**
     * Edit field that asks for the soft keyboard on every layout pass and turns Back into a loss
     * of focus.
     */
    private class PreviewEditText extends SafeEditText {
        public PreviewEditText(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, 0);
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Catches Back before the keyboard handles it; clearing focus leads to closeEdit, and
            // returning true consumes the key press.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                clearFocus();
                return true;
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }
}

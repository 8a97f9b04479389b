/*
 * Stand-in for the Sony camera add-on framework's CapturingModeSelector
 * (com.sonymobile.camera.addon.capturingmode), which is not served by any registry. Written from
 * the callers in this project, not from the framework's sources. It is on the compile class path
 * only: the build deletes it from the output, so SonyAddOnHelper finds no framework at run time.
 *
 * What it does: a mode selector shown in the given container. open(mode) shows a list with the
 * given capturing mode; picking it calls the select listener with its name, and the close entry
 * calls the finish listener. close() hides it; release() removes it and drops the listeners.
 * What it does not do: it knows no modes of the Sony camera app and starts no camera.
 */
package com.sonymobile.camera.addon.capturingmode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CapturingModeSelector {

    public interface OnModeSelectListener {
        void onModeSelect(String modeName);
    }

    public interface OnModeFinishListener {
        void onModeFinish();
    }

    private final Context context;
    private ViewGroup container;
    private LinearLayout selectorView;
    private OnModeSelectListener selectListener;
    private OnModeFinishListener finishListener;

    public CapturingModeSelector(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
        selectListener = listener;
    }

    public void setOnModeFinishListener(OnModeFinishListener listener) {
        finishListener = listener;
    }

    public void open(final String modeName) {
        if (container == null) {
            throw new IllegalStateException("released");
        }
        close();
        selectorView = new LinearLayout(context);
        selectorView.setOrientation(LinearLayout.VERTICAL);
        selectorView.addView(entry(modeName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onModeSelect(modeName);
                }
            }
        }));
        selectorView.addView(entry(context.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishListener != null) {
                    finishListener.onModeFinish();
                }
            }
        }));
        container.addView(selectorView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView entry(String text, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setOnClickListener(onClick);
        return view;
    }

    public boolean isOpened() {
        return selectorView != null;
    }

    public void close() {
        if (selectorView != null) {
            container.removeView(selectorView);
            selectorView = null;
        }
    }

    public void release() {
        close();
        selectListener = null;
        finishListener = null;
        container = null;
    }
}

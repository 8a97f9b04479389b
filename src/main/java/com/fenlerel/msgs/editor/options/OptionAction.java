/*
 * Describes one editor option: a hint text, an icon, a state checker and an executor, all tied to
 * a Context used to resolve resource IDs. Setters return this, so an option can be configured in
 * one chained expression. The constructor fills in a default icon and hint until they are
 * replaced.
 */
package com.fenlerel.msgs.editor.options;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlerel.android.editor.R;

public class OptionAction {
    private Context context;
    private StateChecker stateChecker;
    private Executor executor;
    private String hint;
    private Drawable drawable;

    public interface StateChecker {
    };

    public interface Executor {
    }

    public OptionAction(Context context) {
        // The context has to be assigned before the default setters below, because the resource-ID
        // overloads resolve through getContext().
        this.context = context;
        setDrawable(R.drawable.drawable_replace);
        setHint(R.string.common_test);
    }

    public Context getContext() {
        return context;
    }

    public OptionAction setStateChecker(StateChecker checker) {
        this.stateChecker = checker;
        return this;
    }

    public OptionAction setAction(Runnable action) {
        return setExecutor(new Executor() {
        });
    }


    public OptionAction setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    public OptionAction setHint(int hint) {
        // Resolves a string resource ID to text through the context and delegates to the String
        // overload.
        return setHint(getContext().getString(hint));
    }

    public OptionAction setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public OptionAction setDrawable(int drawable) {
        // Loads the drawable resource through the context's Resources and then stores it like the
        // Drawable overload.
        return setDrawable(getContext().getResources().getDrawable(drawable));
    }

    public OptionAction setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    public StateChecker getStateChecker() {
        return stateChecker;
    }

    public Executor getExecutor() {
        return executor;
    }

    public String getHint() {
        return hint;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}

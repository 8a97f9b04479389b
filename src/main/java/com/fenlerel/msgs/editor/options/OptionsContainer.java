/*
 * A target that option sets fill with settings, actions, separators and custom views.
 * refreshOptions updates what is shown, and a subset is itself a container whose contents can be
 * shown or hidden as a group.
 */
package com.fenlerel.msgs.editor.options;

import android.view.View;

import com.fenlerel.msgs.editor.settings.Action;
import com.fenlerel.msgs.editor.settings.Setting;

public interface OptionsContainer {
    void addSetting(Setting setting);

    void addAction(Action action);

    void addSeparator();

    void addCustomOption(View view);

    void refreshOptions();

    Subset createOptionSubSet(OptionsSet optionsSet);

    interface Subset extends OptionsContainer {
        void show(boolean visible);
    }

}

/*
 * Builds the text toolbar and binds its four controls to the editor's text tool: font list,
 * alignment buttons, fill colour and text size. Each control reads its value from the tool. When
 * the user changes a control, it writes the new value back and calls pushSettings. The tool's
 * listener calls refresh whenever settings change, so every control re-reads its value. Each
 * drop-down reports open and close as an event named from the toolbar's prefix plus a per-control
 * suffix.
 */
package com.fenlerel.msgs.editor.toolbars.text;

import android.content.Context;
import android.view.LayoutInflater;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableColor;
import com.fenlerel.msgs.common.serialize.SerializableColorSolid;
import com.fenlerel.msgs.common.ui.color.OptionColor;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.options.OptionRadioButtons;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgs.common.ui.options.OptionSelectValue;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.layout.MainTextEditor;
import com.fenlerel.msgs.editor.toolbars.Toolbar;
import com.fenlerel.msgs.editor.tools.ToolTexter;

public class ToolbarText extends Toolbar {

    public ToolbarText(Context context, MainActivityLayout layout) {
        super(context, layout);
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_text, this);

        // Only the font, fill and size controls get hints here; the alignment adapter supplies
        // per-item title resources.
        ViewUtils.setHint(this, R.id.text_font, R.string.tb_text_hint_center);
        ViewUtils.setHint(this, R.id.text_fill, R.string.tb_text_hint_color);
        ViewUtils.setHint(this, R.id.text_size, R.string.tb_text_hint_size);
    }

    public ToolTexter getToolText() {
        return getToolsController().getToolText();
    }

    public Editor.ToolsController getToolsController() {
        return getEditor().getToolsController();
    }

    @Override
    public void initialize() {
        // The second argument is 200dp converted to pixels for the current screen density.
        OptionSelectFromList.find(this, R.id.text_font).setAdapter(new FontsAdapter(getEditor(), getEditor().getFontsManager()), GeometryUtils.dpToPx(200.0f));
        OptionSelectFromList.find(this, R.id.text_font).setOpenStateListener(new OptionDropView.OpenStateListener() {
            public void onOpenOrClose(boolean open) {
                // For example, opening the font list sends prefix + "_text_font" with true, and
                // closing it sends the same name with false.
                sendEvent(getEventPreffix() + "_text_font", open);
            }
        });

        OptionRadioButtons.find(this, R.id.text_align).setAdapter(new TextAlignAdapter(getEditor()));

        OptionColor.find(this, R.id.text_fill).setOpenStateListener(new OptionDropView.OpenStateListener() {
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_text_color", open);
            }
        });

        OptionColor.find(this, R.id.text_fill).setAdapter(new OptionColor.Adapter() {

            // A picked colour is reduced to a solid colour before it is stored. getColorValue
            // wraps the stored fill back into a SerializableColorSolid for the control.
            public void setColorValue(SerializableColor color) {
                getToolText().setColorFill(SerializableColorSolid.getSolidColor(color));
                getToolText().pushSettings();
            }

            public SerializableColor getColorValue() {
                return new SerializableColorSolid(getToolText().getColorFill());
            }
        });

        // The editor is handed to the colour control as its eyedropper.
        OptionColor.find(this, R.id.text_fill).setEyedropper(getEditor());

        OptionSelectValue.find(this, R.id.text_size).setOpenStateListener(new OptionDropView.OpenStateListener() {
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_text_size", open);
            }
        });

        OptionSelectValue.find(this, R.id.text_size).setListener(new OptionSelectValue.Listener() {

            // Each size change is written to the tool and pushed at once; getValue lets the
            // control show the tool's current size.
            public void onValueChanged(float value) {
                getToolText().setTextSize(value);
                getToolText().pushSettings();
            }

            public float getValue() {
                return getToolText().getTextSize();
            }
        });

        // Gives the text tool a MainTextEditor built on this toolbar's context and editor.
        getToolText().setTextEditor(new MainTextEditor(getContext(), getEditor()));
        // Whenever the tool reports a settings change, all four controls re-read their values from
        // it.
        getToolText().setListener(new ToolTexter.Listener() {
            public void onSettingsChanged() {
                refresh();
            }
        });
        // The first refresh shows the tool's current values before any change has been reported.
        refresh();
    }

    public void refresh() {
        // The fill settings block is made visible again on every refresh.
        findViewById(R.id.fill_settings).setVisibility(VISIBLE);
        OptionColor.find(this, R.id.text_fill).refresh();
        OptionSelectValue.find(this, R.id.text_size).refresh();
        OptionSelectFromList.find(this, R.id.text_font).refresh();
        OptionRadioButtons.find(this, R.id.text_align).refresh();
    }
}

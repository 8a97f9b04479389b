/*
 * Provides the text tool of the editor: a main toolbar, plus an auxiliary strip with a font picker
 * and a font-size panel, kept in step with the shared EditorSettings and with the selected text
 * layer. Font and size flow both ways. Picking a font or size writes it into the settings. If the
 * selection is a LayerText, the pick is also written into that layer's action, the layer is marked
 * modified and a layer_text_transformed history step is pushed. In the other direction, starting
 * the perspective or a project-context change copies the selected text layer's font and size into
 * the settings. A settings change refreshes the auxiliary controls.
 */
package com.fenlerel.msgs.ui.editor.perspective;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.Editor;
import com.fenlerel.msgs.editor.classic.Layer;
import com.fenlerel.msgs.editor.layers.LayerText;
import com.fenlerel.msgs.editor.layers.actions.LayerTextAction;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.editor.model.ProjectHistoryType;
import com.fenlerel.msgs.editor.model.WorkingContext;
import com.fenlerel.msgs.editor.settings.EditorSettings;
import com.fenlerel.msgs.editor.settings.EditorSettingsListener;
import com.fenlerel.msgs.editor.views.FontsList;
import com.fenlerel.msgs.editor.views.TextEditorDialog;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableFont;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.ui.context.ToolbarOptions;
import com.fenlerel.msgs.ui.editor.tools.EditorToolbarBuilder;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbar;
import com.fenlerel.msgs.ui.toolbars.toolbar.horizontal.HorizontalToolbarBtnDescriptor;
import com.fenlerel.msgs.utils.AnalyticsItem;
import com.fenlerel.msgs.utils.ViewUtils;

public class TextPerspective extends CommonPerspective implements ProjectContextListener
{
    /**
     * Registers for project-context changes when the perspective is built, so
     * onProjectContextChange is called for this perspective's whole life; that method checks on
     * each call whether this perspective is the active one.
     */
    public TextPerspective(Editor editor)
    {
        super(editor, true, WorkingContext.image);
        setTitle(R.string.text_tool_title);
        ProjectContext.addListner(getContext(), this);
    }

    @Override
    public void onPerspectiveStart()
    {
        super.onPerspectiveStart();

        // On start, a selected text layer's font and size become the current settings, so the font
        // list and size controls open with that layer's values. The instanceof test alone already
        // rejects null.
        Layer layer = ProjectContext.get(getContext()).getSelection();
        if (layer != null && layer instanceof LayerText)
            getEditor().getSettings().setFontAndTextSize(((LayerText)layer).getAction().getFont(), ((LayerText)layer).getAction()
                .getPaint().getTextSize());
    }

    @Override
    protected EditorToolbarBuilder.EditorToolbarWrapper buildToolbar()
    {
        // The groups are added in call order, with separators between the transform and zoom
        // group, the text group and the color group.
        EditorToolbarBuilder builder = new EditorToolbarBuilder(getEditor());

        return builder //
                .buildTransformLayers() //
                .buildZoom() //
                .addSeparator() //
                .buildText() //
                .addSeparator() //
                .buildColorBtnImage() //
                .buildSwapColorsButton() //
                .buildBWColorButtonImage() //
                .buildColorPickerButton() //
                .getToolbar();
    }

    /**
     * Kept so onSettingsChanged can refresh the font and size controls. It stays null until
     * buildAuxToolbar runs, which is why that method checks for null.
     */
    private FontAndSizeTools fontAndSizeTools;

    @Override
    public View buildAuxToolbar()
    {
        // Builds a new strip on each call and overwrites the stored reference, so only the most
        // recently built strip is refreshed on settings changes.
        return fontAndSizeTools = new FontAndSizeTools(getContext(), getEditor());
    }

    /**
     * Pairs a FontsList with a TextView button showing the current font's title in that font's own
     * typeface. As the list's bridge, it serves the list's selection from EditorSettings through
     * getSelection and takes the user's pick through setSelection.
     */
    public static class FontsListAndButton extends FrameLayout implements FontsList.FontsListBridge
    {
        private EditorSettings settings;
        private FontsList fontsList;
        private TextView button;

        public FontsListAndButton(Context context, EditorSettings settings)
        {
            super(context);
            this.settings = settings;

            fontsList = new FontsList(getContext());
            fontsList.setBridge(this);

            addView(fontsList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // The button is created here but not added to this layout; FontAndSizeTools passes it
            // to addPopup as the control that opens this panel.
            button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setSingleLine(true);
            // Called last, once both fontsList and button exist, because refresh touches both.
            refresh();
        }

        public TextView getButton()
        {
            return button;
        }

        /**
         * Re-reads the font from settings into the button's text and typeface and has the list
         * update its highlighted item. It runs after a pick and again from
         * FontAndSizeTools.refresh.
         */
        private void refresh()
        {
            button.setText(settings.getFont().getTitle());
            button.setTypeface(settings.getFont().getTypeface());
            fontsList.updateSelection();
        }

        @Override
        public SerializableFont getSelection()
        {
            return settings.getFont();
        }

        @Override
        public void setSelection(SerializableFont item)
        {
            // Picking the font already in settings does nothing, so no history step is recorded.
            // Otherwise only the font changes and the current text size is kept.
            if (!item.equals(settings.getFont()))
            {
                settings.setFontAndTextSize(item, settings.getTextSize());
                refresh();

                // The same font goes onto the selected text layer, if there is one, and the change
                // is recorded in the project history as a text transform.
                Layer layer = ProjectContext.get(getContext()).getSelection();
                if (layer instanceof LayerText)
                {
                    ((LayerText)layer).getAction().setFont(item);
                    layer.markModified();
                    ProjectContext.get(getContext()).pushHistory(ProjectHistoryType.layer_text_transformed);
                }
            }
        }

    }

    /**
     * A size panel made of three parts. A SeekBar runs from 0 to 300. A numeric label opens a
     * dialog for typing a size. A separate TextView button, placed by the owner, reads the size
     * caption followed by the whole-number size. Dragging only updates the label; the size is
     * applied when the touch ends.
     */
    public static class FontSize extends LinearLayout implements SeekBar.OnSeekBarChangeListener
    {
        private TextView button;
        private EditorSettings settings;

        private SeekBar seekBar;
        private TextView fontSizeValue;

        public FontSize(Context context, EditorSettings settings)
        {
            super(context);
            this.settings = settings;

            LayoutInflater.from(getContext()).inflate(R.layout.font_size, this);
            seekBar = (SeekBar)findViewById(R.id.font_size_seekbar);
            // A size above 300 from settings or from the dialog leaves the bar at its end, since
            // SeekBar clamps progress to its max. The label still shows the real value.
            seekBar.setMax(300);
            seekBar.setOnSeekBarChangeListener(this);
            fontSizeValue = (TextView)findViewById(R.id.fontSizeValue);
            fontSizeValue.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showCustomFontSize();
                }
            });

            button = ViewUtils.textView(getContext(), "");
            refreshControls();
        }

        private void showCustomFontSize()
        {
            // The dialog opens with the current size. Its result goes through setFontSizeProgress,
            // the same path a slider release takes.
            TextEditorDialog.showCustomFontSize(getContext(), settings.getTextSize(), new TextEditorDialog.FontSizeListener()
            {
                @Override
                public void onValue(int size)
                {
                    setFontSizeProgress(size);
                }
            });
        }

        private void refreshControls()
        {
            // Settings hold a float size; all three displays truncate it, e.g. 24.7 shows as 24
            // and moves the bar to 24.
            button.setText(getContext().getString(R.string.common_size) + ((int)settings.getTextSize()));
            seekBar.setProgress(((int)settings.getTextSize()));
            // Written after setProgress, because setProgress fires onProgressChanged, which writes
            // the clamped bar position into the label. Writing here last restores the true size,
            // e.g. 400 rather than 300.
            fontSizeValue.setText(((int)settings.getTextSize()) + "");
        }

        public TextView getButton()
        {
            return button;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Runs for user drags and for programmatic setProgress alike. It only updates the
            // label, so settings and the layer stay unchanged until the touch ends.
            fontSizeValue.setText(progress+"");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Applies the size when the finger lifts. A position of 0 is raised to 1, so dragging
            // to the far left applies size 1 rather than 0.
            final int progress = Math.max(1, seekBar.getProgress());
            setFontSizeProgress(progress);
        }

        /**
         * Stores the size with the current font and refreshes the controls. If a text layer is
         * selected, it then replaces that layer's paint with a copy built from the old paint and
         * the new size, and records a history step. Unlike the font list, this path does not
         * compare against the current value before recording.
         */
        private void setFontSizeProgress(final int progress)
        {
            settings.setFontAndTextSize(settings.getFont(), progress);
            refreshControls();

            Layer layer = ProjectContext.get(getContext()).getSelection();
            if (layer instanceof LayerText)
            {
                LayerTextAction action = ((LayerText)layer).getAction();
                action.setPaint(new SerializablePaint(action.getPaint(), settings.getTextSize()));
                layer.markModified();
                ProjectContext.get(getContext()).pushHistory(ProjectHistoryType.layer_text_transformed);
            }
        }

    }

    /**
     * Auxiliary strip laid out in order: a fixed text-default button, a separator, then popup
     * buttons for the font list and the size panel, using the buttons those panels expose. A 4dp
     * blank view follows them.
     */
    private static class FontAndSizeTools extends HorizontalToolbar
    {
        public Editor getEditor()
        {
            return editor;
        }

        private Editor editor;

        private FontsListAndButton fontsList;
        private FontSize fontSize;

        public FontAndSizeTools(Context context, Editor editor)
        {
            super(context, ToolbarOptions.buildLayerToolbarOptions(context));
            this.editor = editor;

            addButton(new HorizontalToolbarBtnDescriptor.Simple(R.drawable.fontformat, R.string.layer_text_default,
                AnalyticsItem.DEFAULT));

            addSeparator();

            // Both panels get the editor's one EditorSettings, so a change made through one shows
            // up in the other on the next refresh.
            fontsList = new FontsListAndButton(getContext(), getEditor().getSettings());
            fontSize = new FontSize(getContext(), getEditor().getSettings());
            addPopup(fontsList.getButton(), fontsList, 2, false);
            addPopup(fontSize.getButton(), fontSize, 1, false);
            addView(new View(getContext()), new LinearLayout.LayoutParams(GeometryUtils.dpToPx(4), GeometryUtils.dpToPx(4)));
            removeSpacers();
            // Runs after both panels exist, because the refresh override uses fontsList and
            // fontSize.
            refresh();
        }

        @Override
        public void refresh()
        {
            // Extends the base refresh so the font button, list selection, slider and size labels
            // follow the current settings.
            super.refresh();
            fontsList.refresh();
            fontSize.refreshControls();
        }

    }

    @Override
    public void onSettingsChanged(EditorSettingsListener.SettingType type)
    {
        // The type is not inspected: every kind of settings change refreshes the font and size
        // controls once the strip exists.
        super.onSettingsChanged(type);

        if (fontAndSizeTools != null)
            fontAndSizeTools.refresh();
    }

    @Override
    public void onProjectContextChange()
    {
        // Only the active perspective copies the selection into settings, since this listener
        // stays registered while other perspectives are in use.
        if (isCurrentlyTheActivePerspective())
        {
            Layer layer = ProjectContext.get(getContext()).getSelection();
            if (layer != null && layer instanceof LayerText)
            {
                LayerText text = (LayerText)layer;

                LayerTextAction action = text.getAction();
                SerializableFont font = action.getFont();
                float textSize = action.getPaint().getTextSize();

                EditorSettings settings = getEditor().getSettings();

                // Fonts are compared by id and sizes exactly, and settings are written only when
                // they differ, e.g. selecting a text layer whose font id and size 24 already match
                // leaves the settings untouched.
                if (!settings.getFont().getId().equals(font.getId()) || settings.getTextSize() != textSize)
                {
                    settings.setFontAndTextSize(font, textSize);
                }
            }
        }
    }
}

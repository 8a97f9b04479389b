/*
 * Turns an OptionsSet into a horizontal strip of option widgets, or hosts views that a subclass
 * lays out itself. Inflation calls optionsSet.onOptionsSetInflate(this), which calls back into
 * addSetting, addAction, addSeparator, addCustomOption and createOptionSubSet; each of these
 * appends child views. Each setting kind gets a widget whose adapter reads the Setting and writes
 * user edits back, mostly followed by notifyTool. refreshOptions pushes editor state into every
 * Refreshable child, nested subset toolbars included. Inflation happens in the constructor or on
 * the first show(true), and initialize runs once, on the first onToolbarActivated.
 */
package com.fenlerel.msgs.editor.toolbars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.PaletteColor;
import com.fenlerel.msgs.common.serialize.SerializableGradient;
import com.fenlerel.msgs.common.serialize.SerializableTex;
import com.fenlerel.msgs.common.serialize.Texture;
import com.fenlerel.msgs.common.transform.magnets.TransformationType;
import com.fenlerel.msgs.common.ui.color.OptionColor;
import com.fenlerel.msgs.common.ui.color.OptionColorPanelGradient;
import com.fenlerel.msgs.common.ui.color.OptionColorPanelSimple;
import com.fenlerel.msgs.common.ui.color.OptionColorPanelTex;
import com.fenlerel.msgs.common.ui.dlg.TitleAndDrawable;
import com.fenlerel.msgs.common.ui.options.OptionCheckText;
import com.fenlerel.msgs.common.ui.options.OptionListFromEnum;
import com.fenlerel.msgs.common.ui.options.OptionRadioButtons;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromCarousel;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromGrid;
import com.fenlerel.msgs.common.ui.options.OptionSelectItemAdapter;
import com.fenlerel.msgs.common.ui.options.OptionSelectValue;
import com.fenlerel.msgs.common.ui.options.OptionTransformSettings;
import com.fenlerel.msgs.common.ui.options.Refreshable;
import com.fenlerel.msgs.common.ui.shadow.OptionShadow;
import com.fenlerel.msgs.common.ui.shadow.OptionShadowPopup;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.options.OptionsSet;
import com.fenlerel.msgs.editor.rsc.ResourceCategory;
import com.fenlerel.msgs.editor.rsc.ResourcesManagerByType;
import com.fenlerel.msgs.editor.settings.Action;
import com.fenlerel.msgs.editor.settings.Setting;
import com.fenlerel.msgs.editor.settings.SettingCheckbox;
import com.fenlerel.msgs.editor.settings.SettingColor;
import com.fenlerel.msgs.editor.settings.SettingSelect;
import com.fenlerel.msgs.editor.settings.SettingShadow;
import com.fenlerel.msgs.editor.settings.SettingTransform;
import com.fenlerel.msgs.editor.settings.SettingValue;

import java.util.ArrayList;
import java.util.List;

public class Toolbar extends LinearLayout implements OptionsContainer, OptionsContainer.Subset, Refreshable {

    /**
     * Source of the editor, the main activity's resource managers and the analytics sink; it is
     * shared with every nested subset toolbar.
     */
    private MainActivityLayout layout;
    /**
     * Null when the two-argument constructor is used; show() then never inflates anything.
     */
    private OptionsSet optionsSet;
    /**
     * Guards show() against inflating the set a second time; inflateSettings sets it only after
     * the views are built and refreshed.
     */
    private boolean inflated;
    /**
     * Makes onToolbarActivated call initialize() at most once per instance.
     */
    private boolean initialized;

    /**
     * With inflate true the settings are built at once, so options must then be non-null because
     * inflateSettings dereferences it.
     */
    public Toolbar(Context context, MainActivityLayout layout, OptionsSet options, boolean inflate) {
        super(context);
        // Every toolbar starts GONE, so it takes no space until show(true) is called.
        setVisibility(View.GONE);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.lighter));

        this.layout = layout;
        this.optionsSet = options;

        if (inflate) {
            inflateSettings();
        }
    }

    /**
     * A toolbar that lays out its own views instead of an options set; it wires them in
     * initialize(), which runs when the toolbar is first activated.
     */
    public Toolbar(Context context, MainActivityLayout layout) {
        // Passing a null set with inflate false means neither this constructor nor show() ever
        // calls inflateSettings.
        this(context, layout, null, false);
    }

    /**
     * Called once, on the first activation, after the subclass has inflated its views.
     */
    public void initialize() {
    }

    /**
     * Prefix of the analytics events this toolbar sends.
     */
    protected String getEventPreffix() {
        // With the default prefix, a subclass named X that calls sendEventWithPreffix("open")
        // sends "X_open".
        return getClass().getSimpleName();
    }

    /**
     * Reports that a control was opened or closed.
     */
    protected void sendEvent(String event, boolean open) {
        // The flag is boxed so that the layout's overload taking an extra value is chosen.
        getLayout().sendEvent(event, Boolean.valueOf(open));
    }

    protected void sendEventWithPreffix(String event) {
        getLayout().sendEvent(getEventPreffix() + "_" + event);
    }

    /**
     * Brings the controls up to date with the editor; subclasses add the enabled state of their
     * own buttons.
     */
    protected void refreshToolbarState() {
        // The base version only refreshes the child widgets.
        refreshOptions();
    }

    /**
     * Goes through refreshToolbarState rather than refreshOptions, so subclass overrides also run
     * on history changes.
     */
    public void onHistoryStateChanged() {
        refreshToolbarState();
    }

    /**
     * The set adds its views through the add* callbacks; the refresh that follows loads current
     * values into the new widgets before the first display.
     */
    private void inflateSettings() {
        optionsSet.onOptionsSetInflate(this);
        refreshOptions();
        inflated = true;
    }

    public MainActivityLayout getLayout() {
        return layout;
    }

    /**
     * Looked up through the layout on each call rather than cached here.
     */
    public Editor getEditor() {
        return layout.getEditor();
    }

    /**
     * The category list is captured when the adapter is built, but getColors reads the resource
     * category each time it is called; getTitle ignores its Context and uses the category name.
     */
    private OptionColorPanelSimple.PaletteAdapter buildPaletteAdapter() {
        final List<OptionColorPanelSimple.ColorCategory> categories = new ArrayList();
        final ResourcesManagerByType<PaletteColor> paletteManager = getLayout().getMainActivity().getContentResourceManager().getPaletteManager();
        for (final ResourceCategory<PaletteColor> resourceCategory : paletteManager.getCategories()) {
            categories.add(new OptionColorPanelSimple.ColorCategory() {
                @Override
                public String getTitle(Context context) {
                    return resourceCategory.getName();
                }

                @Override
                public List<PaletteColor> getColors() {
                    return resourceCategory.getResources();
                }

                @Override
                public String toString() {
                    return resourceCategory.getName();
                }
            });
        }
        return new OptionColorPanelSimple.PaletteAdapter() {
            @Override
            public List<OptionColorPanelSimple.ColorCategory> getColorCategories() {
                return categories;
            }
        };
    }

    /**
     * Same shape as the palette adapter, except that gradient categories take no Context and do
     * not override toString.
     */
    private OptionColorPanelGradient.GradientsAdapter buildGradientsAdapter() {
        final ResourcesManagerByType<SerializableGradient> gradientsManager = getLayout().getMainActivity().getContentResourceManager().getGradientsManager();
        final List<ResourceCategory<SerializableGradient>> categories = gradientsManager.getCategories();
        final List<OptionColorPanelGradient.GradientsCategory> gradientsCategories = new ArrayList();
        for (final ResourceCategory<SerializableGradient> resourceCategory : categories) {
            gradientsCategories.add(new OptionColorPanelGradient.GradientsCategory() {
                @Override
                public String getTitle() {
                    return resourceCategory.getName();
                }

                @Override
                public List<SerializableGradient> getGradients() {
                    return resourceCategory.getResources();
                }
            });
        }
        return new OptionColorPanelGradient.GradientsAdapter() {
            @Override
            public List<OptionColorPanelGradient.GradientsCategory> getCategories() {
                return gradientsCategories;
            }
        };
    }

    /**
     * Texture categories are wrapped like palette categories, including a toString that returns
     * the category name.
     */
    private OptionColorPanelTex.TexCategoriesAdapter buildTexAdapter() {
        final ResourcesManagerByType<SerializableTex> textureManager = getLayout().getMainActivity().getContentResourceManager().getTextureManager();
        final List<ResourceCategory<SerializableTex>> categories = textureManager.getCategories();
        final List<OptionColorPanelTex.TexCategory> texCategories = new ArrayList();
        for (final ResourceCategory<SerializableTex> category : categories) {
            texCategories.add(new OptionColorPanelTex.TexCategory() {
                @Override
                public String getTitle() {
                    return category.getName();
                }

                @Override
                public List<SerializableTex> getTexes() {
                    return category.getResources();
                }

                @Override
                public String toString() {
                    return category.getName();
                }
            });
        }
        return new OptionColorPanelTex.TexCategoriesAdapter() {
            @Override
            public List<OptionColorPanelTex.TexCategory> getTexCategories() {
                return texCategories;
            }
        };
    }

    /**
     * The first matching instanceof branch wins, so the order matters if one setting type extends
     * another; a Setting matching no branch adds no view.
     */
    @Override
    public void addSetting(Setting setting) {
        if(setting instanceof SettingColor){
            addView(addColorOption((SettingColor) setting));
        } else if (setting instanceof SettingValue) {
            addView(addValueOption((SettingValue) setting));
        } else if(setting instanceof SettingSelect){
            addView(addSelectOption((SettingSelect) setting));
        } else if(setting instanceof  SettingShadow){
            addView(addShadowOption((SettingShadow)setting));
        } else if(setting instanceof SettingTransform){
            addView(addTransformOption((SettingTransform)setting));
        } else if(setting instanceof SettingCheckbox){
            addView(addCheckboxOption((SettingCheckbox)setting));
        }
    }

    @Override
    public void addAction(Action action) {
        // Actions become image buttons, which refreshOptions re-enables or dims through
        // ToolbarAction.refresh.
        addView(new ToolbarAction(getContext(), action));
    }

    @Override
    public void addCustomOption(View view) {
        addView(view);
    }

    @Override
    public void addSeparator() {
        // Inflating with this as root attaches the separator immediately, so nothing is returned
        // or added.
        LayoutInflater.from(getContext()).inflate(R.layout.option_separator_vertical, this);
    }

    /**
     * The nested toolbar shares the layout, is created hidden like any Toolbar, and is not
     * inflated, so the caller's set fills it through the returned Subset.
     */
    @Override
    public Subset createOptionSubSet(OptionsSet optionSet) {
        // Because it is added as a child and is Refreshable, refreshing this toolbar also
        // refreshes the subset's children.
        Toolbar subset = new Toolbar(getContext(), getLayout(),optionSet,false);
        addView(subset);
        return subset;
    }

    @Override
    public void refreshOptions() {
        // Only direct children are visited; separators and other non-Refreshable views are
        // skipped.
        for(int i = 0; i < getChildCount(); i++){
            View v = getChildAt(i);
            if(v instanceof Refreshable){
                ((Refreshable) v).refresh();
            }
        }
    }

    @Override
    public void refresh() {
        refreshOptions();
    }

    /**
     * The first show(true) inflates the settings, if there is a set. Hiding never removes the
     * views, so showing again only changes visibility.
     */
    public void show(boolean visible) {
        // Inflation is deferred until the first time the toolbar becomes visible with a set
        // attached.
        if(visible && !inflated && optionsSet != null){
            inflateSettings();
        }
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * initialize runs before the refresh, so views created in initialize are already brought up to
     * date on first activation.
     */
    public void onToolbarActivated() {
        if (!initialized) {
            initialized = true;
            initialize();
        }
        refreshOptions();
    }

    /**
     * No-op hook; the views and their state stay in place while the toolbar is inactive.
     */
    public void onToolbarDeactivated() {
    }

    /**
     * The imageOnly style becomes a toggling ToolbarAction that flips the setting on each tap; any
     * other style becomes a check-text row bound through an adapter.
     */
    private View addCheckboxOption(final SettingCheckbox setting) {
        if(setting.getStyle() == SettingCheckbox.Style.imageOnly){
            // A one-element array lets the executor refer to the ToolbarAction built in the same
            // statement, which a plain final local could not do.
            final ToolbarAction[] toolbarAction = new ToolbarAction[1];
            toolbarAction[0] = new ToolbarAction(getContext(), new Action(setting.getDrawable(), setting.getTitle(),new Action.Execitor() {
                @Override
                public void execute() throws Throwable {
                    // Flips the value, tells the tool, then mirrors the new value into the
                    // button's selected state.
                    setting.setChecked(!setting.isChecked());
                    setting.notifyTool();
                    toolbarAction[0].setChecked(setting.isChecked());
                }
            },null));
            ViewUtils.setHint(toolbarAction[0],setting.getDescription());
            return toolbarAction[0];
        } else {
            OptionCheckText optionCheckText = new OptionCheckText(getContext());
            optionCheckText.setTitle(setting.getTitle());
            optionCheckText.setAdapter(new OptionCheckText.Adapter() {
                @Override
                public boolean isSelected() {
                    return setting.isChecked();
                }

                @Override
                public void setSelected(boolean b) {
                    setting.setChecked(b);
                }
            });
            ViewUtils.setHint(optionCheckText,setting.getTitle());
            return optionCheckText;
        }
    }

    /**
     * The widget starts from the setting's current transformation type, and each type change is
     * written back to the setting.
     */
    private OptionTransformSettings addTransformOption(final SettingTransform setting) {
        OptionTransformSettings result = new OptionTransformSettings(getContext(),null,setting.getAdditionalComponent());
        result.setSettings(setting.getTransformType());
        result.setListner(new OptionTransformSettings.Listner() {
            @Override
            public void onTypeChanged(TransformationType type) {
                setting.setTransformType(type);
            }
        });
        ViewUtils.setHint(result,setting.getDescription());
        return result;
    }

    /**
     * Binds in both directions: edits in the widget go to the setting and the tool, setting
     * changes are pushed back through setUi, and refreshOptions re-reads the shadow through the
     * refresh override.
     */
    private OptionShadow addShadowOption(final SettingShadow setting) {
        final OptionShadow opt = new OptionShadow(getContext(),R.drawable.shadow){
            @Override
            public void refresh() {
                setShadow(setting.getShadow());
            }
        };
        opt.setStyle(setting.getUiStyle());
        opt.setListener(new OptionShadowPopup.Listener() {
            @Override
            public void onShadowChanged() {
                setting.setShadow(opt.getShadow());
                setting.notifyTool();
            }
        });
        setting.setUi(new Setting.Listener() {
            @Override
            public void onSettingChanged() {
                opt.setShadow(setting.getShadow());
            }
        });
        ViewUtils.setHint(opt,setting.getDescription());
        return opt;
    }

    /**
     * The UX type picks one of four widgets; all of them select by index into the setting's values
     * and notify the tool after each change.
     */
    private View addSelectOption(final SettingSelect setting) {
        if(setting.getUxType() == SettingSelect.UXType.grid){
            final OptionSelectFromGrid value = new OptionSelectFromGrid(getContext(), null);
            ViewUtils.setHint(value,setting.getDescription());
            // Kept in a local so that the same adapter can be re-attached when the value set
            // changes.
            final OptionSelectFromGrid.Adapter listAdapter = new OptionSelectFromGrid.Adapter() {
                @Override
                public int getCount() {
                    return setting.getArray().length;
                }

                @Override
                public Drawable getDrawable(int i) {
                    return setting.getArray()[i].getDrawable(Toolbar.this.getContext());
                }

                @Override
                public int getSelectedIndex() {
                    return setting.getValueIndex();
                }

                @Override
                public void setSelectedIndex(int i) {
                    setting.setValueIndex(i);
                    setting.notifyTool();
                }
            };
            // The grid gets a 300dp width converted to pixels; re-setting the adapter in the
            // listener below rebuilds the grid from the new array.
            value.setAdapter(listAdapter, GeometryUtils.dpToPx(300));
            setting.setListenerValueSet(new SettingSelect.ListenerValueSet() {
                @Override
                public void onValueSetChanged() {
                    value.setAdapter(listAdapter, GeometryUtils.dpToPx(300));
                }
            });
            return value;
        } else if(setting.getUxType() == SettingSelect.UXType.carousel){
            final OptionSelectFromCarousel value = new OptionSelectFromCarousel(getContext(), null);
            ViewUtils.setHint(value,setting.getDescription());
            value.setAdapter(new OptionSelectItemAdapter() {
                @Override
                public int getCount() {
                    // The count comes from getList while items are read from getArray, so both
                    // must have the same length for indexes to line up.
                    return setting.getList().size();
                }

                @Override
                public Drawable getDrawable(int i) {
                    return setting.getArray()[i].getDrawable(Toolbar.this.getContext());
                }

                @Override
                public String getTitle(int i) {
                    // Carousel items show only drawables.
                    return null;
                }

                @Override
                public boolean isItemSelected(int i) {
                    return setting.getValueIndex() == i;
                }

                @Override
                public void setItemSelected(int i) {
                    setting.setValueIndex(i);
                    setting.notifyTool();
                }
            });
            return value;
        } else if(setting.getUxType() == SettingSelect.UXType.list){
            OptionListFromEnum value = new OptionListFromEnum(getContext(), null);
            ViewUtils.setHint(value,setting.getDescription());
                // The list takes the values array directly and a 170dp size in pixels; the adapter
                // only tracks the selected index.
                value.init(setting.getArray(), GeometryUtils.dpToPx(170), new OptionListFromEnum.Adapter<TitleAndDrawable>() {
                    @Override
                    public void selectedItemChanged(int item) {
                        setting.setValueIndex(item);
                        setting.notifyTool();
                    }

                    @Override
                    public int getSelectedItem() {
                        return setting.getValueIndex();
                    }
                });
            return value;
        } else if(setting.getUxType() == SettingSelect.UXType.radiobuttons){
            OptionRadioButtons value = new OptionRadioButtons(getContext(), null);
            ViewUtils.setHint(value,setting.getDescription());
            value.setAdapter(new OptionSelectItemAdapter() {
                @Override
                public int getCount() {
                    return setting.getList().size();
                }

                @Override
                public Drawable getDrawable(int i) {
                    return setting.getArray()[i].getDrawable(Toolbar.this.getContext());
                }

                @Override
                public String getTitle(int i) {
                    return setting.getArray()[i].getTitle(Toolbar.this.getContext());
                }

                @Override
                public boolean isItemSelected(int i) {
                    return setting.getValueIndex() == i;
                }

                @Override
                public void setItemSelected(int i) {
                    setting.setValueIndex(i);
                    setting.notifyTool();
                }
            });
            return value;
        }
        // A UX type matching none of the branches returns null.
        return null;
    }

    /**
     * The widget works in UI units: min, max and the current value pass through getValueForUi and
     * setValueFromUi, which map them to the setting's own value.
     */
    private OptionSelectValue addValueOption(final SettingValue setting) {
        final OptionSelectValue value = new OptionSelectValue(getContext(), null);
        value.setMin(setting.getMinValueUI());
        value.setMax(setting.getMaxValueUI());
        String title = setting.getTitle();
        if(title != null){
            // Adds a colon unless one is there, so "Size" becomes "Size:" and "Size:" stays
            // unchanged.
            value.setTitle(title + (title.endsWith(":") ? "" : ":"));
        }
        value.setSuffix(setting.getValueSuffix());
        ViewUtils.setHint(value,setting.getDescription());
        value.setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(int newValue) {
                setting.setValueFromUi(newValue);
                setting.notifyTool();
            }

            @Override
            public int getValue() {
                return setting.getValueForUi();
            }
        });
        ViewUtils.setHint(value,setting.getDescription());
        // Setting changes made elsewhere make the widget re-read its value through the listener's
        // getValue.
        setting.setUi(new Setting.Listener() {
            @Override
            public void onSettingChanged() {
                value.refresh();
            }
        });
        return value;
    }

    /**
     * Fresh palette, gradient and texture adapters are built for every color option, and the
     * editor serves as the eyedropper source.
     */
    private OptionColor addColorOption(final SettingColor setting){
        OptionColor option = new OptionColor(getContext(), null);
        option.setEyedropper(getEditor());
        option.setPaletteAdapter(buildPaletteAdapter());
        option.setGradients(buildGradientsAdapter());
        option.setTexes(buildTexAdapter());
        option.setTitle(setting.getTitle());
        ViewUtils.setHint(option,setting.getDescription());
        option.setAdapter(buildColorAdapter(setting));
        return option;
    }

    /**
     * The adapter type depends on the gradient and texture support flags, giving four
     * combinations; every setter stores the value and then calls notifyTool.
     */
    private OptionColor.Adapter buildColorAdapter(final SettingColor setting) {
        if(setting.isTextureSupported() && setting.isGradientSupported()){
            return new OptionColor.AdapterColorTexGradient() {
                @Override
                public void setColorValue(int value) {
                    setting.setColor(value);
                    setting.notifyTool();
                }

                @Override
                public int getColorValue() {
                    return setting.getColor();
                }

                @Override
                public SerializableGradient getGradient() {
                    return setting.getGradient();
                }

                @Override
                public void setGradient(SerializableGradient gradient) {
                    setting.setGradient(gradient);
                    setting.notifyTool();
                }

                @Override
                public Texture getTex() {
                    return setting.getTexture();
                }

                @Override
                public void setTex(Texture tex) {
                    setting.setTexture(tex);
                    setting.notifyTool();
                }
            };
        } else if(setting.isGradientSupported()){
            return new OptionColor.AdapterColorGradient() {
                @Override
                public void setColorValue(int value) {
                    setting.setColor(value);
                    setting.notifyTool();
                }

                @Override
                public int getColorValue() {
                    return setting.getColor();
                }

                @Override
                public SerializableGradient getGradient() {
                    return setting.getGradient();
                }

                @Override
                public void setGradient(SerializableGradient grad) {
                    setting.setGradient(grad);
                    setting.notifyTool();
                }
            };
        } else if(setting.isTextureSupported()) {
            return new OptionColor.AdapterColorTex() {
                @Override
                public void setColorValue(int value) {
                    setting.setColor(value);
                    setting.notifyTool();
                }

                @Override
                public int getColorValue() {
                    return setting.getColor();
                }

                @Override
                public Texture getTex() {
                    return setting.getTexture();
                }

                @Override
                public void setTex(Texture tex) {
                    setting.setTexture(tex);
                    setting.notifyTool();
                }
            };
        } else {
            return new OptionColor.Adapter() {
                @Override
                public void setColorValue(int value) {
                    setting.setColor(value);
                    setting.notifyTool();
                }

                @Override
                public int getColorValue() {
                    return setting.getColor();
                }
            };
        }
    }
}

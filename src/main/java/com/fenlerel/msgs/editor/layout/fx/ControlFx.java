/*
 * Binds the editor's GL tool parameters to the shared slider panel. Up to three numeric parameters
 * map onto the three numeric seekbars as 0–100 percent positions, and the first color parameter
 * maps onto the hue and saturation rows; the alpha row is always hidden. On show, init labels the
 * rows and hides them according to the tool's source, then refreshValues copies current parameter
 * values into the sliders. Slider movement comes back through updateValue, which writes each
 * present parameter into the program and calls update. setLayout must precede any tool lookup.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerel.msgs.common.ui.color.ColorSeekbars;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.layout.MainLayoutWidget;
import com.fenlerel.msgs.editor.tools.ToolGl;
import com.fenlerel.msgs.gles.params.Param;
import com.fenlerel.msgs.gles.params.SourceParamColor;
import com.fenlerel.msgs.gles.params.SourceParamNumeric;
import com.fenlerel.msgs.gles.program.Program;

import java.util.List;

public class ControlFx extends ControlSliders implements View.OnClickListener, ColorSeekbars.Listener, MainLayoutWidget.ShowAnimator, ToolGl.ToolGlListener {

    protected MainActivityLayout layout;

    public ControlFx(Context context, AttributeSet attrs) {
        super(context, attrs);
        wrapperAlpha.setVisibility(GONE);
    }

    @Override
    protected void onReset() {
        getToolGl().reset();

    }

    @Override
    protected void onClose() {
        // Cancel runs before the layout is told to close, so the tool drops its pending changes
        // first; onCloseRequested from the tool also goes through here.
        getToolGl().cancel();
        getLayout().onFxControlClose();
    }

    @Override
    protected void onApply() {
        getToolGl().apply();
        getLayout().onFxControlClose();
    }

    @Override
    protected void updateValue(boolean push) {
        // Only indices that have a numeric parameter are written, so hidden seekbars never touch
        // the program; the tool is updated once, after all parameters are set.
        for (int i = 0; i < 3; i++) {
            if (getNumericParamSource(i) != null) {                
                setNumericPercent(i, getNumericProgress(i));
            }
        }

        if (getColorParamSource() != null) {
            setColorParamValue(getColorProgress());
        }

        getToolGl().update();
    }

    public MainActivityLayout getLayout() {
        return layout;
    }

    public void setLayout(MainActivityLayout layout) {
        this.layout = layout;
    }

    public void init() {

        titleFilter.setText(getToolGl().getSource().getResourceTitle());

        for (int i = 0; i < 3; i++) {
            SourceParamNumeric numericParam = getNumericParamSource(i);
            // A row is shown only when the source has a numeric parameter at that index; a title
            // resource id of 0 shows a fixed placeholder instead of a string lookup.
            if (numericParam == null) {
                getNumericSeekbars().get(i).setVisible(false);
            } else {
                getNumericSeekbars().get(i).setVisible(true);
                getNumericSeekbars().get(i).setTitle(numericParam.getTitle() == 0 ?
                        "?!" : getContext().getString(numericParam.getTitle()));
            }
        }

        final SourceParamColor colorParam = getColorParamSource();
        wrapperHue.setVisibility(colorParam == null ? GONE : VISIBLE);
        wrapperSaturation.setVisibility(colorParam == null ? GONE : VISIBLE);

        // Numeric rows set here only refresh their labels, because the seekbar listener schedules
        // a write-back only for user moves.
        refreshValues();

    }

    private void refreshValues() {
        for (int i = 0; i < 3; i++) {
            if (getNumericParamSource(i) != null) {
                setNumericProgress(i, getNumericPercent(i));
            }
        }

        if (getColorParamSource() != null) {
            setColorProgress(getColorParamValue());
        }
    }

    private ToolGl getToolGl() {
        return getLayout().getEditor().getToolsController().getToolGl();
    }

    public SourceParamColor getColorParamSource() {
        List<SourceParamColor> paramsColor = getToolGl().getSource().getParamsColor();
        // Only the first color parameter is used; null means the source has none and the color
        // rows stay hidden.
        return paramsColor.isEmpty() ? null : paramsColor.get(0);
    }

    @Override
    public String convertProgressToUiValue(int idx, int percent) {
        final SourceParamNumeric source = getNumericParamSource(idx);

        // Maps the 0–100 position onto the parameter's UI range and truncates. For example, uiMin
        // 0, uiMax 200 and percent 50 give 100 and show "100%". A numeric parameter must exist at
        // idx.
        final float range = source.getUiMax() - source.getUiMin();
        final float value = (float) percent * range / 100f + source.getUiMin();
        return String.valueOf((int) value) + "%";
    }

    public SourceParamNumeric getNumericParamSource(int idx) {
        SourceParamNumeric result = null;
        if (getToolGl() != null && getToolGl().getSource() != null) {
            final List<SourceParamNumeric> params = getToolGl().getSource().getParamsNumeric();
            result = params.size() > idx ? params.get(idx) : null;
        }
        return result;
    }

    public float getNumericParamValue(int idx) {
        // Any missing link (tool, program, source or parameter) yields 0 rather than an exception;
        // the value is read as a Number and widened to float.
        float result = 0f;

        final ToolGl toolGl = getToolGl();
        if (toolGl != null) {
            final Program program = toolGl.getProgram();
            if (program != null) {
                final SourceParamNumeric source = getNumericParamSource(idx);
                if (source != null) {
                    final Param param = program.findParam(source.getKey());
                    if (param != null) {
                        result = Number.class.cast(param.getValue()).floatValue();
                    }
                }
            }
        }

        return result;
    }

    public int getColorParamValue() {
        // Unlike the numeric getter, this has no null checks, so a color parameter must exist;
        // refreshValues checks getColorParamSource first.
        return Number.class.cast(getToolGl().getProgram().findParam(getColorParamSource().getKey()).getValue()).intValue();
    }

    public void setColorParamValue(int x) {

        ToolGl toolGl = getToolGl();
        if(toolGl != null){
            Program program = toolGl.getProgram();
            if(program != null){
                SourceParamColor source = getColorParamSource();
                if(source != null){
                    Param param = program.findParam(source.getKey());
                    if(param != null){
                        param.setValue(x);
                    }
                }

            }
        }
    }

    private int getNumericPercent(int idx) {
        final Float value = getNumericParamValue(idx);
        final SourceParamNumeric source = getNumericParamSource(idx);

        float min = source.getMin();
        float max = source.getMax();


        // Converts the parameter's real value into a slider percent over [min, max], truncating.
        // For example, min -1, max 1 and value 0 give (0 + 1) * 100 / 2 = 50. The source must be
        // non-null, which refreshValues checks.
        return (int) ((value - min) * 100 / (max - min));
    }

    private void setNumericPercent(int idx, float percent) {
        SourceParamNumeric source = getNumericParamSource(idx);
        if (source == null || getToolGl() == null || getToolGl().getProgram() == null) {
            return;
        }

        final float min = source.getMin();
        final float max = source.getMax();

        // Inverse of getNumericPercent: min -1, max 1 and percent 75 give -1 + 75 * 2 / 100 = 0.5.
        float x = min + percent * (max - min) / 100;
        getToolGl().getProgram().findParam(getNumericParamSource(idx).getKey()).setValue(x);
    }


    @Override
    protected void onShow() {
        // Each show rebuilds rows and values from whatever source the tool holds at that moment.
        init();
    }

    @Override
    protected void onHide() {

    }

    public void onEditorCreated() {
        getToolGl().setListener(this);
    }

    @Override
    public void onValuesChanged() {
        refreshValues();
    }

    @Override
    public void onCloseRequested() {
        onClose();
    }
}

/*
 * Builds the editor screen and keeps the one UI state that decides which panel fills the options
 * area: the tool toolbar, the fill picker, the effects table, the effect control, the adjustments
 * table or the layers table. Most open* methods ask the editor's tools controller to start a
 * matching tool, and in that tool's OnToolStartedListener callback they call applyUi, which
 * records the new state and shows or hides every panel. The constructor finds the views, and
 * onEditorCreated must follow before any tool state opens, because tool lookup needs the editor
 * and the draw tool set. Back presses, editor touches and close requests from child widgets all
 * return through this same state, so the action bar title stays in step.
 */
package com.fenlerel.msgs.editor.layout;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.fenlerel.msgs.EditorActivity;
import com.fenlerel.msgs.R;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.OnToolStartedListener;
import com.fenlerel.msgs.editor.editor.Tool;
import com.fenlerel.msgs.editor.layout.fx.ControlColor;
import com.fenlerel.msgs.editor.layout.fx.ControlFx;
import com.fenlerel.msgs.editor.layout.fx.FxTableAdjustments;
import com.fenlerel.msgs.editor.layout.fx.FxTableFilters;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;
import com.fenlerel.msgs.editor.options.OptionsSetTool;
import com.fenlerel.msgs.editor.toolbars.ToolSetDraw;
import com.fenlerel.msgs.editor.tools.ToolClipper;
import com.fenlerel.msgs.editor.tools.ToolEmpty;
import com.fenlerel.msgs.editor.tools.ToolSet;
import com.fenlerel.msgs.utils.Analytics;
import com.fenlerel.msgs.utils.InsertHandler;
import com.fenlerel.msgs.utils.registration.UnlockManager;

/**
 * Receives editor callbacks for touches, fill, transform and history changes, and is the hub that
 * child widgets call back into through setLayout.
 */
public class MainActivityLayout implements Editor.EditorListener, ToolClipper.Listener {

    public static final MsgsLogger logger = MsgsLogger.get(MainActivityLayout.class);

    private EditorActivity mainActivity;

    private MainActivityActionbar actionbar;
    private LayersTableView layers;
    private ControlColor controlFill;
    private ControlFx controlFx;
    private FxTableAdjustments adjustments;
    private FxTableFilters fxtable;
    private MainLayoutToolbars toolbars;
    private ZoomControl zoomControl;

    private ToolSet toolSetDraw;

    /**
     * These three fields together are the UI state, and only applyUi writes them. Before the first
     * applyUi they say draw toolbar with no layers table.
     */
    private StateUi stateUi = StateUi.toolbar;
    private StateToolbar stateToolbar = StateToolbar.draw;
    private boolean isLayersTableVisible = false;

    public MainActivityLayout(EditorActivity mainActivity) {
        this.mainActivity = mainActivity;

        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        mainActivity.setContentView(R.layout.activity_main);

        // The toolbar host is built in code rather than inflated, then placed in the options
        // container.
        toolbars = new MainLayoutToolbars(getContext(), this);
        ViewGroup optionsContainer = (ViewGroup) mainActivity.findViewById(R.id.options_container);
        // Full width, height of the current toolbar.
        optionsContainer.addView(toolbars, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // The action bar is built here because onHistoryStateChanged and applyUi call into it
        // later.
        actionbar = initActionBar();
        controlFill = (ControlColor) mainActivity.findViewById(R.id.widget_color_picker);
        // Each widget gets a back reference so it can ask this layout to open or close panels.
        controlFill.setLayout(this);
        layers = (LayersTableView) mainActivity.findViewById(R.id.layers_table);
        layers.setLayout(this);
        adjustments = (FxTableAdjustments) mainActivity.findViewById(R.id.adjustments);
        adjustments.setLayout(this);
        fxtable = (FxTableFilters) mainActivity.findViewById(R.id.filters);
        fxtable.setLayout(this);
        zoomControl = (ZoomControl) mainActivity.findViewById(R.id.zoom_control);
        controlFx = (ControlFx) mainActivity.findViewById(R.id.fx_control);
        controlFx.setLayout(this);
    }

    /**
     * Sets the support action bar to show a custom view that fills the bar, with home-as-up and no
     * title. It picks the tablet or phone variant by ViewUtils.isTablet and enables the logo only
     * on phones.
     */
    private MainActivityActionbar initActionBar() {
        ActionBar actionBar = mainActivity.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        boolean tablet = ViewUtils.isTablet(getContext());
        if (!tablet) {
            actionBar.setDisplayUseLogoEnabled(true);
        }

        MainActivityActionbar actionbar;
        if (tablet) {
            actionbar =new MainActivityActionbarTablet(this);
        } else {
            actionbar = new MainActivityActionbarPhone(this);
        }
        actionBar.setCustomView(actionbar, layoutParams);
        return actionbar;
    }

    public void onEditorCreated(final Editor editor) {
        // Must be created before openToolState(draw) below, since findOptionsSetTool returns this
        // field for the draw state.
        this.toolSetDraw = new ToolSetDraw(this);

        ViewGroup frameLayout = (ViewGroup) mainActivity.findViewById(R.id.editor_container);
        // Index 0 puts the editor first in the frame, so the overlay widgets added later in the
        // layout are drawn above it.
        frameLayout.addView(editor, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        editor.setAnalyticsHandler(getMainActivity().getAnalyticsHandler());
        layers.onContextCreated();
        controlFill.onEditorCreated();
        controlFx.onEditorCreated();
        fxtable.onEditorCreated();
        adjustments.onEditorCreated();
        zoomControl.setEditor(editor);
        mainActivity.getInsertHandler().setListener(new InsertHandlerListener());
        // Brings the action bar's history state in line with the new editor before the first
        // toolbar opens.
        onHistoryStateChanged();
        openToolState(StateToolbar.draw);
        editor.getToolsController().getToolClipper().setListener(this);
    }

    public EditorActivity getMainActivity() {
        return mainActivity;
    }

    public Context getContext() {
        return mainActivity;
    }

    public Editor getEditor() {
        return mainActivity.getEditor();
    }

    @Override
    public void onProjectChanged() {
        layers.onProjectChanged();
    }

    @Override
    public void onSelectionChanged() {
        layers.onSelectionChanged();
    }

    @Override
    public void onHistoryStateChanged() {
        actionbar.onHistoryStateChanged();
    }

    /**
     * Gives the same layers root id that getRootId returns.
     */
    @Override
    public String getContextGroup() {
        return layers.getRootId();
    }

    public String getRootId() {
        return layers.getRootId();
    }

    /**
     * Ignores the path and deleteSource arguments and inserts the uri with no initial matrix.
     */
    public class InsertHandlerListener implements InsertHandler.Listener {

        @Override
        public void onInsert(Uri insertUri, String path, boolean deleteSource) {
            insertImage(insertUri, null);
        }
    }

    /**
     * Does nothing without an editor. Otherwise it inserts into the current layers root group and,
     * once the transform tool starts, switches the UI to the transform toolbar so the new content
     * can be placed.
     */
    public void insertImage(Uri insertUri, Matrix matrix) {
        if (getEditor() != null) {
            getEditor().getCreateContentController()
                    .insertAndTransform(insertUri, matrix, getRootId(), new OnToolStartedListener() {
                        @Override
                        public void onToolStarted() {
                            applyUi(StateUi.toolbar, StateToolbar.transform, false);
                        }
                    });
        }
    }

    public ControlFx getControlFx() {
        return controlFx;
    }

    /**
     * Pro means the unlock manager reports it is not locked.
     */
    public boolean isPro() {
        return !getMainActivity().getUnlockManager().isLocked();
    }

    /**
     * When in-app purchase is available, shows the go-pro splash with the analytics handler;
     * otherwise starts the unlock flow directly.
     */
    public void goPro() {
        if (UnlockManager.hasIAP()) {
            getMainActivity().getUnlockManager().showGoProSplashNow(mainActivity.getAnalyticsHandler());
        } else {
            getMainActivity().getUnlockManager().startUnlock();
        }
    }

    public void onBillingStatusChanged() {
        fxtable.onBillingStatusChanged();
    }

    /**
     * Resolves the tool for the requested tool set and starts it only if it is not already
     * running. The callback then shows the toolbar for that state and closes the layers table.
     */
    public void openToolState(final StateToolbar state) {
        if (getEditor() != null) {
            Editor.ToolsController controller = getEditor().getToolsController();
            Tool newTool = findOptionsSetTool(state).getTool();

            controller.startToolIfDifferent(newTool, new OnToolStartedListener() {
                @Override
                public void onToolStarted() {
                    applyUi(StateUi.toolbar, state, false);
                }
            });
        }
    }

    public void openFxTable() {
        if (getEditor() != null) {
            sendEvent(Analytics.UserInterface.effects);

            // An empty tool takes over the canvas while the effects table is open, so a tap on the
            // canvas returns to the toolbar. stateToolbar is passed through unchanged, so
            // restoreToolbar later reopens the same tool set.
            getEditor().getToolsController().startToolIfDifferent(new ToolEmpty(getEditor(), new ToolEmpty.Listener() {
                @Override
                public void onTap() {
                    restoreToolbar();
                }
            }), new OnToolStartedListener() {
                @Override
                public void onToolStarted() {
                    applyUi(StateUi.fx, stateToolbar, false);
                }
            });
        }
    }

    /**
     * Starts the GL tool and shows the single-effect control, keeping the last tool set for a
     * later return.
     */
    public void openFxControl() {
        if (getEditor() != null) {
            sendEvent(Analytics.UserInterface.effect);

            Editor.ToolsController controller = getEditor().getToolsController();

            controller.startToolIfDifferent(controller.getToolGl(), new OnToolStartedListener() {
                @Override
                public void onToolStarted() {
                    applyUi(StateUi.fxcontrol, stateToolbar, false);
                }
            });
        }
    }

    /**
     * Starts the fill tool and shows the fill picker, keeping the last tool set.
     */
    public void openFillControl() {
        if (getEditor() != null) {
            sendEvent(Analytics.UserInterface.fill);

            Editor.ToolsController controller = getEditor().getToolsController();
            controller.startToolIfDifferent(controller.getToolFill(), new OnToolStartedListener() {
                @Override
                public void onToolStarted() {
                    applyUi(StateUi.fill, stateToolbar, false);
                }
            });

        }
    }

    /**
     * Starts the adjustments tool and shows the adjustments table, keeping the last tool set.
     */
    public void openAdjustments() {
        if (getEditor() != null) {
            sendEvent(Analytics.UserInterface.adjustments);

            Editor.ToolsController controller = getEditor().getToolsController();
            controller.startToolIfDifferent(controller.getToolAdjustments(), new OnToolStartedListener() {
                @Override
                public void onToolStarted() {
                    applyUi(StateUi.adjustments, stateToolbar, false);
                }
            });
        }
    }

    /**
     * Only raises the layers flag and starts no tool, so closing the table shows the same panel as
     * before.
     */
    public void openLayersTable() {
        sendEvent(Analytics.UserInterface.layersTable);
        applyUi(stateUi, stateToolbar, true);
    }

    public void toggleLayersTable() {
        if (isLayersTableVisible()) {
            applyUi(stateUi, stateToolbar, false);
        } else {
            openLayersTable();
        }
    }

    /**
     * Checks in order: an open layers table closes first, a fill, effects or adjustments panel
     * goes back to the toolbar, and the effect control goes back to the effects table. For
     * example, from the effect control with layers open, four presses close the layers table, open
     * the effects table, restore the toolbar and then return false so the activity handles the
     * press.
     */
    public boolean onBackPressed() {
        boolean handled = true;
        if (isLayersTableVisible()) {
            applyUi(stateUi, stateToolbar, false);
        } else if (stateUi == StateUi.adjustments || stateUi == StateUi.fx || stateUi == StateUi.fill) {
            restoreToolbar();
        } else if (stateUi == StateUi.fxcontrol) {
            openFxTable();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onEditorTouched() {
        boolean touched = false;
        if (isLayersTableVisible()) {
            applyUi(stateUi, stateToolbar, false);
            touched = true;
        }
        return touched;
    }

    @Override
    public void onFillRequested() {
        openFillControl();
    }

    @Override
    public void onTransformStarted() {
        openToolState(StateToolbar.transform);
    }

    /**
     * Closing a single effect goes back to the effects table, not to the toolbar.
     */
    public void onFxControlClose() {
        openFxTable();
    }

    public void onFxRequestsClose() {
        restoreToolbar();
    }

    public void onAdjustmentsRequestsClose()  {
        restoreToolbar();
    }

    public void onFillRequestsClose() {
        restoreToolbar();
    }

    public String getStateTitle() {
        return getContext().getString(getStateTitleRes());
    }

    /**
     * The layers table takes priority, then the toolbar's tool set or the open panel. fx and
     * fxcontrol share the filter title, and the editor name remains only if no case matches.
     */
    private int getStateTitleRes() {
        int titleRes = R.string.app_editor_name;

        if (isLayersTableVisible()) {
            titleRes = R.string.common_layers;
        } else {
            if (stateUi == StateUi.toolbar) {
                switch (stateToolbar) {
                    case draw:
                        titleRes = R.string.tools_set_draw;
                        break;
                    case text:
                        titleRes = R.string.tools_set_text;
                        break;
                    case shape:
                        titleRes = R.string.tools_set_shape;
                        break;
                    case crop:
                        titleRes = R.string.tools_set_crop;
                        break;
                    case select:
                        titleRes = R.string.tools_set_select;
                        break;
                    case transform:
                        titleRes = R.string.tools_set_transform;
                        break;
                }
            } else {
                switch (stateUi) {
                    case adjustments:
                        titleRes = R.string.tools_set_adjustments;
                        break;
                    case fx:
                        titleRes = R.string.tools_set_filter;
                        break;
                    case fxcontrol:
                        titleRes = R.string.tools_set_filter;
                        break;
                    case fill:
                        titleRes = R.string.tools_set_fill;
                        break;
                }
            }
        }

        return titleRes;
    }

    public boolean isLayersTableVisible() {
        return isLayersTableVisible;
    }

    /**
     * Which panel fills the options area; toolbar means the one named by StateToolbar.
     */
    public enum StateUi {
        toolbar,
        fill,
        fx,
        fxcontrol,
        adjustments,
    }

    /**
     * The tool sets; findOptionsSetTool maps each one to its options set.
     */
    public enum StateToolbar {
        draw,
        text,
        shape,
        crop,
        select,
        transform
    }

    /**
     * False while the layers table is open, so no panel button looks selected beneath it.
     */
    public boolean isStateSelected(StateUi stateUi) {
        return !isLayersTableVisible() && stateUi == this.stateUi;
    }

    public boolean isToolStateSelected(StateToolbar stateToolbar) {
        return isStateSelected(StateUi.toolbar) && stateToolbar == this.stateToolbar;
    }

    /**
     * Restarts the tool of the last tool set and shows its toolbar, which is how every panel's
     * close request ends.
     */
    public void restoreToolbar() {
        if (getEditor() != null) {
            Editor.ToolsController controller = getEditor().getToolsController();

            controller.startToolIfDifferent(findOptionsSetTool(stateToolbar).getTool(), new OnToolStartedListener() {
                @Override
                public void onToolStarted() {
                    applyUi(StateUi.toolbar, stateToolbar, false);
                }
            });
        }
    }

    /**
     * The conditions make the layers table exclusive: when it is open every other panel hides.
     * Otherwise the toolbar group or exactly one panel, chosen by stateUi, is shown.
     */
    private void applyUi(StateUi stateUi, StateToolbar stateToolbar, boolean isLayersTableVisible) {

        this.stateUi = stateUi;
        this.stateToolbar = stateToolbar;
        this.isLayersTableVisible = isLayersTableVisible;

        showHide(toolbars, !isLayersTableVisible && stateUi == StateUi.toolbar);
        showHide(mainActivity.findViewById(R.id.options_container_wrapper), !isLayersTableVisible && stateUi == StateUi.toolbar);
        showHide(fxtable, !isLayersTableVisible && stateUi == StateUi.fx);
        showHide(controlFx, !isLayersTableVisible && stateUi == StateUi.fxcontrol);
        showHide(adjustments, !isLayersTableVisible && stateUi == StateUi.adjustments);
        showHide(controlFill, !isLayersTableVisible && stateUi == StateUi.fill);
        showHide(layers, isLayersTableVisible);

        // Not run for the panel states, so the current toolbar stays as it was while another panel
        // covers it.
        if (stateUi == StateUi.toolbar) {
            toolbars.openToolbar(findOptionsSetTool(stateToolbar));
        }

        // Lets the action bar pick up the new title and selection.
        actionbar.refreshState();
    }

    /**
     * Does nothing for a null view or when the visibility already matches, so animations don't
     * replay. It prefers a widget's own show or hide animation, otherwise it uses VISIBLE or GONE.
     */
    public void showHide(View view, boolean show) {
        if (view != null) {
            boolean isVisible = view.getVisibility() == View.VISIBLE;
            if (isVisible != show) {
                if (show) {
                    if (view instanceof MainLayoutWidget.ShowAnimator) {
                        ((MainLayoutWidget.ShowAnimator) view).show();
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view instanceof MainLayoutWidget.HideAnimator) {
                        ((MainLayoutWidget.HideAnimator) view).hide();
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Draw comes from toolSetDraw, built in onEditorCreated, and the other states come from the
     * tools controller, so those need a non-null editor.
     */
    private OptionsSetTool findOptionsSetTool(StateToolbar state) {
        OptionsSetTool result = null;

        switch (state) {
            case draw:
                result = toolSetDraw;
                break;
            case text:
                result = getEditor().getToolsController().getToolText();
                break;
            case shape:
                result = getEditor().getToolsController().getToolShape();
                break;
            case crop:
                result = getEditor().getToolsController().getToolCropper();
                break;
            case select:
                result = getEditor().getToolsController().getToolClipper();
                break;
            case transform:
                result = getEditor().getToolsController().getToolTransform();
                break;
        }
        return result;
    }

    /**
     * Forwards to the activity's analytics handler.
     */
    public void sendEvent(Object event) {
        getMainActivity().getAnalyticsHandler().sendEvent(event);
    }

    /**
     * Sends the category with a label through the same handler.
     */
    public void sendEvent(Object category, Object label) {
        getMainActivity().getAnalyticsHandler().sendEventAndLabel(category, label);
    }
}

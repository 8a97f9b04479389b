/*
 * Named analytics events, each pairing an AnalyticsUtils category with an action, for
 * AnalyticsUtils.event to send. The label is optional. When it is null, event sends the action
 * name as the label. Enum constants are single shared instances, so a label set through setLabel
 * stays on that constant for every later use until it is set again.
 */
package com.fenlerel.msgs.utils;

public enum AnalyticsItem
{
    /**
     * DEFAULT is built through the two-argument constructor, so its label starts null.
     */
    DEFAULT(AnalyticsUtils.Category.UX, AnalyticsUtils.Action.Generic),
    RestoreSession(AnalyticsUtils.Category.Launch, AnalyticsUtils.Action.RestoreSession),
    GetContent(AnalyticsUtils.Category.Launch, AnalyticsUtils.Action.GetContent),
    ViewContent(AnalyticsUtils.Category.Launch, AnalyticsUtils.Action.ViewContent),
    ShareToPS(AnalyticsUtils.Category.Launch, AnalyticsUtils.Action.ShareToPS),
    ButtonSideMenu(AnalyticsUtils.Category.UX, AnalyticsUtils.Action.SideMenu),
    ButtonOverflowMenu(AnalyticsUtils.Category.UX, AnalyticsUtils.Action.OverflowMenu),
    ButtonPerspectiveToolbar(AnalyticsUtils.Category.UX, AnalyticsUtils.Action.PerspectiveToolbar),
    ButtonLayerTable(AnalyticsUtils.Category.UX, AnalyticsUtils.Action.LayerTable),
    ButtonPressed(AnalyticsUtils.Category.UX, AnalyticsUtils.Action.ButtonPressed),
    ;

    private AnalyticsUtils.Category category;
    private AnalyticsUtils.Action action;
    private String label;

    /**
     * Gives the same UX and Generic pair that DEFAULT passes explicitly.
     */
    AnalyticsItem()
    {
        this(AnalyticsUtils.Category.UX, AnalyticsUtils.Action.Generic);
    }
    AnalyticsItem(AnalyticsUtils.Category category, AnalyticsUtils.Action action)
    {
        this.category = category;
        this.action = action;
    }
    /**
     * Fixes a label at construction. Constants built this way report that label unless setLabel
     * later replaces it.
     */
    AnalyticsItem(AnalyticsUtils.Category category, AnalyticsUtils.Action action, String label)
    {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    public AnalyticsUtils.Category getCategory()
    {
        return category;
    }

    public AnalyticsUtils.Action getAction()
    {
        return action;
    }

    /**
     * Returns this so a label can be set inside a call, as in event(context,
     * ButtonPressed.setLabel(name)).
     */
    public AnalyticsItem setLabel(String label)
    {
        this.label = label;
        return this;
    }

    public String getLabel()
    {
        return label;
    }
}

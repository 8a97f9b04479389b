/*
 * Describes one toolbar button to VerticalToolbarButton: an icon resource, a title resource shown
 * on long press, and the selected and disabled flags that set its colour and alpha. Simple holds a
 * fixed icon and title, is never disabled, and as a ListenerTap receives taps but does nothing
 * with them.
 */
package com.fenlerel.msgs.ui.toolbars.toolbar.vertical;

import android.content.Context;

import com.fenlerel.msgs.ui.toolbars.toolbar.gestures.ListenerTap;

public interface VerticalToolbarBtnDescriptor
{
    /** This should return a drawable resource id. */
    public int getResource();

    /** This should return a string resource id. */
    public int getTitle();

    public boolean isSelected();

    public boolean isDisabled();

    public class Simple implements VerticalToolbarBtnDescriptor, ListenerTap
    {
        private int res;
        private int title;

        /**
         * Starts false and nothing in Simple changes it, so a Simple button draws with the normal
         * button colour.
         */
        private boolean isSelected;

        public Simple(int res, int title)
        {
            this.res = res;
            this.title = title;
        }

        @Override
        public int getResource()
        {
            return res;
        }

        @Override
        public int getTitle()
        {
            return title;
        }

        @Override
        public boolean isSelected()
        {
            return isSelected;
        }

        @Override
        public boolean isDisabled()
        {
            return false;
        }

        /**
         * The body is empty, so tapping a plain Simple button has no effect. VerticalToolbarButton
         * calls this only while isDisabled returns false.
         */
        @Override
        public void onBtnClick(Context context)
        {

        }
    }
}

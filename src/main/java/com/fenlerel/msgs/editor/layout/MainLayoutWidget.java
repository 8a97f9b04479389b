/*
 * Small interfaces that let a panel supply its own show or hide animation to
 * MainActivityLayout.showHide instead of a plain visibility change.
 */
package com.fenlerel.msgs.editor.layout;

public interface MainLayoutWidget {

    public interface ShowAnimator {
        public void show();
    }

    public interface HideAnimator {
        public void hide();
    }

    public interface ShowHide extends ShowAnimator, HideAnimator {

    }

}

/*
 * Menu action that sets the blend mode of the layer with the stored id. execute fills a selector
 * with one entry per BlendModeItem, in declaration order. Each entry's listener sends the id and
 * that item's mode to the editor's edit controller. isEnabled only checks that the editor still
 * finds the layer.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.select.OnSelectedListener;
import com.fenlerel.msgs.common.ui.select.Selector;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layers.BlendMode;

/**
 * Lets the user pick the blend mode of a layer from a list.
 */
public class ActionBlend extends Action {

    /**
     * The blend modes offered in the list, each with its title.
     */
    public enum BlendModeItem {
        norm(BlendMode.norm, R.string.blend_normal),
        light(BlendMode.lighten, R.string.blend_light),
        dark(BlendMode.darken, R.string.blend_dark),
        screen(BlendMode.screen, R.string.blend_screen);

        private BlendMode blendMode;
        private int title;

        BlendModeItem(BlendMode blendMode, int title) {
            this.blendMode = blendMode;
            this.title = title;
        }

        public BlendMode getBlendMode() {
            return blendMode;
        }

        public int getTitle() {
            return title;
        }

        /**
         * Returns null for a mode that is not in the list.
         */
        public static BlendModeItem find(BlendMode blendMode) {
            // Linear scan over the four items, compared with ==. For example, BlendMode.darken
            // returns dark, while a mode that no item wraps falls through to null.
            for (BlendModeItem item : values()) {
                if (item.blendMode == blendMode) {
                    return item;
                }
            }
            return null;
        }
    }

    private String id;

    public ActionBlend(Editor editor, String id) {
        super(editor, R.string.common_blend);
        this.id = id;
    }

    @Override
    public void execute() {
        Selector selector = select();
        // item is final per iteration, so each listener keeps its own mode. The list shows norm,
        // light, dark, screen in that order.
        for (final BlendModeItem item : BlendModeItem.values()) {
            selector.add(item.getTitle(), new OnSelectedListener() {
                @Override
                public void onSelected() {
                    // The edit controller is fetched when the user picks, not when the list is
                    // built.
                    getEditor().getEditController().changeBlend(id, item.getBlendMode());
                }
            });
        }
        selector.show();
    }

    @Override
    public boolean isEnabled() {
        // A null lookup means the id names no layer in the editor, for example one removed after
        // this action was created.
        return getEditor().getLayer(id) != null;
    }
}

/*
 * Adds content to the layers shown in a table view in one of three ways picked by Type. It can add
 * a new empty layer under the view's current root, or it can request an image from the gallery or
 * the camera through the main activity's insert handler. Each branch first sends its own analytics
 * event.
 */
package com.fenlerel.msgs.editor.actions;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.layout.layers.LayersTableView;
import com.fenlerel.msgs.utils.Analytics;

public class ActionNew extends Action {

    public enum Type {
        empty(R.string.action_new_empty_layer),
        gallery(R.string.action_insert_gallery_image),
        capture(R.string.action_capture_image);

        int title;

        Type(int title) {
            this.title = title;
        }
    }

    /**
     * Set at construction; it picks both the title and the branch that execute takes.
     */
    private Type type;

    private LayersTableView layersTableView;

    public ActionNew(LayersTableView layersTableView, Type type) {
        super(layersTableView.getLayout().getEditor(), type.title);
        this.type = type;
        this.layersTableView = layersTableView;
    }

    public LayersTableView getLayersView() {
        return layersTableView;
    }

    @Override
    public void execute() {
        switch (type) {

            case empty:
                getLayersView().getLayout().sendEvent(Analytics.Insert.newempty);
                // Only the empty case uses the root id; the image cases leave placement to the
                // insert handler.
                getEditor().getCreateContentController()
                        .addNewLayer(getLayersView().getRootId());
                break;
            case gallery:
                getLayersView().getLayout().sendEvent(Analytics.Insert.gallery);
                getLayersView().getLayout().getMainActivity().getInsertHandler()
                        .requestInsertFromGallery();
                break;
            case capture:
                getLayersView().getLayout().sendEvent(Analytics.Insert.capture);
                getLayersView().getLayout().getMainActivity().getInsertHandler()
                        .requestInsertFromCamera();
                break;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}

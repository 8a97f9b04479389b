/*
 * Turns a ProjectParams request into an Editor by starting a task chosen from the params' concrete
 * type: an empty canvas, reopening a project directory, unzipping an mspp archive, importing image
 * Uris, or copying a project directory. Each of these tasks extends TaskExtract, which calls
 * resolve() in executeTask, keeps either the resulting ProjectContext or the thrown error, and
 * reports to the Listener in postExecute. The inner tasks read the builder's fields (context,
 * resource manager, editor listener, params, forceUnlock) when they run. Separately, the static
 * insert helper adds one image Uri as a new layer to a project that is already open.
 */
package com.fenlerel.msgs.editor.editor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.Toast;

import com.fenlerel.android.editor.R;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.io.ImageResolver;
import com.fenlerel.msgs.common.io.ZipUtility;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.common.ui.dlg.TaskWithSpinner;
import com.fenlerel.msgs.editor.layers.Group;
import com.fenlerel.msgs.editor.layers.Item;
import com.fenlerel.msgs.editor.layers.Layer;
import com.fenlerel.msgs.editor.layers.Pixels;
import com.fenlerel.msgs.editor.layers.Project;
import com.fenlerel.msgs.editor.model.ExportType;
import com.fenlerel.msgs.editor.model.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectFiles;
import com.fenlerel.msgs.editor.model.ProjectParams;
import com.fenlerel.msgs.editor.projects.StorageOptions;
import com.fenlerel.msgs.editor.rsc.ResourcesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class EditorBuilder {

    private Context context;
    private ResourcesManager contentResourceManager;
    private Editor.EditorListener editorListener;
    private ProjectParams params;
    /**
     * When true, a locked project directory is unlinked and opened anyway; when false, reopening a
     * locked project ends in onProjectLocked instead.
     */
    private boolean forceUnlock;

    public EditorBuilder(Context context, ResourcesManager contentResourceManager, Editor.EditorListener editorListener, ProjectParams params, boolean forceUnlock) {
        this.context = context;
        this.contentResourceManager = contentResourceManager;
        this.editorListener = editorListener;
        this.params = params;
        this.forceUnlock = forceUnlock;
    }

    /**
     * Outcome callbacks for build; onProjectLocked is used only when reopening a locked directory
     * without forceUnlock.
     */
    public interface Listener {
        public void onProjectLocked(File directory);

        public void onError(Throwable t);

        public void onEditorCreated(Editor editor);
    }

    /**
     * Dispatches on the runtime type of params, and a params object of any other type starts no
     * task and calls no listener method. The catch covers only failures while constructing or
     * starting a task, for example creating the working directory in TaskExtractUris; failures
     * inside resolve() arrive later through TaskExtract.postExecute.
     */
    public void build(final Listener listener) {
        try {
            if (params instanceof ProjectParams.Empty) {
                new TaskInitEmpty(getContext(), listener).start();
            } else if (params instanceof ProjectParams.Reopen) {
                ProjectParams.Reopen reopen = (ProjectParams.Reopen) params;
                new TaskExtactReopen(getContext(), listener, reopen.getDirectory()).start();
            } else if (params instanceof ProjectParams.Extract) {
                ProjectParams.Extract extract = (ProjectParams.Extract) params;
                new TaskExtractMspp(getContext(), listener, extract.getMspp()).start();
            } else if (params instanceof ProjectParams.Insert) {
                ProjectParams.Insert insert = (ProjectParams.Insert) params;
                new TaskExtractUris(getContext(), listener, insert.getUris()).start();
            } else if (params instanceof ProjectParams.FromFile) {
                ProjectParams.FromFile from = (ProjectParams.FromFile) params;
                // FromFile reuses the multi-Uri task: its single Uri is wrapped into a one-element
                // list by the second TaskExtractUris constructor.
                new TaskExtractUris(getContext(), listener, from.getUri()).start();
            } else if (params instanceof ProjectParams.CreateCopy) {
                ProjectParams.CreateCopy cc = (ProjectParams.CreateCopy) params;
                new TaskCreateCopy(getContext(), listener, cc.getProjectDir()).start();
            }
        } catch (Throwable t) {
            listener.onError(t);
        }

    }

    private Context getContext() {
        return context;
    }

    static public interface OnInsertFinishListner {
        public void onInsertFinish(Layer layer);

    }

    /**
     * Resolves one image Uri into a pixel layer of an open project and makes that layer the
     * working layer; it reports to OnInsertFinishListner, not to Listener.
     */
    public static class TaskInsert extends TaskWithSpinner {

        private String parentId;
        private Uri uri;
        private OnInsertFinishListner onfinish;
        private Layer insertedLayer;
        private Throwable error;
        private Matrix position;

        /**
         * @param position may be null, in which case the resolved image's normalizer is used
         */
        protected TaskInsert(ProjectContext projectContext, Uri uri, Matrix position, String parentId, OnInsertFinishListner onfinish) {
            super(projectContext.getContext());
            this.parentId = parentId;
            this.uri = uri;
            this.onfinish = onfinish;
            this.projectContext = projectContext;
            this.position = position;
        }

        private ProjectContext projectContext;

        @Override
        protected void executeTask() {
            try {
                ImageResolver resolver = new ImageResolver(getContext(), projectContext.getWorkingDirectory(), Pixels.MAXIMUM, uri);
                ImageResolver.Result result = resolver.resolve();
                // A position given by the caller takes precedence over the resolver's normalizer
                // matrix.
                Matrix normalizer = position==null ? result.getNormalizer() : position;
                Pixels px = new Pixels(UUID.randomUUID().toString(), result.loadBitmap(), normalizer);
                Project project = projectContext.getProject();
                insertedLayer = new Layer(project.createImageName(), px);
                // If parentId does not name a Group (an unknown id, or the id of a plain layer),
                // the new layer is added to the root instead.
                Item parent = project.getRoot().findItemById(parentId);
                if (parent instanceof Group) {
                    ((Group) parent).add(insertedLayer);
                } else {
                    project.getRoot().add(insertedLayer);
                }
                project.setWorkingLayer(insertedLayer);
            } catch (Throwable t) {
                // Whatever insertedLayer held before the failure is kept, so a failure after the
                // add leaves the layer in the project.
                error = t;
            }
        }

        @Override
        protected void postExecute() {
            if (error != null)
                Toast.makeText(getContext(), R.string.err_insert_some_unresolved, Toast.LENGTH_LONG).show();
            // The finish callback runs even after an error, so the layer it receives may be null.
            onfinish.onInsertFinish(insertedLayer);

        }
    }

    /**
     * Starts the insert task immediately; the caller learns the result only through onfinish.
     */
    public static void insert(ProjectContext projectContext, Uri uri, Matrix toLayer, String parentId, OnInsertFinishListner onfinish) {
        new TaskInsert(projectContext, uri, toLayer,  parentId, onfinish).start();
    }

    /**
     * Non-static, so every subclass reads editorListener, params, forceUnlock and
     * contentResourceManager from the enclosing builder.
     */
    private abstract class TaskExtract extends TaskWithSpinner {

        protected TaskExtract(Context context, Listener listener) {
            super(context, R.string.common_please_wait);
            this.listener = listener;
            setCancelable(false);
        }

        protected Listener listener;
        private ProjectContext resolved;
        private Throwable error;
        private String errorComment;

        /**
         * resolved is set only when resolve() returns, so resolved and error are never both set by
         * this method.
         */
        @Override
        protected void executeTask() {
            try {
                resolved = resolve();
            } catch (Throwable t) {
                error = t;
            }
        }

        /**
         * Reports the editor first, then the error, then shows errorComment as a toast. A task can
         * therefore end with a valid editor plus a toast, as TaskExtractUris does when some Uris
         * failed. If resolve() returned null without throwing, no listener method is called here.
         */
        @Override
        protected void postExecute() {
            if (resolved != null)
                listener.onEditorCreated(new Editor(getContext(), editorListener, resolved));
            if (error != null)
                listener.onError(error);
            if (getErrorComment() != null) {
                Toast.makeText(getContext(), errorComment, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Subclasses build the ProjectContext here; anything they throw is delivered through
         * onError.
         */
        protected abstract ProjectContext resolve() throws Throwable;

        public String getErrorComment() {
            return errorComment;
        }

        public void setErrorComment(String errorComment) {
            this.errorComment = errorComment;
        }
    }

    private class TaskInitEmpty extends TaskExtract {
        protected TaskInitEmpty(Context context, Listener listener) {
            super(context, listener);
        }

        @Override
        protected ProjectContext resolve() throws Throwable {
            ProjectParams.Empty emptyOptions = (ProjectParams.Empty) params;
            // No directory is passed to ProjectContext here, unlike TaskExtractUris, which passes
            // the working directory it created.
            return new ProjectContext(getContext(), contentResourceManager, null, Project.create(emptyOptions.getW(), emptyOptions.getH(), true));
        }
    }

    private class TaskCreateCopy extends TaskExtract {
        private File dir;

        private TaskCreateCopy(Context context, Listener listener, File dir) {
            super(context, listener);
            this.dir = dir;
        }

        @Override
        protected ProjectContext resolve() throws Throwable {
            // The copy goes into a sibling of the source directory under the name from
            // suggestCopyOfDir. The ProjectContext is created from that copy before the copy is
            // deleted.
            String newName = FileUtils.suggestCopyOfDir(dir);
            File newDir = new File(dir.getParentFile(), newName);
            FileUtils.copyDir(dir, newDir, "linksto.txt");
            ProjectContext projectContext = new ProjectContext(getContext(), contentResourceManager, newDir);
            FileUtils.deleteDir(newDir);
            return projectContext;
        }
    }

    private class TaskExtactReopen extends TaskExtract {

        private File dir;
        private boolean projectIsLocked;

        protected TaskExtactReopen(Context context, Listener listener, File directory) {
            super(context, listener);
            dir = directory;
        }

        @Override
        protected ProjectContext resolve() throws Throwable {
            ProjectContext projectContext = null;
            // A locked directory is opened only with forceUnlock; otherwise the flag is set and
            // null is returned, which postExecute turns into onProjectLocked.
            boolean isLocked = ProjectFiles.isProjectLocked(dir);
            if (isLocked && !forceUnlock) {
                projectIsLocked = true;
            } else {
                if (isLocked)
                    ProjectFiles.unLinkDirectories(dir);
                projectContext = new ProjectContext(getContext(), contentResourceManager, dir);
            }
            return projectContext;
        }

        /**
         * When the project is locked, super.postExecute is skipped, so onProjectLocked is the only
         * callback and no Editor is built.
         */
        @Override
        protected void postExecute() {
            if (projectIsLocked) {
                listener.onProjectLocked(dir);
            } else {
                super.postExecute();
            }
        }
    }

    private class TaskExtractMspp extends TaskExtract {

        private File mspp;

        private TaskExtractMspp(Context context, Listener listener, File mspp) {
            super(context, listener);
            this.mspp = mspp;
        }

        @Override
        protected ProjectContext resolve() throws Throwable {
            // Proceeds only when mspp exists and is a regular file; otherwise the
            // NonFatalException reaches the listener through onError.
            if (!(!mspp.exists() || !mspp.isFile())) {
                File writableRoot = new StorageOptions(getContext()).suggestWritableRoot(null).getProjectsRoot();
                // Cuts the name just before the extension's dot: for "photo.mspp", indexOf("mspp")
                // is 6, minus 1 gives 5, and substring(0, 5) yields "photo". A name without "mspp"
                // gives an end index of -2, the substring throws, and the task reports that as an
                // error.
                String projectName = mspp.getName().substring(0, mspp.getName().indexOf(ExportType.mspp.name()) - 1);
                File projectDirectory = FileUtils.suggestFileName(writableRoot, projectName);
                System.out.println(projectDirectory.mkdirs());
                // The archive is unpacked into the new directory, and that directory is then
                // opened as the project.
                ZipUtility.unzip(mspp, projectDirectory);
                return new ProjectContext(getContext(), contentResourceManager, projectDirectory);
            } else {
                throw new NonFatalException("(!file.exists() || !file.isFile())" + mspp);
            }
        }
    }

    /**
     * Builds a new project from one or more image Uris, one layer per Uri that resolves.
     */
    private class TaskExtractUris extends TaskExtract {

        private List<Uri> uris = new ArrayList<Uri>();
        private File workingDir;
        private int unresolved;

        private TaskExtractUris(Context context, Listener listener, List<Uri> uris) {
            super(context, listener);
            this.uris = uris;
            // The working directory is created in the constructor, inside build's try block,
            // before the task runs.
            workingDir = new StorageOptions(context).createNewWorkingDirectory();
        }

        private TaskExtractUris(Context context, Listener listener, Uri uris) {
            this(context, listener, Arrays.asList(uris));
        }

        @Override
        protected ProjectContext resolve() throws Throwable {
            //first do the resolve, then create project.
            Rect projectBouns = new Rect();
            // The index counts only resolved images, so names stay consecutive: with three Uris
            // where the second fails, the layers get suffixes 0 and 1.
            int layerIndex = 0;
            List<Layer> layers = new ArrayList<Layer>();
            for (Uri uri : uris) {
                ImageResolver resolver = new ImageResolver(getContext(), workingDir, Pixels.MAXIMUM, uri);
                ImageResolver.Result result = resolver.resolve();
                // A null result is counted and skipped, but an exception from resolve() aborts the
                // whole task.
                if (result == null) {
                    unresolved++;
                    continue;
                }
                Pixels normalized = new Pixels(result.loadBitmap(), result.getNormalizer());
                normalized = normalized.normalize(normalized.getWorldBounds());
                layers.add(new Layer(Project.Names.Layer + " " + layerIndex++, normalized));
                // The project bounds grow to the union of the layers' world bounds, and Rect.union
                // copies the first non-empty rect into an empty one. For example, (0,0,800,600)
                // and (100,100,1200,500) give (0,0,1200,600), a 1200×600 project; only the width
                // and height are used, so a lone layer at (100,100,500,400) yields 400×300.
                projectBouns.union(layers.get(layers.size() - 1).getData().getWorldBounds());
            }
            // Partial failure becomes a toast comment, not an error, so the editor still opens.
            if (unresolved != 0)
                setErrorComment(getContext().getString(R.string.err_insert_some_unresolved));
            // If no Uri resolved, including an empty list, the project still gets Pixels.MAXIMUM's
            // size and a single empty layer.
            if (layers.isEmpty())
                projectBouns = Pixels.MAXIMUM.getRect(); //if we don't have any inserted layers add empty rect of maximum size.
            Project project = new Project(projectBouns.width(), projectBouns.height());
            for (Layer layer : layers) {
                project.getRoot().add(layer);
            }
            // The last resolved image becomes the working layer.
            if (!layers.isEmpty())
                project.setWorkingLayer(layers.get(layers.size() - 1));
            if (layers.isEmpty())
                project.addEmptyLayer(-1);
            return new ProjectContext(getContext(), contentResourceManager, workingDir, project);
        }
    }
}

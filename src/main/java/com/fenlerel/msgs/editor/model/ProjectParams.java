/*
 * Describes how an editor session is started: reopening a project directory, extracting a packed
 * project file, importing from an intent's file, copying a project, inserting images, or creating
 * a blank canvas of a given size. Each variant carries only the inputs for its case, and isNew
 * tells whether the session produces a new project. Reopen and Extract return false, and the other
 * four return true. The string constants are the intent action and extra keys under which these
 * requests arrive.
 */
package com.fenlerel.msgs.editor.model;

import android.content.Intent;
import android.net.Uri;

import com.fenlerel.msgs.common.geometry.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface ProjectParams {
    boolean isNew();

    public static final String SESSION = "SESSION";
    static final String INTENT_EXTRA_PROJECT_PATH = "project_path";
    public static final String EXTRA_NAME = "suggested_name";
    public static final String EXTRA_DELETE_FILE = "delete_after";

    public static final String INTENT_ACTION_FROM_FILE = "project_from_fie";
    public static final String INTENT_ACTION_OPEN = "project_open";
    public static final String INTENT_ACTION_NEW = "project_new";


    /**
     * Opens an existing project directory in place, so the session is not new.
     */
    public class Reopen implements ProjectParams {
        private File directory;

        public Reopen(File directory) {
            this.directory = directory;
        }

        @Override
        public boolean isNew() {
            return false;
        }

        public File getDirectory() {
            return directory;
        }
    }

    /**
     * Builds the session from a packed project file, and isNew still reports false.
     */
    public class Extract implements ProjectParams {
        private File mspp;

        public Extract(File mspp) {
            this.mspp = mspp;
        }

        @Override
        public boolean isNew() {
            return false;
        }

        public File getMspp() {
            return mspp;
        }
    }

    public class FromFile implements ProjectParams {
        private Uri uri;
        private String name;
        private boolean deleteAfter;


        /**
         * The URI comes from the intent's data. Name and deleteAfter are read only when the intent
         * has extras, so without them name stays null and deleteAfter stays false. A missing
         * boolean extra also reads as false.
         */
        public FromFile(Intent intent){
            uri = intent.getData();
            if (intent.getExtras() != null){
                name = intent.getExtras().getString(EXTRA_NAME);
                deleteAfter = intent.getExtras().getBoolean(EXTRA_DELETE_FILE);
            }
        }

        @Override
        public boolean isNew() {
            return true;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public class CreateCopy implements ProjectParams {
        private File projectDir;

        public CreateCopy(File projectDir) {
            this.projectDir = projectDir;
        }

        @Override
        public boolean isNew() {
            return true;
        }

        public File getProjectDir() {
            return projectDir;
        }
    }

    /**
     * The images to insert, in the order given.
     */
    public class Insert implements ProjectParams {
        List<Uri> uris = new ArrayList<Uri>();

        public Insert(Uri uri) {
            this.uris.add(uri);
        }

        /**
         * The caller's list is stored by reference, so later changes the caller makes to it show
         * up here.
         */
        public Insert(List<Uri> uris) {
            this.uris = uris;
        }

        @Override
        public boolean isNew() {
            return true;
        }

        public List<Uri> getUris() {
            return uris;
        }
    }

    public class Empty implements ProjectParams {
        private int w;
        private int h;

        /**
         * Width and height are copied out of the Size when constructed, so later changes to that
         * Size object do not affect this request.
         */
        public Empty(Size size) {
            this.w = size.getWidth();
            this.h = size.getHeight();
        }

        public Empty(int w, int h) {
            this.w = w;
            this.h = h;
        }

        @Override
        public boolean isNew() {
            return true;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }
}

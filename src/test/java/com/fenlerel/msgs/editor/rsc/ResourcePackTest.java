package com.fenlerel.msgs.editor.rsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.msgs.EditorActivity;
import com.fenlerel.msgs.EditorActivityTest;
import com.fenlerel.msgs.common.download.DownloadContentManager;
import com.fenlerel.msgs.common.download.DownloadProcessService;
import com.fenlerel.msgs.common.serialize.SerializableSvg;
import com.fenlerel.msgs.editor.model.ProjectParams;
import com.fenlerel.msgs.editor.projects.StorageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A downloaded resource pack, zipped as a folder, reaches an open editor and uninstalls whole. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackTest {

    private static ResourceCategory<SerializableSvg> category(EditorActivity editor, String id) {
        for (ResourceCategory<SerializableSvg> category : editor.getContentResourceManager().getStickersManager().getCategories()) {
            if (category.getId().equals(id)) {
                return category;
            }
        }
        return null;
    }

    @Test
    public void aFolderPackDownloadedWhileTheEditorIsOpenListsItsStickersAndUninstallsWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "hearts.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("hearts/"));
        out.putNextEntry(new ZipEntry("hearts/title.txt"));
        out.write("Hearts".getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("hearts/heart.svg"));
        out.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><rect width=\"10\" height=\"10\"/></svg>".getBytes("UTF-8"));
        out.close();

        EditorActivity editor = EditorActivityTest.startEditor(new Intent(ProjectParams.INTENT_ACTION_NEW));
        ResourcesCatalog.get(app).install("pack1", "Hearts", ResourceType.stickers, "http://catalog.example/packs/hearts.zip");

        // The system download ends and its completion is broadcast.
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        shadowOf(manager.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadProcessService.class.getName(), service.getComponent().getClassName());
        // Robolectric's download manager keeps no file: the downloaded file is the zip above.
        service.putExtra(DownloadContentManager.EXTRA_ITEM_FILE, zip.getAbsolutePath());
        Robolectric.buildIntentService(DownloadProcessService.class, service).create().handleIntent();
        ShadowLooper.idleMainLooper();

        ResourceCategory<SerializableSvg> hearts = category(editor, "pack1");
        assertEquals("Hearts", hearts.getName());
        assertEquals(1, hearts.getResources().size());

        File folder = new File(new StorageOptions(app).getResourcesRoot(ResourceType.stickers), "hearts");
        assertTrue(folder.isDirectory());
        ResourcesCatalog.get(app).uninstall("pack1");
        ShadowLooper.idleMainLooper();
        assertFalse(folder.exists());
        assertNull(category(editor, "pack1"));
    }
}

/*
 * Installs a resource pack through ResourcesCatalog while an editor is open. It then checks that
 * the pack's category appears in the editor's resource manager, and that the category and the
 * pack's files are gone after uninstall. The download helper marks the first queued download
 * request successful and broadcasts ACTION_DOWNLOAD_COMPLETE for id 0. It then takes the service
 * start the app makes in response, points that intent at the prepared zip and runs the service on
 * the test thread. One pack is a stickers folder with a title file and one SVG; the other is a
 * palette made of one JSON file.
 */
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
import com.fenlerel.msgs.common.serialize.PaletteColor;
import com.fenlerel.msgs.common.serialize.SerializableResource;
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

/** A downloaded resource pack, zipped as a folder or as one file, reaches an open editor and uninstalls whole. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackTest {

    /**
     * A linear search by id that returns null when no category matches; the uninstall assertions
     * rely on that null.
     */
    private static <T extends SerializableResource> ResourceCategory<T> category(ResourcesManagerByType<T> manager, String id) {
        for (ResourceCategory<T> category : manager.getCategories()) {
            if (category.getId().equals(id)) {
                return category;
            }
        }
        return null;
    }

    /** A zip of the given entries (a null content makes a folder entry). */
    private static File zip(String name, String... entries) throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Entries come in name/content pairs, for example ("a/", null, "a/b.txt", "x") gives a
        // folder and then a file; an odd count fails at entries[i + 1].
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            if (entries[i + 1] != null) {
                out.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        // Closing writes the zip's central directory, and without it the archive cannot be read
        // back.
        out.close();
        return zip;
    }

    /** Installs the item from the catalogue; the system download of it ends as the zip. */
    private static void download(String id, String title, ResourceType type, File zip) {
        Application app = RuntimeEnvironment.getApplication();
        // The URL's last segment is the zip's file name.
        ResourcesCatalog.get(app).install(id, title, type, "http://catalog.example/packs/" + zip.getName());

        // The system download ends and its completion is broadcast.
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Index 0 and the broadcast's id 0L both stand for the one request this install queued.
        shadowOf(manager.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling delivers the broadcast to the app's receiver, which is expected to start the
        // processing service.
        ShadowLooper.idleMainLooper();
        // The class check shows that the completion was handed to DownloadProcessService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadProcessService.class.getName(), service.getComponent().getClassName());
        // Robolectric's download manager keeps no file: the downloaded file is the zip.
        service.putExtra(DownloadContentManager.EXTRA_ITEM_FILE, zip.getAbsolutePath());
        // create().handleIntent() runs the service's intent handling on the test thread, so
        // unpacking has finished when it returns.
        Robolectric.buildIntentService(DownloadProcessService.class, service).create().handleIntent();
        // Lets main-thread updates reach the open editor before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFolderPackDownloadedWhileTheEditorIsOpenListsItsStickersAndUninstallsWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A folder entry, a title file reading "Hearts", and one 10x10 SVG.
        File zip = zip("hearts.zip", "hearts/", null, "hearts/title.txt", "Hearts",
                "hearts/heart.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><rect width=\"10\" height=\"10\"/></svg>");
        // The editor is started before the download, so the pack has to reach an editor that is
        // already open.
        EditorActivity editor = EditorActivityTest.startEditor(new Intent(ProjectParams.INTENT_ACTION_NEW));
        download("pack1", "Hearts", ResourceType.stickers, zip);

        ResourceCategory<SerializableSvg> hearts = category(editor.getContentResourceManager().getStickersManager(), "pack1");
        assertEquals("Hearts", hearts.getName());
        // Only the SVG counts as a resource; title.txt does not.
        assertEquals(1, hearts.getResources().size());

        // The pack is expected under the stickers root, in the zip's top folder name.
        File folder = new File(new StorageOptions(app).getResourcesRoot(ResourceType.stickers), "hearts");
        assertTrue(folder.isDirectory());
        ResourcesCatalog.get(app).uninstall("pack1");
        // Lets the removal reach the open editor's manager.
        ShadowLooper.idleMainLooper();
        assertFalse(folder.exists());
        assertNull(category(editor.getContentResourceManager().getStickersManager(), "pack1"));
    }

    @Test
    public void aPalettePackOfOneFileLeavesTheOpenEditorAndTheDiskOnUninstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A single JSON file with no folder, whose one color is given as the string "0xFFFFC0C0".
        File zip = zip("pastels.zip", "pastels.json", "{\"title\":\"Pastels\",\"colors\":[\"0xFFFFC0C0\"]}");
        EditorActivity editor = EditorActivityTest.startEditor(new Intent(ProjectParams.INTENT_ACTION_NEW));
        download("pack2", "Pastels", ResourceType.palette, zip);

        ResourcesManagerByType<PaletteColor> palettes = editor.getContentResourceManager().getPaletteManager();
        // The color string is expected to parse to the same ARGB int.
        assertEquals(0xFFFFC0C0, category(palettes, "pack2").getResources().get(0).getColor());
        // A one-file pack is expected to sit as that file directly under the palette root.
        File file = new File(new StorageOptions(app).getResourcesRoot(ResourceType.palette), "pastels.json");
        assertTrue(file.isFile());
        ResourcesCatalog.get(app).uninstall("pack2");
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertNull(category(palettes, "pack2"));
    }
}

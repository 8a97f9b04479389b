/*
 * Finds mounted external storage paths and maps each path to a label, a removable flag and a
 * default flag; the name and type lookups use that map and fall back when a path is absent.
 * enumExternalStorages first asks StorageManager through reflection, else combines the primary
 * Environment storage with paths parsed from mount output. setListener puts FileObservers on
 * mount-point directories and found paths; their events schedule a delayed RefreshTask, and only
 * the newest one re-enumerates and, if the count changed, rebuilds observers and notifies the
 * listener. Shared static state is handled under the SdUtils class lock.
 */
package com.fenlerel.msgs.utils;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.os.storage.StorageManager;

import com.fenlerel.msgs.common.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SdUtils {
    /**
     * Observers installed by setListener; null whenever no listener is registered.
     */
    static ArrayList<SdObserver> _observers;
    /**
     * Created lazily by postRefresh, then cancelled and cleared by the newest RefreshTask once it
     * finishes, so a later event starts a new Timer.
     */
    static Timer _refreshTimer;
    static SDListener _listener;
    /**
     * Storage list seen when the listener was installed; RefreshTask compares only its size with a
     * fresh enumeration.
     */
    static ArrayList<String> _lastSdEnv;
    /**
     * Replaced as a whole by each enumeration, never merged, so lookups reflect only the latest
     * scan.
     */
    private static Map<String, VolumeInfo> _pathToVolumeMap;
    /**
     * Primary external storage path, read once on first use and then kept; it marks the default
     * volume and is skipped when parsing mount output.
     */
    private static String originalSDPath;

    static class VolumeInfo {
        public String _path;
        public String _name;
        public boolean _isRemovable;
        public boolean _isDefault;
    }

    /**
     * Searched in this order within each mount line, so an earlier prefix wins; setListener also
     * watches each as a directory.
     */
    static final String[] POSSIBLE_MOUNT_POINTS = { "/mnt/", "/Removable/", "/storage/" };
    /**
     * Newest scheduled task; an older task that runs finds it no longer matches and returns
     * without work.
     */
    static private RefreshTask _lastRefreshTask;

    /**
     * Defaults to true: getMethod throws when the method is absent, and the catch leaves the
     * default in place.
     */
    private static boolean isExternalStorageRemovable() {
        boolean result = true;
        try {
            Method isExternalStorageRemovable = Environment.class.getMethod("isExternalStorageRemovable");
            if (isExternalStorageRemovable != null)
                result = Environment.isExternalStorageRemovable();
        } catch (Throwable tIgnore) {
        }

        return result;
    }

    public interface SDListener {
        void SdUtilsChanged();
    }

    /**
     * When onlySdCard is false and the StorageManager lookup succeeds, that list is returned
     * directly, and that lookup has already set the volume map.
     */
    public static synchronized ArrayList<String> enumExternalStorages(Context context, boolean onlySdCard) {
        if (!onlySdCard) {
            ArrayList<String> cards = enumCardsFromStorageManager(context);
            if (cards != null)
                return (cards);
        }
        // Reached when onlySdCard is true or the StorageManager lookup gave null; with onlySdCard
        // the result holds only the primary storage, and only when it is mounted.
        ArrayList<String> result = new ArrayList<String>();
        HashMap<String, VolumeInfo> mapVolumeList = new HashMap<String, VolumeInfo>(1);

        if (originalSDPath == null) {
            originalSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        String sdCardState = Environment.getExternalStorageState();
        // A read-only mount counts as mounted, so such storage is still listed.
        if (sdCardState.equals(Environment.MEDIA_MOUNTED) || sdCardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            result.add(originalSDPath);
            VolumeInfo vi = new VolumeInfo();
            vi._path = originalSDPath;
            vi._isDefault = true;

            // The flag is true when external storage is neither removable nor emulated, and that
            // case is named internal storage here. This naming decides the labels below.
            boolean is_emulated_storage = StorageUtils.supportIsStorageEmulated();
            boolean is_internal_storage = !is_emulated_storage && !isExternalStorageRemovable();

            // Of the three labels, only the plain external one marks the volume removable.
            if (is_internal_storage) {
                vi._name = context.getText(R.string.common_internal_storage).toString();
                vi._isRemovable = false;
            } else if (is_emulated_storage) {
                vi._name = context.getText(R.string.common_emulated_storage).toString();
                vi._isRemovable = false;
            } else {
                vi._name = context.getText(R.string.common_external_storage).toString();
                vi._isRemovable = true;
            }
            mapVolumeList.put(originalSDPath, vi);
        }

        if (!onlySdCard) {
            Process process = null;
            InputStream is = null;
            try {
                // Runs mount with its error stream merged into its output, then reads all output
                // into memory.
                process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
                // The output is read to the end before waiting for the exit status.
                is = process.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int readed;
                while ((readed = is.read(buf)) != -1)
                    output.write(buf, 0, readed);
                // Lines are parsed only when mount exits with status 0; otherwise nothing from
                // mount is added.
                if (process.waitFor() == 0) {
                    InputStream data = new ByteArrayInputStream(output.toByteArray());
                    StringBuilder sb = new StringBuilder();
                    // Splits the buffered output on newline, one byte per char, 4096 bytes at a
                    // time; the loop stops after a read that does not fill buf, including the -1
                    // read when the length is an exact multiple of 4096.
                    do {
                        readed = data.read(buf);
                        for (int i = 0; i < readed; i++) {
                            char c = (char) buf[i];
                            if (c == '\n') {
                                parseLine(result, mapVolumeList, sb.toString());
                                sb.delete(0, sb.length());
                            } else {
                                sb.append(c);
                            }
                        }
                    } while (readed == buf.length);
                    // Parses a final line that has no trailing newline.
                    if (sb.length() > 0) {
                        parseLine(result, mapVolumeList, sb.toString());
                    }
                }
            } catch (Throwable t) {
            } finally {
                // Any failure while running or reading mount is swallowed, keeping what was
                // gathered so far; the stream and process are still cleaned up here.
                if (is != null)
                    try {
                        is.close();
                    } catch (Throwable tIgnore) {
                        tIgnore.printStackTrace();
                    }
                destroyProcess(process);
            }
        }
        // The new map is published only at the end and replaces the old one even when mount
        // parsing failed.
        _pathToVolumeMap = mapVolumeList;
        return result;
    }

    private static void destroyProcess(Process process) {
        if (process != null) {
            try {
                try {
                    // exitValue throws while the process is still running; only then destroy it
                    process.exitValue();
                } catch (IllegalThreadStateException ex) {
                    process.destroy();
                }
            } catch (Throwable tIgnore) {
                tIgnore.printStackTrace();
            }
        }
    }

    /**
     * Takes only lines naming one of the three file system types with spaces around it and naming
     * neither asec nor apk; the path runs from the first matching prefix to the next space, so in
     * "dev /mnt/ext_sd vfat rw" it is /mnt/ext_sd. A path on two lines is added twice to result
     * but kept once in the map.
     */
    private static void parseLine(ArrayList<String> result, HashMap<String, VolumeInfo> pathToVolumeMap, String line) {
        if ((line.contains(" vfat ") || line.contains(" texfat ") || line.contains(" tntfs ")) && !line.contains("asec") && !line.contains("apk")) {
            int idx = -1;
            int p;
            for (p = 0; p < POSSIBLE_MOUNT_POINTS.length; p++) {
                idx = line.indexOf(POSSIBLE_MOUNT_POINTS[p]);
                if (idx != -1)
                    break;
            }
            if (idx == -1)
                return;
            int end = line.indexOf(' ', idx);
            if (end == -1)
                return;
            String sdPath = line.substring(idx, end);
            // The primary storage is already listed by the caller, so it is not added again.
            if (sdPath.equals(originalSDPath))
                return;
            result.add(sdPath);
            VolumeInfo vi = new VolumeInfo();
            vi._path = sdPath;
            vi._name = getExternalCardName(sdPath);
            vi._isRemovable = true;

            pathToVolumeMap.put(sdPath, vi);
        }
    }

    /**
     * Always tears down existing observers first, which also clears the listener, so passing null
     * just unregisters. Otherwise observers go on each mount-point directory and each enumerated
     * path, and the enumeration is kept in _lastSdEnv.
     */
    public static synchronized void setListener(SDListener l, Context c, boolean onlySdCard) {
        if (_observers != null)
            clearObservers();

        if (l != null) {
            _observers = new ArrayList<SdObserver>();

            int i;
            for (i = 0; i < POSSIBLE_MOUNT_POINTS.length; i++) {
                _observers.add(new SdObserver(POSSIBLE_MOUNT_POINTS[i], c, onlySdCard));
            }

            ArrayList<String> sds = SdUtils.enumExternalStorages(c, onlySdCard);
            for (i = 0; i < sds.size(); i++) {
                _observers.add(new SdObserver(sds.get(i), c, onlySdCard));
            }

            _listener = l;
            _lastSdEnv = sds;
        }
    }

    private static void clearObservers() {
        for (int i = 0; i < _observers.size(); i++) {
            _observers.get(i).stopWatching();
        }

        _observers = null;
        _listener = null;
        _lastSdEnv = null;
    }

    /**
     * Prefers the mapped label; otherwise builds one from the last path segment by turning
     * underscores into spaces, trimming and upper-casing the first letter, so /storage/ext_sd
     * becomes "Ext sd". An empty last segment, as with a trailing slash, makes substring(0, 1)
     * throw.
     */
    public static synchronized String getExternalCardName(String cardPath) {
        if (_pathToVolumeMap != null) {
            VolumeInfo vi = _pathToVolumeMap.get(cardPath);
            if (vi != null)
                return (vi._name);
        }
        int nameStart = cardPath.lastIndexOf('/');
        String name = cardPath.substring(nameStart + 1);
        name = name.replace('_', ' ');
        name = name.trim();
        name = name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
        return (name);
    }

    /**
     * Unknown paths count as removable here but as not default in isCardDefault.
     */
    public static synchronized boolean isCardRemovable(String cardPath) {
        if (_pathToVolumeMap != null) {
            VolumeInfo vi = _pathToVolumeMap.get(cardPath);
            if (vi != null)
                return (vi._isRemovable);
        }
        return (true);
    }

    public static synchronized boolean isCardDefault(String cardPath) {
        if (_pathToVolumeMap != null) {
            VolumeInfo vi = _pathToVolumeMap.get(cardPath);
            if (vi != null)
                return (vi._isDefault);
        }
        return (false);
    }

    // 0: not removable, 1: removable default storage, 2: other removable or unknown
    public static int getCardType(String cardPath) {
        // Example: a mapped path that is removable but not default gives 2, the same as an
        // unmapped path.
        VolumeInfo vi = _pathToVolumeMap == null ? null : _pathToVolumeMap.get(cardPath);
        int type = vi == null ? 2
                              : ! vi._isRemovable ? 0
                                                  : vi._isDefault ? 1
                                                                  : 2;
        return type;
    }

    /**
     * Strips one trailing slash so /storage/x/ matches the key /storage/x; an empty path makes
     * charAt(-1) throw.
     */
    public static synchronized boolean isPathACard(String path) {
        boolean isCard = false;
        if (path.charAt(path.length() - 1) == '/')
            path = path.substring(0, path.length() - 1);
        if (_pathToVolumeMap != null) {
            VolumeInfo vi = _pathToVolumeMap.get(path);
            if (vi != null)
                isCard = true;
        }
        return isCard;
    }

    /**
     * Returns null when there is no StorageManager or the volume list cannot be read, which sends
     * the caller to its fallback. Only mounted volumes with both a path and a name are kept.
     */
    private static ArrayList<String> enumCardsFromStorageManager(Context context) {
        ArrayList<String> result = null;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null) {
            if (originalSDPath == null) {
                originalSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            Object[] volumeList = getVolumeList(storageManager);
            if (volumeList != null) {
                result = new ArrayList<String>();

                final int elements = volumeList.length;
                Map<String, VolumeInfo> pathToNameMap = new HashMap<String, VolumeInfo>(elements + 5);

                for (int j = 0; j < volumeList.length; j++) {
                    Object v = volumeList[j];
                    if (v != null) {
                        String path = getVolumePath(v);
                        String name = getVolumeDescription(context, v);

                        boolean isMounted = isVolumeMounted(storageManager, path);

                        // A blank description is replaced by getExternalCardName, which still
                        // consults the previous map, because the new one is published only after
                        // the loop.
                        if ((name == null || name.length() == 0) && path != null && isMounted) {
                            name = getExternalCardName(path);
                        }

                        if (path != null && name != null && isMounted) {
                            boolean removable = isVolumeRemovable(v);

                            VolumeInfo vi = new VolumeInfo();
                            vi._name = name;
                            vi._path = path;
                            vi._isRemovable = removable;
                            // The default flag is exact string equality with the primary path.
                            vi._isDefault = path.equals(originalSDPath);

                            result.add(path);
                            pathToNameMap.put(path, vi);
                        }
                    }
                }
                _pathToVolumeMap = pathToNameMap;
            }
        }
        return result;
    }

    /**
     * Reads the volume list through reflection; any failure yields null.
     */
    private static Object[] getVolumeList(StorageManager storageManager) {
        Object[] storageVolumeList = null;
        try {
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", (Class<?>[]) null);
            storageVolumeList = (Object[]) getVolumeList.invoke(storageManager, (Object[]) null);
        } catch (Throwable t) {
        }
        return storageVolumeList;
    }

    /**
     * A null or failing state lookup leaves the result false.
     */
    private static boolean isVolumeMounted(StorageManager storageManager, String volumePath) {
        boolean mounted = false;
        try {
            Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
            String state = (String) getVolumeState.invoke(storageManager, volumePath);
            if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                mounted = true;
            }
        } catch (Throwable t) {
        }
        return mounted;
    }

    private static String getVolumePath(Object volume) {
        String s = null;
        try {
            Method gvp = volume.getClass().getMethod("getPath", (Class<?>[]) null);
            s = (String) gvp.invoke(volume, (Object[]) null);
        } catch (Throwable tIgnore) {
        }
        return s;
    }

    /**
     * Tries the description resource id first, then the description string; null when both fail.
     */
    private static String getVolumeDescription(Context context, Object volume) {
        String s = null;
        try {
            Method gvd = volume.getClass().getMethod("getDescriptionId", (Class<?>[]) null);
            int descriptionId = ((Integer) gvd.invoke(volume, (Object[]) null)).intValue();
            s = context.getString(descriptionId);
        } catch (Throwable tIgnore) {
        }
        if (s == null || s.length() == 0) {
            try {
                Method gvd = volume.getClass().getMethod("getDescription", (Class<?>[]) null);
                s = (String) gvd.invoke(volume, (Object[]) null);
            } catch (Throwable tIgnore) {
            }
        }
        return s;
    }

    /**
     * Defaults to true when the flag cannot be read.
     */
    private static boolean isVolumeRemovable(Object volume) {
        boolean removable = true;
        try {
            Method gvd = volume.getClass().getMethod("isRemovable", (Class<?>[]) null);
            removable = (Boolean) gvd.invoke(volume, (Object[]) null);
        } catch (Throwable t) {
        }
        return removable;
    }


    /**
     * Starts watching its path on construction; the context is held weakly, so once it is
     * collected, events do nothing.
     */
    static class SdObserver extends FileObserver {
        WeakReference<Context> _context;
        boolean _onlySdCard;

        public SdObserver(String path, Context context, boolean onlySdCard) {
            super(path);
            _context = new WeakReference<Context>(context);
            _onlySdCard = onlySdCard;
            startWatching();
        }

        @Override
        public void onEvent(int event, String path) {
            // Events with a null path, or with none of the low twelve event bits set, are ignored;
            // failures while scheduling are swallowed.
            if (path != null && (event & 0xFFF) != 0) {
                try {
                    Context c = _context.get();
                    if (_listener != null && c != null)
                        postRefresh(c, _onlySdCard);
                } catch (Throwable t) {
                }
            }
        }

    }

    /**
     * Debounced refresh: it works only while it is still the newest task, and it detects change
     * only by a different number of storages, so swapping one card for another is not reported.
     */
    static class RefreshTask extends TimerTask {

        Context _context;
        boolean _onlySdCard;

        public RefreshTask(Context c, boolean onlySdCard) {
            _context = c;
            _onlySdCard = onlySdCard;
        }

        @Override
        public void run() {

            synchronized (SdUtils.class) {
                if (this != _lastRefreshTask)
                    return;
            }

            Context c = _context;

            // Enumeration runs outside the lock blocks in run, though enumExternalStorages takes
            // the class lock itself.
            ArrayList<String> sds = SdUtils.enumExternalStorages(c, _onlySdCard);

            SDListener l = null;
            synchronized (SdUtils.class) {
                if (_listener != null && _lastSdEnv != null && sds.size() != _lastSdEnv.size()) {
                    l = _listener;
                    // Reinstalling the observers also records the fresh list as the new
                    // _lastSdEnv.
                    SdUtils.setListener(l, c, _onlySdCard);
                }
            }
            // The listener is called after the lock is released.
            if (l != null)
                l.SdUtilsChanged();

            synchronized (SdUtils.class) {
                // The timer is cancelled only if no newer task was posted while this one ran;
                // otherwise it stays alive for that task.
                if (this == _lastRefreshTask) {
                    _refreshTimer.cancel();
                    _refreshTimer = null;
                    _lastRefreshTask = null;
                }
            }
        }
    }

    /**
     * Each event replaces the newest task and schedules it one second ahead. Example: events at 0
     * and 0.5 seconds schedule tasks for 1 and 1.5 seconds; the first returns at its check, and
     * only the second re-enumerates.
     */
    private static synchronized void postRefresh(Context c, boolean onlySdCard) {

        if (_refreshTimer == null)
            _refreshTimer = new Timer();

        _lastRefreshTask = new RefreshTask(c, onlySdCard);
        _refreshTimer.schedule(_lastRefreshTask, 1000);
    }


}

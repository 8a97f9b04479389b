/*
 * Discovers mounted storage volumes and records, per path, a display name and whether the volume
 * is removable or is the default external storage. Enumeration first asks StorageManager, through
 * reflection on its getVolumeList method. Only when that yields null does it fall back to the
 * default external directory plus lines parsed from the output of the mount command. Either route
 * replaces the static pathToVolumeMap cache, which the name, removable, default, card-type and
 * path lookups read; they answer with defaults until an enumeration has run. Most public entry
 * points synchronize on the class.
 */
package com.fenlerel.msgs.common.system.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Helper class for retrieving information about SD cards on the device.
 */
public class SdEnvironment {

    /**
     * One entry per discovered path; _isDefault is set only for the path equal to
     * Environment.getExternalStorageDirectory().
     */
    public static class VolumeInfo {
        public String _name;
        public String _path;
        public boolean _isRemovable;
        public boolean _isDefault;
    }

    /**
     * getCardType chooses among these from a VolumeInfo's removable and default flags.
     */
    public enum CardType {
        internal,  default_external, external;
    }

    /**
     * Tried in this order on each mount line; the first prefix found marks where the extracted
     * path starts.
     */
    private final static String[] POSSIBLE_MOUNT_POINTS = {
        "/mnt/",
        "/Removable/",
        "/storage/",
    };

    /**
     * Null until the first enumeration; each enumeration swaps in a freshly built map rather than
     * editing this one.
     */
    private static Map<String, VolumeInfo> pathToVolumeMap;
    /**
     * On the mount fallback, these constants' names become the _name of the default volume.
     */
    public enum VolumeInfoName { internal_storage, external_storage };

    /**
     * A non-null list from StorageManager is returned as is, even when empty, and that call has
     * already replaced the cache. Only a null list leads to the fallback below.
     */
    public static synchronized List<String> enumExternalStorages(Context context) {
        List<String> result = enumCardsFromStorageManager(context);
        if (result != null) {
            return result;
        } else {
            result = new ArrayList<String>();
        }

        // Built locally and published only at the end, so getExternalCardName calls made during
        // parsing still read the previous cache.
        HashMap<String, VolumeInfo> pathToVolumeMap = new HashMap<String, VolumeInfo>(1);

        String sdCardState = Environment.getExternalStorageState();

        // The default storage is listed only when mounted or mounted read-only; otherwise the list
        // starts empty and relies on the mount output.
        if (sdCardState.equals(Environment.MEDIA_MOUNTED) || sdCardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            String originalSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            result.add(originalSDPath);

            VolumeInfo vi = new VolumeInfo();
            vi._path = originalSDPath;
            vi._isDefault = true;
            // The removable check decides both the name and the flag: default storage that is not
            // removable is named internal_storage.
            if (!isExternalStorageRemovable())
                vi._name = VolumeInfoName.internal_storage.name();
            else
                vi._name = VolumeInfoName.external_storage.name();
            vi._isRemovable = isExternalStorageRemovable();
            pathToVolumeMap.put(originalSDPath, vi);
        }

        // No volume list from the storage manager; find further cards by parsing the output of "mount".

        Process process = null;
        InputStream in = null;
        try {
            // redirectErrorStream merges error text into the same stream, so that text is parsed
            // along with the mount lines when the exit status is zero.
            process = new ProcessBuilder().command("mount")
                                          .redirectErrorStream(true)
                                          .start();
            // The output is read to the end before waiting for the exit status. Only a zero
            // exit status is parsed.
            in = process.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte buf[] = new byte[4096];
            int readed;
            while ((readed = in.read(buf)) != -1)
                output.write(buf, 0, readed);
            int result0 = process.waitFor();
            if (result0 == 0) {
                InputStream data = new ByteArrayInputStream(output.toByteArray());
                StringBuilder line = new StringBuilder();
                // Splits the buffered output on '\n', casting each byte directly to a char, so the
                // output is treated as single-byte text. The loop stops after the first read
                // shorter than the buffer, which includes the -1 returned at the end.
                do {
                    readed = data.read(buf);
                    for (int idx = 0; idx < readed; idx++) {
                        char ch = (char) buf[idx];
                        if (ch == '\n') {
                            parseLine(result, pathToVolumeMap, line.toString());
                            line.delete(0, line.length());
                        } else  {
                            line.append(ch);
                        }
                    }
                } while (readed == buf.length);
                if (line.length() > 0) { // process last saved line
                    parseLine(result, pathToVolumeMap, line.toString());
                }
            }
        } catch (Throwable t) {
            // ignore errors
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable tIgnore) {
                    tIgnore.printStackTrace();
                }
            }
            destroyProcess(process);
        }
        SdEnvironment.pathToVolumeMap = pathToVolumeMap;
        return result;
    }

    /**
     * getMethod throws when the method does not exist, and the catch then returns true. The answer
     * is therefore false only when the method exists and reports storage that is not removable.
     */
    private static boolean isExternalStorageRemovable() {
        try {
            Method method = Environment.class.getMethod("isExternalStorageRemovable");
            if ((method != null) && !Environment.isExternalStorageRemovable()) {
                return false;
            }
        } catch (Throwable tIgnore) {}
        return true;
    }

    /**
     * A returning exitValue means the process has ended, so only a still-running process is
     * destroyed; other errors are printed and swallowed.
     */
    private static void destroyProcess(Process process) {
        if (process != null) {
            try {
                try {
                    // exitValue() throws while the process is still running; destroy it then
                    process.exitValue();
                }
                catch (IllegalThreadStateException e) {
                    process.destroy();
                }
            } catch (Throwable tIgnore) {
                tIgnore.printStackTrace();
            }
        }
    }

    /**
     * Accepts only lines with a vfat, texfat or tntfs token between spaces and with no "asec" or
     * "apk" anywhere. It then takes the path from the first known mount prefix up to the next
     * space: for "/dev/block/vold/179:9 /mnt/extSdCard vfat rw 0 0" the path is /mnt/extSdCard.
     * The default external directory is skipped because it was added earlier. A path seen on two
     * lines is listed twice, while the map keeps one entry for it.
     */
    private static void parseLine(List<String> result, HashMap<String, VolumeInfo> pathToVolumeMap, String line) {
        String lowCaseLine = line.toLowerCase();
        if ((lowCaseLine.contains(" vfat ") || lowCaseLine.contains(" texfat ") || lowCaseLine.contains(" tntfs ")) &&
                !lowCaseLine.contains("asec") && !lowCaseLine.contains("apk")) {
            int pathStart = -1;
            for (String possibleMountPoint : POSSIBLE_MOUNT_POINTS) {
                pathStart = line.indexOf(possibleMountPoint);
                if (pathStart != -1)
                    break;
            }
            if (pathStart != -1) {
                // A prefix with no space after it yields no path.
                int pathEnd = line.indexOf(' ', pathStart);
                if (pathEnd != -1) {
                    String sdPath = line.substring(pathStart, pathEnd);
                    if (!sdPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        result.add(sdPath);
                        VolumeInfo vi = new VolumeInfo();
                        vi._path = sdPath;
                        // Runs before the new map is published, so the name comes from the
                        // previous cache if it holds this path, otherwise from the last path
                        // segment.
                        vi._name = getExternalCardName(sdPath);
                        vi._isRemovable = true;
                        pathToVolumeMap.put(sdPath, vi);
                    }
                }
            }
        }
    }

    /**
     * Without a cached entry, the name is the last path segment with underscores turned into
     * spaces, trimmed, and its first character upper-cased: /storage/ext_sd gives "Ext sd". A path
     * ending in '/' leaves an empty name, and substring(0, 1) then throws
     * StringIndexOutOfBoundsException.
     */
    public static synchronized String getExternalCardName(String cardPath) {
        if (pathToVolumeMap != null) {
            VolumeInfo vi = pathToVolumeMap.get(cardPath);
            if (vi != null)
                return vi._name;
        }
        int nameStart = cardPath.lastIndexOf('/');
        String name = cardPath.substring(nameStart + 1).replace('_', ' ').trim();
        return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
    }

    /**
     * Enumerates on first use, then returns the first cached path that is a plain string prefix of
     * the directory's absolute path. HashMap order decides between overlapping entries, and null
     * means no match.
     */
    public static synchronized String findCardPath(Context context, File writableDir) {
        if (pathToVolumeMap == null)
            enumExternalStorages(context);
        for (String path : pathToVolumeMap.keySet()) {
            if (writableDir.getAbsolutePath().startsWith(path))
                return path;
        }
        return null;
    }

    /**
     * Unknown paths, or an empty cache, count as removable.
     */
    private static synchronized boolean isCardRemovable(String cardPath) {
        if (pathToVolumeMap != null) {
            VolumeInfo vi = pathToVolumeMap.get(cardPath);
            if (vi != null)
                return vi._isRemovable;
        }
        return true;
    }

    /**
     * Unknown paths, or an empty cache, count as not being the default storage.
     */
    private static synchronized boolean isCardDefault(String cardPath) {
        if (pathToVolumeMap != null) {
            VolumeInfo vi = pathToVolumeMap.get(cardPath);
            if (vi != null)
                return vi._isDefault;
        }
        return false;
    }

    /**
     * The default storage is assumed writable without a probe. Any other path is tested by
     * creating and then deleting a uniquely named hidden file, and counts as writable only if both
     * steps succeed.
     */
    public static boolean isCardWritable(String cardPath) {
        if (isCardDefault(cardPath))
            return true;
        File cardDir = new File(cardPath);
        File tmp = new File(cardDir.getPath(), "." + UUID.randomUUID().toString() + ".cardWritable.tmp");
        boolean success = false;
        try {
            success = tmp.createNewFile();
        } catch (IOException t) {
            // Fail
        }
        if (success)
            success = tmp.delete();
        return success;
    }

    /**
     * Unknown paths are external. A volume that is not removable is internal even when it is the
     * default, and a removable default volume is default_external.
     */
    private static CardType getCardType(String cardPath) {
        VolumeInfo result = pathToVolumeMap == null? null: pathToVolumeMap.get(cardPath);
        return result == null? CardType.external:
                !result._isRemovable? CardType.internal:
                result._isDefault? CardType.default_external: CardType.external;
    }

    /**
     * One trailing slash is dropped before an exact key match, so "/storage/sdcard1/" finds
     * "/storage/sdcard1". An empty path, or a cache not yet filled, gives false.
     */
    public static synchronized boolean isPathACard(String path) {
        if (path.length() == 0)
            return false;
        if (path.charAt(path.length() - 1) == '/')
            path = path.substring(0, path.length() - 1);
        boolean result = false;
        if (pathToVolumeMap != null) {
            VolumeInfo vi = pathToVolumeMap.get(path);
            result = vi != null;
        }
        return result;
    }

    /**
     * Returns null when the storage service or its volume list is unavailable, which sends the
     * caller to the mount fallback. Otherwise it keeps only mounted volumes that have both a path
     * and a name. It publishes the new map even when that map is empty.
     */
    private static List<String> enumCardsFromStorageManager(Context context) {
        List<String> result = null;
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null) {
            Object volumes[] = getVolumeList(storageManager);
            if (volumes != null) {
                result = new ArrayList<String>();
                Map<String, VolumeInfo> pathToNameMap = new HashMap<String, VolumeInfo>(volumes.length + 5);
                for (Object v : volumes) {
                    if (v != null) {
                        String path = getVolumePath(v);
                        String name = getVolumeDescription(context, v);
                        boolean isMounted = isVolumeMounted(storageManager, path);
                        // A missing or blank description is replaced by a name derived from the
                        // path, through the current cache or the path's last segment.
                        if ((name == null || name.length() == 0) && path != null && isMounted)
                            name = getExternalCardName(path);
                        if (path != null && name != null && isMounted) {
                            boolean removable = isVolumeRemovable(v);
                            VolumeInfo vi = new VolumeInfo();
                            vi._name = name;
                            vi._path = path;
                            vi._isRemovable = removable;
                            // Whether a volume is the default is decided by path equality with
                            // Environment.getExternalStorageDirectory().
                            vi._isDefault = path.equals(Environment.getExternalStorageDirectory().getAbsolutePath());
                            result.add(path);
                            pathToNameMap.put(path, vi);
                        }
                    }
                }
                SdEnvironment.pathToVolumeMap = pathToNameMap;
            }
        }
        return result;
    }

    /**
     * getVolumeList is looked up by reflection, and any failure gives null.
     */
    private static Object[] getVolumeList(StorageManager storageManager) {
        Object[] volumes = null;
        try {
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", (Class[]) null);
            volumes = (Object[])getVolumeList.invoke(storageManager, (Object[])null);
        } catch (Throwable tIgnore) {
            // ignore
        }
        return volumes;
    }

    /**
     * Any reflection failure, including the NullPointerException from a null state, counts as not
     * mounted.
     */
    private static boolean isVolumeMounted(StorageManager storageManager, String volumePath) {
        boolean mounted = false;
        try {
            Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
            String state = (String)getVolumeState.invoke(storageManager, volumePath);
            if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
                mounted = true;
        } catch (Throwable tIgnore) {
            // ignore
        }
        return mounted;
    }

    private static String getVolumePath(Object volume) {
        String path = null;
        try {
            Method gvp = volume.getClass().getMethod("getPath", (Class[])null);
            path = (String)gvp.invoke(volume, (Object[])null);
        } catch (Throwable tIgnore) {
            // ignore
        }
        return path;
    }

    /**
     * Tries the volume's description resource id first. If that yields nothing, it reads
     * getDescription and looks up a value starting with '@' as a resource name in the android
     * package. The raw text is kept when that lookup returns id 0.
     */
    private static String getVolumeDescription(Context context, Object volume) {
        String description = null;
        try {
            Method gvd = volume.getClass().getMethod("getDescriptionId", (Class[])null);
            int descriptionId = (Integer)gvd.invoke(volume, (Object[])null);
            description = context.getString(descriptionId);
        } catch (Throwable tIgnore) {
            // ignore
        }
        if (description == null || description.length() == 0) {
            try {
                Method gvd = volume.getClass().getMethod("getDescription", (Class[])null);
                description = (String)gvd.invoke(volume, (Object[])null);
                if (description.startsWith("@")) {
                    int id = context.getResources().getIdentifier(description.substring(1), null, "android");
                    if (id != 0)
                        description = context.getString(id);
                }
            } catch (Throwable tIgnore) {
                // ignore
            }
        }
        return description;
    }

    /**
     * Defaults to removable when the method is missing or fails.
     */
    private static boolean isVolumeRemovable(Object volume) {
        boolean removable = true;
        try {
            Method gvd = volume.getClass().getMethod("isRemovable", (Class[])null);
            removable = (Boolean)gvd.invoke(volume, (Object[])null);
        } catch (Throwable tIgnore) {
            // ignore
        }
        return removable;
    }

    /**
     * Returns -1 if StatFs fails. Before JELLY_BEAN_MR2 the block count and block size are
     * multiplied as longs: 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond the int range.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getAvailableBytesOnStorage(String pathInStorage) {
        long availableBytes = -1;
        try {
            StatFs fsStat = new StatFs(pathInStorage);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                availableBytes = (long) fsStat.getAvailableBlocks() * (long) fsStat.getBlockSize();
            else
                availableBytes = fsStat.getAvailableBytes();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return availableBytes;
    }

    /**
     * Same approach as the available-bytes query but for total capacity, again with -1 on failure.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getTotalBytesOnStorage(String pathInStorage) {
        long totalBytes = -1;
        try {
            StatFs fsStat = new StatFs(pathInStorage);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                totalBytes = (long) fsStat.getBlockCount() * (long) fsStat.getBlockSize();
            else
                totalBytes = fsStat.getTotalBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalBytes;
    }
}

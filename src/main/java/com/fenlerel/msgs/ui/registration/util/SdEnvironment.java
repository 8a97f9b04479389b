/*
 * Lists the device's mounted storage volumes and keeps a static path-to-VolumeInfo map that the
 * lookup methods query for a volume's name, removability and default status. enumExternalStorages
 * first asks StorageManager through reflection. If that yields null, or only the SD card is
 * wanted, it falls back to the default external directory, plus parsed `mount` output when
 * allowed. Every enumeration replaces _pathToVolumeMap, so lookups reflect the most recent one.
 * setListener attaches FileObservers whose events schedule a debounced RefreshTask; that task
 * re-enumerates and, when the volume count changed, re-registers the observers and notifies the
 * listener.
 */
package com.fenlerel.msgs.ui.registration.util;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.os.storage.StorageManager;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.ui.registration.android.ui.VersionCompatibilityUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SdEnvironment {

	/**
	 * Cached on first use and kept afterwards; it marks the default volume and stops parseLine
	 * from adding it a second time.
	 */
	private static String originalSDPath;
	/**
	 * Null until the first enumeration, then swapped for a whole new map by each enumeration;
	 * lookups on paths missing from it fall back to their defaults.
	 */
	private static Map<String, VolumeInfo> _pathToVolumeMap;

	/**
	 * Prefixes are tried in this order by parseLine, and setListener also watches each of them as
	 * a directory.
	 */
	final static String[] POSSIBLE_MOUNT_POINTS = new String[] { "/mnt/", "/Removable/", "/storage/" };

	/**
	 * With onlySdCard true, neither StorageManager nor `mount` is consulted, so the result holds
	 * the default path if it is mounted and is otherwise empty; the class lock is shared with the
	 * lookup methods.
	 */
	public synchronized static ArrayList<String> enumExternalStorages(Context context, boolean onlySdCard) {

		ArrayList<String> result = null;
		if (!onlySdCard) {
			// A non-null list, even an empty one, is returned as is; null means StorageManager or
			// its reflective volume list was unavailable.
			result = enumCardsFromStorageManager(context);
			if (result != null)
				return result;
		}

		result = new ArrayList<String>();
		HashMap<String, VolumeInfo> pathToVolumeMap = new HashMap<String, VolumeInfo>(1);

		if (originalSDPath == null)
			originalSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		String sdCardState = Environment.getExternalStorageState();
		if (sdCardState.equals(Environment.MEDIA_MOUNTED) || sdCardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			result.add(originalSDPath);

			VolumeInfo vi = new VolumeInfo();
			vi._path = originalSDPath;
			vi._isDefault = true;
			boolean internalStorage = !VersionCompatibilityUtils.get().isExternalStorageRemovable();
			if (internalStorage) {
				vi._name = context.getText(R.string.internal_storage).toString();
				vi._isRemovable = false;
			} else {
				vi._name = context.getText(R.string.external_storage).toString();
				vi._isRemovable = true;
			}
			pathToVolumeMap.put(originalSDPath, vi);
		}

		if (!onlySdCard) {
			Process process = null;
			InputStream in = null;
			try {
				ProcessBuilder pb = new ProcessBuilder();
				pb.command("mount");
				pb.redirectErrorStream(true);

				process = pb.start();
				// Output is read only after the process has exited with status 0; any other status
				// leaves just the default volume in the result.
				if (process.waitFor() == 0) {
					in = process.getInputStream();
					StringBuilder line = new StringBuilder();
					byte[] buffer = new byte[4096];
					int readed = 0;
					do {
						readed = in.read(buffer);
						for (int idx = 0; idx < readed; idx++) {
							// Each byte is cast to a char on its own, so only single-byte
							// characters come through intact; lines are split at '\n'.
							char ch = (char) buffer[idx];
							if (ch == '\n') {
								parseLine(result, pathToVolumeMap, line.toString());
								line.delete(0, line.length());
							} else {
								line.append(ch);
							}
						}

						// keep reading while reads fill the whole buffer
					} while (readed == buffer.length);
					// Handles a final line that has no trailing newline.
					if (line.length() > 0)
						parseLine(result, pathToVolumeMap, line.toString());
				}
			} catch (Throwable e) {
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				destroyProcess(process);
			}
		}
		_pathToVolumeMap = pathToVolumeMap;
		return result;
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process still runs, so destroy is
	 * called only in that case.
	 */
	private static void destroyProcess(Process process) {
		if (process != null)
			try {
				try {
					process.exitValue();
				} catch (IllegalThreadStateException e) {
					process.destroy();
				}
			} catch (Throwable tIgnore) {
				tIgnore.printStackTrace();
			}
	}

	/**
	 * A line counts only if it contains " vfat ", " texfat " or " tntfs " and contains neither
	 * "asec" nor "apk". The prefix found first in list order wins, not the earliest position. For
	 * "/dev/block/vold/179:1 /storage/sdcard1 vfat rw", pathStart is at "/storage/", the next
	 * space ends the path, and sdPath is "/storage/sdcard1".
	 */
	private static void parseLine(ArrayList<String> result, HashMap<String, VolumeInfo> pathToVolumeMap, String line) {
		String lowCaseLine = line;
		if (!(lowCaseLine.contains(" vfat ") || lowCaseLine.contains(" texfat ") || lowCaseLine.contains(" tntfs "))
				|| lowCaseLine.contains("asec") || lowCaseLine.contains("apk"))
			return;

		int pathStart = -1;

		for (int i = 0; i < POSSIBLE_MOUNT_POINTS.length; ++i) {
			pathStart = line.indexOf(POSSIBLE_MOUNT_POINTS[i]);
			if (pathStart != -1)
				break;
		}

		if (pathStart == -1)
			return;

		int pathEnd = line.indexOf(' ', pathStart);

		if (pathEnd == -1)
			return;

		String sdPath = line.substring(pathStart, pathEnd);

		// The default path was already added with its own VolumeInfo, so it is skipped here.
		if (!sdPath.equals(originalSDPath)) {
			result.add(sdPath);
			VolumeInfo vi = new VolumeInfo();
			vi._path = sdPath;
			// _pathToVolumeMap still holds the previous enumeration at this point, so a name from
			// that run is reused; otherwise the name is derived from the path.
			vi._name = getExternalCardName(sdPath);
			vi._isRemovable = true;
			pathToVolumeMap.put(sdPath, vi);
		}
	}

	static class VolumeInfo {
		public String _path;
		public String _name;
		public boolean _isDefault;
		public boolean _isRemovable;
	};

	/**
	 * Observers, listener and last volume list are set together by setListener and reset together
	 * by clearObservers.
	 */
	static ArrayList<SdObserver> _observers;
	static SDListener _listener;
	static ArrayList<String> _lastSdEnv;
	/**
	 * The timer and the newest task are read and written under the class lock, in postRefresh and
	 * RefreshTask.run.
	 */
	static Timer _refreshTimer;
	private static RefreshTask _lastRefreshTask;

	/**
	 * Begins watching as soon as it is constructed. It holds the context weakly, so events that
	 * arrive after that context is collected are ignored.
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
			if (path == null)
				return;

			// Events outside the ALL_EVENTS mask are ignored.
			if ((event & FileObserver.ALL_EVENTS) == 0)
				return;

			try {
				Context context = _context.get();
				if (_listener != null && context != null)
					postRefresh(context, _onlySdCard);
			} catch (Throwable tIgnore) {
			}
		}
	}

	public interface SDListener {
		public abstract void sdEnvironmentChanged();
	}

	/**
	 * Every call tears down the existing observers first; a null listener leaves nothing
	 * registered.
	 */
	public static void setListener(SDListener listener, Context context, boolean onlySdCard) {
		if (_observers != null)
			clearObservers();

		if (listener != null) {
			_observers = new ArrayList<SdObserver>();
			int i = 0;
			for (i = 0; i < POSSIBLE_MOUNT_POINTS.length; ++i)
				_observers.add(new SdObserver(POSSIBLE_MOUNT_POINTS[i], context, onlySdCard));

			// This enumeration also refreshes the path map and becomes the baseline that
			// RefreshTask compares against.
			ArrayList<String> sds = enumExternalStorages(context, onlySdCard);
			for (i = 0; i < sds.size(); ++i)
				_observers.add(new SdObserver(sds.get(i), context, onlySdCard));

			_listener = listener;
			_lastSdEnv = sds;
		}
	}

	private static void clearObservers() {
		for (int i = 0; i < _observers.size(); ++i)
			_observers.get(i).stopWatching();
		_observers = null;
		_listener = null;
		_lastSdEnv = null;
	}

	public synchronized static String getExternalCardName(String cardPath) {
		if (_pathToVolumeMap != null) {
			VolumeInfo vi = _pathToVolumeMap.get(cardPath);
			if (vi != null)
				return vi._name;
		}

		// Fallback name: the last path segment, with underscores turned into spaces, trimmed, and
		// its first letter upper-cased; "/storage/ext_sd" becomes "Ext sd".
		int nameStart = cardPath.lastIndexOf('/');
		String name = cardPath.substring(nameStart + 1).replace('_', ' ');
		name = name.trim();
		return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
	}

	public synchronized static boolean isCardRemovable(String cardPath) {
		if (_pathToVolumeMap != null) {
			VolumeInfo vi = _pathToVolumeMap.get(cardPath);
			if (vi != null)
				return vi._isRemovable;
		}
		// Unknown paths are treated as removable.
		return true;
	}

	public synchronized static boolean isCardDefault(String cardPath) {
		if (_pathToVolumeMap != null) {
			VolumeInfo vi = _pathToVolumeMap.get(cardPath);
			if (vi != null)
				return vi._isDefault;
		}
		return false;
	}

	// 0 - internal (not removable), 1 - default removable card, 2 - other external card
	public static int getCardType(String cardPath) {
		// Unknown paths get type 2, the same as a removable card that is not the default.
		VolumeInfo vi = null;
		if (_pathToVolumeMap != null) {
			vi = _pathToVolumeMap.get(cardPath);
		}
		if (vi == null)
			return 2;
		if (!vi._isRemovable)
			return 0;
		if (vi._isDefault)
			return 1;
		return 2;
	}

	public synchronized static boolean isPathACard(String path) {
		// Drops one trailing slash so "/storage/sdcard1/" matches the key "/storage/sdcard1".
		if (path.charAt(path.length() - 1) == '/')
			path = path.substring(0, path.length() - 1);

		if (_pathToVolumeMap != null) {
			VolumeInfo vi = _pathToVolumeMap.get(path);
			return vi != null;
		}

		return false;
	}

	/**
	 * Keeps only volumes whose path, name and mounted state can all be read; any other volume is
	 * skipped.
	 */
	private static ArrayList<String> enumCardsFromStorageManager(Context context) {
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

		if (storageManager == null)
			return null;

		if (originalSDPath == null)
			originalSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		Object[] volumeList = getVolumeList(storageManager);

		// in case of failure revert to old method.
		if (volumeList == null)
			return null;

		ArrayList<String> result = new ArrayList<String>();
		Map<String, VolumeInfo> pathToNameMap = new HashMap<String, VolumeInfo>(volumeList.length + 5);
		// prepare mapping from card path to its name if possible
		for (int i = 0; i < volumeList.length; i++) {
			Object volume = volumeList[i];
			if (volume == null)
				continue;

			String path = getVolumePath(volume);
			String name = getVolumeDescription(context, volume);
			boolean isMounted = isVolumeMounted(storageManager, path);
			// When there is no description, a mounted volume is named by getExternalCardName.
			if ((name == null || name.length() == 0) && path != null && isMounted)
				name = SdEnvironment.getExternalCardName(path);

			// volume is not a card?
			if (path == null || name == null || !isMounted)
				continue;

			final boolean removable = isVolumeRemovable(volume);
			VolumeInfo vi = new VolumeInfo();
			vi._name = name;
			vi._path = path;
			vi._isRemovable = removable;
			vi._isDefault = path.equals(originalSDPath);
			result.add(path);
			pathToNameMap.put(path, vi);
		}
		_pathToVolumeMap = pathToNameMap;
		return result;
	}

	private static Object[] getVolumeList(StorageManager storageManager) {
		Object[] volumes = null;
		try {
			// Any failure of the reflective call leaves volumes null, which sends the caller to
			// the fallback path.
			Method method = storageManager.getClass().getMethod("getVolumeList",  new Class[0]);
			volumes = (Object[]) method.invoke(storageManager, new Object[0]);
		} catch (Throwable e) {
		}
		return volumes;
	}

	private static boolean isVolumeMounted(StorageManager storageManager, String volumePath) {
		boolean mounted = false;
		try {
			Method getMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
			String state = (String) getMethod.invoke(storageManager, volumePath);
			// Only the state strings "mounted" and "mounted_ro" count; a null state or any
			// reflection error gives false.
			if (state.equals("mounted") || state.equals("mounted_ro"))
				mounted = true;
		} catch (Throwable e) {
		}
		return mounted;
	}

	private static String getVolumePath(Object volume) {
		String volumePath = null;
		try {
			Method getMethod = volume.getClass().getMethod("getPath",  new Class[0]);
			volumePath = (String) getMethod.invoke(volume,  new Object[0]);
		} catch (Throwable e) {
		}
		return volumePath;
	}

	/**
	 * The description resource id is tried first; getDescription is used only if that gives
	 * nothing.
	 */
	private static String getVolumeDescription(Context context, Object volume) {
		String description = null;
		try {
			Method getMethod = volume.getClass().getMethod("getDescriptionId", new Class[0]);
			int descriptionId = (Integer) getMethod.invoke(volume, new Object[0]);
			description = context.getString(descriptionId);
		} catch (Throwable e) {
		}

		if (description == null || description.length() == 0) {
			try {
				Method getMethod = volume.getClass().getMethod("getDescription", new Class[0]);
				description = (String) getMethod.invoke(volume, new Object[0]);
			} catch (Throwable e) {
			}
		}

		return description;
	}

	private static boolean isVolumeRemovable(Object volume) {
		// Defaults to removable when the reflective call fails.
		boolean removable = true;
		try {
			Method getMethod = volume.getClass().getMethod("isRemovable", new Class[0]);
			removable = (Boolean) getMethod.invoke(volume, new Object[0]);
		} catch (Throwable e) {
		}
		return removable;
	}

	static class RefreshTask extends TimerTask {
		Context _context;
		boolean _onlySdCard;

		public RefreshTask(Context _context, boolean onlySdCard) {
			this._context = _context;
			_onlySdCard = onlySdCard;
		}

		@Override
		public void run() {
			synchronized (SdEnvironment.class) {
				// Only the most recently posted task does any work; older ones that were already
				// scheduled return here.
				if (this != _lastRefreshTask) {
					// a newer refresh task has replaced this one
					return;
				}
			}
			Context context = _context;
			ArrayList<String> sds = enumExternalStorages(context, _onlySdCard);
			// Only the number of volumes is compared, so swapping one card for another at a
			// different path goes unnoticed.
			if (_lastSdEnv != null && sds.size() != _lastSdEnv.size()) {
				// Observers are rebuilt for the new volume list before the listener is told of the
				// change.
				setListener(_listener, context, _onlySdCard);
				_listener.sdEnvironmentChanged();
			}
			synchronized (SdEnvironment.class) {
				if (this == _lastRefreshTask) {
					// The timer is torn down only if no newer task was posted while this one ran;
					// otherwise it stays alive for that task.
					_refreshTimer.cancel();
					_refreshTimer = null;
					_lastRefreshTask = null;
				}
			}
		}
	}

	/**
	 * Every event replaces _lastRefreshTask, so a burst collapses into one run. With events at 0
	 * ms and 400 ms, the first task fires at 1000 ms and returns early, and the second
	 * re-enumerates at 1400 ms.
	 */
	private static synchronized void postRefresh(Context context, boolean onlySdCard) {
		if (_refreshTimer == null)
			_refreshTimer = new Timer();

		_lastRefreshTask = new RefreshTask(context, onlySdCard);
		_refreshTimer.schedule(_lastRefreshTask, 1000);
	}

}

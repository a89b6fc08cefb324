/*
 * Finds a writable external storage directory. When primary external storage is emulated, not
 * removable or not writable, it scans a fixed list of mount paths for the first readable and
 * writable directory. If none is found it falls back to StorageManager volumes found through
 * reflection, trying removable volumes before built-in ones. On API 19 and later the app's
 * Android/data subdirectory is appended to the found path. Otherwise the primary external storage
 * path is returned as it stands, and an empty string means nothing was found.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * Android TF 卡路径查找
 */
public class SdCardPathFinder {
    /**
     * Checked in array order, so the first entry that is an existing, readable and writable
     * directory wins.
     */
    private final static String[] sdCardPaths = { "/storage/extSdCard",
            "/storage/sdcard1", "/storage/ext_sd", "/mnt/sdcard2",
            "/mnt/sdcard-ext", "/mnt/ext_sdcard", "/mnt/sdcard/SD_CARD",
            "/mnt/sdcard/extra_sd", "/mnt/extrasd_bind",
            "/mnt/sdcard/ext_sd", "/mnt/sdcard/external_SD",
            "/storage/sdcard0"};


    /**
     * 检查 TF 卡目录路径
     */
    public static String getExternalStoragePath(Context context) {
        String result = "";
        // Any one of the three conditions sends the search to the fallback paths; only removable,
        // non-emulated, writable primary storage is returned directly.
        if (Environment.isExternalStorageEmulated()
                || !Environment.isExternalStorageRemovable()
                || !Environment.getExternalStorageDirectory().canWrite()) {
            // 未能判断出外接存储正确路径
            for (String sp : sdCardPaths) {
                File file = new File(sp);
                if (file.isDirectory() && file.canRead() && file.canWrite()) {
                    result = sp;
                    break;
                }
            }
            if ("".equals(result)) {
                // 通过 volume 方法获取路径
                result = getVolumePath(context, true);
                if ("".equals(result)) {
                    // The built-in volume is tried only when no removable volume was returned.
                    result = getVolumePath(context, false);
                }
                if ("".equals(result)) {
                    return "";
                }
            }
            // Example: /storage/sdcard1 found for package p on API 19 or later gives
            // /storage/sdcard1/Android/data/p; volume results get the same suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 兼容 android 4.4
                result += "/Android/data/" + context.getPackageName();
            }
            return result;
        } else {
            // 外接存储可用
            return Environment.getExternalStorageDirectory().getPath();
        }
    }

    /**
     * 通过 volume 方法获取 sd 卡路径
     * 
     * @param removable
     *            true表示获取外置 false表示获取 内置
     */
    public static String getVolumePath(final Context context, boolean removable) {
        StorageManager mStorageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            // getVolumeList and the StorageVolume methods are looked up by reflection; any
            // reflective failure is reported and the method returns an empty string.
            Method getVolumeList = mStorageManager.getClass().getMethod(
                    "getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean rem = (Boolean) isRemovable.invoke(storageVolumeElement);
                // Returns the first volume whose removable flag matches the request, in the order
                // getVolumeList lists them.
                if (removable == rem) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            ErrorReporter.report(e);
        } catch (InvocationTargetException e) {
            ErrorReporter.report(e);
        } catch (NoSuchMethodException e) {
            ErrorReporter.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter.report(e);
        }
        return "";
    }


}

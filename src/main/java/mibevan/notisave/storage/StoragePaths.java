package mibevan.notisave.storage;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage: the avatar cache (Utils.getCacheFile builds under it), WhatsApp's
 * status media, and this app's own folder for downloaded statuses.
 */
public class StoragePaths {
    public static final File cacheDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/mibevan.notisave/cache");
    public static final File statusDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses");
    public static final File notiSaveDir = new File(Environment.getExternalStorageDirectory() + "/NotiSave");
}

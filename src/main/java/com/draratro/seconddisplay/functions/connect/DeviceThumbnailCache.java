/*
 * Resolves a device thumbnail in three tiers: an in-memory map, then a PNG file in the app cache
 * directory, then a download from the device's icon URL. getDrawable returns a cached drawable at
 * once, or returns null and later hands a fetched one to the caller's listener after storing it in
 * memory and writing it to disk through saveImage. All tiers are keyed by the device uuid, and
 * getFileName derives the file name from it. clear drops only the memory tier, while remove drops
 * both tiers for one uuid.
 */
package com.draratro.seconddisplay.functions.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.IconInfo;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.util.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class DeviceThumbnailCache {

    private static final String TAG = DeviceThumbnailCache.class
            .getSimpleName();
    private static final String DEVICE_ICON_MIMETYPE = "image/png";
    private static final int DEVICE_ICON_WIDTH = 120; // px
    private static final String THUMBNAIL_SUFFIX = ".png";

    /**
     * Keys are held weakly, so an entry can vanish once no other strong reference to its uuid
     * string exists; the disk file then serves as the fallback.
     */
    private static WeakHashMap<String, Drawable> sCacheMap;

    private static final String UUID_SEPARATOR = "uuid:";

    static {
        sCacheMap = new WeakHashMap<String, Drawable>();
    }

    /**
     * Returns null for a null record and whenever a download is started; in that case the listener
     * is called only if a non-null drawable arrives.
     */
    public static Drawable getDrawable(final Context context,
            UnrClient unrClient, DeviceRecord deviceRecord,
            final ImageUtil.GetDrawableListener listener) {
        if (null == deviceRecord) {
            return null;
        }
        final String uuid;
        uuid = deviceRecord.getUuid();
        {
            Drawable result = sCacheMap.get(uuid);
            if (result != null) {
                DevLog.d(TAG, "cache mem hit:" + uuid);
                return result;
            }
        }
        {
            String path = getWritePath(context) + "/" + getFileName(uuid);
            File file = new File(path);
            if (file.exists()) {
                // A file that exists but cannot be decoded falls through to a fresh download,
                // whose result then overwrites it.
                Drawable result = Drawable.createFromPath(path);
                if (result != null) {
                    sCacheMap.put(uuid, result);
                    DevLog.d(TAG, "cache file hit:" + uuid);
                    return result;
                }
            }
        }
        String url = deviceRecord.getIconInfo().getUrl();
        // An empty default URL triggers a search for a 120 px PNG icon; the first match becomes
        // the record's icon and is persisted so later lookups use it directly.
        if ("".equals(url)) {
            ArrayList<IconInfo> iconInfoList = deviceRecord
                    .getIconInfoList();
            if (iconInfoList != null) {
                for (IconInfo iconInfo : iconInfoList) {
                    if (DEVICE_ICON_WIDTH == iconInfo.getWidth().intValue()
                            && DEVICE_ICON_MIMETYPE.equals(
                                    iconInfo.getMimetype())) {
                        url = iconInfo.getUrl();
                        // Update IconInfo
                        deviceRecord.setIconInfo(iconInfo);
                        unrClient.saveDeviceRecord(deviceRecord);
                        break;
                    }
                }
            }
        }
        DevLog.d(TAG, "fetch thumbnail from device:" + uuid);
        ImageUtil.getDrawableFromUrl(url, new ImageUtil.GetDrawableListener() {
            @Override
            public void onGetDrawable(Drawable drawable) {
                if (null != drawable) {
                    sCacheMap.put(uuid, drawable);
                    saveImage(context, uuid, drawable);
                    // The listener runs after both tiers are filled, so a lookup made from inside
                    // it already gets a memory hit.
                    listener.onGetDrawable(drawable);
                }
            }
        });
        return null;
    }

    /**
     * Memory only; thumbnail files stay on disk and are reloaded on the next lookup.
     */
    public static void clear() {
        DevLog.d(TAG, "sCacheMap.clear()");
        sCacheMap.clear();
    }

    public static void remove(Context context, String uuid) {
        sCacheMap.remove(uuid);
        File file = new File(getWritePath(context), getFileName(uuid));
        if (file.exists()) {
            file.delete();
            DevLog.d(TAG, "cachefile deleted " + uuid);
        }
    }

    private static String getWritePath(final Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * The uuid must contain "uuid:"; the name is the text after it plus the suffix, e.g.
     * "uuid:ab12" gives "ab12.png", while a uuid without it has no element 1.
     */
    private static String getFileName(String uuid) {
        return (uuid + THUMBNAIL_SUFFIX).split(UUID_SEPARATOR)[1];
    }

    private static void saveImage(final Context context, String uuid,
            Drawable drawable) {

        File file = new File(getWritePath(context), getFileName(uuid));
        // The old file is removed first so the new image fully replaces it; if removal fails,
        // nothing is written.
        if (file.exists() && ! file.delete()) {
            DevLog.e(TAG, "file.delete() failed. uuid: " + uuid);
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e1) {
            DevLog.stackTrace(e1);
            return;
        }

        BufferedOutputStream outputStream;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file),
                    8192);
        } catch (FileNotFoundException e) {
            DevLog.stackTrace(e);
            return;
        }

        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

        try {
            // Only a BitmapDrawable can be saved; it is re-encoded as lossless PNG, so the quality
            // value 100 has no effect.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bm = bitmapDrawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            dataOutputStream.write(byteArray);
            dataOutputStream.flush();
        } catch (IOException e) {
            DevLog.stackTrace(e);
        } finally {
            try {
                // Closing the data stream also closes the buffered and file streams beneath it.
                dataOutputStream.close();
            } catch (IOException e) {
                DevLog.stackTrace(e);
            }
        }
    }

}

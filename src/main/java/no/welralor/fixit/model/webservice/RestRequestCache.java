/*
 * Caches data at three levels keyed by a checksum string. The first is a 50-entry in-memory LRU
 * map that expires entries on read. The second is a set of files in the app cache directory, each
 * named after its checksum. The third is shared preferences, which map a caller's checksum key to
 * the checksum currently stored on disk. Most methods treat a null checksum or "0" as nothing
 * cached and return null or false. Writers store the file first and record its checksum only
 * afterwards, so a key points at a checksum only once its file is written. removeEntireCache
 * clears all three levels plus other app caches.
 */
package no.welralor.fixit.model.webservice;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.collection.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.util.BitmapUtil;
import no.welralor.fixit.util.ThemeUtil;
import no.welralor.fixit.widget.StoredImageLoader;

public class RestRequestCache {
    
    /**
     * Expiry for memory entries, in seconds.
     */
    final static int defaultTimeout = FixITCoreApplication.getMemoryCacheTimeoutSeconds();
    
    /**
     * Each entry has the default size of 1, so the LRU holds at most 50 entries and evicts the
     * least recently used.
     */
    static final LruCache<String, MemoryCacheEntry> sharedMemoryCache = new LruCache<>(50);
    
    static final class MemoryCacheEntry {
        
        public MemoryCacheEntry(Object value) {
            this.value = value;
            // Stamped at insertion; reads compare it against the timeout but never refresh it.
            this.storageTime = new Date();
        }
        
        public Object value;
        public Date storageTime;
        
    }
    
    public static Object getSessionObject(final String checksum) {
        return getSessionObject(checksum, defaultTimeout);
    }
    
    /**
     * Looks only in the memory level; the timeout parameter lets a caller use an expiry other than
     * the default.
     */
    public static Object getSessionObject(final String checksum, final int timeout) {
        
        if (checksum == null || checksum.equals("0")) {
            return null;
        }
        
        MemoryCacheEntry entry = sharedMemoryCache.get(checksum);
        
        if (entry == null) {
            return null;
        }
        
        // Expiry is checked only on read. With a timeout of 60, an entry stored 61000 ms ago
        // exceeds 60000 ms, so it is removed and null is returned.
        long timeSpan = new Date().getTime() - entry.storageTime.getTime();
        
        if (timeSpan > timeout * 1000) {
            
            sharedMemoryCache.remove(checksum);
            
            return null;
            
        }
        
        return entry.value;
        
    }
    
    public static boolean putSessionObject(final Object value, final String checksum) {
        
        if (checksum == null || checksum.equals("0")) {
            return false;
        }
        
        if (value == null) {
            // Storing null counts as a removal, and the result reports whether an entry existed.
            return removeSessionObject(checksum);
        }
        
        try {
            
            sharedMemoryCache.put(checksum, new MemoryCacheEntry(value));
            
            return true;
            
        } catch (Exception ex) {
            
            Log.e("fixit", "error saving session cache for checksum " + checksum, ex);
            
        }
        
        return false;
        
    }
    
    public static boolean removeSessionObject(final String checksum) {
        
        if (checksum == null) {
            return false;
        }
        
        try {
            
            return sharedMemoryCache.remove(checksum) != null;
            
        } catch (Exception ex) {
            
            Log.e("fixit", "error removing session cache for checksum " + checksum, ex);
            
        }
        
        return false;
        
    }
    
    public static File getFilePathForChecksum(final String checksum) {
        
        try {
            // The file is named by the checksum and sits directly in the cache directory; it is
            // not created here.
            final File path = new File(FixITCoreApplication.getApp().getCacheDir(), checksum);
            return path;
        } catch (Exception ex) {
            Log.e("fixit", "error getting disk cache filepath for checksum " + checksum, ex);
        }
        
        return null;
        
    }
    
    public static boolean isCached(final String checksum) {
        
        File path = getFilePathForChecksum(checksum);
        
        try {
            // A null path or any file-system error counts as not cached.
            return path.exists();
        } catch (Exception ex) { }
        
        return false;
        
    }
    
    public static <T> T getObject(final String checksum, final Class<T> pojo, final int bitmapSize) {
        
        if (checksum == null || checksum.equals("0")) {
            return null;
        }
        
        try {
            
            File path = getFilePathForChecksum(checksum);
            
            // Bitmaps are decoded from the file instead of parsed as JSON. A nonzero bitmapSize is
            // passed to BitmapUtil.decodeFile, while zero decodes the file as it is.
            if (pojo == Bitmap.class) {
                
                if (bitmapSize != 0) {
                    return (T)BitmapUtil.decodeFile(path, bitmapSize);
                }
                
                return (T)BitmapFactory.decodeFile(path.getAbsolutePath());
                
            }
            
            // A missing or unreadable file throws here and ends as a logged error with a null
            // result.
            return RestClient.getObjectMapper().reader(pojo).readValue(path);
            
        } catch (Throwable ex) {
            
            Log.e("fixit", "error fetching disk cache", ex);
          
        }
        
        return null;
        
    }
    
    public static <T> T getObject(final String checksum, final Class<T> pojo) {
        return getObject(checksum, pojo, 0);
    }
    
    public static boolean putObject(final String json, final String checksum, final String checksumKey) {
        
        if (checksum == null || checksum.equals("0")) {
            return false;
        }
        
        // A null key stops the write as well, because the checksum could not be recorded
        // afterwards.
        if (checksumKey == null) {
            return false;
        }
        
        boolean success = false;
        FileOutputStream fos = null;
        OutputStreamWriter ow = null;
        
        try {
            
            File path = getFilePathForChecksum(checksum);
            
            fos = new FileOutputStream(path);
            // No charset is given, so the text is written in the platform default charset.
            ow = new OutputStreamWriter(fos);
            
            ow.write(json);
            ow.flush();
            
            success = true;
            
        } catch (Throwable ex) {
            
            Log.e("fixit", "error writing disk cache", ex);
            
        } finally {
            
            try {
                
                ow.close();
                fos.close();
                
            } catch (Exception ex) {
                
                Log.e("fixit", "error writing disk cache", ex);
                
            }
            
        }
        
        // The checksum is recorded only after the write succeeded; the result is then that of the
        // preferences commit.
        return (success) ? RestRequestCache.setChecksum(checksumKey, checksum) : false;
        
    }
    
    /**
     * Same as the text version, but writes the bytes unchanged.
     */
    public static boolean putObject(final byte[] data, final String checksum, final String checksumKey) {
        
        if (checksum == null || checksum.equals("0")) {
            return false;
        }
        
        if (checksumKey == null) {
            return false;
        }
        
        boolean success = false;
        FileOutputStream fos = null;
        
        try {
            
            File path = getFilePathForChecksum(checksum);
            
            fos = new FileOutputStream(path);
            
            fos.write(data);
            fos.flush();
            
            success = true;
            
        } catch (Throwable ex) {
            
            Log.e("fixit", "error writing disk cache", ex);
            
        } finally {
            
            try {
                
                fos.close();
                
            } catch (Exception ex) {
                
                Log.e("fixit", "error writing disk cache", ex);
                
            }
            
        }
        
        return (success) ? RestRequestCache.setChecksum(checksumKey, checksum) : false;
        
    }
    
    public static boolean removeObject(final String checksum) {
        
        if (checksum == null || checksum.equals("0")) {
            return false;
        }
        
        try {
            
            File path = getFilePathForChecksum(checksum);
            
            // Returns false when no file existed or it could not be deleted; any preference entry
            // pointing at this checksum is left in place.
            return path.delete();
            
        } catch (Exception ex) {
            
            Log.e("fixit", "error removing disk cache", ex);
            
        }
        
        return false;
        
    }
    
    public static String getChecksum(final String checksumKey) {
        
        if (checksumKey == null) {
            // "0" is the value that the lookup and store methods here treat as nothing cached, so
            // a caller can pass the result straight to them.
            return "0";
        }
        
        SharedPreferences sp = FixITCoreApplication.getSettings();
        
        return sp.getString(checksumKey, "0");
        
    }
    
    public static boolean setChecksum(final String checksumKey, final String checksum) {
        
        if (checksum == null || checksum.equals("0")) {
            return false;
        }
        
        if (checksumKey == null) {
            return false;
        }
        
        SharedPreferences sp = FixITCoreApplication.getSettings();
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putString(checksumKey, checksum);
        
        // commit writes synchronously and returns whether the value was persisted.
        return editor.commit();
        
    }
    
    public static boolean removeChecksum(final String checksumKey) {
        
        if (checksumKey == null) {
            return false;
        }
        
        SharedPreferences sp = FixITCoreApplication.getSettings();
        SharedPreferences.Editor editor = sp.edit();
        
        editor.remove(checksumKey);
        
        return editor.commit();
        
    }
    
    public static void removeEntireCache() {
        
        SharedPreferences sp = FixITCoreApplication.getSettings();
        
        Map<String, ?> all = sp.getAll();
        
        Iterator it = all.keySet().iterator();
        while (it.hasNext()) {
            
            String key = (String) it.next();
            
            // Only keys starting with Checksum_ are treated as cache keys; for each one, its
            // memory entry, disk file and preference are removed.
            if (key.indexOf("Checksum_") == 0) {
                
                String checksum = getChecksum(key);
                removeSessionObject(checksum);
                removeObject(checksum);
                removeChecksum(key);
                
            }
            
        }
        
        ThemeUtil.clearCache();
        StoredImageLoader.clearCache();
        // Clears any memory entries that were not reached through a checksum key.
        sharedMemoryCache.evictAll();
        
        // Also clears Volley's own HTTP response cache.
        RestClient.getRequestQueue().getCache().clear();
        
        try {
            
            File cacheDir = FixITCoreApplication.getApp().getCacheDir();
            File themeDir = new File(cacheDir, "theme/");
                
            // listFiles returns null when the theme directory is missing, and that case skips
            // deletion. Otherwise the directory is deleted after its files, and any exception here
            // is ignored.
            File[] themeFiles = themeDir.listFiles();
            
            if (themeFiles != null) {
                
                for (File themeFile: themeFiles) {
                    themeFile.delete();
                }
                
                themeDir.delete();
                
            }
            
        } catch (Exception ex) { }
        
    }
    
}

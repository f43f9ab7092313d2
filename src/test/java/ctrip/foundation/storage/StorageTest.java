/*
 * Robolectric tests for the foundation storage helpers: key-value preferences grouped by domain,
 * recursive deletion that records what it removes, a boot-permission flag kept in preferences,
 * file and cache reads and writes under the app's storage, caching a drawable, and size-limited
 * disk cache eviction. Before each test, setUp hands the Robolectric application to
 * FoundationContextHolder as both context and application. Each test makes its own files under the
 * app's cache directory or the storage manager's path.
 */
package ctrip.foundation.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;

import ctrip.common.util.BootPermissionUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.filestorage.CTFileStorageManager;
import ctrip.foundation.filestorage.inner.CTCacheStorageUtil;
import ctrip.foundation.filestorage.lrucache.DiskLruCache;
import ctrip.foundation.filestorage.util.FileStorageUtil;
import ctrip.foundation.sp.SharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
    }

    @Test
    public void keyValuesReadBackThroughTheDomainFile() {
        // The domain works like a namespace: each value below is set and read back under
        // "SystemParams".
        CTKVStorage kv = CTKVStorage.getInstance();
        kv.setString("SystemParams", "server_sub_env", "fat2");
        kv.setInt("SystemParams", "androidPhoneEnvPort", 443);
        assertEquals("fat2", kv.getString("SystemParams", "server_sub_env", ""));
        assertEquals(443, kv.getInt("SystemParams", "androidPhoneEnvPort", 0));
        // Reading the raw SharedPreferences file named after the domain shows that the domain
        // string is used as the preference file name, opened with MODE_PRIVATE.
        assertEquals("fat2", RuntimeEnvironment.getApplication()
                .getSharedPreferences("SystemParams", Context.MODE_PRIVATE).getString("server_sub_env", ""));
        // a value of another type reads as the default, not as an error
        assertEquals(7L, kv.getLong("SystemParams", "server_sub_env", 7L));
        // Once the whole domain is cleared, contains reports the key as gone.
        kv.removeAllKeysByDomain("SystemParams");
        assertFalse(kv.contains("SystemParams", "server_sub_env"));
    }

    @Test
    public void deletingWithRecordADirectoryThatCannotBeListedRecordsItInsteadOfCrashing() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unlisted");
        assertTrue(dir.mkdirs());
        // a directory whose listing fails (unreadable, or removed meanwhile) lists as null
        File unlisted = new File(dir.getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        JSONArray records = new JSONArray();
        FileStorageUtil.deleteWithRecord(unlisted, records);
        assertEquals(1, records.size());
        assertFalse(dir.exists());
    }

    @Test
    public void bootPermissionIsRememberedInPreferences() {
        // The flag starts unset in the fresh application. Setting BOOT_PERMISSION_SHOW to true
        // through SharedPreferenceUtil turns the check on, which shows the check reads that
        // preference key.
        assertFalse(BootPermissionUtil.isBootPermissionGranted());
        SharedPreferenceUtil.putBoolean(BootPermissionUtil.BOOT_PERMISSION_SHOW, true);
        assertTrue(BootPermissionUtil.isBootPermissionGranted());
    }

    @Test
    public void fileStorageWritesAndReadsFilesAndCache() throws Exception {
        CTFileStorageManager storage = CTFileStorageManager.getInstance();
        byte[] data = {1, 2, 3};
        // writeFile takes a folder and a file name. readFile takes the same file as one path
        // relative to the storage root, joined with File.separator.
        assertTrue(storage.writeFile(data, "demo", "a.bin"));
        assertArrayEquals(data, storage.readFile("demo" + File.separator + "a.bin"));
        // A path under getPath() counts as app-private. A path outside it, such as one on shared
        // storage, does not.
        assertTrue(storage.appPrivatePath(storage.getPath() + "/demo/a.bin"));
        assertFalse(storage.appPrivatePath("/sdcard/other"));

        // Cache entries are addressed by folder and key. The write, read and remove calls all pass
        // the same pair.
        assertTrue(storage.writeCache(data, "folder", "key"));
        assertArrayEquals(data, storage.readCache("folder", "key"));
        assertTrue(storage.removeCache("folder", "key"));
    }

    @Test
    public void aDrawableWithoutASizeIsWrittenToTheCache() {
        // ColorDrawable reports -1 as its intrinsic width and height, so this write must succeed
        // even though the drawable has no positive size.
        assertTrue(CTCacheStorageUtil.getInstance().writeDrawableToCache("folder", "color", new ColorDrawable(Color.RED)));
    }

    @Test
    public void diskCacheDropsLeastRecentlyUsedOverLimit() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lru");
        // The arguments are app version 1, one value per entry, and a 10-byte limit. Two 6-byte
        // entries add up to 12 bytes, so one of them must be dropped.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
        write(cache, "old", new byte[6]);
        // Sleeping just over a second puts the two writes at least one second apart, which the
        // eviction order checked below relies on.
        Thread.sleep(1100);
        write(cache, "new", new byte[6]);
        // With "old" evicted, the cache holds only the 6 bytes of "new", which is under the
        // 10-byte limit.
        assertNull(cache.get("f", "old"));
        assertEquals(6, cache.get("f", "new").getLength(0));
    }

    /**
     * Writes one entry into folder "f". Stream index 0 is the only value, since the cache was
     * opened with one value per entry.
     */
    private static void write(DiskLruCache cache, String name, byte[] bytes) throws Exception {
        DiskLruCache.Editor editor = cache.edit("f", name);
        // The try-with-resources block closes the stream before commit, so commit sees all the
        // bytes.
        try (OutputStream out = editor.newOutputStream(0)) {
            out.write(bytes);
        }
        editor.commit();
    }
}

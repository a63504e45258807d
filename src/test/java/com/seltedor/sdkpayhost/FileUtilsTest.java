/*
 * Robolectric tests of FileUtils in the app's files directory. One test writes a three-byte file,
 * checks its MD5, finds it as a cached apk, copies it and deletes the folder. The other fakes disk
 * sizes with ShadowStatFs to check which storage is chosen for a given size.
 */
package com.seltedor.sdkpayhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    /**
     * Upper-case hex, the form getFileMD5 is expected to return.
     */
    private static final String MD5_ABC = "900150983CD24FB0D6963F7D28E17F72";

    @Test
    public void cachedApkIsFoundByMd5CopiedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new File(FileUtils.getWritableFolder(context, 0)).isDirectory());

        String filesDir = context.getFilesDir().getPath();
        String apk = filesDir + "/tmpDownload/plugin.apk";
        FileUtils.copyFile(new ByteArrayInputStream("abc".getBytes()), apk);
        assertEquals(MD5_ABC, FileUtils.getFileMD5(apk));
        // The MD5 is passed in lower case and still matches, so the lookup is checked to ignore
        // case; a wrong MD5 gives null.
        assertEquals(apk, FileUtils.getCachedApk("com.game", filesDir, "plugin.apk", MD5_ABC.toLowerCase()));
        assertNull(FileUtils.getCachedApk("com.game", filesDir, "plugin.apk", "0123"));

        String copy = filesDir + "/tmpDownload/copy.apk";
        assertTrue(FileUtils.copyFile(apk, copy));
        assertEquals(MD5_ABC, FileUtils.getFileMD5(copy));

        FileUtils.deleteFileInDir(filesDir + "/tmpDownload");
        assertFalse(new File(apk).exists());
        assertFalse(new File(copy).exists());
        // A missing file gives a null MD5 rather than an exception.
        assertNull(FileUtils.getFileMD5(apk));
    }

    @Test
    public void freeStorageFallsBackToInnerStorage() {
        Context context = RuntimeEnvironment.getApplication();
        String filesDir = context.getFilesDir().getPath();
        // Registers 100 total, free and available blocks for the download folder; the test expects
        // 1024 bytes to fit there with result 0, and 1L << 40 bytes to give result 2.
        ShadowStatFs.registerStats(filesDir + "/tmpDownload", 100, 100, 100);
        FileUtils.GetStorageResult result = FileUtils.getFreeStorageOfSize("com.game", filesDir, 1024);
        assertEquals(0, result.result);
        assertEquals(filesDir + "/tmpDownload", result.storagePath);
        assertEquals(2, FileUtils.getFreeStorageOfSize("com.game", filesDir, 1L << 40).result);
    }
}

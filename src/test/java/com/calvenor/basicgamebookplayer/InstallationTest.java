/*
 * Checks how Installation keeps the device id. A copy always goes to internal storage. A second
 * copy goes to the public Documents folder only when write permission is granted and storage is
 * mounted. Each test clears the cached id by reflection to act like a fresh process, and first
 * deletes the external copy, since that file lies outside the app's own files directory.
 */
package com.calvenor.basicgamebookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private File internal;
    private File external;

    @Before
    public void newProcess() throws Exception {
        // The cache is cleared first, so the first id call in each test has to read or create the
        // files.
        forgetCachedId();
        internal = new File(context.getFilesDir(), "INSTALLATION.BACKUP.KEY");
        external = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "adventurecowsaves/INSTALLATION.KEY");
        // Deleting this copy keeps one left by an earlier test from deciding the id.
        external.delete();
    }

    /**
     * The id is cached for the process; a new start begins without it.
     */
    private static void forgetCachedId() throws Exception {
        // sID is a private static field, so it is set to null through reflection; the null target
        // works because the field is static.
        Field sID = Installation.class.getDeclaredField("sID");
        sID.setAccessible(true);
        sID.set(null, null);
    }

    private static String read(File file) throws Exception {
        // The whole file content is compared with the id, decoded with the platform charset.
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void idIsKeptInBothCopiesAndRestoredFromEither() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = Installation.id(context);
        assertNotNull(id);
        assertEquals(id, read(internal));
        assertEquals(id, read(external));

        // Deleting one copy at a time shows that either copy alone restores the id, and that a
        // missing external copy is written again.
        forgetCachedId();
        assertTrue(internal.delete());
        assertEquals(id, Installation.id(context));

        forgetCachedId();
        assertTrue(external.delete());
        assertEquals(id, Installation.id(context));
        assertEquals(id, read(external));
    }

    @Test
    public void withoutPermissionOrStorageOnlyInternalBackupIsKept() throws Exception {
        // Storage is mounted but the permission is not granted, so only the internal copy is
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = Installation.id(context);
        assertEquals(id, read(internal));
        assertFalse(external.exists());

        forgetCachedId();
        // Now the permission is granted but storage is removed. The id still comes from the
        // internal copy, and no external copy is made.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(id, Installation.id(context));
        assertFalse(external.exists());
    }
}

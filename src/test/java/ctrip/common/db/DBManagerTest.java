/*
 * Checks that the first upgrade run installs the common database with schema version 1. A second
 * run for the same version does not install it again, even after the file has been deleted.
 */
package ctrip.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ctrip.business.orm.DbManage;
import ctrip.foundation.FoundationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void commonDatabaseIsInstalledOncePerVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // The foundation holders and DbManage get the application context before the upgrade runs.
        FoundationContextHolder.setContext(app);
        FoundationContextHolder.setApplication(app);
        DbManage.setContext(app);

        DBManager.doDatabaseUpgrade(app);
        File db = app.getDatabasePath(CommonDataBaseHandler.KCommonDBName);
        assertTrue(db.exists());
        SQLiteDatabase opened = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, opened.getVersion());
        opened.close();

        assertTrue(db.delete());
        DBManager.doDatabaseUpgrade(app);
        assertFalse(db.exists());
    }
}

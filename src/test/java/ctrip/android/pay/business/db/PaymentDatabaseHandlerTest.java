/*
 * Exercises the local payment database against a local PayGatewayStandInServer, with HTTP mode on
 * for pay calls and turned off again in tearDown. setUp starts the libraries, clears DbManage's
 * cached handles by reflection and stores the server address. The first test copies the database
 * and starts an increment sync, checking that the request asks from data version 0. It then writes
 * rows through updateExtendDataForHTTP and checks that a second upgrade at the same version keeps
 * them and that a removal row empties them. The second test empties the database file and checks
 * that the next upgrade copies it again.
 */
package ctrip.android.pay.business.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.android.pay.business.http.model.DataInformation;
import ctrip.android.pay.business.increment.HandleIncrementData;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.business.orm.DbManage;
import ctrip.common.MainApplication;
import standin.pay.PayGatewayStandInServer;

/**
 * The local payment database as the pay list search runs it: the shipped file is copied into
 * place once per database version, the increment sync asks the pay gateway for data newer than
 * the local version, and the rows it answers are written with the server version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PaymentDatabaseHandlerTest {
    private PayGatewayStandInServer gateway;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the libraries start as after the privacy consent (HTTP client, database context)
        MainApplication main = (MainApplication) RuntimeEnvironment.getApplication();
        main.getApplicationInfo().nativeLibraryDir =
                new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        main.initCtripLibs();
        app = main;
        // database handles opened by earlier tests of this JVM point into their own data folders
        Field instances = DbManage.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        gateway = new PayGatewayStandInServer();
        CtripPayInit.INSTANCE.setEnv(true);
        // tearDown turns this back off, so later tests in this JVM start without HTTP mode.
        CtripPayInit.setHTTP(true);
        PayKVStorageUtil.INSTANCE.setString("SystemParams", "iphone_payment_server_Ip", "127.0.0.1");
        PayKVStorageUtil.INSTANCE.setInt("SystemParams", "iphone_payment_server_Port", gateway.getPort());
    }

    @After
    public void tearDown() {
        CtripPayInit.setHTTP(false);
        gateway.close();
    }

    /**
     * Builds one text row for the key with data type 1, language 1 and version 3; in these tests
     * operationType 1 writes the value and 2 removes it.
     */
    private static DataInformation text(String key, String value, int operationType) {
        DataInformation item = new DataInformation();
        item.dataType = 1;
        item.language = 1;
        item.relationId = key;
        item.content = value;
        item.operationType = operationType;
        item.version = "3";
        return item;
    }

    @Test
    public void copiedDatabaseTakesIncrementsAndKeepsThemUntilItsVersionChanges() throws Exception {
        PaymentDatabaseHandler.getInstance().upgradeDatabase(app);
        // A fresh copy starts with ExtendDataVersion 0.
        assertEquals("0", PaymentDBUtil.getTableVersionByKey("ExtendDataVersion"));

        // Starts the increment sync; the request is then checked for the local version 0, not for
        // the value passed here.
        HandleIncrementData.INSTANCE.handleIncrementData("5");
        // Polls up to 100 times, 50 ms apart, until the server has logged a request.
        for (int i = 0; i < 100 && gateway.received.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        String asked = gateway.received.get(0);
        assertTrue(asked, asked.startsWith("extendDataSearch ") && asked.contains("\"dataVersion\":\"0\""));

        List<DataInformation> rows = new ArrayList<>();
        rows.add(text("31000101-unionpay-cashier-a", "UnionPay", 1));
        // The second argument becomes the table's ExtendDataVersion: 5 here, and 6 in the removal
        // below.
        PaymentDBUtil.updateExtendDataForHTTP(new ArrayList<>(rows), 5);
        assertEquals("UnionPay", PaymentDBUtil.getStringFromDBByKey("31000101-unionpay-cashier-a"));
        assertEquals("5", PaymentDBUtil.getTableVersionByKey("ExtendDataVersion"));

        // same database version: no fresh copy, the increment stays
        PaymentDatabaseHandler.getInstance().upgradeDatabase(app);
        assertEquals("UnionPay", PaymentDBUtil.getStringFromDBByKey("31000101-unionpay-cashier-a"));

        PaymentDBUtil.updateExtendDataForHTTP(new ArrayList<>(List.of(text("31000101-unionpay-cashier-a", "", 2))), 6);
        // The removal row deletes the only text with the 31000101- prefix, so the lookup for
        // language 1 comes back empty.
        assertTrue(PaymentDBUtil.getAllTexts("31000101-", 1).isEmpty());
        assertEquals("6", PaymentDBUtil.getTableVersionByKey("ExtendDataVersion"));
    }

    @Test
    public void anEmptiedDatabaseFileIsCopiedAgain() throws Exception {
        PaymentDatabaseHandler.getInstance().upgradeDatabase(app);
        // The handle is closed first, so no open connection is still using the file while it is
        // emptied.
        DbManage.getInstance(app, DbManage.DBType.DB_Payment).close();
        // Opening a FileOutputStream without append truncates the file to 0 bytes.
        new FileOutputStream(app.getDatabasePath("ctrip_payment.db")).close();

        PaymentDatabaseHandler.getInstance().upgradeDatabase(app);
        assertTrue(app.getDatabasePath("ctrip_payment.db").length() > 0);
        // Version 0 again shows that the shipped file replaced the emptied one.
        assertEquals("0", PaymentDBUtil.getTableVersionByKey("ExtendDataVersion"));
    }
}

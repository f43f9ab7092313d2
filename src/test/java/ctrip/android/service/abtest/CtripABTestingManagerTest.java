/*
 * Checks that an experiment result placed on the gateway server reaches the A/B testing manager
 * singleton. The fetch callback must report true and exactly one finish broadcast must go out
 * through LocalBroadcastManager; after that the fetched version can be read by experiment code. A
 * client id is saved before each test because results depend on it.
 */
package ctrip.android.service.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.service.clientinfo.ClientID;
import standin.gateway.GatewayStandInServer;

@RunWith(RobolectricTestRunner.class)
public class CtripABTestingManagerTest {
    /**
     * Started fresh for each test and closed in tearDown; the experiments put on it are what the
     * fetch returns.
     */
    private GatewayStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = GatewayTestSupport.start();
        // results are only given to a device that has its client id (one the gateway gives)
        ClientID.saveClientID("17096547112172216154");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void fetchedExperimentGivesItsVersion() throws Exception {
        server.putExperiment("221231_BBZ_test", "B");
        // Holds the callback's result, and stays null until the fetch reports, which is what the
        // wait polls on.
        final AtomicReference<Boolean> done = new AtomicReference<>();
        // Counts finish broadcasts. The receiver is registered before the fetch starts, so an
        // early broadcast is still counted.
        final AtomicInteger finished = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.incrementAndGet();
            }
        }, new IntentFilter(CtripABTestingManager.ABTEST_REQ_FINISH));
        CtripABTestingManager.getInstance().sendGetABTestModelsWithCallBack(done::set);
        // Waits for both the callback and the broadcast without assuming which comes first.
        GatewayTestSupport.await(() -> done.get() != null && finished.get() > 0);
        assertTrue(done.get());
        // A count of one shows that a single fetch signalled its finish once.
        assertEquals(1, finished.get());
        assertEquals("B", CtripABTestingManager.getInstance().getABTestResultModelByExpCode("221231_BBZ_test", null).expVersion);
    }
}

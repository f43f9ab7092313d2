/*
 * Fills every running slot of the shared executor with HIGH tasks, then queues four more at mixed
 * priorities. It frees the busy slots one at a time and records the order in which the queued
 * tasks start. A task counts as started when its runnable appends its name to a thread-safe list.
 * waitFor polls that list for the expected count.
 */
package ctrip.android.httpv2.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** With every slot taken, waiting requests start by priority as slots free up, then in creation order. */
@RunWith(RobolectricTestRunner.class)
public class CTNetworkControlExecutorTest {

    @Test
    public void freedSlotsGoToTheHighestPriorityFirst() throws Exception {
        final List<String> started = new CopyOnWriteArrayList<>();
        CTNetworkControlExecutor executor = CTNetworkControlExecutor.getInstance();
        List<CTNetworkControlWrapper> all = new ArrayList<>();
        // The slot count is read from the config, so the test fills exactly as many slots as the
        // current limit allows.
        int slots = CTNetworkControlConfig.getInstance().getMaxRunningCount();
        for (int i = 0; i < slots; i++) all.add(task("busy" + i, RequestControlPriority.HIGH, started));
        for (CTNetworkControlWrapper t : all) executor.execute(t);
        waitFor(started, slots);

        String[] names = {"low", "normal-1", "very-high", "normal-2"};
        RequestControlPriority[] priorities = {RequestControlPriority.LOW, RequestControlPriority.NORMAL,
                RequestControlPriority.VERY_HIGH, RequestControlPriority.NORMAL};
        for (int i = 0; i < names.length; i++) {
            CTNetworkControlWrapper t = task(names[i], priorities[i], started);
            all.add(t);
            executor.execute(t);
            // A 2 ms pause keeps creation times apart, so the two NORMAL tasks have a fixed order
            // between them.
            Thread.sleep(2);
        }
        for (int i = 0; i < names.length; i++) {
            // Finishing one busy task frees one slot, and waiting for one more name makes each
            // queued start happen separately.
            all.get(i).setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
            waitFor(started, slots + i + 1);
        }
        // VERY_HIGH starts first, then the two NORMAL tasks in creation order, and LOW last,
        // although LOW was queued first.
        assertEquals(List.of("very-high", "normal-1", "normal-2", "low"), started.subList(slots, started.size()));
        // Every task is finished at the end so none keeps a slot of the singleton executor held
        // after the test.
        for (CTNetworkControlWrapper t : all) t.setFinish(CTNetworkControlWrapper.FINISH_TYPE.NORMAL);
    }

    private static CTNetworkControlWrapper task(final String name, RequestControlPriority priority, final List<String> started) {
        CTNetworkControlWrapper t = CTNetworkControlWrapper.create(runnable -> started.add(name));
        t.setPriority(priority);
        return t;
    }

    private static void waitFor(List<String> started, int count) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 seconds, and returns quietly if the count is
        // not reached; the final assertion then reports it.
        for (int i = 0; i < 500 && started.size() < count; i++) Thread.sleep(10);
    }
}

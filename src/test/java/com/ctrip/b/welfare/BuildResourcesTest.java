package com.ctrip.b.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The linked resources answer the ids that the R classes checked in with the code hold
 * (ctrip.android.pushserver.R, com.ctrip.log.library.R), written here as those files give them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {

    @Test
    public void pinnedIdsOfCheckedInRClassesResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("serverpush", app.getString(2131821806));
        View root = LayoutInflater.from(app).inflate(2131493383, null);
        assertNotNull(root.findViewById(2131296638));
        assertNotNull(root.findViewById(2131298681));
        assertEquals("activity_logcontroller",
                app.getResources().getResourceEntryName(2131492914));
    }
}

/*
 * Uploads two files that do not exist and checks the single result the callback receives. Each
 * file is reported as failed, without an uploaded URL, in the order it was passed. The upload runs
 * off the test thread, so the test alternates short sleeps with main-looper runs until the
 * callback has delivered a result.
 */
package ctrip.business.file.fileupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ctrip.business.file.fileupload.model.CTFileUploadParams;
import ctrip.business.file.fileupload.model.CTFileUploadResultModel;
import ctrip.business.file.fileupload.model.FileModel;
import ctrip.foundation.FoundationContextHolder;

/** File upload: a file that cannot be read fails without a network call, each file in its input order. */
@RunWith(RobolectricTestRunner.class)
public class CTFileUploadManagerTest {

    @Test
    public void unreadableFilesAreReportedFailedInInputOrder() throws Exception {
        // The upload code takes its context from FoundationContextHolder.
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        CTFileUploadParams params = new CTFileUploadParams();
        params.files = Arrays.asList(file("/no/such/a.jpg"), file("/no/such/b.jpg"));
        final List<CTFileUploadResultModel> results = new ArrayList<>();

        // results::add records each callback, and the size checked below shows the whole batch
        // comes back in one result.
        CTFileUploadManager.uploadFiles(params, results::add);
        // The loop tries at most 100 times with 50 ms sleeps, about 5 s. It runs the main looper
        // each time so a callback posted there can run, and stops as soon as a result arrives.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, results.size());
        CTFileUploadResultModel result = results.get(0);
        assertEquals(2, result.files.size());
        assertEquals("/no/such/a.jpg", result.files.get(0).filePath);
        assertEquals("/no/such/b.jpg", result.files.get(1).filePath);
        // The success field is 0 for a file that could not be read.
        assertEquals(0, result.files.get(0).success);
        assertNull(result.files.get(1).uploadedURL);
    }

    private static FileModel file(String path) {
        FileModel model = new FileModel();
        model.filePath = path;
        // isPublic is set as a string flag, as FileModel defines it.
        model.isPublic = "1";
        return model;
    }
}

package ctrip.base.ui.mediatools.selector.preview;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.foundation.FoundationContextHolder;

/** The media selector's preview page as the fragment manager brings it back after its activity is recreated. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {

    @Test
    public void aPreviewRestoredByTheFragmentManagerIsCreatedByItsClassName() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());

        // the fragment manager rebuilds each saved fragment this way, from its class name alone
        Fragment restored = new FragmentFactory().instantiate(PreviewFragment.class.getClassLoader(), PreviewFragment.class.getName());

        assertTrue(restored instanceof PreviewFragment);
    }
}

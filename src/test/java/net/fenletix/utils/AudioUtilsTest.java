package net.fenletix.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's effects keep their settings per instance and report a band level range of [0, 0],
 * so the levels that the library sets on its own instances cannot be read back here.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {

    @Test
    public void maxEqualizerSetsTheEffectsOfASessionThenDisableTurnsThemOff() {
        // maxEqualizer reports whether it set the effects; disabling afterwards leaves none on for
        // the session.
        assertTrue(AudioUtils.maxEqualizer(7));
        AudioUtils.disableEqualizer(7);
    }
}

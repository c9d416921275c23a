/*
 * Switches an audio session's equalizer and bass boost to their strongest settings, or off again.
 * Both methods attach new effect instances to the given session id at priority 0 and catch every
 * Throwable.
 */
package net.fenletix.utils;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

public final class AudioUtils {

    private static final String className = AudioUtils.class.getName();

    /**
     * Returns true only if every step succeeded; any failure is logged and yields false.
     */
    public static boolean maxEqualizer(int audioSessionId) {

        boolean result = true;

        try {

            Equalizer equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(true);

            BassBoost bassBoost = new BassBoost(0, audioSessionId);
            bassBoost.setEnabled(true);

            short bands = equalizer.getNumberOfBands();

            final short[] levels = equalizer.getBandLevelRange();
            // Index 1 of the band level range is the highest level, in millibels, and every band
            // is then set to it.
            final short maxEqualizer = levels[1];

            for (short i = 0; i < bands; i++) {

                equalizer.setBandLevel(i, maxEqualizer);
            }

            // Bass boost strength runs from 0 to 1000, so 700 is seventy percent.
            bassBoost.setStrength((short) 700);

        } catch (Throwable t) {

            MyLog.e(className, "maxEqualizer", t);

            result = false;
        }

        return result;
    }

    public static void disableEqualizer(int audioSessionId) {

        try {

            // New instances on the same session are used to switch the effects off, then
            // released, and any failure is ignored.
            Equalizer equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(false);
            equalizer.release();

            BassBoost bassBoost = new BassBoost(0, audioSessionId);
            bassBoost.setEnabled(false);
            bassBoost.release();

        } catch (Throwable t) {}
    }
}

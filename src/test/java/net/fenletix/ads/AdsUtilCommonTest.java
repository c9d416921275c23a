/*
 * Exercises the ad base class through TestAds, whose show methods record their names and update
 * the stored last-show times. The configuration text is made of "|"-separated key=value pairs with
 * a fenletix=adv marker. Tests fetch it from a TestServer, preload it through Serialize into
 * ads_pref.ser, or pass it to setHtml, then check the parsed flags and timeouts, what show
 * displays and what lands in the stored preferences.
 */
package net.fenletix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fenletix.TestServer;
import net.fenletix.Wait;
import net.fenletix.file.Serialize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsUtilCommonTest {

    /** An app's ad network: each show records itself and its time, as a real network would. */
    static class TestAds extends AdsUtilCommon {
        /**
         * Copy-on-write, so the test can read the list while background work appends to it.
         */
        final List<String> shown = new CopyOnWriteArrayList<>();

        @Override
        protected void init() {
            // Marks the network ready at once, so no real setup is awaited.
            setInit(true);
        }

        @Override
        public boolean showInterstitial() {
            adsPreferences.setLastTimeInterstitial(System.currentTimeMillis());
            return shown.add("interstitial");
        }

        @Override
        public boolean showBannerBox() {
            adsPreferences.setLastTimeBannerBox(System.currentTimeMillis());
            return shown.add("banner_box");
        }

        @Override
        public boolean showBannerBottom() {
            // The bottom banner records no time, so no gap limits it; in the first test it shows
            // on every show call.
            return shown.add("banner_bottom");
        }

        @Override
        public boolean showVideoRewarded() {
            adsPreferences.setLastTimeVideo(System.currentTimeMillis());
            return shown.add("video_rewarded");
        }
    }

    /**
     * Robolectric's application, whose files dir Serialize uses when no folder is given.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads back what the ad code stored in the app's files dir, or null while nothing has been
     * written.
     */
    private static AdsPreferences stored(Context context) {
        return (AdsPreferences) Serialize.read("ads_pref.ser", null, context);
    }

    @Test
    public void startFetchesParsesAndStoresTheConfigurationThenShowShowsOneAd() throws Exception {
        // Lists three ad types and three gap values that the getters must report unchanged;
        // neither video type is listed, so their flags stay false.
        String text = "fenletix=adv|type=interstitial,banner_box,banner_bottom|time_interstitial=1000"
                + "|time_banner_box=2000|time_video=3000|timeout=0";
        try (TestServer server = new TestServer(text)) {
            TestAds ads = new TestAds();
            ads.setAppName("MyApp");
            ads.setUrl4Configuration(server.url("/ads"));
            long before = System.currentTimeMillis();
            ads.start(context);
            // Fetching, parsing and storing happen in the background, so the test waits until the
            // stored text is present.
            Wait.until(() -> stored(context) != null && stored(context).getConfigurationFromUrl() != null);

            // The configuration is fetched with exactly one POST, whose body carries the app name.
            assertEquals(List.of("POST /ads app_name=MyApp"), server.requests);
            assertTrue(ads.isHasInterstitial() && ads.isHasBannerBox() && ads.isHasBannerBottom());
            assertFalse(ads.isHasVideoRewarded() || ads.isHasVideoSkippable());
            assertEquals(1000, ads.getTimeoutInterstitial());
            assertEquals(2000, ads.getTimeoutBannerBox());
            assertEquals(3000, ads.getTimeoutVideo());
            assertEquals(text, stored(context).getConfigurationFromUrl());
            assertTrue(stored(context).getLastTimeConfigurationFromUrl() >= before);

            assertTrue(ads.isTime4Interstitial());
            // One show call is expected to show the bottom banner and then the interstitial, which
            // is due because none has shown yet.
            ads.show(false);
            assertEquals(List.of("banner_bottom", "interstitial"), ads.shown);
            assertFalse(ads.isTime4Interstitial());

            // the callback timer now runs for 30 s; until then only banner_bottom shows
            ads.show(false);
            assertEquals(List.of("banner_bottom", "interstitial", "banner_bottom"), ads.shown);
            // with no callback from the network, the timer's retry shows the next ad
            Thread.sleep(30000);
            // Five entries: the retry adds a bottom banner and then the banner box rather than a
            // second interstitial.
            Wait.until(() -> ads.shown.size() == 5);
            assertEquals(List.of("banner_bottom", "interstitial", "banner_bottom", "banner_bottom", "banner_box"),
                    ads.shown);
        }
    }

    @Test
    public void sameDayStartReusesTheStoredTextAndShowKeepsTheGaps() throws Exception {
        // The stored preferences say that an interstitial showed 1 s ago with a one-hour gap, and
        // that the text was fetched just now, so start is expected to reuse it instead of asking
        // the server.
        AdsPreferences preferences = new AdsPreferences();
        long now = System.currentTimeMillis();
        preferences.setLastTimeInterstitial(now - 1000);
        preferences.setConfigurationFromUrl("fenletix=adv|type=interstitial,banner_box|time_interstitial=3600000|timeout=5000");
        preferences.setLastTimeConfigurationFromUrl(now);
        Serialize.save(preferences, "ads_pref.ser", null, context);
        // The empty request list below shows that start never contacted the server.
        try (TestServer server = new TestServer("")) {
            TestAds ads = new TestAds();
            ads.setUrl4Configuration(server.url("/ads"));
            ads.start(context);
            Wait.until(() -> ads.isInit() && ads.isHasBannerBox());
            assertTrue(server.requests.isEmpty());

            // Under the stored text, the first call shows nothing, although banner_box is listed.
            ads.show(false);
            assertTrue(ads.shown.isEmpty());
            // The same text with timeout=500 instead of 5000 lets the next call show the banner
            // box, while the interstitial stays inside its one-hour gap.
            ads.setHtml("fenletix=adv|type=interstitial,banner_box|time_interstitial=3600000|timeout=500", null, null, -1);
            ads.show(false);
            assertEquals(List.of("banner_box"), ads.shown);
            assertFalse(ads.isTime4Interstitial());
        }
    }

    @Test
    public void videosWaitForShowWithoutExcludeAndUnmarkedTextChangesNothing() {
        TestAds ads = new TestAds();
        ads.start(context);
        Wait.until(() -> ads.isInit() && stored(context) != null);
        // A text with only video_rewarded: show(true) is expected to hold the video back, and
        // show(false) to display it.
        ads.setHtml("fenletix=adv|type=video_rewarded|timeout=0", null, null, -1);
        ads.show(true);
        assertTrue(ads.shown.isEmpty());
        ads.show(false);
        assertEquals(List.of("video_rewarded"), ads.shown);

        // Text without the fenletix=adv marker is expected to leave the parsed flags as they were
        // and to store nothing, even with a url given.
        ads.setHtml("type=interstitial", "http://127.0.0.1/ads", null, -1);
        assertTrue(ads.isHasVideoRewarded());
        assertFalse(ads.isHasInterstitial());
        assertEquals(null, stored(context).getConfigurationFromUrl());

        // setTestMode is expected to set the app name to "test" and remove the stored ads_pref.ser
        // file.
        ads.setTestMode();
        assertEquals("test", ads.getAppName());
        assertFalse(new File(context.getFilesDir(), "ads_pref.ser").exists());
    }
}

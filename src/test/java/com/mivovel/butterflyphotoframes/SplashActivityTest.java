/*
 * Checks when and whether SplashActivity hands over to MainActivity. Offline, the hand-off happens
 * on the looper's clock and leads to a three-page main screen. Online, the splash waits through
 * its ad polling, in real time. Leaving early must open nothing. goOffline clears the active
 * network for the offline cases. Every hand-off is read from the splash's shadow and then built
 * with startNext.
 */
package com.mivovel.butterflyphotoframes;

import static com.mivovel.butterflyphotoframes.TestSupport.goOffline;
import static com.mivovel.butterflyphotoframes.TestSupport.startNext;
import static com.mivovel.butterflyphotoframes.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.mivovel.butterflyphotoframes.Activity.MainActivity;
import com.mivovel.butterflyphotoframes.Activity.SplashActivity;
import com.mivovel.butterflyphotoframes.fragment.AlbumFragment;
import com.mivovel.butterflyphotoframes.fragment.FrameFragment;
import com.mivovel.butterflyphotoframes.fragment.MoreAppsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void offlineTheMainScreenOpensAfterTwoSecondsWithItsThreePages() {
        // The network is cleared before the splash is built, which is the case this test covers.
        goOffline();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // 1900 ms of looper time is 100 ms short of the 2000 ms hand-off, so nothing may have
        // started yet. The next 100 ms brings the total to exactly 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // startNext checks that the queued intent targets MainActivity before building it.
        MainActivity main = startNext(splash, MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Titles are listed in pager position order 0, 1, 2.
        String[] titles = {"Frames", "Album", "More Apps"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        // all three pages are made at once
        assertEquals(Arrays.asList(FrameFragment.class, AlbumFragment.class, MoreAppsFragment.class),
                main.getSupportFragmentManager().getFragments().stream().map(Object::getClass).collect(Collectors.toList()));
    }

    @Test
    public void onlineTheSplashWaitsForTheInterstitialThenMovesOnAfterItsTicks() {
        // No goOffline here, so the default connectivity counts as online.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Wall-clock time is used because waitUntil really sleeps. With its 20 s limit, the
        // hand-off must come between 9 and 20 s for the test to pass.
        long start = System.currentTimeMillis();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // more than 20 ticks of 500 ms without a ready ad
        assertTrue(System.currentTimeMillis() - start >= 9000);
        startNext(splash, MainActivity.class);
    }

    @Test
    public void leavingTheSplashEarlyStopsItsTimerAndOpensNothing() throws Exception {
        // This splash is built while still online. The second is built after the network is
        // cleared, so each path gets a splash of its own.
        ActivityController<SplashActivity> online = Robolectric.buildActivity(SplashActivity.class).setup();
        goOffline();
        ActivityController<SplashActivity> offline = Robolectric.buildActivity(SplashActivity.class).setup();
        for (ActivityController<SplashActivity> splash : Arrays.asList(online, offline)) {
            // Each splash is backed out of and then taken through pause, stop and destroy.
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
        }
        // idle drains whatever was already queued. The real one-second sleep then gives any live
        // timer time to post a new tick.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        // no tick is posted any more
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Two more seconds of looper time passes the 2000 ms offline delay. Even so, neither
        // splash may have queued an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(online.get()).peekNextStartedActivity());
        assertNull(shadowOf(offline.get()).peekNextStartedActivity());
    }
}

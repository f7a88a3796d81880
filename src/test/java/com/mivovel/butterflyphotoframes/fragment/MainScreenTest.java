/*
 * Exercises MainActivity's three pages under native graphics. The album page lists PNGs from the
 * save folder, and a tapped image opens ShareActivity. The More Apps page loads its feed and icons
 * from a local FeedServer and opens a tapped app's page. Pages must refill their lists when their
 * views are rebuilt. page(i) reads fragments straight from the fragment manager in the order they
 * were added. Tests that use the feed start the server before the activity and stop it in a
 * finally block.
 */
package com.mivovel.butterflyphotoframes.fragment;

import static com.mivovel.butterflyphotoframes.TestSupport.goOffline;
import static com.mivovel.butterflyphotoframes.TestSupport.saveFolder;
import static com.mivovel.butterflyphotoframes.TestSupport.startNext;
import static com.mivovel.butterflyphotoframes.TestSupport.waitUntil;
import static com.mivovel.butterflyphotoframes.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivovel.butterflyphotoframes.Activity.MainActivity;
import com.mivovel.butterflyphotoframes.Activity.ShareActivity;
import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;

import moreapps.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Set by each test before page() is called.
     */
    MainActivity main;

    <T> T page(int position) {
        // This cast is unchecked, so a wrong fragment type fails only where the caller assigns it.
        // The index follows the order the pages were added: frames, album, more apps.
        return (T) main.getSupportFragmentManager().getFragments().get(position);
    }

    @Test
    public void theAlbumListsSavedImagesNewestFirstAndATappedOneOpensTheShareScreen() throws Exception {
        goOffline();
        File folder = saveFolder();
        // The files are written out of order. The expected list below is these names in descending
        // order, which the album must produce on its own.
        for (String name : new String[]{"20260102_100000.png", "20260101_090000.png", "20260103_080000.png", "20260102_090000.png"}) {
            writePng(new File(folder, name), 40, 40, Color.BLUE);
        }
        main = Robolectric.setupActivity(MainActivity.class);
        AlbumFragment album = page(1);
        String[] listed = new String[4];
        for (int i = 0; i < 4; i++) {
            listed[i] = new File(album.albumItems.get(i).getPath()).getName();
        }
        assertEquals(Arrays.asList("20260103_080000.png", "20260102_100000.png", "20260102_090000.png", "20260101_090000.png"), Arrays.asList(listed));

        RecyclerView recycler = (RecyclerView) album.getView().findViewById(R.id.recycler_view);
        // Position 1 is the second name in the sorted list. The click must record its path in
        // AppState and start the share screen.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(new File(folder, "20260102_100000.png").getPath(), AppState.savedImagePath);
        ShareActivity share = startNext(main, ShareActivity.class);
        // The share screen must have an image loaded for the recorded path.
        assertNotNull(((ImageView) share.findViewById(R.id.saved_image)).getDrawable());
    }

    @Test
    public void withNoSavedImageTheAlbumSaysNoSavedAlbum() {
        goOffline();
        // listFiles returns null when the folder does not exist, so an empty array is used
        // instead.
        for (File file : saveFolder().listFiles() == null ? new File[0] : saveFolder().listFiles()) {
            file.delete();
        }
        main = Robolectric.setupActivity(MainActivity.class);
        // The toast is read right after setup, with no further looper work.
        assertEquals("No Saved Album", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsListsTheFeedWithoutThisAppAndATappedOneOpensItsUrl() throws Exception {
        // Started before the activity, so the fragment's feed URLs already point at this server.
        FeedServer server = MoreAppsFeed.serve();
        try {
            main = Robolectric.setupActivity(MainActivity.class);
            MoreAppsFragment moreApps = page(2);
            View progress = moreApps.getView().findViewById(R.id.progress_loading);
            // The spinner going away marks the end of the feed load.
            waitUntil(() -> progress.getVisibility() == View.GONE);
            RecyclerView recycler = (RecyclerView) moreApps.getView().findViewById(R.id.recycler_view);
            // Four rows are expected from the served feed.
            assertEquals(4, recycler.getAdapter().getItemCount());

            RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);
            assertEquals("Flower Frames", ((TextView) first.itemView.findViewById(R.id.label)).getText().toString());
            ImageView icon = (ImageView) first.itemView.findViewById(R.id.image);
            // Icons load asynchronously, so the test polls until the drawable is a bitmap whose
            // pixel (1, 1) has the exact color expected.
            waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) == Color.rgb(233, 30, 99));
            // The icon URL was built from ${base}, so the icon was fetched from this server.
            assertTrue(server.requests.contains("/flower.png"));

            // A tap must fire an ACTION_VIEW intent carrying the store URI for the app.
            first.itemView.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("market://details?id=com.example.flowerframes", opened.getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pagesWhoseViewsAreMadeAgainShowTheirListsAgain() throws Exception {
        FeedServer server = MoreAppsFeed.serve();
        try {
            main = Robolectric.setupActivity(MainActivity.class);
            MoreAppsFragment moreApps = page(2);
            // The first feed load finishes before the views are torn down.
            waitUntil(() -> moreApps.getView().findViewById(R.id.progress_loading).getVisibility() == View.GONE);
            // what the pager does with a page that it keeps but takes off the screen
            FragmentManager fragments = main.getSupportFragmentManager();
            for (Fragment page : fragments.getFragments()) {
                // commitNow runs each detach and attach at once. The page's view is destroyed and
                // then made again.
                fragments.beginTransaction().detach(page).commitNow();
                fragments.beginTransaction().attach(page).commitNow();
            }
            waitUntil(() -> moreApps.getView().findViewById(R.id.progress_loading).getVisibility() == View.GONE);
            // 30 frame rows, as many album rows as albumItems holds, and the 4 feed rows seen
            // before.
            int[] counts = {30, ((AlbumFragment) page(1)).albumItems.size(), 4};
            for (int i = 0; i < counts.length; i++) {
                Fragment page = page(i);
                assertEquals(counts[i], ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineMoreAppsHidesItsSpinnerAndAsksNothing() throws Exception {
        goOffline();
        FeedServer server = MoreAppsFeed.serve();
        try {
            main = Robolectric.setupActivity(MainActivity.class);
            MoreAppsFragment moreApps = page(2);
            // Checked straight after setup with no waiting: offline, the spinner is already gone.
            assertEquals(View.GONE, moreApps.getView().findViewById(R.id.progress_loading).getVisibility());
            // A real 300 ms lets any background request reach the server before the count of zero
            // is checked.
            Thread.sleep(300);
            assertEquals(0, server.requests.size());
        } finally {
            server.stop();
        }
    }
}

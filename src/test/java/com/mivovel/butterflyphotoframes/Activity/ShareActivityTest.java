/*
 * Robolectric tests of ShareActivity. Before each test, a 60 x 60 red PNG is written into the save
 * folder and AppState.savedImagePath points at it. The tests check the preview, the share grid of
 * preferred installed apps plus More, the delete that asks first, the store link, and the
 * recommended apps listed once the More Apps feed has loaded. installSharingApp registers fake
 * apps that accept image sends, and sentThroughChooser unpacks and checks the chooser intent that
 * each share must start.
 */
package com.mivovel.butterflyphotoframes.Activity;

import static com.mivovel.butterflyphotoframes.TestSupport.saveFolder;
import static com.mivovel.butterflyphotoframes.TestSupport.waitUntil;
import static com.mivovel.butterflyphotoframes.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;
import com.mivovel.butterflyphotoframes.fragment.MoreAppsFeed;

import moreapps.FeedServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    File saved;

    @Before
    public void saveAnImage() throws Exception {
        saved = writePng(new File(saveFolder(), "20260105_143012.png"), 60, 60, Color.RED);
        AppState.savedImagePath = saved.getPath();
    }

    static void installSharingApp(String packageName, String label) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void itShowsTheImageAndSendsItToAPreferredAppOrThroughMore() throws Exception {
        // Notes and Pinterest are installed but missing from the expected grid. The test therefore
        // also checks that other apps are left out and that the order of installation does not set
        // the order shown.
        for (String label : new String[]{"Notes", "Pinterest", "Gmail", "WhatsApp Business", "Facebook"}) {
            // Package names are the labels lowercased without spaces, for example
            // com.example.whatsappbusiness.
            installSharingApp("com.example." + label.toLowerCase().replace(" ", ""), label);
        }
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
        assertNotNull(((ImageView) share.findViewById(R.id.saved_image)).getDrawable());

        // up to three preferred apps, in the order of preference, then More
        GridView grid = (GridView) share.findViewById(R.id.share_grid);
        // Three preferred apps fill every preferred slot, and More always comes last.
        String[] offered = {"WhatsApp Business", "Gmail", "Facebook", "More"};
        assertEquals(offered.length, grid.getAdapter().getCount());
        for (int i = 0; i < offered.length; i++) {
            assertEquals(offered[i], ((ShareActivity.ShareItem) grid.getAdapter().getItem(i)).getName());
        }

        // Tile 0 is WhatsApp Business, so the send intent names its package.
        grid.getChildAt(0).findViewById(R.id.shareicon).performClick();
        assertEquals("com.example.whatsappbusiness", sentThroughChooser(share).getPackage());

        // Tile 3 is More, which sends with no package so that any app can be picked.
        grid.getChildAt(3).findViewById(R.id.shareicon).performClick();
        assertNull(sentThroughChooser(share).getPackage());
    }

    static Intent sentThroughChooser(ShareActivity share) {
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The intent actually shared travels inside the chooser as EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI from the app's provider authority, not as a file
        // path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.mivovel.butterflyphotoframes.provider", stream.getAuthority());
        return sent;
    }

    @Test
    public void deleteAsksFirstAndYesDeletesTheFileAndLeaves() {
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
        assertTrue(shadowOf(share).clickMenuItem(R.id.delete));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete ?", shadowOf(dialog).getTitle().toString());
        // Item 1 leaves both the file and the screen as they were, while item 0 below deletes and
        // finishes.
        shadowOf(dialog).clickOnItem(1);
        assertTrue(saved.exists());
        assertFalse(share.isFinishing());

        assertTrue(shadowOf(share).clickMenuItem(R.id.delete));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(saved.exists());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + saved.getPath(), scan.getDataString());
        assertTrue(share.isFinishing());
    }

    @Test
    public void withNoSavedImagePathShareSendsNothingAndDeleteJustLeaves() {
        // The file still exists, but ShareActivity has no path that names it.
        AppState.savedImagePath = null;
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
        GridView grid = (GridView) share.findViewById(R.id.share_grid);
        // The last tile, More in the grid's order, starts nothing when there is no path.
        grid.getChildAt(grid.getCount() - 1).findViewById(R.id.shareicon).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());

        assertTrue(shadowOf(share).clickMenuItem(R.id.delete));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Confirming still finishes the screen but leaves the file, since no path names it.
        assertTrue(saved.exists());
        assertTrue(share.isFinishing());
    }

    @Test
    public void moreOpensTheDevelopersAppsInTheStoreAndBackLeaves() {
        ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
        share.findViewById(R.id.more_title_lay).performClick();
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened on a publisher search rather than on a single app.
        assertEquals("market://search?q=pub:Example+Studio", store.getDataString());

        share.onBackPressed();
        assertTrue(share.isFinishing());
    }

    @Test
    public void afterTheFeedHasLoadedTheRecommendedAppsAreListedAndOpenTheirLinks() throws Exception {
        // Serves the More Apps feed for this test, and the finally block stops it even if an
        // assertion fails.
        FeedServer server = MoreAppsFeed.serve();
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // Fragment 2 is More Apps. MainActivity's offscreen limit of 2 creates it without any
            // swipe.
            Fragment moreApps = main.getSupportFragmentManager().getFragments().get(2);
            // The progress view turning GONE is taken as the sign that the feed has loaded.
            waitUntil(() -> moreApps.getView().findViewById(R.id.progress_loading).getVisibility() == View.GONE);

            ShareActivity share = Robolectric.setupActivity(ShareActivity.class);
            // Runs the main looper's posted work for one second so the recommended list can fill.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            RecyclerView recommended = (RecyclerView) share.findViewById(R.id.recycler_view_recommend);
            // Four entries, from the top More Apps list, which AppState.recommendedApps shares
            // with topApps as the same list object.
            assertEquals(4, recommended.getAdapter().getItemCount());
            // A further idle lays out the RecyclerView so that position 0 has a view holder.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder first = recommended.findViewHolderForAdapterPosition(0);
            assertEquals("Flower Frames", ((TextView) first.itemView.findViewById(R.id.label)).getText().toString());

            first.itemView.performClick();
            // Tapping an entry opens its store details page by package id.
            assertEquals("market://details?id=com.example.flowerframes", shadowOf(share).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }
}

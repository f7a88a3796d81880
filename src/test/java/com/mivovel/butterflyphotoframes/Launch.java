/*
 * Launches the app the way a device would and saves a screenshot of the main screen once it has
 * content. MoreAppsFeed.serve runs first, so the More Apps feed comes from a local FeedServer. The
 * launcher activity is then taken from the package manager's launch intent, not from a class named
 * here. waitUntil pumps the main looper until the launcher has started MainActivity, and again
 * until images and feed requests have arrived. Only then is the window drawn to a PNG.
 */
package com.mivovel.butterflyphotoframes;

import static com.mivovel.butterflyphotoframes.TestSupport.render;
import static com.mivovel.butterflyphotoframes.TestSupport.startNext;
import static com.mivovel.butterflyphotoframes.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivovel.butterflyphotoframes.Activity.MainActivity;
import com.mivovel.butterflyphotoframes.fragment.MoreAppsFeed;

import moreapps.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not part of the test run): launches the launcher activity in Robolectric, waits
 * for the splash to hand over to the main screen and writes its screenshot to target/main-screen.png.
 * Run it with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Done before any activity is built: serve() sets all three MoreAppsFragment feed URLs to
        // this server's feed.xml, so they are in place before the main screen's pages are made.
        FeedServer server = MoreAppsFeed.serve();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest's launch intent. The test therefore runs whatever
        // activity is declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the declared launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // waitUntil idles the main looper every 50 ms for up to 20 s, until the splash has queued
        // its next activity.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = startNext(splash, MainActivity.class);
        RecyclerView frames = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Waits for the first frame thumbnail to get a drawable and for the server to log at least
        // three requests, so the screenshot shows loaded images.
        waitUntil(() -> ((ImageView) frames.getChildAt(0).findViewById(R.id.country_photo)).getDrawable() != null
                && server.requests.size() >= 3);

        // The decor view is drawn at its laid-out size. The class's NATIVE graphics mode is what
        // gives real pixels here.
        Bitmap screenshot = render(main.getWindow().getDecorView());
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: target/main-screen.png");
        server.stop();
    }
}

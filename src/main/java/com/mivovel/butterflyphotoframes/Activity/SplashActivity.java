/*
 * Splash screen that waits for an interstitial ad before opening MainActivity. When online it
 * loads the ad and starts a 500 ms timer whose ticks, run on the main thread, show the ad once it
 * has loaded or give up after about ten seconds. Closing the ad opens the main screen. When
 * offline it opens the main screen after two seconds, and onDestroy stops the timer and pending
 * posts.
 */
package com.mivovel.butterflyphotoframes.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static, and set to null once the ad is closed.
     */
    public static InterstitialAd interstitialAd;

    final Handler handler = new Handler();
    Timer timer;
    TimerTask timerTask;

    /**
     * Incremented on the timer thread and read in the runnable posted to the main thread.
     */
    int tickCount = 0;

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

    private void goToMain() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

            if (AppState.isNetworkAvailable(this)) {
                interstitialAd = new InterstitialAd(this);

                interstitialAd.setAdUnitId(getResources().getString(R.string.Admob_Splash_InterstitialID));
                loadInterstitial();

                startTimer();

                // The listener is attached after loading starts; even the tick at delay 0 runs its
                // posted work only after onCreate returns, so the listener is in place before show
                // can be called.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        interstitialAd = null;
                        goToMain();
                    }
                });
            } else {
                handler.postDelayed(new Runnable() {
                       public void run() {
                            goToMain();
                        }
                    }, 2000);
            }
    }

    private void loadInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Every tick shows the interstitial once it is ready, or goes on to the main screen after 20 ticks
    public void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tickCount++;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-null here because the timer is started only in the online branch,
                        // right after the ad is created.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();

                            if (timer != null) {
                                timer.cancel();

                                timer = null;

                                timerTask.cancel();

                            }
                        } else {

                            // Example: ticks come at 0, 500, 1000 ms and so on; the 21st tick, at
                            // 10 s, passes 20 and opens the main screen without an ad.
                            if (tickCount > 20) {

                                if (timer != null) {
                                    timer.cancel();

                                    timer = null;
                                    timerTask.cancel();
                                }
                                goToMain();
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left early, as by Back: no later tick or delayed hand-over may open the main screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void startTimer() {
        timer = new Timer();
        createTimerTask();
        // The first tick runs at once, then one every 500 ms on the timer's own thread.
        timer.schedule(timerTask, 0, 500);

    }
}

package com.mivovel.butterflyphotoframes.Utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.model.AppItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppState {

    // how text stickers are drawn
    public static int textColor = Color.WHITE;
    public static Typeface textTypeface = Typeface.DEFAULT_BOLD;

    // the image that the share screen shows, shares and deletes
    public static String savedImagePath;

    // the frames in the same order as FrameFragment's grid, so a tapped position picks its frame
    public static int[] frameImagePaths = {
            R.drawable.frame1, R.drawable.frame16, R.drawable.frame2, R.drawable.frame17,
            R.drawable.frame3, R.drawable.frame18, R.drawable.frame4, R.drawable.frame19,
            R.drawable.frame5, R.drawable.frame20, R.drawable.frame6, R.drawable.frame21,
            R.drawable.frame7, R.drawable.frame22, R.drawable.frame8, R.drawable.frame23,
            R.drawable.frame9, R.drawable.frame24, R.drawable.frame10, R.drawable.frame25,
            R.drawable.frame11, R.drawable.frame26, R.drawable.frame12, R.drawable.frame27,
            R.drawable.frame13, R.drawable.frame28, R.drawable.frame14, R.drawable.frame29,
            R.drawable.frame15, R.drawable.frame30};
    /**
     * Index into frameImagePaths. The list interleaves two runs, so grid position 1 picks frame16
     * and position 2 picks frame3.
     */
    public static int selectedFrameIndex;
    // the chosen frame's view type: 1 is the portrait shape
    public static int orientation;

    /**
     * recommendedApps refers to this same list object. Replacing topApps with a new list would
     * leave the share screen on the old one, so fill it in place.
     */
    public static ArrayList<AppItem> topApps = new ArrayList<>();
    public static ArrayList<AppItem> middleApps = new ArrayList<>();
    public static ArrayList<AppItem> bottomApps = new ArrayList<>();
    // the share screen recommends the top More Apps list
    public static ArrayList<AppItem> recommendedApps = topApps;
    // store ids that the More Apps lists leave out: this app's own
    public static List<String> excludedUrls = Arrays.asList("com.example.butterflyphotoframes");

    /**
     * With no active network getActiveNetworkInfo returns null, and this returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Asks the media scanner to re-index uri, for example after an image is deleted, so the
     * gallery shows the change.
     */
    public static void refreshGallery(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}

/*
 * Shows the image just saved and lets the user share it, delete it or open recommended apps, with
 * banner and interstitial ads when a network is available. onCreate sizes each panel from the
 * screen width and decodes the file at AppState.savedImagePath. It also builds the share grid from
 * at most three installed apps whose labels match a preferred list, plus a final More entry.
 * Recommended apps appear once a repeating one-second poll finds AppState.recommendedApps filled.
 * Leaving goes through onBackPressed, which shows a loaded interstitial first and finishes when it
 * closes; deleting the image leaves the same way.
 */
package com.mivovel.butterflyphotoframes.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for the More title, so onClick has to tell which view
 * was tapped.
 */
public class ShareActivity extends AppCompatActivity implements OnClickListener{

    /**
     * Stays null when no path is known or the file cannot be decoded; the image view is then left
     * empty.
     */
    Bitmap savedBitmap;

    GridView shareGrid;
    ImageView savedImage;

    Context context;

    /**
     * Filled once in onCreate with More always added last, which ShareAppAdapter relies on to
     * recognise the More cell by its position.
     */
    ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
    /**
     * Label prefixes that are compared case-insensitively against installed share targets; their
     * order here sets the grid order.
     */
    List<String> preferredApps = new ArrayList<String>();

    /**
     * Pixel size of the default display, read in onCreate; every layout size on this screen,
     * including the ones set in the adapters, is derived from these two values.
     */
    int screenWidth, screenHeight;

    LinearLayout holdLayout;

    RelativeLayout imageLayout;

    /**
     * Created only when the network is available during onCreate, so it can be null later.
     */
    InterstitialAd interstitialAd;

    private AdView adView;
    private FrameLayout adContainer;

    RecyclerView recyclerView;
    TextView recommendTitle, moreTitle;

    RelativeLayout adMainLayout, titleRecommendLayout, moreTitleLayout;

    RecommendAdapter recommendAdapter;

    /**
     * Created on the main thread, so the recommended-apps poll it runs can touch views directly.
     */
    Handler handler = new Handler();

    /**
     * Failed polls so far; reset to 0 when polling gives up at 25.
     */
    public int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        context = this;

        getSupportActionBar().setTitle("Share Image");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The banner is set up only when online; offline, adContainer and adView stay null.
        if (AppState.isNetworkAvailable(ShareActivity.this)) {

        adContainer = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_Banner_id));
        adContainer.addView(adView);
        loadBannerAd();
        }

        holdLayout = findViewById(R.id.hold_lay);
        // Example: at a width of 1080 the holder becomes 1080 x 810 and the square image area 810
        // x 810, three quarters of the width.
        holdLayout.getLayoutParams().width = screenWidth;
        holdLayout.getLayoutParams().height = screenWidth - (screenWidth / 4);

        imageLayout = findViewById(R.id.image_layout);
        imageLayout.getLayoutParams().width = screenWidth - (screenWidth / 4);
        imageLayout.getLayoutParams().height = screenWidth - (screenWidth / 4);

        savedImage = findViewById(R.id.saved_image);

        shareGrid = findViewById(R.id.share_grid);

        if (AppState.savedImagePath != null) {
            // Decoded at full size; a missing or unreadable file returns null and leaves the image
            // view unset.
            savedBitmap = BitmapFactory.decodeFile(AppState.savedImagePath);
        }

        if (savedBitmap != null) {
            savedImage.setImageBitmap(savedBitmap);

        }
        titleRecommendLayout = findViewById(R.id.title_recommend_lay);
        // Example at width 1080: title bar 135 high, ad badge 77 square (1080/14 truncated), More
        // button 270 x 90.
        titleRecommendLayout.getLayoutParams().width = screenWidth;
        titleRecommendLayout.getLayoutParams().height = screenWidth/8;

        adMainLayout = findViewById(R.id.ad_main_lay);
        adMainLayout.getLayoutParams().width = screenWidth/14;
        adMainLayout.getLayoutParams().height = screenWidth/14;

        recommendTitle = findViewById(R.id.recommend_title);
        recommendTitle.setText("More Apps from Developer");

        moreTitleLayout = findViewById(R.id.more_title_lay);
        moreTitleLayout.getLayoutParams().width = screenWidth /4;
        moreTitleLayout.getLayoutParams().height = screenWidth/12;

        moreTitleLayout.setOnClickListener(this);
        moreTitle = findViewById(R.id.more_title);
        moreTitle.setText("MORE");

        if (AppState.isNetworkAvailable(this)) {
            recyclerView = findViewById(R.id.recycler_view_recommend);

            recyclerView.setHasFixedSize(true);
            // Three vertical columns, matching the card width of a third of the screen set in
            // RecommendViewHolder.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

            // The first check runs after one second; loadRecommendRunnable reposts itself until
            // the data is there or it gives up.
            handler.postDelayed(loadRecommendRunnable, 1000);
        }

        // GRID SHARE


        preferredApps.add("WhatsApp");
        preferredApps.add("Gmail");
        preferredApps.add("Facebook");
        preferredApps.add("Instagram");
        preferredApps.add("LinkedIn");
        preferredApps.add("Pinterest");

        String name, packagename;
        Drawable icon;
        int i;

        // Sample image share intent, only used to find the installed apps that accept images
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Resolving matches on the action and the image MIME type, so this URI only makes the
        // query look like a real image share.
        Uri imageURI = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/drawable/nscrollimage1");
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

        // The outer loop runs over the preferred names, so the grid follows the preferred order,
        // not the query order; one name matching several activities can add several entries.
        for (i = 0; i < preferredApps.size(); i++) {
            for (ResolveInfo app : activityList) {
                if ((app.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase())
                        .startsWith(preferredApps.get(i).toLowerCase())) {
                    name = app.activityInfo.loadLabel(getPackageManager()).toString();
                    packagename = app.activityInfo.packageName;
                    icon = app.activityInfo.loadIcon(context.getPackageManager());

                    ShareItem si = new ShareItem();
                    si.setName(name);
                    si.setPackageName(packagename);
                    si.setIcon(icon);
                    // The break only leaves the inner loop, but each later match breaks again at
                    // once, so at most three apps are kept. Example: with five preferred apps
                    // installed, the first three in preferred order appear, then More, making four
                    // cells.
                    if (shareItems.size() >= 3) {
                        break;
                    } else {
                        shareItems.add(si);
                    }
                }
            }
        }
        // More has no package name; its click is told apart by being the last position, not by
        // this name.
        ShareItem si = new ShareItem();
        si.setName("More");
        si.setIcon(getResources().getDrawable(R.mipmap.baseline_more_horiz_black_24));
        shareItems.add(si);

        // The application context is used only for the inflater; the cell sizes come from this
        // activity's screen fields.
        ShareAppAdapter shareApps = new ShareAppAdapter(getApplicationContext(), shareItems);
        shareGrid.setAdapter(shareApps);




        if (AppState.isNetworkAvailable(this)) {
            // Loaded here once and shown only from onBackPressed.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(ShareActivity.this.getString(R.string.admob_Share_Interstitial_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                // Closing the ad ends the screen, so the ad takes the place of the back step
                // instead of adding one.
                @Override
                public void onAdClosed() {
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = buildAdSize();
        // The size has to be set on the AdView before loadAd is called.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPx = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The adaptive banner takes its width in dp. Example: 1080 px at density 2.75 gives 392
        // dp.
        int adWidth = (int) (widthPx / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // The interstitial exists only if the network was up during onCreate; if it comes up later
        // the field is still null and the NullPointerException branch finishes. An ad that has not
        // loaded also finishes at once.
        if (AppState.isNetworkAvailable(this)) {
            try {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
            } catch (NullPointerException e) {
                finish();
            }
        } else {
            finish();
        }
    }
    /**
     * One share target; packageName stays null for the More entry.
     */
    public class ShareItem {
        String name;
        String packageName;
        Drawable icon;

        public String getName() {
            return name;
        }
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
        public String getPackageName() {
            return packageName;
        }
        public void setName(String name) {
            this.name = name;
        }
        public Drawable getIcon() {
            return icon;
        }
        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
    }
    /**
     * The holder field is overwritten on each getView call; the holder for each row lives in that
     * view's tag, which is what recycled views read back.
     */
    public class ShareAppAdapter extends BaseAdapter {

        ShareItemViewHolder holder;
        ArrayList<ShareItem> items;
        LayoutInflater inflater;

        public ShareAppAdapter(Context context, ArrayList<ShareItem> apps) {
            items = apps;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_layout, null);
                holder = new ShareItemViewHolder();
                holder.mainLayout = view.findViewById(R.id.main_lay);
                // Example at width 1080: each cell is 216 square with an 83-high text strip, and
                // the icon is set to 154 square.
                holder.mainLayout.getLayoutParams().width = screenWidth / 5;
                holder.mainLayout.getLayoutParams().height = screenWidth / 5;

                holder.textLayout = view.findViewById(R.id.text_lay);
                holder.textLayout.getLayoutParams().height = screenWidth / 13;

                holder.shareIcon = view.findViewById(R.id.shareicon);
                holder.appNameText = view.findViewById(R.id.appnametv);
                view.setTag(holder);
            } else {
                holder = (ShareItemViewHolder) view.getTag();
            }
            
            // The icon size is applied on every bind, for new and recycled views alike.
            holder.shareIcon.getLayoutParams().height = screenWidth / 7;
            holder.shareIcon.getLayoutParams().width = screenWidth / 7;

            holder.shareIcon.setImageDrawable(items.get(position).getIcon());
            holder.appNameText.setText(items.get(position).getName());

            // The colour is picked by an exact, case-insensitive name match; a label that only
            // starts with a preferred name, as matched in onCreate, gets the default colour.
            if (items.get(position).getName().equalsIgnoreCase("Pinterest")) {
                holder.appNameText.setTextColor(Color.parseColor("#e72638"));
            } else if (items.get(position).getName().equalsIgnoreCase("Facebook")) {
                holder.appNameText.setTextColor(Color.parseColor("#5d84c2"));
            } else if (items.get(position).getName().equalsIgnoreCase("LinkedIn")) {
                holder.appNameText.setTextColor(Color.parseColor("#47c3ee"));
            } else if (items.get(position).getName().equalsIgnoreCase("WhatsApp")) {
                holder.appNameText.setTextColor(Color.parseColor("#20b384"));
            } else if (items.get(position).getName().equalsIgnoreCase("Instagram")) {
                holder.appNameText.setTextColor(Color.parseColor("#7b482c"));
            } else if (items.get(position).getName().equalsIgnoreCase("Gmail")) {
                holder.appNameText.setTextColor(Color.parseColor("#e84c5f"));
            } else {
                holder.appNameText.setTextColor(Color.parseColor("#000000"));
            }

            // A new listener is set on each bind, so it captures the position currently shown in
            // this view.
            holder.shareIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no saved image known, as after the process was recreated, there is
                    // nothing to share.
                    if (AppState.savedImagePath == null) {
                        return;
                    }
                    // The last item is "More": open the chooser without a target package
                    if (position == items.size()-1) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        // The authority is the package name plus ".provider"; FileProvider throws
                        // IllegalArgumentException unless a provider with that authority is
                        // declared with a path that covers the file.
                        Uri contentUri = FileProvider.getUriForFile
                                (ShareActivity.this,
                                        getPackageName() + ".provider",
                                        new File(AppState.savedImagePath));

                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Butterfly Photo Frames \n" + Html.fromHtml("" + "https://play.google.com/store/apps/details?id=com.example.butterflyphotoframes"));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);



                        startActivity(Intent.createChooser(shareIntent, "share image using"));

                    }else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        Uri contentUri = FileProvider.getUriForFile
                                (ShareActivity.this,
                                        getPackageName() + ".provider",
                                        new File(AppState.savedImagePath));

                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Butterfly Photo Frames \n" + Html.fromHtml("" + "https://play.google.com/store/apps/details?id=com.example.butterflyphotoframes"));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                        // Restricting the intent to the chosen package leaves the chooser with
                        // only that app's activities.
                        shareIntent.setPackage(items.get(position).getPackageName());
                        startActivity(Intent.createChooser(shareIntent, "share image using " + items.get(position).getName()));

                    }

                }
            });
            return view;
        }

        class ShareItemViewHolder {
            RelativeLayout mainLayout, textLayout;
            ImageView shareIcon;
            TextView appNameText;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.delete_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            showDeleteConfirm();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it also shows the interstitial when one
            // is loaded.
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public void showDeleteConfirm() {
        String[] string;
         List<String> items = new ArrayList<>();
         items.add("Yes");
         items.add("No");

         // The choices are indexed 0 for Yes and 1 for No, and the dialog's click handler checks
         // exactly these indices.
         string = items.toArray(new String[items.size()]);
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("Do you want to delete ?");

         builder.setItems(string, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int item) {
                 if (item == 0) {

                     // The gallery is refreshed only when the file was actually removed; either
                     // way, and when no path is known, the dialog closes and the screen leaves.
                     if (AppState.savedImagePath != null) {
                         File fdelete = new File(AppState.savedImagePath);
                         if (fdelete.delete()) {
                             AppState.refreshGallery(ShareActivity.this, Uri.parse("file://"+fdelete.toString()));
                         }
                     }
                     dialog.dismiss();
                     // Leaving through onBackPressed means the interstitial may be shown before
                     // the screen closes.
                     onBackPressed();

                 } else if (item == 1) {
                     dialog.dismiss();
                 }
             }
         });
         AlertDialog alert = builder.create();
         alert.show();

    }
    /**
     * Reads AppState.recommendedApps directly and ignores the constructor's context; the list's
     * size must not change without the adapter being told.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
        public RecommendAdapter(Context context) {
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
            return new RecommendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            holder.label.setText(AppState.recommendedApps.get(position).getName());
            holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
            // Glide loads the image with the application context, showing the launcher icon while
            // it loads and when loading fails.
            com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
                    .load(AppState.recommendedApps.get(position).getImage().toString());
            request.placeholder(R.mipmap.ic_launcher);
            request.error(R.mipmap.ic_launcher);
            request.into(holder.icon);
        }

        @Override
        public int getItemCount() {
            return AppState.recommendedApps.size();
        }

        public class RecommendViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            public TextView label;
            ImageView icon;
            RelativeLayout contentCard, imageLay, titleLay;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                contentCard = itemView.findViewById(R.id.content_card);
                // Example at 1080 x 1920: card 360 x 480, square image 274, and title area 480 -
                // 274 = 206, so image and title fill the card height.
                contentCard.getLayoutParams().width = screenWidth / 3;
                contentCard.getLayoutParams().height = screenHeight/4;

                imageLay = itemView.findViewById(R.id.image_lay);
                imageLay.getLayoutParams().width = screenHeight/7;
                imageLay.getLayoutParams().height = screenHeight/7;

                titleLay = itemView.findViewById(R.id.title_lay);
                titleLay.getLayoutParams().height = (screenHeight/4) - (screenHeight/7);

                label = itemView.findViewById(R.id.label);

                icon = itemView.findViewById(R.id.image);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Any failure here, such as no app able to open the URL, is logged and ignored
                // instead of ending the screen.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(AppState.recommendedApps.get(getAdapterPosition()).getUrl())));
                } catch (Exception e) {
                    Log.e("Error ", "Final Screen Catch error");
                }
            }
        }
    }

    // Checks once a second whether the recommended apps have been loaded, giving up after 25 tries
    private final Runnable loadRecommendRunnable = new Runnable() {
        @Override
        public void run() {
            // If the list is ready but the network is gone, no adapter is set and nothing is
            // reposted, so polling simply stops.
            if (AppState.recommendedApps != null && AppState.recommendedApps.size() > 0) {
                if (AppState.isNetworkAvailable(ShareActivity.this)) {

                recommendAdapter = new RecommendAdapter(ShareActivity.this);
                recyclerView.setAdapter(recommendAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                if (AppState.recommendedApps.size() < 1) {
                    recyclerView.setVisibility(View.GONE);
                }
                handler.removeCallbacks(loadRecommendRunnable);
                }
            } else {
                // Example: the first check runs at 1 s; if the data never arrives, the 25th failed
                // check at about 25 s hides the list and stops.
                retryCount++;
                if (retryCount == 25) {
                    retryCount = 0;
                    recyclerView.setVisibility(View.GONE);
                    handler.removeCallbacks(loadRecommendRunnable);
                    return;
                }
                handler.postDelayed(loadRecommendRunnable, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling ends with the screen, so it no longer touches its views.
        handler.removeCallbacks(loadRecommendRunnable);
    }

    @Override
    public void onClick(View view) {
            // The More title is the only view registered with this listener.
            if (view == moreTitleLayout) {
                Intent viewIntent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:Example+Studio"));
                // As for the recommended apps, no app to open the link must not crash the screen.
                try {
                    startActivity(viewIntent);
                } catch (Exception e) {
                    Log.e("Error ", "More Apps link error");
                }
            }
    }
}

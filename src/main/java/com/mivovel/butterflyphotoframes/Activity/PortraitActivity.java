/*
 * Lets the user compose a picture from the photo whose path comes in the intent extra "image": the
 * photo goes into a PhotoSortrView under a frame image, and stickers and text are added as
 * StickerView children of mainHoldLayout. The option bar's four buttons all route through onClick:
 * two toggle the sticker and frame grid panels built by the nested adapters, one launches
 * TextActivity, whose result onActivityResult renders to a bitmap, and one saves. The static
 * layouts and hideOverlays are shared by the activity, its adapters and any other caller, so they
 * are valid only after onCreate has run. Done captures mainHoldLayout to a PNG file, stores its
 * path in AppState and opens ShareActivity.
 */
package com.mivovel.butterflyphotoframes.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.mivovel.butterflyphotoframes.MainApplication;
import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;
import com.mivovel.butterflyphotoframes.Utility.PhotoSortrView;
import com.mivovel.butterflyphotoframes.Utility.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PortraitActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Display size in pixels, read in onCreate and used to size the option bar, the canvas, the
     * grid cells and each new sticker; being static, each onCreate overwrites it.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Canvas holding the photo view, the frame image and every added sticker or text item; its
     * pixels are what Done saves. It is static so hideOverlays can reach it, and it is null until
     * onCreate runs.
     */
    public static RelativeLayout mainHoldLayout;
    PhotoSortrView photoSortrView;
    ImageView frameImage;

    RelativeLayout optionsLayout;
    String imagePath;

    RelativeLayout addFrameLayout;
    RelativeLayout addTextLayout;
    private  ImageLoader imageLoader;
    RelativeLayout addStickersLayout;
    RelativeLayout doneLayout;
    public static RelativeLayout stickersLayout;
    public static RelativeLayout framesLayout;
    RecyclerView stickersRecycler;
    RecyclerView framesRecycler;

    DisplayImageOptions displayOptions;
    StickerAdapter stickerAdapter;
    FrameAdapter frameAdapter;
    Bitmap photoBitmap;
    String[] fontPaths =
            {
                    "fonts/Beyond Wonderland.ttf",
                    "fonts/BrushScriptStd.otf",
                    "fonts/FancyPantsNF.otf",
                    "fonts/Fiddums Family.ttf",
                    "fonts/Fortunaschwein_complete.ttf",
                    "fonts/FUNDR__.TTF",
                    "fonts/HoboStd.otf",
                    "fonts/hotpizza.ttf",
                    "fonts/micross.ttf",
                    "fonts/NuevaStd-Bold.otf",
                    "fonts/NuevaStd-BoldCond.otf",
                    "fonts/NuevaStd-BoldCondItalic.otf",
                    "fonts/NuevaStd-Cond.otf",
                    "fonts/NuevaStd-CondItalic.otf",
                    "fonts/NuevaStd-Italic.otf",
                    "fonts/Road_Rage.otf",
                    "fonts/Scratch X.ttf",
                    "fonts/segoepr.ttf",
                    "fonts/segoeprb.ttf",
                    "fonts/TEXAT BOLD PERSONAL USE__.otf",
                    "fonts/Trumpit.otf",
            };
    /**
     * Sticker drawables in grid order; StickerAdapter uses the adapter position as an index into
     * this array.
     */
    int[] stickerIds = new int[]{
            R.drawable.sticker_1,
            R.drawable.sticker_2,
            R.drawable.sticker_3,
            R.drawable.sticker_4,
            R.drawable.sticker_5,
            R.drawable.sticker_6,
            R.drawable.sticker_7,
            R.drawable.sticker_8,
            R.drawable.sticker_9,
            R.drawable.sticker_10,
            R.drawable.sticker_11,
            R.drawable.sticker_12,
            R.drawable.sticker_13,
            R.drawable.sticker_14,
            R.drawable.sticker_15,
            R.drawable.sticker_16,
            R.drawable.sticker_17,
            R.drawable.sticker_18,
            R.drawable.sticker_19,
            R.drawable.sticker_20,
            R.drawable.sticker_21,
            R.drawable.sticker_22,
            R.drawable.sticker_23,
            R.drawable.sticker_24,
            R.drawable.sticker_25,
            R.drawable.sticker_26,
            R.drawable.sticker_27,
            R.drawable.sticker_28,
            R.drawable.sticker_29,
            R.drawable.sticker_30,
    };
    /**
     * Next view id for an added sticker or text item; it is post-incremented on each add, so the
     * first item gets 0 and the second gets 1.
     */
    int layoutIdCounter = 0;
    /**
     * Mirror the visibility of the two panels so each toggle button knows whether to open or
     * close; every branch of onClick and each adapter click sets them together with the
     * visibility.
     */
    boolean framesVisible=false, stickersVisible=false;
    /**
     * Frames offered when AppState.orientation is 1, the same value that makes the canvas tall in
     * onCreate; landscapeFrameIds is used otherwise.
     */
    int[] portraitFrameIds = new int[]{

            R.drawable.frame11,
            R.drawable.frame12,
            R.drawable.frame13,
            R.drawable.frame14,
            R.drawable.frame15,
            R.drawable.frame16,
            R.drawable.frame17,
            R.drawable.frame18,
            R.drawable.frame19,
            R.drawable.frame20,};
    int[] landscapeFrameIds = new int[]{
            R.drawable.frame1,
            R.drawable.frame2,
            R.drawable.frame3,
            R.drawable.frame4,
            R.drawable.frame5,
            R.drawable.frame6,
            R.drawable.frame7,
            R.drawable.frame8,
            R.drawable.frame9,
            R.drawable.frame10,
    };
    /**
     * Hides both grid panels and calls deselect on every StickerView child of the canvas, so no
     * selection is left showing after an add, a tap or a save. It does not change the
     * framesVisible or stickersVisible flags.
     */
    public static void hideOverlays() {
        framesLayout.setVisibility(View.GONE);
        stickersLayout.setVisibility(View.GONE);
        for (int i = 0; i < mainHoldLayout.getChildCount(); i++) {
            // Only StickerView children are deselected; the photo view and the frame image are
            // skipped by the type check.
            if (mainHoldLayout.getChildAt(i) instanceof StickerView) {

                StickerView stickerLayout = (StickerView) mainHoldLayout.getChildAt(i);

                stickerLayout.deselect();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A blank result, compared case-insensitively, adds nothing.
            if (!data.getExtras().getString("TADA").equalsIgnoreCase("")) {
                Bitmap text = createTextBitmap(data.getExtras().getString("TADA"), AppState.textColor, AppState.textTypeface);
                // Existing items are deselected before the new one is added.
                hideOverlays();

                // The text bitmap is passed with screenWidth/2 in both size arguments, for example
                // 540 and 540 on a 1080-pixel-wide screen, the same values a picked sticker gets.
                final RelativeLayout stickerLayout = new StickerView(getApplicationContext(), text, screenWidth/2,screenWidth/2);
                mainHoldLayout.addView(stickerLayout);
                stickerLayout.setId(layoutIdCounter++);
                // Tapping an added item closes the panels and clears every selection.
                stickerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        hideOverlays();
                    }
                });
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Leaves the editor without saving anything.
        finish();
    }
    @Override
    public void onClick(View v) {
        if(v == addFrameLayout) {//FRAMES
            // Opening the frame panel first closes the sticker panel, so at most one panel is
            // shown at a time.
            stickersVisible = false;
            stickersLayout.setVisibility(View.GONE);
            if (framesVisible) {
                framesLayout.setVisibility(View.GONE);
                framesVisible = false;
            } else {
                framesLayout.setVisibility(View.VISIBLE);
                framesVisible = true;
            }
        }

        if(v == addTextLayout){//TEXT
            stickersVisible = false;
            framesVisible = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
            Intent intent = new Intent(this, TextActivity.class);
            // Request code 1 is the value onActivityResult checks for.
            startActivityForResult(intent, 1);
        }

        if(v== addStickersLayout){
            framesVisible = false;
            framesLayout.setVisibility(View.GONE);
            if (stickersVisible) {
                stickersLayout.setVisibility(View.GONE);
                stickersVisible = false;
            } else {
                stickersLayout.setVisibility(View.VISIBLE);
                stickersVisible = true;
            }
        }
        if(v==doneLayout){
            // Deselecting and hiding the panels first keeps selection decorations out of the
            // captured pixels.
            hideOverlays();
            stickersVisible = false;
            framesVisible = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
            try {
                // The cache is copied into a mutable ARGB_8888 bitmap before caching is turned
                // off, because turning it off releases the cached bitmap.
                mainHoldLayout.setDrawingCacheEnabled(true);
                Bitmap mutableBitmap =
                        mainHoldLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);

                mainHoldLayout.setDrawingCacheEnabled(false);
                // Output goes to a "Butterfly Photo Frames" folder at the root of external
                // storage, which mkdirs creates if it is missing.
                File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                File file = new File(root, "Butterfly Photo Frames");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file name is the local time in the yyyyMMdd_HHmmss pattern plus ".png", so
                // two saves within the same second write to the same name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File f = new File(file.getAbsolutePath()+ File.separator + timeStamp  + ".png");
                FileOutputStream out = new FileOutputStream(f);
                // PNG is lossless, so the quality argument of 100 has no effect for this format.
                mutableBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                AppState.savedImagePath = f.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // ShareActivity starts only after savedImagePath is set, and the editor then finishes.
            startActivity(new Intent(this,ShareActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        getSupportActionBar().hide();
        // The "image" extra is read with no check, so the activity expects it to be present.
        imagePath = getIntent().getExtras().getString("image");

        try {
            // The first decode is at full size. On OutOfMemoryError it is retried with
            // inSampleSize 4, which quarters each dimension, so a 4000x3000 photo becomes
            // 1000x750, one sixteenth of the pixels.
            photoBitmap = BitmapFactory.decodeFile(imagePath);
        } catch (OutOfMemoryError e) {
            Log.e("out of memory", "out of memory");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
             photoBitmap  = BitmapFactory.decodeFile(imagePath,options);
        }
        // Configures the shared ImageLoader singleton for the grid thumbnails: no placeholder
        // images, memory and disk caching, caches of 50*1024*1024 = 52,428,800 bytes each, and
        // five threads.
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(null);
        builder.showImageForEmptyUri(null);
        builder.showImageOnFail(null);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        displayOptions = builder.build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.defaultDisplayImageOptions(displayOptions);
        config.memoryCacheSize(50 * 1024 * 1024);
        config.diskCacheSize(50 * 1024 * 1024);
        config.threadPoolSize(5);
        config.denyCacheImageMultipleSizesInMemory();
        imageLoader.init(config.build());
        optionsLayout = findViewById(R.id.options_lay);
        optionsLayout.getLayoutParams().width = screenWidth;
        // The option bar is one eighth of the screen height, for example 240 pixels on a
        // 1920-pixel screen.
        optionsLayout.getLayoutParams().height = screenHeight/8;

        mainHoldLayout = findViewById(R.id.main_hold_lay);
        // With orientation 1 the canvas fills the height left over by the bar, 1920 - 240 = 1680
        // on a 1080x1920 screen; otherwise it is a screenWidth square, 1080x1080.
        if(AppState.orientation == 1){
            mainHoldLayout.getLayoutParams().width = screenWidth;
            mainHoldLayout.getLayoutParams().height = screenHeight- screenHeight/8;
        }else {
            mainHoldLayout.getLayoutParams().width = screenWidth;
            mainHoldLayout.getLayoutParams().height = screenWidth;
        }
        photoSortrView = findViewById(R.id.photoSortrView);
        // The photo is loaded with screenWidth for both size arguments, whichever canvas shape was
        // chosen.
        photoSortrView.loadImage(this, photoBitmap, screenWidth, screenWidth);

        frameImage = findViewById(R.id.frame);
        MainApplication.imageLoader.displayImage("drawable://" + AppState.frameImagePaths[AppState.selectedFrameIndex], frameImage);

        addFrameLayout = findViewById(R.id.add_frame_lay);
        addFrameLayout.setOnClickListener(this);
        addTextLayout = findViewById(R.id.add_text_lay);
        addTextLayout.setOnClickListener(this);
        addStickersLayout = findViewById(R.id.add_stickers_lay);
        addStickersLayout.setOnClickListener(this);
        doneLayout = findViewById(R.id.done_lay);
        doneLayout.setOnClickListener(this);
        stickersLayout = findViewById(R.id.stickers_lay);
        // Both panels start hidden, which matches the initial false flags.
        stickersLayout.setVisibility(View.GONE);

        stickersRecycler = findViewById(R.id.stickers_recycler_view);
        // The sticker grid has three columns; GridLayoutManager extends LinearLayoutManager, so
        // the variable type and setOrientation both apply.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        mLayoutManager.setOrientation(RecyclerView.VERTICAL);

        stickersRecycler.setLayoutManager(mLayoutManager);
        stickersRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
        stickersRecycler.setAdapter(stickerAdapter);

        framesLayout = findViewById(R.id.frames_lay);
        framesLayout.setVisibility(View.GONE);
        framesRecycler = findViewById(R.id.frames_recycler_view);
        // The frame grid has two columns.
        LinearLayoutManager flayoutManager = new GridLayoutManager(getApplicationContext(), 2);

        flayoutManager.setOrientation(RecyclerView.VERTICAL);

        framesRecycler.setLayoutManager(flayoutManager);
        framesRecycler.setItemAnimator(new DefaultItemAnimator());
        // The frame list is chosen with the same orientation test as the canvas size, so the
        // offered frames match the canvas shape.
        if(AppState.orientation == 1){
            frameAdapter = new FrameAdapter(getApplicationContext(), portraitFrameIds);
            framesRecycler.setAdapter(frameAdapter);
        }else {
            frameAdapter = new FrameAdapter(getApplicationContext(), landscapeFrameIds);
            framesRecycler.setAdapter(frameAdapter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the images held by the photo view when the activity is destroyed.
        photoSortrView.unloadImages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
          // The D-pad centre key goes to the photo view and is consumed here.
          if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            photoSortrView.onCenterKeyPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Renders one line of text at 80 px, left-aligned and anti-aliased, with a one-pixel black
     * shadow. Drawing at x 0 with the baseline at -ascent puts the tops of the glyphs at row 0,
     * and the extra 50 px of width and 30 px of height leave room on the right and bottom. For
     * example, a measured width of 300 with ascent -74 and descent 20 gives a 350x124 bitmap.
     */
    public Bitmap createTextBitmap(String text, int color, Typeface typeface){

        Paint paint = new Paint();

        paint.setTextSize(80);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        paint.setAntiAlias(true);

        float baseline = -paint.ascent();
        float width = paint.measureText(text) + 50;
        float height = baseline + paint.descent() +30;

        Bitmap image = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }
    /**
     * Shows stickerIds as thumbnails. A tap decodes the full drawable, adds it to the canvas as a
     * StickerView and closes the sticker panel. The context argument is not stored.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        int[] stickerIds;

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            RelativeLayout cardLayout;
            public StickerViewHolder(View view) {
                super(view);

                cardLayout = view.findViewById(R.id.cardview1);
                image = view.findViewById(R.id.gridImage);
            }
        }


        public StickerAdapter(Context context, int[] stickerIds) {
            this.stickerIds = stickerIds;
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, final int position) {

            // Each cell is a screenWidth/4 square, 270x270 on a 1080-pixel-wide screen.
            holder.cardLayout.getLayoutParams().width = screenWidth/ 4;
            holder.cardLayout.getLayoutParams().height = screenWidth/ 4;
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.displayImage("drawable://" + stickerIds[position], holder.image, displayOptions);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The position captured at bind time selects the sticker that the tap adds.
                    final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),stickerIds[position]);
                    hideOverlays();
                    final RelativeLayout stickerLayout = new StickerView(getApplicationContext(), bitmap,screenWidth/2,screenWidth/2);
                    mainHoldLayout.addView(stickerLayout);
                    stickerLayout.setId(layoutIdCounter++);
                    stickerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            hideOverlays();
                        }
                    });
                    // Closing the panel here also resets its flag, so the next sticker button tap
                    // reopens it.
                    stickersVisible = false;
                    stickersLayout.setVisibility(View.GONE);
                    // Rebinds every cell, which gives each one a new click listener.
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_recycler_view_items, parent, false);

            return new StickerViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return stickerIds.length;
        }
    }

    /**
     * Shows frame thumbnails using the same item layout as the sticker grid. A tap replaces the
     * image in frameImage and closes the frame panel; AppState.selectedFrameIndex is left
     * unchanged.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        int[] frameIds;

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            RelativeLayout cardLayout;
            public FrameViewHolder(View view) {
                super(view);

                cardLayout = view.findViewById(R.id.cardview1);
                image = view.findViewById(R.id.gridImage);
            }
        }


        public FrameAdapter(Context context, int[] frameIds) {
            this.frameIds = frameIds;
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, final int position) {

            // With orientation 1 each cell is half the screen in each direction, 540x960 on
            // 1080x1920; otherwise it is a 540x540 square.
            if(AppState.orientation == 1){
                holder.cardLayout.getLayoutParams().width = screenWidth/ 2;
                holder.cardLayout.getLayoutParams().height = screenHeight/ 2;
            }else {
                holder.cardLayout.getLayoutParams().width = screenWidth/ 2;
                holder.cardLayout.getLayoutParams().height = screenWidth/ 2;
            }
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.displayImage("drawable://" + frameIds[position], holder.image, displayOptions);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    hideOverlays();
                    // The chosen frame goes through MainApplication.imageLoader, the same loader
                    // that showed the first frame in onCreate.
                    MainApplication.imageLoader.displayImage("drawable://" + frameIds[position], frameImage);
                    framesVisible = false;
                    framesLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the sticker item layout, so the cardview1 and gridImage lookups are the
            // same as in StickerViewHolder.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_recycler_view_items, parent, false);

            return new FrameViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return frameIds.length;
        }
    }


}

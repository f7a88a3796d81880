/*
 * Lists the images in the app's folder on external storage as a two-column staggered grid, newest
 * name first, and opens the share screen for a tapped image. onViewCreated reads the screen size
 * into the static fields, loads the file list once per fragment instance through loadAlbumItems,
 * and hands both to AlbumAdapter, which sizes every cell from that screen size. A tap passes the
 * chosen path on through AppState.savedImagePath before ShareActivity starts.
 */
package com.mivovel.butterflyphotoframes.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivovel.butterflyphotoframes.Activity.ShareActivity;
import com.mivovel.butterflyphotoframes.MainApplication;
import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;
import com.mivovel.butterflyphotoframes.model.AlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumFragment extends Fragment {


    /**
     * Screen size in pixels, rewritten each time a view is created; static, so one value is shared
     * by every instance of this fragment.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Null until the first view is created; later views of the same fragment instance reuse this
     * list, so files saved in the meantime appear only in a new instance.
     */
    List<AlbumItem> albumItems;

    private StaggeredGridLayoutManager layoutManager;

    /**
     * Builds one AlbumItem per folder entry, creating the folder first if it is absent; when the
     * folder exists but lists nothing, it shows a toast and returns an empty list.
     */
    private List<AlbumItem> loadAlbumItems() {
        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        directory = new File(directory, "Butterfly Photo Frames");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        List<AlbumItem> items = new ArrayList<>();

        if (directory.exists()) {
            String[] files = directory.list();
            if (files == null || files.length == 0) {
                Toast.makeText(getActivity(), "No Saved Album", Toast.LENGTH_SHORT).show();
            } else {
                // newest entries first: the names are save timestamps, and list() gives no order
                Arrays.sort(files);
                // Walking the ascending sort from its end reverses it: names "100.jpg" and
                // "200.jpg" come out as 200 first, then 100.
                for (int i = files.length - 1; i >= 0; i--) {
                    if (files.length != 0) {
                        // Entries are taken as listed, so a subfolder also becomes an item; the
                        // stored path is absolute.
                        items.add(new AlbumItem(directory.getAbsolutePath() + File.separator + files[i]));
                    }


                }
            }


        } else {
            directory.mkdir();

        }

        return items;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        if (albumItems == null) {
            albumItems = loadAlbumItems();
        }
        // A view made again for the same fragment needs the adapter too.
        AlbumAdapter albumAdapter = new AlbumAdapter(getActivity(), albumItems, screenWidth, screenHeight);
        recyclerView.setAdapter(albumAdapter);
    }


    /**
     * itemWidth and itemHeight receive the full screen width and height; the view holder derives
     * the cell size from them.
     */
    public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

        private List<AlbumItem> items;
        private int itemWidth;
        private int itemHeight;

        public AlbumAdapter(Context context, List<AlbumItem> items, int itemWidth, int itemHeight) {
            this.items = items;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.frames_fragment_item_view, null);
            AlbumViewHolder avh = new AlbumViewHolder(view);
            return avh;
        }


        @Override
        public void onBindViewHolder(AlbumViewHolder avh, int i) {
            // The loader gets the absolute path behind a file-scheme prefix, so every item must
            // hold a local file path.
            MainApplication.imageLoader.displayImage("file:///" + items.get(i).getPath(), avh.photoView);

        }

        public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public RelativeLayout innerLayout;
            public ImageView photoView;

            /**
             * Cell size is fixed once here, not on bind: width is half the screen for the two
             * columns, height a third plus an eighth of the screen height, so 1080x1920 gives 540
             * by 640 + 240 = 880.
             */
            public AlbumViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                innerLayout = itemView.findViewById(R.id.inner_lay);
                innerLayout.getLayoutParams().width = itemWidth / 2;
                innerLayout.getLayoutParams().height = itemHeight / 3 + itemHeight / 8;
                photoView = itemView.findViewById(R.id.country_photo);
            }

            @Override
            public void onClick(View view) {
                // The chosen path goes out only through AppState.savedImagePath, since the intent
                // carries no extras; it must be set before startActivity.
                AppState.savedImagePath = items.get(getAdapterPosition()).getPath();
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }
}

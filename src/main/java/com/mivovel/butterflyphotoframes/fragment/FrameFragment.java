/*
 * Shows a fixed catalogue of thirty frame drawables in a two-column staggered grid and, on a tap,
 * records the chosen frame before opening the photo chooser. Each FrameItem's view type, 0, 1 or
 * 2, is used three ways: getItemViewType reports it so RecyclerView reuses holders only within a
 * type, onBindViewHolder turns it into the cell size, and onClick copies it into
 * AppState.orientation next to the list position in AppState.selectedFrameIndex. The list is built
 * once per fragment instance, while the screen size is read from the display on each view
 * creation.
 */
package com.mivovel.butterflyphotoframes.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivovel.butterflyphotoframes.Activity.PhotoChooseActivity;
import com.mivovel.butterflyphotoframes.MainApplication;
import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;
import com.mivovel.butterflyphotoframes.model.FrameItem;

import java.util.ArrayList;
import java.util.List;

public class FrameFragment extends Fragment {

    /**
     * Screen size in pixels from the default display, static and so shared by all instances;
     * FrameAdapter sizes its cells from these values.
     */
    public static int screenWidth;
    public static int screenHeight;

    List<FrameItem> frameItems;
    private StaggeredGridLayoutManager layoutManager;
    RecyclerView recyclerView;


    /**
     * Returns the frames in display order, interleaved in pairs, with ten of each view type:
     * frames 1 to 10 are type 2, frames 11 to 20 type 1 and frames 21 to 30 type 0. Because a tap
     * stores the list position, reordering or inserting entries changes the index recorded for a
     * given frame.
     */
    private List<FrameItem> loadFrameItems() {
        List<FrameItem> items = new ArrayList<>();

        items.add(new FrameItem(R.drawable.frame1, 2));
        items.add(new FrameItem(R.drawable.frame16, 1));

        items.add(new FrameItem(R.drawable.frame2, 2));
        items.add(new FrameItem(R.drawable.frame17, 1));

        items.add(new FrameItem(R.drawable.frame3, 2));
        items.add(new FrameItem(R.drawable.frame18, 1));

        items.add(new FrameItem(R.drawable.frame4, 2));
        items.add(new FrameItem(R.drawable.frame19, 1));

        items.add(new FrameItem(R.drawable.frame5, 2));
        items.add(new FrameItem(R.drawable.frame20, 1));

        items.add(new FrameItem(R.drawable.frame6, 2));
        items.add(new FrameItem(R.drawable.frame21, 0));

        items.add(new FrameItem(R.drawable.frame7, 2));
        items.add(new FrameItem(R.drawable.frame22, 0));

        items.add(new FrameItem(R.drawable.frame8, 2));
        items.add(new FrameItem(R.drawable.frame23, 0));

        items.add(new FrameItem(R.drawable.frame9, 2));
        items.add(new FrameItem(R.drawable.frame24, 0));

        items.add(new FrameItem(R.drawable.frame10, 2));
        items.add(new FrameItem(R.drawable.frame25, 0));

        items.add(new FrameItem(R.drawable.frame11, 1));
        items.add(new FrameItem(R.drawable.frame26, 0));

        items.add(new FrameItem(R.drawable.frame12, 1));
        items.add(new FrameItem(R.drawable.frame27, 0));

        items.add(new FrameItem(R.drawable.frame13, 1));
        items.add(new FrameItem(R.drawable.frame28, 0));

        items.add(new FrameItem(R.drawable.frame14, 1));
        items.add(new FrameItem(R.drawable.frame29, 0));

        items.add(new FrameItem(R.drawable.frame15, 1));
        items.add(new FrameItem(R.drawable.frame30, 0));


        return items;


    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.activity_frames, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The list is built only for the first view; later views of this fragment instance reuse
        // it.
        if (frameItems == null) {
            frameItems = loadFrameItems();
        }
        // A view made again for the same fragment needs the adapter too.
        FrameAdapter frameAdapter = new FrameAdapter(getActivity(), frameItems, screenWidth, screenHeight);
        recyclerView.setAdapter(frameAdapter);

    }

    /**
     * itemWidth and itemHeight receive the full screen width and height; every cell is half the
     * width wide so two columns fill the screen.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        private List<FrameItem> items;
        private int itemWidth;
        private int itemHeight;

        public FrameAdapter(Context context, List<FrameItem> items, int itemWidth, int itemHeight) {
            this.items = items;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            // Every view type inflates the same layout, so the type affects only the size set on
            // bind and which pooled holders RecyclerView may reuse for a position.
            switch (viewType) {
                case 0: {
                    View view = LayoutInflater.from(group.getContext()).inflate(R.layout.frames_fragment_item_view, null);
                    FrameAdapter.FrameViewHolder avh = new FrameAdapter.FrameViewHolder(view);
                    return avh;
                }
                case 1: {
                    View view = LayoutInflater.from(group.getContext()).inflate(R.layout.frames_fragment_item_view, null);
                    FrameAdapter.FrameViewHolder avh = new FrameAdapter.FrameViewHolder(view);
                    return avh;
                }
                case 2: {
                    View view = LayoutInflater.from(group.getContext()).inflate(R.layout.frames_fragment_item_view, null);
                    FrameAdapter.FrameViewHolder avh = new FrameAdapter.FrameViewHolder(view);
                    return avh;
                }
            }
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.frames_fragment_item_view, null);
            FrameAdapter.FrameViewHolder avh = new FrameAdapter.FrameViewHolder(view);
            return avh;
        }


        @Override
        public void onBindViewHolder(FrameViewHolder avh, int i) {

            // cell height depends on the frame's view type
            switch (avh.getItemViewType()) {
                case 0: {
                    avh.innerLayout.getLayoutParams().width = itemWidth / 2;
                    avh.innerLayout.getLayoutParams().height = itemWidth / 3;

                    // The resource id reaches the shared image loader as a drawable-scheme URI.
                    MainApplication.imageLoader.displayImage("drawable://" + items.get(i).getResId(), avh.photoView);
                    break;
                }
                case 1: {
                    avh.innerLayout.getLayoutParams().width = itemWidth / 2;
                    avh.innerLayout.getLayoutParams().height = itemHeight / 2;
                    MainApplication.imageLoader.displayImage("drawable://" + items.get(i).getResId(), avh.photoView);
                    break;
                }
                case 2: {
                    avh.innerLayout.getLayoutParams().width = itemWidth / 2;
                    avh.innerLayout.getLayoutParams().height = itemWidth / 2;

                    MainApplication.imageLoader.displayImage("drawable://" + items.get(i).getResId(), avh.photoView);
                    break;
                }
            }


        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public RelativeLayout innerLayout;
            public ImageView photoView;

            public FrameViewHolder(View itemView) {
                super(itemView);

                // No size is set here; onBindViewHolder sets it per view type.
                itemView.setOnClickListener(this);
                innerLayout = itemView.findViewById(R.id.inner_lay);
                photoView = itemView.findViewById(R.id.country_photo);
            }

            @Override
            public void onClick(View view) {
                // The list position is stored rather than the resource id, so it indexes this
                // adapter's list order; the intent carries no extras, so these two AppState fields
                // are the only hand-off.
                AppState.selectedFrameIndex = getAdapterPosition();
                AppState.orientation = items.get(getAdapterPosition()).getViewType();
                Intent intent = new Intent(getActivity(), PhotoChooseActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Reports the stored 0, 1 or 2, so a holder created for one cell shape is rebound only to
         * frames of the same shape.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }


    }

}

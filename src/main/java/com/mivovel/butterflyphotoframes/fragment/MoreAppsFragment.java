/*
 * Loads promoted apps from an XML feed in three chained requests and shows one resulting list as a
 * two-column grid whose cells open each app's link. When a network is available, onViewCreated
 * makes a Volley queue and starts stage 0; each successful response parses every app element into
 * an AppItem, fills one of AppState.topApps, middleApps or bottomApps according to loadStage,
 * increments loadStage and requests the next feed. Only the third response sets the layout manager
 * and a MoreAppsAdapter over AppState.middleApps and hides the progress bar. Any request error or
 * parse exception hides the progress bar and ends the chain with no adapter set.
 */
package com.mivovel.butterflyphotoframes.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mivovel.butterflyphotoframes.R;
import com.mivovel.butterflyphotoframes.Utility.AppState;
import com.mivovel.butterflyphotoframes.model.AppItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MoreAppsFragment extends Fragment {

    /**
     * Screen size in pixels, static so shared across instances; MoreAppsAdapter sizes its cells
     * from the width.
     */
    public static int screenWidth;
    public static int screenHeight;

    static String initialUrl = "https://moreapps.example/pf1.xml";
    static String secondUrl = "https://moreapps.example/pf1.xml";
    static String thirdUrl = "https://moreapps.example/pf1.xml";

    private ProgressBar progressBar;
    RecyclerView recyclerView;

    /**
     * Selects which AppState list the next response fills: 0 top, 1 middle, 2 bottom; it is
     * incremented before each follow-up request so the following response lands in the next case.
     */
    int loadStage = 0;
    // one queue for the three feed loads of a view, stopped with the view
    RequestQueue requestQueue;
    StaggeredGridLayoutManager layoutManager;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_moreapps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Shown while the chain runs; every path that ends the chain, whether success, error or
        // exception, hides it again.
        progressBar = view.findViewById(R.id.progress_loading);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        if (AppState.isNetworkAvailable(getActivity())) {
            // a view made again for the same fragment loads from the first stage again
            loadStage = 0;
            requestQueue = Volley.newRequestQueue(getActivity());
            loadApps(initialUrl);
        } else {
            // Offline, no queue is made and the list gets neither a layout manager nor an adapter.
            progressBar.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue is null when the view was made offline, since it is created only in the online
        // branch.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    /**
     * Queues a GET for url whose handlers continue the chain; requestQueue must already exist, so
     * calling this before onViewCreated took the online branch throws a NullPointerException at
     * add.
     */
    public void loadApps(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // A fresh parser reads each whole response string;
                            // getElementsByTagName finds app elements at any depth in document
                            // order and returns only elements, so the cast below always holds.
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));

                            Document doc = db.parse(is);
                            NodeList nodes = doc.getElementsByTagName("app");

                            // all the records in the feed
                            ArrayList<AppItem> fetchedItems = new ArrayList();

                            for (int i = 0; i < nodes.getLength(); i++) {

                                Element element = (Element) nodes.item(i);
                                AppItem appItem = new AppItem();
                                // An app element lacking text in name, url or image makes
                                // getTagValue throw, which sends the whole response to the catch
                                // below.
                                appItem.setName(getTagValue("name", element));
                                appItem.setUrl(getTagValue("url", element));
                                appItem.setImage(getTagValue("image", element));
                                fetchedItems.add(appItem);
                            }


                            // each stage fills one list and then requests the next feed
                            switch (loadStage) {
                                case 0: {
                                    AppState.topApps.clear();

                                    // the filtered list is used only when it keeps at least four apps
                                    ArrayList newItems = filterNewApps(fetchedItems);

                                    // Example: a feed of six apps with three excluded ids filters
                                    // down to three, which is below four, so all six fetched apps
                                    // go into topApps.
                                    if (newItems.size() >= 4) {
                                        AppState.topApps.addAll(newItems);
                                    } else {
                                        AppState.topApps.addAll(fetchedItems);
                                    }
                                    // Stage 0 asks for thirdUrl next and stage 1 asks for
                                    // secondUrl; stages 1 and 2 always store the filtered list.
                                    loadStage++;
                                    loadApps(thirdUrl);
                                    break;
                                }
                                case 1: {
                                    AppState.middleApps.clear();
                                    AppState.middleApps.addAll(filterNewApps(fetchedItems));
                                    loadStage++;
                                    loadApps(secondUrl);
                                    break;
                                }
                                case 2: {
                                    AppState.bottomApps.clear();

                                    ArrayList bottomAppsList = filterNewApps(fetchedItems);
                                    AppState.bottomApps.addAll(bottomAppsList);
                                    // The layout manager and adapter are set only here, so the
                                    // grid stays empty until all three responses succeed.
                                    layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                                    recyclerView.setLayoutManager(layoutManager);
                                    // The grid shows middleApps, not the list just filled; both
                                    // size arguments are screen dimensions.
                                    MoreAppsAdapter moreAppsAdapter = new MoreAppsAdapter(getActivity(), AppState.middleApps, screenWidth, screenHeight);
                                    recyclerView.setAdapter(moreAppsAdapter);

                                    progressBar.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only timeouts and lost connections are logged; every error hides the
                        // progress bar, and no further stage is requested.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Log.e("Error", " Volley Paersing Error " + error.getMessage());
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        requestQueue.add(stringRequest);

    }

    /**
     * Returns the text of the first child of the first matching tag inside element: for
     * <name>Photo</name> it gives "Photo". If the tag is absent or empty, item(0) yields null and
     * the call throws a NullPointerException.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }


    // keeps apps whose id (the part after "=" in the url) is not in the excluded list
    public static ArrayList<AppItem> filterNewApps(ArrayList<AppItem> appItems) {
        ArrayList<AppItem> newApps = new ArrayList();
        if (appItems.size() > 0) {
            for (int i = 0; i < appItems.size(); i++) {
                String url = appItems.get(i).getUrl();

                String id = url.split("=")[1];
                Log.e("info ", "URl==>" + id);
                if (!AppState.excludedUrls.contains(id)) {
                    newApps.add(appItems.get(i));
                }
            }
        }

        return newApps;
    }

    /**
     * itemSize is the screen width; every cell is a square half that width, with the image area
     * smaller by a fifth of the width.
     */
    public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {

        private List<AppItem> apps;
        private Context context;
        private int itemSize;

        public MoreAppsAdapter(Context context, List<AppItem> apps, int itemSize, int itemHeight) {

            this.apps = apps;
            this.context = context;
            this.itemSize = itemSize;
        }

        @Override
        public MoreAppsViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.moreapps_fragment_itemview, null);
            MoreAppsViewHolder avh = new MoreAppsViewHolder(view);
            return avh;
        }


        @Override
        public void onBindViewHolder(MoreAppsViewHolder avh, int i) {
            avh.labelView.setText(apps.get(i).getName());
            // The image URL is read from AppState.middleApps by index while the label comes from
            // apps, so the two must be the same list, as they are when the adapter is built in
            // stage two. Glide shows the launcher icon while loading and when loading fails.
            RequestBuilder<Drawable> dr = Glide.with(context).load(AppState.middleApps.get(i).getImage());
            dr.placeholder(R.mipmap.ic_launcher);
            dr.error(R.mipmap.ic_launcher);
            dr.into(avh.imageView);
        }

        public class MoreAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RelativeLayout mainLayout;
            public RelativeLayout imageLayout;
            public TextView labelView;
            public ImageView imageView;
            CardView contentCard;

            public MoreAppsViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                mainLayout = itemView.findViewById(R.id.main_lay);
                // For a 1080-pixel width, the cell and card are 540 square and the image area is
                // 540 - 216 = 324 square.
                mainLayout.getLayoutParams().width = itemSize / 2;
                mainLayout.getLayoutParams().height = itemSize / 2;
                contentCard = itemView.findViewById(R.id.content_card);
                contentCard.getLayoutParams().width = itemSize / 2;
                contentCard.getLayoutParams().height = itemSize / 2;

                imageLayout = itemView.findViewById(R.id.image_lay);
                imageLayout.getLayoutParams().width = itemSize / 2 - itemSize / 5;
                imageLayout.getLayoutParams().height = itemSize / 2 - itemSize / 5;

                RelativeLayout titleLayout = itemView.findViewById(R.id.title_lay);
                labelView = itemView.findViewById(R.id.label);
                imageView = itemView.findViewById(R.id.image);
            }

            @Override
            public void onClick(View view) {
                String url = apps.get(getAdapterPosition()).getUrl();
                Log.e("url", "" + url);
                // no app to open the link must not crash the screen
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e("Error ", "More Apps link error");
                }
            }
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

    }
}

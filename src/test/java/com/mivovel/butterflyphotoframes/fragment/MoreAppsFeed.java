package com.mivovel.butterflyphotoframes.fragment;

import moreapps.FeedServer;

import java.io.IOException;

/** Points the More Apps feed at the stand-in feed server. */
public final class MoreAppsFeed {

    public static FeedServer serve() throws IOException {
        FeedServer server = new FeedServer();
        // All three urls name the same feed, so whichever the fragment uses reaches this server.
        MoreAppsFragment.initialUrl = server.feedUrl();
        MoreAppsFragment.secondUrl = server.feedUrl();
        MoreAppsFragment.thirdUrl = server.feedUrl();
        return server;
    }
}

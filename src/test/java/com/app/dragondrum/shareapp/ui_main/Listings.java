package com.app.dragondrum.shareapp.ui_main;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.Screens;
import com.app.dragondrum.shareapp.api_adapter.RequestParams;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.ui_splash.act_splash;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** Steps on the main screen's listings that the browse, filter and category tests share. */
public final class Listings {
    private Listings() {
    }

    /** Starts the app as a returning user (tutorial seen) and settles on the main screen. */
    public static act_main start(AppHost host) {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("firstTime", false).commit();
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        return (act_main) host.settle();
    }

    /** Taps a tab of the home page, lets the pager scroll there and returns that tab's page. */
    public static Fragment openTab(AppHost host, act_main main, int tab) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("frg_home");
        ((TabLayout) home.getView().findViewById(R.id.Tabs)).getTabAt(tab).select();
        host.play(700);
        return (Fragment) home.pager.getAdapter().instantiateItem(home.pager, tab);
    }

    /** The item names a list shows in its order, or the message of its empty row. */
    public static List<String> names(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        if (list.getAdapter() instanceof NoItemAdapter) {
            names.add(NoItemAdapter.getMessage(((NoItemAdapter) list.getAdapter()).emptyType));
        } else {
            for (SimpleItem item : ((ProductListAdapter) list.getAdapter()).items) names.add(item.getPname());
        }
        return names;
    }

    /**
     * What each row of a list shows, in order, as a person scrolling through it (and back) reads
     * it: the text of the given view of the row, or with 0 the row's first text.
     */
    public static List<String> rows(AppHost host, RecyclerView list, int label) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.play(16);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (label == 0) {
                rows.add(AppHost.visibleTexts(row).get(0));
            } else if (row.findViewById(label) != null && row.findViewById(label).isShown()) {
                rows.add(((TextView) row.findViewById(label)).getText().toString());
            }
        }
        list.scrollToPosition(0);
        host.play(16);
        return rows;
    }

    /** The home page's good vendor card that shows the name. */
    public static View vendorCard(View screen, String name) {
        View card = Screens.find(screen, name, false);
        while (card.findViewById(R.id.vendor_RelativeLayout) == null) card = (View) card.getParent();
        return card;
    }

    /** Taps what shows the given text (a label, a row or a tag) as a person's finger would. */
    public static void tap(View root, String text) {
        View shown = Screens.find(root, text, false);
        if (shown == null) throw new AssertionError("nothing shows " + text);
        while (!shown.hasOnClickListeners() && shown.getParent() instanceof View) shown = (View) shown.getParent();
        shown.performClick();
    }

    /** The body of the last request the app sent to the given path. */
    public static JsonObject lastRequest(AppHost host, String path) {
        for (int i = host.ranServices.size() - 1; i >= 0; i--) {
            RequestParams params = (RequestParams) host.ranServices.get(i).getSerializableExtra("RequestParams");
            if (params != null && path.equals(params.getRequest_url())) return new JsonParser().parse(params.getRequest_body()).getAsJsonObject();
        }
        return null;
    }
}

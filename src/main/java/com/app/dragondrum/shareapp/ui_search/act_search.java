/*
 * Runs a search screen with a keyword field, a list of suggestions or history, and a pager of
 * three result tabs. Typing sends each non-blank, URL-encoded keyword to the suggest-key server
 * through HttpAdapterService, and ResultReceiver turns the reply into header and word rows in
 * SearchSuggestAdapter; blank text shows the saved history instead. A search can be submitted from
 * the editor action, a tapped word row or a SearchKeyWord intent extra. Submitting records the
 * keyword in a capped history kept as JSON in default shared preferences, switches to the result
 * panel and rebuilds the pager, whose fragments read the keyword straight from the field. onCreate
 * must set SearchLogsKey and request_sender before initViews, and the receiver only gets replies
 * between onStart and onStop.
 */
package com.app.dragondrum.shareapp.ui_search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.APIServerType;
import com.app.dragondrum.shareapp.api_adapter.HttpAdapterService;
import com.app.dragondrum.shareapp.api_adapter.HttpRequestMethod;
import com.app.dragondrum.shareapp.api_adapter.RequestContext;
import com.app.dragondrum.shareapp.api_adapter.RequestParams;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.SuggestKey;
import com.app.dragondrum.shareapp.service.analytics.FbEventLogger;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class act_search extends android.support.v7.app.AppCompatActivity {
    /**
     * Every call to notifyDataSetChanged rebuilds all pages, because getItemPosition reports each
     * old fragment as no longer present.
     */
    private FragmentStatePagerAdapter pagerAdapter;
    private LinearLayout SearchResultLayout;
    private LinearLayout inputKeywordLayout;
    /**
     * Search history, oldest first. Each map holds an Integer "type" (the tab position when the
     * keyword was saved) and a String "name". submitSearch keeps at most 10 entries and writes the
     * list back to preferences.
     */
    private List<Map<String,Object>> historyItems = new ArrayList<>();
    /**
     * Preference key for the JSON history, built in onCreate from the app_package string. It must
     * be set before initViews reads it.
     */
    private String SearchLogsKey;
    private ImageView clearTextButton;
    private TextView cancelButton;
    private EditText searchEditText;
    private SearchSuggestAdapter suggestAdapter;
    private RecyclerView resultRecyclerView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Created in onCreate with the tag "act_search". The TextWatcher uses its activity, token and
     * application to start suggest requests, so it must exist before any text is set in the field.
     */
    private RequestContext request_sender;

    private void initViews() {
        try {
            // A missing key gives "[]", so the first launch starts with an empty history. A
            // malformed entry throws JSONException, which ends the loop; entries read before it
            // stay in historyItems.
            JSONArray history = new JSONArray(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString(SearchLogsKey, "[]"));
            if (history.length() > 0) {
                for(int idxA = 0; idxA < history.length(); idxA++) {
                    JSONObject entry = history.getJSONObject(idxA);
                    Map<String,Object> mHistoryEntry = new HashMap<>();
                    mHistoryEntry.put("type", entry.getInt("type"));
                    mHistoryEntry.put("name", entry.getString("name"));
                    historyItems.add(mHistoryEntry);
                }
            }
        } catch(JSONException ex) {
            Log.getStackTraceString(ex);
        }
        inputKeywordLayout = (LinearLayout) findViewById(R.id.InputKeywordLayout);
        SearchResultLayout = (LinearLayout)findViewById(R.id.SearchResultLayout);
        clearTextButton = (ImageView)findViewById(R.id.clear_text);
        clearTextButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher below, which shows the history because
                // the trimmed text is now empty.
                searchEditText.setText("");
            }
        });
        cancelButton = (TextView)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                act_search.this.finish();
                act_search.this.overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });
        searchEditText = (EditText)findViewById(R.id.search_edittext);
        searchEditText.setOnClickListener(new EditText.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the field always returns to the input panel. The history is refilled
                // only when the trimmed text is empty, so suggestions already shown for a
                // non-blank keyword stay.
                String keyword = searchEditText.getText().toString().trim();
                if (keyword.equals("")) showSearchHistory();
                showPanel(0);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed, then URL-encoded, so whitespace-only text counts as empty,
                // and "red shoe" goes out as "red+shoe" in the path. Every non-blank change starts
                // a new request, and replies come back through ResultReceiver.
                String keyword = editable.toString().trim();
                try {
                    keyword = URLEncoder.encode(keyword, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    Log.getStackTraceString(ex);
                }
                if (!keyword.equals("")) {
                    RequestContext sender = request_sender;
                    Intent intent = new Intent(sender.activity, HttpAdapterService.class);
                    RequestParams params = new RequestParams();
                    params.setRequest_server_type(APIServerType.SUGGEST_KEY_SERVER);
                    params.setRequest_url("client/search/suggest_key/item+user+wish/" + keyword);
                    params.getRequest_properties().put("Content-Type", "application/json");
                    params.setRequest_method(HttpRequestMethod.GET);
                    params.setResult_route_receiver_id(sender.token);
                    // Route 0 selects the suggestion branch in ResultReceiver, and SuggestKey is
                    // the class the reply is read into there.
                    params.setResult_route(0);
                    params.setResult_class(SuggestKey.class);
                    intent.putExtra("RequestParams", params);
                    sender.application.startService(intent);
                } else {
                    showSearchHistory();
                    showPanel(0);
                }
            }
        });
        suggestAdapter = new SearchSuggestAdapter();
        resultRecyclerView= (RecyclerView)findViewById(R.id.recyclerView);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultRecyclerView.setAdapter(suggestAdapter);

        tabLayout = (TabLayout)findViewById(R.id.Tabs);
        viewPager = (ViewPager)findViewById(R.id.mViewPager);
        // Each page is built from the current field text, so the field must hold the keyword
        // before notifyDataSetChanged is called.
        pagerAdapter = new FragmentStatePagerAdapter(this.getSupportFragmentManager()) {
            private final String[] titles = {"商品", "用戶", "許願紙條"};

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int pos) {
                cus_fragment Instance;
                switch (pos) {
                    case 0:
                        // Only the item page gets the URL-encoded keyword. The user page, the wish
                        // page and the fallback page get the plain trimmed text.
                        Instance = new SearchItemFragment();
                        String keyword_item = searchEditText.getText().toString().trim();
                        try {
                            keyword_item = URLEncoder.encode(keyword_item, "UTF-8");
                        } catch (UnsupportedEncodingException ex) {
                            Log.getStackTraceString(ex);
                        }
                        ((SearchItemFragment)Instance).keyword = keyword_item;
                        break;
                    case 1:
                        Instance = new SearchUserFragment();
                        ((SearchUserFragment)Instance).keyword = searchEditText.getText().toString().trim();
                        break;
                    case 2:
                        Instance = new WishSearchFragment();
                        ((WishSearchFragment)Instance).keyword = searchEditText.getText().toString().trim();
                        break;
                    default:
                        Instance = new SearchItemFragment();
                        ((SearchItemFragment)Instance).keyword = searchEditText.getText().toString().trim();
                        break;
                }
                return Instance;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getItemPosition(Object object) {
                // -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged drops the
                // existing fragments and calls getItem again, with the new keyword.
                return -2;
            }
        };
        // With three pages, a limit of 2 keeps all of them alive, so all three are built with the
        // same keyword at once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout)findViewById(R.id.Tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    //0: show input layout, hide search result layout
    //1: hide input layout, show search result layout
    private void showPanel(int Panel) {
        // Any value other than 0 or 1 leaves both visibilities unchanged.
        switch (Panel) {
            case 0:
                inputKeywordLayout.setVisibility(View.VISIBLE);
                SearchResultLayout.setVisibility(View.GONE);
                break;
            case 1:
                inputKeywordLayout.setVisibility(View.GONE);
                SearchResultLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    // hide the soft keyboard on touch down
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            IBinder windowToken = focused != null ? focused.getWindowToken() : null;
            if (windowToken != null) {
                ((InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // The event is always passed on afterwards, so hiding the keyboard never consumes the
        // touch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Replaces the suggestion rows with a header row (type -4) followed by the history, newest
     * first. For history [a, b, c] the list becomes header, c, b, a. With no history the list
     * stays empty, and the RecyclerView switches to a NoItemAdapter with emptyType 19. An adapter
     * is swapped in only when the current one is of the other class.
     */
    private void showSearchHistory() {
        suggestAdapter.items.clear();
        ArrayList items = suggestAdapter.items;
        if (historyItems.size() > 0)  {
            Map<String, Object> mHistoryTitle = new HashMap<>();
            mHistoryTitle.put("type", -4);
            mHistoryTitle.put("name", "最近搜尋");
            items.add(mHistoryTitle);
            for (int idx = historyItems.size() - 1; idx >= 0; idx--) {
                items.add(historyItems.get(idx));
            }
        }
        if (items == null || items.size() == 0) {
            if (resultRecyclerView.getAdapter() == null || !(resultRecyclerView.getAdapter() instanceof NoItemAdapter)) {
                NoItemAdapter adapter = new NoItemAdapter();
                adapter.emptyType = 19;
                resultRecyclerView.setAdapter(adapter);
            }
        } else {
            if (resultRecyclerView.getAdapter() == null || !(resultRecyclerView.getAdapter() instanceof SearchSuggestAdapter)) {
                resultRecyclerView.setAdapter(suggestAdapter);
            }
        }
        suggestAdapter.notifyDataSetChanged();
    }

    // 當點選Enter儲存資料
    private void submitSearch() {
        // The event is logged for every non-blank keyword before the duplicate check, so a
        // repeated keyword is logged but not saved again.
        String keyword = searchEditText.getText().toString().trim();
        if (!keyword.equals("")) {
            try{
                //紀錄搜尋行為
                FbEventLogger logger = new FbEventLogger(this);
                Bundle params = new Bundle();
                params.putString("fb_content_type", "product");
                params.putString("fb_search_string", keyword);
                params.putInt("fb_success", 1);
                logger.logEvent(11,params);
            } catch (Exception ex) {
                // Any failure in logging is printed and ignored, so saving the history still runs.
                ex.printStackTrace();
            }

            // A keyword already in the history returns early. Its position stays as it was; it is
            // not moved to the newest end.
            for (int i = 0; i < historyItems.size(); i++) {
                Map<String,Object> histortItem = historyItems.get(i);
                if (histortItem.containsKey("name") && histortItem.get("name").equals(keyword)) return;
            }
            // Removing index 0 drops the oldest entry. With 10 entries stored, a new keyword
            // removes one and adds one, so the list stays at 10.
            if (historyItems.size() >= 10) historyItems.remove(0);
            Map<String,Object> mHistoryEntry = new HashMap<>();
            // The selected tab position is stored as the type. A tapped history row later passes
            // that type to setCurrentItem, so it opens the same tab.
            mHistoryEntry.put("type", tabLayout.getSelectedTabPosition());
            mHistoryEntry.put("name", keyword);
            historyItems.add(mHistoryEntry);
            // The whole list is written as a JSONArray of objects with type and name, the same
            // shape initViews parses.
            PreferenceManager.getDefaultSharedPreferences(act_search.this.getApplicationContext()).edit().putString(SearchLogsKey, new JSONArray(historyItems).toString()).apply();
        }
    }

    // 設置監聽
    private BroadcastReceiver ResultReceiver = new BroadcastReceiver() {
        // Accepts only results tagged "act_search", the tag given to RequestContext in onCreate,
        // that also have HTTP code 200. Any other result, including a failed request, is ignored
        // and leaves the list unchanged.
        @Override
        public final void onReceive(Context context, Intent intent) { final ResultParams result = (ResultParams)intent.getSerializableExtra("ResultParams");
            if (result != null && result.getTag().equals("act_search") && result.getHttp_response_code() == 200) {
                // Only route 0, the suggest reply, is handled. Any other route leaves the screen
                // as it is.
                switch (result.getRoute()) {
                    case 0:
                        SuggestKey suggest = (SuggestKey)result.getData();
                        List<String> item = suggest.getItems();
                        List<String> user = suggest.getUsers();
                        List<String> wish = suggest.getWishs();
                        // If the field was emptied before this response arrived, the list is left
                        // as it is, so a late reply cannot refill it.
                        if (searchEditText.getText().length() > 0) {
                            // Rows are built in a fixed order. Each non-empty section adds a
                            // header (items -1, users -2, wishes -3), then its words typed 0, 1
                            // and 2, which match the pager tab indices. For example, 2 item words
                            // and 1 wish word give 5 rows: header, two words, header, one word.
                            suggestAdapter.items.clear();
                            ArrayList items = suggestAdapter.items;

                            if (item != null && item.size() > 0) {
                                Map<String, Object> itemTitle = new HashMap<>();
                                itemTitle.put("type", -1);
                                itemTitle.put("name", "商品");
                                items.add(itemTitle);
                                for (String word : item) {
                                    Map<String, Object> suggestObj = new HashMap<>();
                                    suggestObj.put("type", 0);
                                    suggestObj.put("name", word);
                                    items.add(suggestObj);
                                }
                            }

                            if (user != null && user.size() > 0) {
                                Map<String, Object> userTitle = new HashMap<>();
                                userTitle.put("type", -2);
                                userTitle.put("name", "用戶");
                                items.add(userTitle);
                                for (String word : user) {
                                    Map<String, Object> suggestObj = new HashMap<>();
                                    suggestObj.put("type", 1);
                                    suggestObj.put("name", word);
                                    items.add(suggestObj);
                                }
                            }

                            if (wish != null && wish.size() > 0) {
                                Map<String, Object> itemTitle = new HashMap<>();
                                itemTitle.put("type", -3);
                                itemTitle.put("name", "許願紙條");
                                items.add(itemTitle);
                                for (String word : wish) {
                                    Map<String, Object> suggestObj = new HashMap<>();
                                    suggestObj.put("type", 2);
                                    suggestObj.put("name", word);
                                    items.add(suggestObj);
                                }
                            }

                            // If every section is empty, the list shows a NoItemAdapter with
                            // emptyType 7 instead.
                            if (items.size() > 0) {
                                if (resultRecyclerView.getAdapter() == null || !(resultRecyclerView.getAdapter() instanceof SearchSuggestAdapter)) {
                                    resultRecyclerView.setAdapter(suggestAdapter);
                                }
                                suggestAdapter.notifyDataSetChanged();
                            } else  {
                                if (resultRecyclerView.getAdapter() == null || !(resultRecyclerView.getAdapter() instanceof NoItemAdapter)) {
                                    NoItemAdapter adapter = new NoItemAdapter();
                                    adapter.emptyType = 7;
                                    resultRecyclerView.setAdapter(adapter);
                                }
                            }
                        }
                        break;
                }
            }
        }
    };

    // 被創建時
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        // Set before initViews, which reads the history under this key.
        SearchLogsKey = getApplicationContext().getString(R.string.app_package) +".act_search.search_logs";
        // Must exist before initViews and before the setText call below, because the TextWatcher
        // reads it.
        request_sender = new RequestContext(this, "act_search");
        initViews();
        showPanel(0);
        // The screen opens on the input panel with the history, so recent searches show first.
        showSearchHistory();
        // Any editor action submits, not only Enter, and returning true consumes it. The keyword
        // is saved before the pages are rebuilt, and the pages read the same field text.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                submitSearch();
                showPanel(1);
                pagerAdapter.notifyDataSetChanged();
                return true;
            }
        });
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)act_search.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(searchEditText, 0);
            }
        },50);
        // A non-blank SearchKeyWord extra runs a search at once. setText fires the TextWatcher,
        // which sends a suggest request; then the keyword is saved, the result panel is shown and
        // the pager is rebuilt.
        String keyword = this.getIntent().getStringExtra("SearchKeyWord");
        if (!CommonUtil.isBlank(keyword)) {
            searchEditText.setText(keyword);
            submitSearch();
            showPanel(1);
            pagerAdapter.notifyDataSetChanged();
        }
    }
    // 開啟時
    @Override
    public void onStart() {
        // The receiver is registered here and unregistered in onStop, so replies that arrive while
        // the activity is stopped are not received.
        IntentFilter mIntentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, ResultReceiver, mIntentFilter);
        super.onStart();
    }
    // 關閉
    @Override
    public void onStop() {
        unregisterReceiver(ResultReceiver);
        super.onStop();
    }
    // 搜尋
    private final class SearchSuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rows shared with showSearchHistory and ResultReceiver, which clear and refill this list
         * in place. Each row's "type" also serves as its view type.
         */
        ArrayList<Map<String, Object>> items = new ArrayList<>();
        @Override
        public int getItemCount() {
            return items.size();
        }
        @Override
        public int getItemViewType(int position) {
            // The type must be stored as an Integer. History read from JSON uses getInt, and
            // submitted entries store an int tab position, so both unbox here.
            return ((Integer) items.get(position).get("type"));
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Negative types -1 to -4 are header rows with no click handling. Every other type is
            // a clickable word row.
            switch (viewType) {
                case -4:
                case -3:
                case -1:
                case -2:
                    View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_search_history_title, parent, false);
                    viewHolder = new TitleViewHolder(headView);
                    break;
                default:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_search_history_word, parent, false);
                    viewHolder = new WordViewHolder(view);
                    // The holder is stored as the view's tag, so the click listener can find the
                    // row's current adapter position.
                    view.setTag(viewHolder);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WordViewHolder wordHolder = (WordViewHolder)v.getTag();
                            // NO_POSITION means the row no longer has a place in the list, so the
                            // tap is ignored.
                            if (wordHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            Map<String, Object> suggestItem = items.get(wordHolder.getAdapterPosition());
                            int type = (Integer) suggestItem.get("type");
                            String name = suggestItem.get("name").toString();
                            // Word types 0 to 2 select that pager tab through
                            // setCurrentItem(type). The header cases are listed but do nothing,
                            // since header rows get no listener.
                            switch (type) {
                                case -1:
                                case -2:
                                case -3:
                                    break;
                                default:
                                    // The text must be set before the pages are built, because
                                    // getItem(pos) reads the keyword from the field. setText also fires
                                    // the TextWatcher, which sends a suggest request.
                                    searchEditText.setText(name);
                                    searchEditText.setSelection(name.length());
                                    pagerAdapter.notifyDataSetChanged();
                                    viewPager.setCurrentItem(type);
                                    showPanel(1);
                                    submitSearch();
                            }
                        }
                    });
                    break;
            }
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            String label = items.get(position).get("name").toString();
            // Binding must agree with onCreateViewHolder(parent, viewType): negative types were created as
            // TitleViewHolder and all others as WordViewHolder.
            switch (getItemViewType(position)) {
                case -1:
                case -2:
                case -3:
                case -4:
                    TitleViewHolder titleHolder = (TitleViewHolder)viewHolder;
                    titleHolder.label.setText(label);
                    break;
                default:
                    WordViewHolder wordHolder = (WordViewHolder)viewHolder;
                    wordHolder.label.setText(label);
                    break;
            }
        }
        final class TitleViewHolder extends RecyclerView.ViewHolder{
            /**
             * Set to the same view passed to the base constructor, and used alongside label, which
             * is read from the Title view.
             */
            public View itemView;
            TextView label;
            TitleViewHolder(View view) {
                super(view);
                itemView = view;
                label = (TextView) view.findViewById(R.id.Title);
            }
        }
        final class WordViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set to the same view passed to the base constructor. The click listener is attached
             * to this view in onCreateViewHolder.
             */
            public View itemView;
            TextView label;
            WordViewHolder(View view) {
                super(view);
                itemView = view;
                label = (TextView)view.findViewById(R.id.Word);
            }
        }
    }
}

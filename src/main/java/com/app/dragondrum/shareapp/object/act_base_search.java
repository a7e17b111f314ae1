/*
 * Hosts one fragment on a search screen and starts other screens on request. onCreate reads
 * display_type from the launching Intent and wires the search field, back icon and outer area.
 * setFrameLayout then attaches AllCategoriesFragment or CategorySearchFragment. onResult hands a
 * request code and a data bundle to CallActivity, which starts another activity, including a new
 * instance of this class for a category search. A stack of categories, filled by
 * pushStackSearchCategoryHistory, lets onBackPressed step the search fragment back one level
 * instead of closing.
 */
package com.app.dragondrum.shareapp.object;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.categories.AllCategoriesFragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.service.xmpp.sys_xmpp_service;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat_rooms;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_search.CategorySearchFragment;
import com.app.dragondrum.shareapp.ui_search.act_search;

import java.util.ArrayList;


public class act_base_search extends AppCompatActivity {

    private static String TAG = act_base_search.class.getSimpleName();


    private application_variable mApp;
    public static final int DISPLAY_ALL_CATEGORY    = 1;
    public static final int DISPLAY_CATEGORY_ITEMS  = 2;
    public static final int SEARCH_CATEGORY         = 3;


    /**
     * This is set once in onCreate from the display_type extra. setFrameLayout and onBackPressed
     * both branch on it, and onBackPressed relies on it matching the type of fragment actually
     * attached.
     */
    private int DISPLAY_TYPE = DISPLAY_ALL_CATEGORY;
    private LinearLayout icon_back;

    /**
     * This is read once in onCreate. ReceiverBuilder uses the cached value on every onStart, so a
     * login change is not picked up while this instance lives.
     */
    private boolean islogin;

    /**
     * Last-in, first-out history of categories. Entries are added only by
     * pushStackSearchCategoryHistory and removed only by popStackLastSearchCategoryHistory.
     */
    private ArrayList<category> SearchCategoryHistory = new ArrayList<>();

    private LoadingDialog mProgressBar;
    private cus_fragment CurrentFragment;


    private EditText SearchEditText;
    private View OuterBound;


    /**
     * These are request codes for onResult; only CALL_ACTIVITY is handled there.
     */
    public static final int CALL_ACTIVITY = 0;
    public static final int CALL_NAVIGATION =   1;
    public static final int CALL_HTTP_SERVICE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (application_variable) this.getApplication();
        mApp.ensureReady();

        DISPLAY_TYPE = getIntent().getIntExtra("display_type", DISPLAY_ALL_CATEGORY);

        setContentView(R.layout.act_base_search);

        AccountPrefs mAccountPrefs = AccountPrefs.getInstance();
        islogin = mAccountPrefs.isLoggedIn(getApplicationContext());
        mProgressBar = new LoadingDialog(this);

        icon_back = (LinearLayout) findViewById(R.id.icon_back);
        icon_back.setOnClickListener(cancelListener);
        OuterBound = findViewById(R.id.OuterBound);

        SearchEditText = (EditText) findViewById(R.id.search_edittext);
        // Opens act_search once a touch on the field goes down. Returning false lets the
        // EditText still receive the event.
        SearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent act_search_intent = new Intent(act_base_search.this, act_search.class);
                    startActivity(act_search_intent);

                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                }

                return false;
            }
        });

        // The outer area consumes every touch (it returns true) and only takes focus away from the
        // search field.
        OuterBound.setOnTouchListener(OuterBoundTouchListener);
        setFrameLayout();

    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result is set to cancelled before going back, so a caller that used
            // startActivityForResult sees RESULT_CANCELED. In SEARCH_CATEGORY mode with history,
            // onBackPressed steps back instead of finishing.
            setResult(RESULT_CANCELED);
            onBackPressed();
        }
    };


    private View.OnTouchListener OuterBoundTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            SearchEditText.clearFocus();

            return true;
        }
    };

    private void setFrameLayout() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment starts as a plain cus_fragment. That is what gets attached for
        // DISPLAY_CATEGORY_ITEMS or any unknown display type, and its tag is a single space.
        CurrentFragment = new cus_fragment();

        switch (DISPLAY_TYPE){

            case DISPLAY_ALL_CATEGORY:
                CurrentFragment = new AllCategoriesFragment();
                break;

            case SEARCH_CATEGORY:

                // The filter holder from the Intent extras is forwarded unchanged as the
                // fragment's argument, under the same key.
                SearchCategoryFilterHolder searchCategoryFilterHolder = getIntent().getParcelableExtra("searchCategoryFilterHolder");
                Bundle SearchCategoryBundle = new Bundle();
                SearchCategoryBundle.putParcelable("searchCategoryFilterHolder", searchCategoryFilterHolder);

                CurrentFragment = new CategorySearchFragment();
                CurrentFragment.setArguments(SearchCategoryBundle);

                break;

            default:
                break;
        }

        ft.replace(R.id.FrameLayout, CurrentFragment, CurrentFragment.getTagName());
        // Allowing state loss lets the commit run even after the activity state was saved, at the
        // cost that the change may not be restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Starts the activity chosen by RequestCode, reading its inputs from data, then applies a
     * transition. With no network it shows a toast and starts nothing. Code 34 opens another
     * act_base_search in SEARCH_CATEGORY mode with a holder built from CategoryId and
     * CategoryName. Code 2 opens act_description with pid and img1, and code 15 opens
     * act_chat_rooms. Any other code starts nothing, but overridePendingTransition is still
     * called.
     */
    public void CallActivity(Bundle data, int RequestCode){

        // Only code 15 clears this flag, which picks the slide-in/standstill pair at the end
        // instead of the right-in/left-out slide.
        boolean useRigerInAmigation = true;

        if(!mApp.isNetworkAvailable()){
            CommonUtil.showToast(act_base_search.this, "沒有網路");
            return;
        }

        switch (RequestCode) {

            case 34:

                Intent search_intent = new Intent(this, act_base_search.class);
                search_intent.putExtra("display_type", SEARCH_CATEGORY);

                SearchCategoryFilterHolder searchCategoryFilterHolder = new SearchCategoryFilterHolder();

                searchCategoryFilterHolder.CategoryId = data.getInt("CategoryId");
                searchCategoryFilterHolder.CategoryName = data.getString("CategoryName");

                search_intent.putExtra("searchCategoryFilterHolder", searchCategoryFilterHolder);

                startActivityForResult(search_intent, 34);

                break;

            case 2:

                Intent description_intent = new Intent(this, act_description.class);

                // data holds pid as an int, but the extra is put as a long, so the receiver must
                // read it with a long getter.
                description_intent.putExtra("pid", (long) data.getInt("pid"));
                description_intent.putExtra("img1", data.getString("img1"));
                startActivityForResult(description_intent, 2);

                break;

            case 15:

                Intent chat_room_intent = new Intent(this, act_chat_rooms.class);
                startActivityForResult(chat_room_intent, 15);
                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);

                useRigerInAmigation = false;

                break;

            default:
                break;
        }

        if (useRigerInAmigation) overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        else overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);

    }

    /**
     * For CALL_ACTIVITY the real target code is read from the ACTIVITY key of data and passed to
     * CallActivity. If the key is absent it defaults to 0, which CallActivity's switch treats as
     * unknown. data must not be null, and other request codes are ignored.
     */
    public void onResult(int RequestCode, int ResultCode, Bundle data){

        switch (RequestCode){

            case CALL_ACTIVITY:

                int REQUEST_CODE = data.getInt("ACTIVITY", CALL_ACTIVITY);
                CallActivity(data, REQUEST_CODE);

                break;

            default:

                break;
        }

    }

    /**
     * Shows or hides the one LoadingDialog made in onCreate. IsOpen is a boxed Boolean, so passing
     * null throws on unboxing.
     */
    public void ProgressBar(Boolean IsOpen) {
        if (IsOpen) {
            mProgressBar.show();
        }
        else {
            mProgressBar.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so the service command is sent again each time the activity
        // comes back while logged in.
        ReceiverBuilder();

    }

    private void ReceiverBuilder(){

        try{

            if(islogin){
                Intent i = new Intent(this, sys_xmpp_service.class);
                Bundle bundle1 = new Bundle();
                // sys_xmpp_service is started with a command bundle holding ACTION 1. Any
                // exception from building or starting it is logged and otherwise ignored.
                bundle1.putInt("ACTION", 1);
                i.putExtra("command", bundle1);
                startService(i);
            }

        }catch (Exception e) {
            Log.e(TAG, "Starting sys_xmpp_service failed", e);
        }

    }

    public void pushStackSearchCategoryHistory(SearchCategoryFilterHolder searchCategoryFilterHolder){
        category SearchCategory = new category();
        SearchCategory.setId(searchCategoryFilterHolder.CategoryId);
        SearchCategory.setName(searchCategoryFilterHolder.CategoryName);
        SearchCategoryHistory.add(SearchCategory);
    }

    /**
     * The history must not be empty, or get(size()-1) throws IndexOutOfBoundsException;
     * onBackPressed checks size() > 0 first. trimToSize releases spare capacity after each pop.
     */
    public category popStackLastSearchCategoryHistory(){
        category SearchCategory = SearchCategoryHistory.get(SearchCategoryHistory.size()-1);
        SearchCategoryHistory.remove(SearchCategoryHistory.size()-1);
        SearchCategoryHistory.trimToSize();

        return  SearchCategory;
    }

    private void closeActivity(){
        finish();
        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }

    @Override
    public void onBackPressed() {

        // In SEARCH_CATEGORY mode with history, back pops the last category and makes the current
        // fragment search it again. For example, with history [A, B], one press searches B and
        // leaves [A], a second searches A, and a third closes the activity.
        if (DISPLAY_TYPE == SEARCH_CATEGORY &&
                SearchCategoryHistory.size() > 0){

            category SearchCategory = popStackLastSearchCategoryHistory();
            SearchCategoryFilterHolder searchCategoryFilterHolder = new SearchCategoryFilterHolder();
            searchCategoryFilterHolder.CategoryId = SearchCategory.getId();
            searchCategoryFilterHolder.CategoryName = SearchCategory.getName();

            Bundle data = new Bundle();

            data.putInt("route", 0);
            data.putInt("route_action", 0);
            data.putParcelable("searchCategoryFilterHolder", searchCategoryFilterHolder);


            // The cast holds because setFrameLayout attaches a CategorySearchFragment whenever
            // DISPLAY_TYPE is SEARCH_CATEGORY.
            CategorySearchFragment categorySearchFragment = (CategorySearchFragment) CurrentFragment;


            // route was just put as 0, so this branch always runs; the bundle only carries the
            // rebuilt holder into it.
            int route = data.getInt("route", 0);

            if (route == 0){

                SearchCategoryFilterHolder result = data.getParcelable("searchCategoryFilterHolder");
                if (result != null){
                    categorySearchFragment.filterHolder = result;
                }

                categorySearchFragment.refreshSearch();

            }


        } else {
            closeActivity();
            super.onBackPressed();
        }
    }
}

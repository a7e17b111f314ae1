/*
 * Hosts the app's main screen and routes every navigation out of it. The bottom-bar listener
 * either switches tabs through selectTab or starts the login or upload screens, and
 * onActivityResult continues those flows after a successful result. Fragments register through
 * showFragment and hideFragment into shownFragments, which notifyShownFragments walks after a
 * login, setting change or upload. open starts every screen with the same slide animation and a
 * request code that onActivityResult reads later.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.SelectionBar.MainSelectionBar;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.callback.FragmentListener;
import com.app.dragondrum.shareapp.object.SearchCategoryFilterHolder;
import com.app.dragondrum.shareapp.object.act_base_search;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat_rooms;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_contract_list.act_contract_list;
import com.app.dragondrum.shareapp.ui_coupon.act_coupon;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_order_calendar.act_order_calendar;
import com.app.dragondrum.shareapp.ui_profile.act_profile;
import com.app.dragondrum.shareapp.ui_setting.act_setting;
import com.app.dragondrum.shareapp.ui_track.act_my_track_list;
import com.app.dragondrum.shareapp.ui_track.act_track_me_list;
import com.app.dragondrum.shareapp.ui_upload.act_select_upload_type;
import com.app.dragondrum.shareapp.ui_wallet.act_wallet;
import com.app.dragondrum.shareapp.ui_web.act_web;
import com.app.dragondrum.shareapp.ui_wish.act_view_wish;

import java.util.ArrayList;

/**
 * Main screen. The bottom bar shows 0 瀏覽 (HomeFragment), 1 收藏 (FavoriteFragment), 3 通知 (the
 * four NotificationFragment2 pages) and 4 個人帳戶 (the account page, which needs a login); its
 * middle button 2 opens the upload flow. Fragments ask for other screens through onResult with
 * an "ACTIVITY" code, as in act_base_search. A data URI with "pid", or the "item", "wish",
 * "contract" or "xmpp" bundle handed over by the splash, opens that screen on start.
 */
public class act_main extends AppCompatActivity implements FragmentListener {

    /**
     * Request codes routed by onActivityResult. They must stay distinct from 0 and from the
     * ACTIVITY codes 13, 31 and 34 that onResult also uses as request codes; otherwise those
     * results would be taken for a login or an upload.
     */
    private static final int REQUEST_LOGIN_ACCOUNT = 1;
    private static final int REQUEST_LOGIN_UPLOAD = 2;
    private static final int REQUEST_SETTING = 4;
    private static final int REQUEST_UPLOAD = 6;

    /**
     * Page order of the notification pager: position i has title i and is given "page" i.
     */
    private static final String[] NOTIFICATION_TITLES = {"訂單通知", "即時通知", "活動通知", "系統通知"};
    /**
     * Dialog choices; the chosen index plus one is sent as "ContractItemType", so these map to 1
     * to 4.
     */
    private static final String[] CONTRACT_ITEM_TYPES = {"物品", "服務", "空間", "二手"};

    private application_variable app;
    private LoadingDialog progressDialog;
    private MainSelectionBar selectionBar;
    private View fragmentContainer;
    private View notificationPanel;
    private View accountPanel;
    private TextView accountName;

    /**
     * -1 until selectTab first runs; onResume compares it with 4 to refresh or leave the account
     * tab.
     */
    private int currentTab = -1;
    /**
     * Holds only tabs 0 and 1, the fragments added to the container, keyed by tab, so selectTab
     * can hide them all and reuse them.
     */
    private final SparseArray<cus_fragment> tabFragments = new SparseArray<>();
    /**
     * Fragments that reported themselves alive through showFragment, in the order they did;
     * notifyShownFragments delivers results to these.
     */
    private final ArrayList<cus_fragment> shownFragments = new ArrayList<>();

    /**
     * Tab 2 never becomes the current tab: it only starts the upload screen, or the login screen
     * first, after which onActivityResult goes on to upload. Tab 4 likewise goes through login
     * when the user is logged out.
     */
    private MainSelectionBar.MainSelectionListener tabListener = new MainSelectionBar.MainSelectionListener() {
        @Override
        public void onItemSelected(int position) {
            switch (position) {
                case 0:
                case 1:
                case 3:
                    selectTab(position);
                    break;
                case 2:
                    if (AccountPrefs.isLoggedIn(getApplicationContext())) {
                        open(new Intent(act_main.this, act_select_upload_type.class), REQUEST_UPLOAD);
                    } else {
                        open(new Intent(act_main.this, act_login.class), REQUEST_LOGIN_UPLOAD);
                    }
                    break;
                case 4:
                    if (AccountPrefs.isLoggedIn(getApplicationContext())) {
                        selectTab(4);
                    } else {
                        open(new Intent(act_main.this, act_login.class), REQUEST_LOGIN_ACCOUNT);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Most cases build an intent and fall through to open with request code 0, whose result
     * onActivityResult ignores. The contract and setting cases open their own screen and return
     * early, and unknown ids do nothing.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.accountViewUser:
                    intent = new Intent(act_main.this, FragmentViewActivity.class);
                    intent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
                    intent.putExtra("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                    break;
                case R.id.accountProfile:
                    intent = new Intent(act_main.this, act_profile.class);
                    break;
                case R.id.accountManagement:
                    intent = new Intent(act_main.this, FragmentViewActivity.class);
                    intent.putExtra("type", FragmentViewActivity.FragmentType.ACCOUNT_MANAGEMENT);
                    break;
                case R.id.accountMyItems:
                    intent = new Intent(act_main.this, FragmentViewActivity.class);
                    intent.putExtra("type", FragmentViewActivity.FragmentType.MY_ITEM_LIST);
                    break;
                case R.id.accountMyWishes:
                    intent = new Intent(act_main.this, FragmentViewActivity.class);
                    intent.putExtra("type", FragmentViewActivity.FragmentType.USER_WISH_LIST);
                    intent.putExtra("RequestType", frg_home_wish.RequestType.MY_PROFILE);
                    intent.putExtra("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                    break;
                case R.id.accountOwnerContracts:
                    // Owner contracts use mode 0 and lessee contracts mode 1; the item type is
                    // chosen first in a dialog.
                    chooseContractItemType(0);
                    return;
                case R.id.accountLesseeContracts:
                    chooseContractItemType(1);
                    return;
                case R.id.accountChatRooms:
                    intent = new Intent(act_main.this, act_chat_rooms.class);
                    break;
                case R.id.accountMyTrackList:
                    intent = new Intent(act_main.this, act_my_track_list.class);
                    break;
                case R.id.accountTrackMeList:
                    intent = new Intent(act_main.this, act_track_me_list.class);
                    break;
                case R.id.accountCoupon:
                    intent = new Intent(act_main.this, act_coupon.class);
                    intent.putExtra("Mode", 0);
                    break;
                case R.id.accountOrderCalendar:
                    intent = new Intent(act_main.this, act_order_calendar.class);
                    break;
                case R.id.accountWallet:
                    intent = new Intent(act_main.this, act_wallet.class);
                    break;
                case R.id.accountSetting:
                    open(new Intent(act_main.this, act_setting.class), REQUEST_SETTING);
                    return;
                default:
                    return;
            }
            open(intent, 0);
        }
    };

    /**
     * Each id here must exist in the act_main layout, because onCreate sets the click listener on
     * findViewById's result with no null check, and each needs a case in accountClickListener to
     * do anything.
     */
    private static final int[] ACCOUNT_BUTTONS = {
            R.id.accountViewUser, R.id.accountProfile, R.id.accountManagement, R.id.accountMyItems,
            R.id.accountMyWishes,
            R.id.accountOwnerContracts, R.id.accountLesseeContracts, R.id.accountChatRooms,
            R.id.accountMyTrackList, R.id.accountTrackMeList, R.id.accountCoupon,
            R.id.accountOrderCalendar, R.id.accountWallet, R.id.accountSetting};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (application_variable) getApplication();
        app.ensureReady();
        setContentView(R.layout.act_main);

        progressDialog = new LoadingDialog(this);
        fragmentContainer = findViewById(R.id.FrameLayout);
        notificationPanel = findViewById(R.id.notificationPanel);
        accountPanel = findViewById(R.id.accountPanel);
        accountName = (TextView) findViewById(R.id.accountName);
        for (int id : ACCOUNT_BUTTONS) {
            findViewById(id).setOnClickListener(accountClickListener);
        }

        ViewPager notificationPager = (ViewPager) findViewById(R.id.notificationPager);
        notificationPager.setAdapter(new NotificationPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.notificationTabs)).setupWithViewPager(notificationPager);

        selectionBar = (MainSelectionBar) findViewById(R.id.mainSelectionBar);
        selectionBar.setMainSelectedListener(tabListener);
        // After recreation the fragment manager has already restored the tab fragments; binding
        // them back by tag keeps selectTab from adding a second copy over them.
        if (savedInstanceState != null) {
            restoreTabFragment(0, new HomeFragment());
            restoreTabFragment(1, new FavoriteFragment());
        }
        // The home tab is selected on every creation, including after recreation.
        selectTab(0);

        // The linked screen opens only on first creation, so a rotation does not open it again.
        if (savedInstanceState == null) {
            openLinkedScreen(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        selectionBar.setMessage_num(AccountPrefs.isLoggedIn(getApplicationContext()) ? CategoryDatabase.getUnreadCount(this) : 0); // the unread chat total, as the launcher badge shows it, while logged in
        // Leaving for settings can log the user out; on return the account tab refreshes the name,
        // or falls back to home when no login remains.
        if (currentTab == 4) {
            if (AccountPrefs.isLoggedIn(getApplicationContext())) {
                accountName.setText(UserProfileStore.loadUserProfile(getApplication()).name);
            } else {
                selectTab(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or upload leaves the screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOGIN_ACCOUNT:
                // Fragments are told of the login before the tab switches.
                notifyShownFragments(requestCode);
                selectTab(4);
                break;
            case REQUEST_LOGIN_UPLOAD:
                notifyShownFragments(requestCode);
                // After a login started from the upload button, the upload flow continues without
                // another tap.
                open(new Intent(this, act_select_upload_type.class), REQUEST_UPLOAD);
                break;
            case REQUEST_SETTING:
            case REQUEST_UPLOAD:
                notifyShownFragments(requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Shows one tab. Home and favorites are fragments kept in the container and hidden while
     * another tab shows; notifications and the account page are panels of this layout.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        selectionBar.setPressCode(tab);
        fragmentContainer.setVisibility(tab == 0 || tab == 1 ? View.VISIBLE : View.GONE);
        notificationPanel.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
        accountPanel.setVisibility(tab == 4 ? View.VISIBLE : View.GONE);

        if (tab == 0 || tab == 1) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every kept fragment is hidden, including the target; the show below in the same
            // transaction makes only the target visible.
            for (int i = 0; i < tabFragments.size(); i++) {
                transaction.hide(tabFragments.valueAt(i));
            }
            cus_fragment fragment = tabFragments.get(tab);
            // The first visit creates the fragment with its tab number as "page" and adds it under
            // getTagName, the tag restoreTabFragment later searches for.
            if (fragment == null) {
                fragment = tab == 0 ? new HomeFragment() : new FavoriteFragment();
                Bundle args = new Bundle();
                args.putInt("page", tab);
                fragment.setArguments(args);
                tabFragments.put(tab, fragment);
                transaction.add(R.id.FrameLayout, fragment, fragment.getTagName());
            } else {
                transaction.show(fragment);
                if (tab == 1) transaction.detach(fragment).attach(fragment); // FavoriteFragment loads in onResume
            }
            // commit schedules the transaction, so the fragment change appears after this method
            // returns.
            transaction.commit();
        } else if (tab == 4) {
            // The account tab has no fragment; only its name label needs refreshing, from the
            // stored profile.
            accountName.setText(UserProfileStore.loadUserProfile(getApplication()).name);
        }
    }

    private void restoreTabFragment(int tab, cus_fragment fresh) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag(fresh.getTagName());
        // The fresh instance only supplies the tag and class to match; a fragment found under that
        // tag but of another class is not reused, and selectTab then creates a new one.
        if (restored != null && restored.getClass() == fresh.getClass()) {
            tabFragments.put(tab, (cus_fragment) restored);
        }
    }

    private void chooseContractItemType(final int mode) {
        new AlertDialog.Builder(this)
                .setTitle(mode == 0 ? "商家訂單" : "消費狀態")
                .setItems(CONTRACT_ITEM_TYPES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(act_main.this, act_contract_list.class);
                        intent.putExtra("mode", mode);
                        // which counts from 0, so the third choice (which = 2) sends
                        // ContractItemType 3.
                        intent.putExtra("ContractItemType", which + 1);
                        intent.putExtra("RefreshList", true);
                        open(intent, 0);
                    }
                }).show();
    }

    private void openLinkedScreen(Intent intent) {
        Intent target = null;
        Uri uri = intent.getData();
        // A link's pid takes precedence over any splash bundle; a pid that is not a number, such
        // as "pid=abc", opens nothing.
        if (uri != null && uri.getQueryParameter("pid") != null) {
            try {
                target = new Intent(this, act_description.class);
                target.putExtra("pid", Long.valueOf(uri.getQueryParameter("pid")));
            } catch (NumberFormatException e) {
                target = null;
            }
        } else if (intent.getBundleExtra("item") != null) {
            target = new Intent(this, act_description.class);
            target.putExtra("pid", intent.getBundleExtra("item").getLong("pid"));
        } else if (intent.getBundleExtra("wish") != null) {
            target = new Intent(this, act_view_wish.class);
            target.putExtra("id", intent.getBundleExtra("wish").getLong("id"));
        } else if (intent.getBundleExtra("contract") != null) {
            target = new Intent(this, act_contract.class);
            target.putExtra("cid", intent.getBundleExtra("contract").getString("cid"));
        } else if (intent.getBundleExtra("xmpp") != null) {
            target = new Intent(this, act_chat.class);
            target.putExtra("uid", intent.getBundleExtra("xmpp").getString("uid"));
            target.putExtra("name", intent.getBundleExtra("xmpp").getString("name"));
        }
        if (target != null) {
            open(target, 0);
        }
    }

    /**
     * Every screen opens with the same slide; request code 0 marks screens whose result is not
     * needed.
     */
    private void open(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
    }

    /**
     * Tells the fragments now alive that the user or the listings changed (a login, logout or
     * upload), with route 0 so that lists load again.
     */
    private void notifyShownFragments(int requestCode) {
        Bundle data = new Bundle();
        data.putInt("route", 0);
        // Iterating a copy lets a fragment register or unregister from inside onReceiveResult
        // without breaking this loop.
        for (cus_fragment fragment : new ArrayList<>(shownFragments)) {
            fragment.onReceiveResult(requestCode, data);
        }
    }

    /**
     * requestCode 0 starts the screen named by data's "ACTIVITY" entry: 13 act_web ("mode", "url",
     * "name"), 31 all categories, 34 the search of one category ("CategoryId", "CategoryName").
     * When offline only a toast is shown.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Only code 0 carries an "ACTIVITY" request; other codes are ignored.
        if (requestCode != 0) {
            return;
        }
        // The network check comes before the code is read, so offline even an unknown code shows
        // the toast.
        if (!app.isNetworkAvailable()) {
            CommonUtil.showToast(this, "沒有網路");
            return;
        }
        // A missing "ACTIVITY" entry reads as 0, which the default case ignores.
        int activityCode = data.getInt("ACTIVITY", 0);
        Intent intent;
        switch (activityCode) {
            case 13:
                intent = new Intent(this, act_web.class);
                intent.putExtra("mode", data.getInt("mode"));
                intent.putExtra("url", data.getString("url"));
                intent.putExtra("name", data.getString("name"));
                break;
            case 31:
                intent = new Intent(this, act_base_search.class);
                intent.putExtra("display_type", act_base_search.DISPLAY_ALL_CATEGORY);
                break;
            case 34:
                intent = new Intent(this, act_base_search.class);
                intent.putExtra("display_type", act_base_search.SEARCH_CATEGORY);
                SearchCategoryFilterHolder filterHolder = new SearchCategoryFilterHolder();
                // A missing "CategoryId" reads as 0.
                filterHolder.CategoryId = data.getInt("CategoryId");
                filterHolder.CategoryName = data.getString("CategoryName");
                intent.putExtra("searchCategoryFilterHolder", filterHolder);
                break;
            default:
                return;
        }
        // The activity code doubles as the request code, and onActivityResult does nothing for 13,
        // 31 or 34.
        open(intent, activityCode);
    }

    @Override
    public void onStatusChanged2(Boolean status) {
        // A null status counts as false and dismisses the dialog.
        if (Boolean.TRUE.equals(status)) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showFragment(cus_fragment fragment) {
        // The check keeps a fragment from being listed twice, which would make it receive each
        // result twice.
        if (!shownFragments.contains(fragment)) {
            shownFragments.add(fragment);
        }
    }

    @Override
    public void hideFragment(cus_fragment fragment) {
        // Removing a fragment that was never listed changes nothing.
        shownFragments.remove(fragment);
    }

    private final class NotificationPagerAdapter extends FragmentPagerAdapter {
        NotificationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
         * yet, so each page is created once and told its position through "page".
         */
        @Override
        public Fragment getItem(int position) {
            NotificationFragment2 fragment = new NotificationFragment2();
            Bundle args = new Bundle();
            args.putInt("page", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return NOTIFICATION_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return NOTIFICATION_TITLES[position];
        }
    }
}

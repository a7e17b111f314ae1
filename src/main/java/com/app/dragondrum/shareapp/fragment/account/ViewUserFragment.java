/*
 * Shows another user's public profile and lets the viewer chat with them or track them. The work
 * is a chain of API calls answered by broadcasts. onCreateView requests the profile as route 0.
 * Its handler fills the header and the pager, then requests follow counts as route 1, which may in
 * turn ask whether the viewer already tracks the user. Track and untrack clicks send further
 * requests, and the replies restyle the track button. One receiver handles every reply; it is
 * registered only between onStart and onStop and keeps only the broadcasts that carry this
 * instance's request tag. A successful login started from here reloads the profile.
 */
package com.app.dragondrum.shareapp.fragment.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.object.user_profile_data;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GeneralUserInfo;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.TrackUserCount;
import com.app.dragondrum.shareapp.rsp.User;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat;
import com.app.dragondrum.shareapp.ui_contract_comment.act_contract_comment;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.FacebookSdk;

import java.util.UUID;

public class ViewUserFragment extends cus_fragment {
    private static final String TAG = ViewUserFragment.class.getSimpleName();

    /**
     * Package-private so UserPagerAdapter can read it when it builds each page; it is set from the
     * "uid" argument in onCreate, before the adapter exists.
     */
    String userId;
    /**
     * Refreshed in each onStart; it decides whether chat and track clicks act directly or send the
     * user to login first.
     */
    boolean loggedIn;

    CollapsingToolbarLayout collapsingToolbar;
    TextView userName;

    /**
     * A random UUID for each instance, handed to UserApi and compared with each broadcast's tag,
     * so replies for other screens or other instances are dropped.
     */
    private String requestTag;
    private application_variable appVariable;
    private UserApi apiAdapter;
    private LoadingDialog progressDialog;
    private FragmentPagerAdapter pagerAdapter;
    private AppBarLayout appBarLayout;
    private LinearLayout backLayout;
    private ImageView backgroundImage;
    private ImageView userPhoto;
    private TextView trackedCount;
    private TextView fansCount;
    private TextView userUid;
    private TextView chatButton;
    private TextView trackButton;
    private TextView locationText;
    private TextView createTimeText;
    private TextView websiteText;
    private TextView autobiographyText;
    private RelativeLayout commentLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public ViewUserFragment() {
        this.requestTag = UUID.randomUUID().toString();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appVariable = (application_variable) this.getActivity().getApplication();
        this.appVariable.ensureReady();

        Bundle extras = this.getArguments();
        // getArguments() must not be null or this line throws; a missing "uid" key leaves userId
        // null.
        this.userId = extras.getString("uid");

        this.apiAdapter = new UserApi(this.getActivity(), this.requestTag);

        // One dialog is shared by the initial load and by the track and untrack requests.
        this.progressDialog = new LoadingDialog(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frg_view_user, null);

        this.backgroundImage = (ImageView) fragmentView.findViewById(R.id.user_bkg_img);

        this.backLayout = (LinearLayout) fragmentView.findViewById(R.id.back);
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUserFragment.this.getActivity().finish();
            }
        });

        this.collapsingToolbar = (CollapsingToolbarLayout) fragmentView.findViewById(R.id.collapsingToolbarLayout);

        this.appBarLayout = (AppBarLayout) fragmentView.findViewById(R.id.appBarLayout);
        this.userPhoto = (ImageView) fragmentView.findViewById(R.id.user_photo);
        this.userName = (TextView) fragmentView.findViewById(R.id.user_name);
        this.userUid = (TextView) fragmentView.findViewById(R.id.user_uid);
        this.trackedCount = (TextView) fragmentView.findViewById(R.id.tracked_user_count);
        this.fansCount = (TextView) fragmentView.findViewById(R.id.fans_count);
        this.locationText = (TextView) fragmentView.findViewById(R.id.location);
        this.createTimeText = (TextView) fragmentView.findViewById(R.id.create_time);
        this.websiteText = (TextView) fragmentView.findViewById(R.id.user_website);
        this.autobiographyText = (TextView) fragmentView.findViewById(R.id.user_autobiography);
        this.chatButton = (TextView) fragmentView.findViewById(R.id.chat);
        this.trackButton = (TextView) fragmentView.findViewById(R.id.tract_user);

        this.commentLayout = (RelativeLayout) fragmentView.findViewById(R.id.check_user_comment);
        this.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ViewUserFragment.this.getActivity(), act_contract_comment.class);
                intent.putExtra("uid", ViewUserFragment.this.userId);
                // The name passed is whatever userName shows at click time; it is the real name
                // only after the route 0 reply has filled it in.
                intent.putExtra("name", ViewUserFragment.this.userName.getText().toString());
                ViewUserFragment.this.startActivity(intent);
            }
        });

        this.viewPager = (ViewPager) fragmentView.findViewById(R.id.mViewPager);
        // Uses this fragment's child fragment manager. The adapter is attached to the pager only after
        // the profile loads.
        this.pagerAdapter = new UserPagerAdapter(this, this.getChildFragmentManager());

        this.tabLayout = (TabLayout) fragmentView.findViewById(R.id.Tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);

        // The dialog stays up until the receiver handles the reply, either a route 0 result or an
        // error.
        this.progressDialog.show();
        this.apiAdapter.getGeneralUserInfo(0, this.userId, true);

        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for every login redirect in this class. After a successful login
        // the profile is requested again, so the whole chain of routes runs once more.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    this.apiAdapter.getGeneralUserInfo(0, this.userId, true);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        AccountPrefs.getInstance();
        // Re-reading this here means a login done on another screen takes effect when this
        // fragment starts again.
        this.loggedIn = AccountPrefs.isLoggedIn(FacebookSdk.getApplicationContext());

        IntentFilter apiFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Registered before super.onStart and removed in onStop, so only replies that arrive while
        // the fragment is started reach the receiver.
        CommonUtil.registerAppReceiver(this.getActivity(), this.resultReceiver, apiFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        this.getActivity().unregisterReceiver(this.resultReceiver);
        super.onStop();
    }

    /**
     * The single dispatch point for API replies. It drops broadcasts that have no ResultParams or
     * carry another tag, then switches on the reply's route.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams == null) {
                return;
            }
            if (resultParams.getTag().equals(ViewUserFragment.this.requestTag) == false) {
                return;
            }

            GenericRsp rsp = (GenericRsp) resultParams.getData();
            // On failure no route-specific handling runs; the dialog is closed and the error
            // code's message is shown as a toast.
            if (rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                switch (resultParams.getRoute()) {
                    case 0:
                        // Each case casts the payload to the type its route returns; here route 0
                        // carries a GeneralUserInfo.
                        final User user = ((GeneralUserInfo) rsp.getData()).getUser_profile();

                        // Show the user's name as the toolbar title only while the app bar is fully collapsed
                        ViewUserFragment.this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            boolean show = false;
                            int scrollRange = -1;

                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                                // The range is measured on the first callback and reused after
                                // that. The offset runs from 0 when the bar is expanded to minus
                                // the range when it is collapsed. With a range of 300, an offset
                                // of -300 sums to 0 and shows the name; -120 sums to 180 and
                                // blanks the title if the name was showing.
                                if (scrollRange == -1) {
                                    scrollRange = appBarLayout.getTotalScrollRange();
                                }
                                if (scrollRange + i == 0) {
                                    ViewUserFragment.this.collapsingToolbar.setTitle(user.getName());
                                    // The flag makes the title reset only once when the bar leaves
                                    // the collapsed state, not on every offset change.
                                    show = true;
                                } else if (show) {
                                    ViewUserFragment.this.collapsingToolbar.setTitle(" ");
                                    show = false;
                                }
                            }
                        });

                        // The chat listener reads the user back from this tag, and a click does
                        // nothing while the tag is null.
                        ViewUserFragment.this.chatButton.setTag(user);
                        user_profile_data userProfile = UserProfileStore.loadUserProfile(ViewUserFragment.this.getActivity().getApplication());
                        // On the viewer's own profile, chat and track are both hidden. This
                        // comparison needs the stored profile's uid to be non-null.
                        if (userProfile.uid.equals(user.getUid())) {
                            ViewUserFragment.this.chatButton.setVisibility(View.GONE);
                            ViewUserFragment.this.trackButton.setVisibility(View.GONE);
                        } else {
                            ViewUserFragment.this.chatButton.setVisibility(View.VISIBLE);
                            ViewUserFragment.this.chatButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    User user = (User) view.getTag();
                                    if (user != null) {
                                        // A logged-in viewer opens the chat with this user's id,
                                        // name and picture. Anyone else goes to login with request
                                        // code 1, and on success onActivityResult reloads the
                                        // profile.
                                        if (ViewUserFragment.this.loggedIn) {
                                            Intent intent = new Intent(ViewUserFragment.this.getActivity(), act_chat.class);
                                            intent.putExtra("uid", ViewUserFragment.this.userId);
                                            intent.putExtra("name", user.getName());
                                            intent.putExtra("picture", user.getPicture());
                                            ViewUserFragment.this.startActivity(intent);
                                            ViewUserFragment.this.getActivity().overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                                        } else {
                                            Intent intent = new Intent(ViewUserFragment.this.getActivity(), act_login.class);
                                            ViewUserFragment.this.startActivityForResult(intent, 1);
                                        }
                                    }
                                }
                            });
                            ViewUserFragment.this.trackButton.setVisibility(View.VISIBLE);
                        }
                        // The placeholders show while each image loads; the profile photo is also
                        // cropped to a circle.
                        Glide.with(ViewUserFragment.this.getActivity()).load(user.getBkg_img())
                                .placeholder(R.drawable.bg)
                                .into(ViewUserFragment.this.backgroundImage);
                        Glide.with(ViewUserFragment.this.getActivity()).load(user.getPicture())
                                .transform(new BitmapTransformation[]{new CircleCrop(ViewUserFragment.this.getActivity())})
                                .placeholder(R.drawable.icon_user)
                                .into(ViewUserFragment.this.userPhoto);
                        ViewUserFragment.this.userName.setText(user.getName());
                        ViewUserFragment.this.userUid.setText(ViewUserFragment.this.userId);

                        // City and area are joined with no separator, and only when both are
                        // non-blank; otherwise the location line is hidden.
                        if (CommonUtil.isBlank(user.getCity()) == false && CommonUtil.isBlank(user.getArea()) == false) {
                            ViewUserFragment.this.locationText.setText(user.getCity() + user.getArea());
                        } else {
                            ViewUserFragment.this.locationText.setVisibility(View.GONE);
                        }

                        // The formatted creation date is wrapped in fixed text.
                        ViewUserFragment.this.createTimeText.setText("於" + CommonUtil.formatDate(user.getCreate_time()) + "加入");

                        if ((user.getWebsite() == null || user.getWebsite().isEmpty()) || user.getWebsite().equals("www.")) {
                            ViewUserFragment.this.websiteText.setVisibility(View.GONE);
                        } else {
                            ViewUserFragment.this.websiteText.setVisibility(View.VISIBLE);
                            ViewUserFragment.this.websiteText.setText(user.getWebsite());
                        }

                        // A blank autobiography is replaced by fixed placeholder text in the hint
                        // colour, so the real text and the placeholder look different.
                        if (CommonUtil.isBlank(user.getAutobiography()) == false) {
                            ViewUserFragment.this.autobiographyText.setText(user.getAutobiography());
                            ViewUserFragment.this.autobiographyText.setTextColor(android.support.v4.app.ActivityCompat.getColor(ViewUserFragment.this.getContext(), R.color.text_gray));
                        } else {
                            ViewUserFragment.this.autobiographyText.setText("還沒有介紹自己...");
                            ViewUserFragment.this.autobiographyText.setTextColor(android.support.v4.app.ActivityCompat.getColor(ViewUserFragment.this.getContext(), R.color.hint));
                        }

                        // The pager gets its adapter only now, so its pages, which read userId,
                        // are built after the profile has loaded.
                        ViewUserFragment.this.viewPager.setAdapter(ViewUserFragment.this.pagerAdapter);

                        // This chains the next request, whose reply is handled as route 1.
                        ViewUserFragment.this.apiAdapter.getTrackCount(1, ViewUserFragment.this.userId);
                        break;
                    case 1:
                        TrackUserCount userCount = (TrackUserCount) rsp.getData();

                        ViewUserFragment.this.trackedCount.setText(String.valueOf(userCount.getTracked_user_count()));
                        ViewUserFragment.this.fansCount.setText(String.valueOf(userCount.getFans_count()));

                        // When logged in and viewing someone else, the track button gets no
                        // listener until the tracked-state reply chooses track or untrack. When
                        // logged out, the track listener is set at once, and clicking it leads to
                        // login. On the viewer's own profile no listener is set, and the button is
                        // hidden by route 0.
                        if (ViewUserFragment.this.loggedIn) {
                            user_profile_data profile = UserProfileStore.loadUserProfile(ViewUserFragment.this.getActivity().getApplication());
                            if (profile.uid.equals(ViewUserFragment.this.userId) == false) {
                                ViewUserFragment.this.apiAdapter.isTracked(UserProfileStore.loadUserProfile(ViewUserFragment.this.getActivity().getApplication()).uid
                                        , ViewUserFragment.this.userId);
                            }
                        } else {
                            ViewUserFragment.this.trackButton.setOnClickListener(ViewUserFragment.this.trackClickListener);
                        }
                        break;
                    case 2:
                        // Route 2 carries a Boolean. True styles the button as already tracking
                        // and wires untrack; false does the reverse.
                        boolean tracked = (Boolean) rsp.getData();
                        if (tracked) {
                            ViewUserFragment.this.trackButton.setText("追蹤中");
                            ViewUserFragment.this.trackButton.setTextColor(android.support.v4.app.ActivityCompat.getColor(ViewUserFragment.this.getContext(), R.color.white));
                            ViewUserFragment.this.trackButton.setBackgroundResource(R.drawable.btn_blue_frame_blue_content);
                            ViewUserFragment.this.trackButton.setOnClickListener(ViewUserFragment.this.untrackClickListener);
                        } else {
                            ViewUserFragment.this.trackButton.setText("追蹤");
                            ViewUserFragment.this.trackButton.setTextColor(android.support.v4.app.ActivityCompat.getColor(ViewUserFragment.this.getContext(), R.color.greeny_blue2));
                            ViewUserFragment.this.trackButton.setBackgroundResource(R.drawable.btn_blue_frame_white_content);
                            ViewUserFragment.this.trackButton.setOnClickListener(ViewUserFragment.this.trackClickListener);
                        }
                        break;
                    case 3:
                        // After this reply the button shows the tracking style, and its next click
                        // untracks.
                        ViewUserFragment.this.trackButton.setText("追蹤中");
                        ViewUserFragment.this.trackButton.setTextColor(android.support.v4.app.ActivityCompat.getColor(ViewUserFragment.this.getContext(), R.color.white));
                        ViewUserFragment.this.trackButton.setBackgroundResource(R.drawable.btn_blue_frame_blue_content);
                        ViewUserFragment.this.trackButton.setOnClickListener(ViewUserFragment.this.untrackClickListener);
                        break;
                    case 4:
                        // Route 4 matches the number passed to untrackUser; this restores the
                        // untracked style and wires tracking again.
                        ViewUserFragment.this.trackButton.setText("追蹤");
                        ViewUserFragment.this.trackButton.setTextColor(android.support.v4.app.ActivityCompat.getColor(ViewUserFragment.this.getContext(), R.color.greeny_blue2));
                        ViewUserFragment.this.trackButton.setBackgroundResource(R.drawable.btn_blue_frame_white_content);
                        ViewUserFragment.this.trackButton.setOnClickListener(ViewUserFragment.this.trackClickListener);
                        break;
                }
                // The dialog is dismissed after every successful route, including route 0, even
                // though the count request that route 0 starts has not been answered yet.
                ViewUserFragment.this.progressDialog.dismiss();
            } else {
                ViewUserFragment.this.progressDialog.dismiss();
                CommonUtil.showToast(ViewUserFragment.this.getActivity(), rsp.getError().getErrorCode().getMessage());
            }
        }
    };

    /**
     * This listener is set by route 1 when logged out and by routes 2 and 4. When logged out it
     * redirects to login with request code 1 instead of tracking.
     */
    private View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ViewUserFragment.this.loggedIn) {
                ViewUserFragment.this.progressDialog.show();
                // Sends the viewer's uid from the stored profile and the viewed user's id; the
                // dialog shown above closes when the reply arrives.
                ViewUserFragment.this.apiAdapter.trackUser(UserProfileStore.loadUserProfile(ViewUserFragment.this.getActivity().getApplication()).uid
                        , ViewUserFragment.this.userId);
            } else {
                Intent intent = new Intent(ViewUserFragment.this.getActivity(), act_login.class);
                ViewUserFragment.this.startActivityForResult(intent, 1);
            }
        }
    };

    private View.OnClickListener untrackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ViewUserFragment.this.loggedIn) {
                ViewUserFragment.this.progressDialog.show();
                // The 4 is the route under which the receiver handles this reply.
                ViewUserFragment.this.apiAdapter.untrackUser(4, UserProfileStore.loadUserProfile(ViewUserFragment.this.getActivity().getApplication()).uid
                        , ViewUserFragment.this.userId);
            } else {
                Intent intent = new Intent(ViewUserFragment.this.getActivity(), act_login.class);
                ViewUserFragment.this.startActivityForResult(intent, 1);
            }
        }
    };
}

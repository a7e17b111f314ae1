/*
 * Lists the signed-in user's chat rooms, pages more in from the server, and opens a chat when a
 * row is tapped. Requests go through SyncApi.getChatRooms, and answers arrive as broadcasts. The
 * receiver, registered between onStart and onStop, replaces the list for route 0 and appends for
 * route 1. It also handles broadcasts addressed to this class, "xmpp" message broadcasts and lost
 * connections. loadRooms restarts from the first page with the search text, and canLoadMore lets
 * only one page request be open at a time. onResume, onPause and exitChat each send a command
 * bundle to sys_xmpp_service.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.SyncApi;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.ChatMember;
import com.app.dragondrum.shareapp.rsp.ChatRoom;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.xmpp.sys_xmpp_service;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.app.dragondrum.shareapp.util.KeyboardUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class act_chat_rooms extends AppCompatActivity {
    /**
     * Compared with the "receiver" extra of incoming broadcasts to pick out results addressed to
     * this class.
     */
    private static final String TAG = act_chat_rooms.class.getSimpleName();

    /********** 變數 宣告************/
    private com.google.android.gms.analytics.Tracker tracker;
    private application_variable app;
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    private SyncApi chatRoomLoader;
    /**
     * True only until the first loadRooms, so only the first load shows the loading dialog; later
     * reloads run without it, though page loads still show it.
     */
    private boolean showLoading;
    private String userUid;
    /**
     * Random for each instance, so API results are handled only by the instance that sent the
     * request.
     */
    private String requestTag = UUID.randomUUID().toString();
    /**
     * Cleared whenever a request is sent and set again by the receiver, so binding the last row
     * cannot fire a second page request while one is pending.
     */
    private boolean canLoadMore = true;
    private RelativeLayout titleBar;
    private SwipeRefreshLayout swipeRefresh;
    private EditText searchEdit;
    private RoomAdapter roomAdapter;

    private LoadingDialog connDialog;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The holder is the tag that onBindViewHolder set on the row's root view.
            RoomViewHolder holder = (RoomViewHolder) v.getTag();

            Intent intent = new Intent(act_chat_rooms.this, act_chat.class);
            intent.putExtra("uid", holder.peerUid);
            intent.putExtra("name", holder.name.getText().toString());
            intent.putExtra("picture", holder.picture);
            intent.putExtra("room_id", holder.roomId);

            // Clears the opened room's unread count locally before opening it, so the badge
            // disappears at once; only the first matching room with unread messages is changed.
            for (ChatRoom room : roomAdapter.rooms) {
                if (room.getRoom_id().equals(holder.roomId) && room.getUnread_message_count() > 0) {
                    room.setUnread_message_count(0);
                    roomAdapter.notifyDataSetChanged();
                    break;
                }
            }

            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    // 宣告 TITLE 的 button view.
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Disabled first so a second tap cannot run exitChat again while the activity closes.
            v.setEnabled(false);
            exitChat();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_chat_room_list);

        showLoading = true;

        /******** Init GoogleAnalytics **********/
        app = (application_variable) getApplication();
        app.ensureReady();
        this.tracker = app.getTracker();
        // Reports this screen to the analytics tracker under the frg_select_list string.
        AnalyticsTracker.sendScreen(tracker, getResources().getString(R.string.frg_select_list));

        KeyboardUtils.hideKeyboard(this);

        titleBar = (RelativeLayout)findViewById(R.id.titleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(act_chat_rooms.this, v);
            }
        });

        connDialog = new LoadingDialog(this);

        ((AdjustableImageView)findViewById(R.id.icon_back)).setOnClickListener(closeClickListener);

        searchEdit = (EditText)findViewById(R.id.search_edittext);

        // Any editor action, not only search, reloads from the first page using the current text.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                loadRooms();
                return true;
            }
        });

        chatRoomLoader = new SyncApi(act_chat_rooms.this, requestTag);
        loadingDialog = new LoadingDialog(act_chat_rooms.this);

        roomAdapter = new RoomAdapter();

        userUid = UserProfileStore.loadUserProfile(getApplication()).uid;

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setRefreshing(false);
        // Pull-to-refresh is turned off; reloads come from onStart, from the search field and from
        // broadcasts.
        swipeRefresh.setEnabled(false);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setAdapter(roomAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(act_chat_rooms.this));

        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Action 0 is ACTION_DOWN, so the keyboard hides as soon as a touch on the list
                // starts; returning false still lets the touch reach the rows.
                if (e.getAction() == 0)
                    KeyboardUtils.hideKeyboard(act_chat_rooms.this,recyclerView);

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
    }

    private final class RoomAdapter extends RecyclerView.Adapter {

        int day;

        int month;

        /**
         * Replaced outright by route 0 responses and extended by route 1 responses.
         */
        List<ChatRoom> rooms = new ArrayList<ChatRoom>();

        int year;

        RoomAdapter() {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DATE);
        }

        @Override
        public final int getItemCount() {
            return rooms.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RoomViewHolder roomHolder = (RoomViewHolder) holder;

            ChatRoom room = rooms.get(position);

            String peerUid = null;
            String peerName = null;
            String peerPicture = null;

            // The peer is the first member whose uid differs from the user's, compared ignoring
            // case; if there is no such member, the peer fields stay null and the row shows the
            // placeholder image and no name.
            List<ChatMember> members = room.getMembers();

            if (members != null && members.size() > 0)
            {
                for (ChatMember member : members)
                {
                    if (!member.getUid().toUpperCase().equals(userUid.toUpperCase()))
                    {
                        peerUid = member.getUid();
                        peerName = member.getName();
                        peerPicture = member.getPicture();
                        break;
                    }
                }
            }

            roomHolder.peerUid = peerUid;

            Glide.with(act_chat_rooms.this)
                    .load(peerPicture)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(act_chat_rooms.this)})
                    .placeholder(R.drawable.icon_user)
                    .into(roomHolder.userImg);

            // The badge is hidden at zero, and counts above 99 are capped as text, so 150 shows
            // "99+" while 42 shows "42".
            if (room.getUnread_message_count() > 0) {
                roomHolder.unreadCount.setVisibility(View.VISIBLE);

                if (room.getUnread_message_count() > 99) {
                    roomHolder.unreadCount.setText("99+");
                } else {
                    roomHolder.unreadCount.setText(room.getUnread_message_count().toString());
                }

            } else {
                roomHolder.unreadCount.setVisibility(View.GONE);
            }

            roomHolder.roomId = room.getRoom_id();
            roomHolder.name.setText(peerName);
            roomHolder.picture = peerPicture;
            // Messages longer than 20 characters are cut, so a 25-character message shows its
            // first 20 characters followed by "...".
            roomHolder.lastMessage.setText(room.getLast_message().length() > 20 ? room.getLast_message().substring(0,20) + "..." : room.getLast_message());

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(room.getLast_message_create_time());

            Date date = new Date(room.getLast_message_create_time());

            roomHolder.createDate.setText(CommonUtil.formatMonthDay(date));
            roomHolder.createTime.setText(CommonUtil.formatDateTimeTaiwan(date));
            // Stored so itemClickListener can read the room, peer and picture from the tapped
            // view.
            roomHolder.rootView.setTag(roomHolder);

            // Paging starts only when the last row is bound and at least 20 rooms are loaded: with
            // 20 rooms, binding position 19 gives 19 + 1 == 20 and asks for the next page from
            // offset 20 with route value 1. With fewer than 20 rooms, no further page is
            // requested.
            if (canLoadMore && position + 1 == rooms.size() && rooms.size() >= 20) {
                canLoadMore = false;
                loadingDialog.show();
                chatRoomLoader.getChatRooms(1, userUid, searchEdit.getText().toString(), rooms.size());
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View root = inflater.inflate(R.layout.chat_room_list, parent, false);
            ImageView userImg = (ImageView)root.findViewById(R.id.user_img);
            TextView unreadCount = (TextView)root.findViewById(R.id.unread_count);
            TextView name = (TextView)root.findViewById(R.id.name);
            TextView lastMessage = (TextView)root.findViewById(R.id.last_message);
            TextView createDate = (TextView)root.findViewById(R.id.create_date);
            TextView createTime = (TextView)root.findViewById(R.id.create_time);

            // One listener serves every row and finds the row's data through the view's tag.
            root.setOnClickListener(itemClickListener);

            RoomViewHolder holder = new RoomViewHolder(root, userImg, unreadCount, name, lastMessage, createDate, createTime);

            return holder;
        }
    }

    private final class RoomViewHolder extends RecyclerView.ViewHolder {

        String peerUid;
        Long roomId;
        View rootView;
        ImageView userImg;
        TextView unreadCount;
        TextView name;
        TextView lastMessage;
        TextView createDate;
        TextView createTime;
        String picture;

        public RoomViewHolder(View itemView, ImageView userImg, TextView unreadCount, TextView name, TextView lastMessage, TextView createDate, TextView createTime) {
            super(itemView);
            this.rootView = itemView;
            this.userImg = userImg;
            this.unreadCount = unreadCount;
            this.name = name;
            this.lastMessage = lastMessage;
            this.createDate = createDate;
            this.createTime = createTime;
        }
    }

    @Override
    protected void onStart()
    {
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        // Registered before the delayed load is posted, so that load's result broadcast can be
        // received.
        CommonUtil.registerAppReceiver(this, receiver, filter);

        final Handler handler = new Handler();
        // Every start, including a return from a chat, reloads the list from the first page 100 ms
        // later on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRooms();
            }
        }, 100);

        super.onStart();
    }

    @Override
    protected void onStop() {
        // Undoes the registration from onStart; broadcasts sent while stopped are not seen.
        unregisterReceiver(receiver);
        super.onStop();
    }

    
    @Override
    protected void onDestroy() {
        receiver = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        Intent service = new Intent(act_chat_rooms.this, sys_xmpp_service.class);
        Bundle data = new Bundle();

        // Sends ACTION 3 with chatmode 1 to the xmpp service on resume; onPause sends ACTION 7
        // with chatmode 0.
        data.putInt("ACTION", 3);
        data.putInt("chatmode", 1);
        service.putExtra("command", data);
        startService(service);

        super.onResume();
    }

    @Override
    public void onPause()
    {
        Intent service = new Intent(act_chat_rooms.this, sys_xmpp_service.class);
		Bundle data = new Bundle();
		data.putInt("ACTION", 7);
		data.putInt("chatmode", 0);
		service.putExtra("command", data);
		startService(service);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    	// Cancelled results are ignored; of the others, only request code 10 acts, marking this
    	// activity's own result OK and leaving the chat list.
    	if(resultCode != RESULT_CANCELED)   {
	        switch(requestCode) { // 在跟啟動時指定的數字   
	        case 10:
	        	setResult(RESULT_OK);
	        	exitChat();
	        	break;
	        default:
	        	break;
	        }
    	}
    }	
    
    private void exitChat()
    {	
		// Tells the xmpp service ACTION 3 with chatmode 0, then finishes with the slide-back
		// animation.
		Intent service = new Intent(act_chat_rooms.this, sys_xmpp_service.class);
		Bundle data = new Bundle();
		data.putInt("ACTION", 3);
		data.putInt("chatmode", 0);
		service.putExtra("command", data);
		startService(service);
        
		finish();

        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }

    final void loadRooms()
    {
        if (showLoading) {
            loadingDialog.show();
            showLoading = false;
        }

        // Closes paging until the answer arrives; the request always starts at offset 0 with route
        // value 0, which the receiver treats as a full replacement.
        canLoadMore = false;
        chatRoomLoader.getChatRooms(0, userUid, searchEdit.getText().toString(), 0);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");

            // Only this instance's API results take this branch; other broadcasts are told apart
            // by their "receiver" extra.
            if (params != null && params.getTag().equals(requestTag)) {

                if (params.getHttp_response_code().equals(200)) {

                    GenericRsp data = (GenericRsp) params.getData();

                    // A non-success error code shows its message and leaves the list unchanged.
                    if (data.getError().getErrorCode().equals(APIErrorCode.Success)) {

                        switch (params.getRoute()) {
                            case 0:
                                // The route 0 answer to a first-page request: clear the list, then
                                // either show the rooms or switch to a NoItemAdapter when none
                                // came back.
                                roomAdapter.rooms.clear();
                                List<ChatRoom> rooms;

                                if (data.getData() != null) {
                                    rooms = (List<ChatRoom>) data.getData();
                                } else {
                                    rooms = new ArrayList<ChatRoom>();
                                }

                                if (rooms.size() > 0) {
                                    // Puts the room adapter back in case the empty-state adapter
                                    // was showing.
                                    if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof RoomAdapter))
                                        recyclerView.setAdapter(roomAdapter);

                                    roomAdapter.rooms = rooms;
                                    roomAdapter.notifyDataSetChanged();
                                } else {
                                    if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                                        NoItemAdapter noItemAdapter = new NoItemAdapter();
                                        noItemAdapter.emptyType = 8;
                                        recyclerView.setAdapter(noItemAdapter);
                                    }
                                }

                                // Paging reopens after any first-page answer, even an empty one.
                                canLoadMore = true;
                                break;

                            case 1:
                                if (data.getData() != null) {

                                    List<ChatRoom> tmprooms = (List<ChatRoom>) data.getData();
                                    // Counted before appending, so paging reopens only if the page
                                    // added rooms; an empty page stops further page requests for
                                    // this list.
                                    int count = roomAdapter.getItemCount();

                                    if (tmprooms.size() > 0) {
                                        roomAdapter.rooms.addAll(tmprooms);
                                    }

                                    if (roomAdapter.getItemCount() > count) {
                                        canLoadMore = true;
                                    }

                                    roomAdapter.notifyDataSetChanged();
                                }
                                break;

                            // Any other route returns here, before the loading dialog is
                            // dismissed.
                            default:
                                return;
                        }

                        loadingDialog.dismiss();
                    } else {
                        loadingDialog.dismiss();
                        CommonUtil.showToast(act_chat_rooms.this, data.getError().getErrorCode().getMessage());
                    }

                } else {
                    loadingDialog.dismiss();
                    CommonUtil.showToast(act_chat_rooms.this, "網路錯誤");
                }

            } else if(intent.getStringExtra("receiver").equals(TAG)) {
                // Broadcasts addressed to this class with result code 21 trigger a full reload;
                // other codes are ignored.
                int resultCode = intent.getIntExtra("resultCode", 0);
                Bundle bundle = intent.getBundleExtra("resultData");

                switch (resultCode) {
                    case 21:
                        loadRooms();
                        break;
                }
            } else if(intent.getStringExtra("receiver").equals("xmpp")) { // 由xmpp發出的
                // The room id arrives as an int extra, default 0, and is widened to a Long so
                // Long.equals can match the rooms' ids; a boxed Integer would never equal a Long.
                Long roomId = (long)intent.getIntExtra("room_id", 0);
                String lastMessage = intent.getStringExtra("message");

                boolean isFound = false;

                for (ChatRoom room : roomAdapter.rooms) {
                    if (room.getRoom_id().equals(roomId)) {
                        isFound = true;
                        // Count, message and time are updated in place, with the time taken from
                        // the local clock.
                        room.setUnread_message_count(room.getUnread_message_count() + 1);
                        room.setLast_message(lastMessage);
                        room.setLast_message_create_time(System.currentTimeMillis());
                        break;
                    }
                }

                if (isFound) {
                    roomAdapter.notifyDataSetChanged();
                } else {
                    // A message for a room not in the list triggers a full reload from the first
                    // page.
                    loadRooms();
                }

            } else if(intent.getStringExtra("receiver").equals("NO_CONN")) {
                // Closes the connection dialog and shows a toast.
                connDialog.dismiss();
                CommonUtil.showToast(act_chat_rooms.this, "沒有網路");
            }
        }
    };

}

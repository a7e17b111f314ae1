/*
 * Shows the message thread of one item, pages it from the server and lets the logged-in user post
 * new messages or replies. Requests go out through the ItemAdapter with a route number. Results
 * come back as broadcasts, which resultReceiver filters by this fragment's random request tag and
 * dispatches by route: 0 replaces the list, 1 appends a page, and 2 confirms a post and reloads.
 * The canLoadMore flag is shared by every request path so that at most one list request is
 * pending. Reply state lives in replyUid and replyPrefix, and the text watcher keeps it consistent
 * with the input text.
 */
package com.app.dragondrum.shareapp.fragment.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.util.KeyboardUtils;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.ItemMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessageListFragment extends cus_fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MessageListFragment.class.getSimpleName();
    /**
     * A new value per fragment instance, so broadcasts answering other screens' requests are
     * ignored.
     */
    private String requestTag = UUID.randomUUID().toString();
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private int pageSize = 10;
    /**
     * Item id from the "pid" argument; getLong yields 0 if the key is absent.
     */
    private Long pid;
    private String myUid;
    private String targetUid;
    /**
     * Cleared before each list request and set again when its result arrives, so binding the last
     * row cannot issue duplicate page requests.
     */
    private boolean canLoadMore = true;
    private LoadingDialog loadingDialog;
    private ItemAdapter apiRequester;

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout titleLayout;
    private LinearLayout titleBack;
    private TextView titleText;

    private TextView sendButton;
    private EditText messageInput;
    /**
     * Uid of the author being replied to, sent as tag_uid; it is null when not replying.
     */
    private String replyUid;
    private String replyPrefix;

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Requests the first page at offset 0 on route 0, whose result branch stops the spinner.
        canLoadMore = false;
        apiRequester.fetchItemMessages(0, pid, 0, pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set and carry "uid", the user whose messages get the owner mark, and
        // "pid".
        Bundle data = getArguments();
        myUid = UserProfileStore.loadUserProfile(getActivity().getApplication()).uid;
        targetUid = data.getString("uid");
        pid = data.getLong("pid");

        apiRequester = new ItemAdapter(getActivity(), requestTag);
        loadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.item_message_list, null);

        //  title
        titleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.VISIBLE);
        titleBack = (LinearLayout) view.findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_OK to the caller and closes the host activity.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText("留言");


        sendButton = (TextView) view.findViewById(R.id.act_chatroom_send);
        messageInput = (EditText) view.findViewById(R.id.edit_text_out);
        messageInput.addTextChangedListener(inputWatcher);
        messageInput.setSingleLine(false);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);

        //  list
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // targetUid only drives the owner mark; the adapter decides reply visibility from the
        // stored profile.
        adapter = new MessageAdapter(getContext(), targetUid);
        adapter.itemClickListener = replyClickListener;
        adapter.loadMoreListener = loadMoreListener;
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtils.hideKeyboardFrom(getActivity(), recyclerView);
                }
                // Returning false still lets the list scroll and receive clicks after the keyboard
                // is hidden.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
        // A single vertical span makes a one-column list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The dialog is dismissed in the route 0 result or in the error branch.
        loadingDialog.show();
        canLoadMore = false;
        apiRequester.fetchItemMessages(0, pid, 0, pageSize);
        KeyboardUtils.hideKeyboard(getActivity());

        return view;
    }

    //----------------------------------------------------------------------------------------------
    //  event handler
    //----------------------------------------------------------------------------------------------

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // An empty input removes the send listener, so taps on the greyed button do nothing.
            // Until the first text change, this code sets no listener at all.
            if (charSequence.length() == 0) {
                sendButton.setOnClickListener(null);
                sendButton.setBackgroundResource(R.drawable.bkg_round_solid_green2_disable);
            } else {
                sendButton.setOnClickListener(sendClickListener);
                sendButton.setBackgroundResource(R.drawable.bkg_round_solid_green2);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // If the user edits into the reply prefix, the whole input is cleared and the reply is
            // dropped. For example, with prefix "@Ann", the text "@An hi" triggers this. The
            // watcher is removed around clear() so that clearing does not re-enter this method.
            if (replyPrefix != null && !editable.toString().startsWith(replyPrefix)) {
                messageInput.removeTextChangedListener(this);
                editable.clear();
                replyUid = null;
                replyPrefix = null;
                messageInput.addTextChangedListener(this);
            }
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String messageData;
            // The prefix is stripped before sending, and the recipient goes separately as tag_uid.
            // For example, "@Ann hello" with prefix "@Ann" sends " hello".
            if (replyPrefix != null && messageInput.getText().toString().startsWith(replyPrefix))
                messageData = messageInput.getText().subSequence(replyPrefix.length(), messageInput.length()).toString();
            else
                messageData = messageInput.getText().toString();
            // Text that is empty after trimming is not sent.
            if (!messageData.trim().equals("")) {
                // Input stays disabled until route 2 or the error branch enables it again.
                messageInput.setEnabled(false);
                Map<String, Object> params = new HashMap<>();
                params.put("uid", myUid);
                params.put("pid", pid);
                params.put("message", messageData);
                params.put("tag_uid", replyUid);
                apiRequester.post("client/item/message/add", 2, params);
            }
        }
    };

    private MessageAdapter.LoadMoreListener loadMoreListener = new MessageAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore(int itemCount) {
            // Ignored while another list request is pending or after a page returned nothing new.
            if (canLoadMore) {
                canLoadMore = false;
                apiRequester.fetchItemMessages(1, pid, itemCount, pageSize);
            }
        }
    };


    private MessageAdapter.ReplyClickListener replyClickListener = new MessageAdapter.ReplyClickListener() {
        @Override
        public void onReplyClick(View replyButton) {
            // An existing prefix is removed first, with the watcher detached. Otherwise the
            // watcher would see text that no longer starts with the prefix and clear everything.
            if (replyPrefix != null && messageInput.getText().toString().startsWith(replyPrefix)) {
                messageInput.removeTextChangedListener(inputWatcher);
                messageInput.getText().delete(0, replyPrefix.length());
                messageInput.addTextChangedListener(inputWatcher);
            }

            ItemMessage itemMessage = (ItemMessage) replyButton.getTag();

            // replyPrefix is updated before setText below, so the watcher finds the new prefix at
            // the start and keeps the text.
            replyUid = itemMessage.getUser_uid();
            replyPrefix = "@" + itemMessage.getUser_name();

            SpannableString prefixSpan = new SpannableString(replyPrefix);
            prefixSpan.setSpan(new ForegroundColorSpan(MessageListFragment.this.getResources().getColor(R.color.side_blue)), 0, prefixSpan.length(), 0);

            // The remaining user text is recolored black so that only the prefix shows the reply
            // color.
            SpannableString inputSpan = new SpannableString(messageInput.getText());
            inputSpan.setSpan(new ForegroundColorSpan(MessageListFragment.this.getResources().getColor(R.color.black)), 0, inputSpan.length(), 0);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(prefixSpan);
            builder.append(inputSpan);

            messageInput.setText(builder, TextView.BufferType.SPANNABLE);
            // Puts the cursor at the end so typing continues after the prefix and any existing
            // text.
            messageInput.setSelection(messageInput.length());
        }
    };


    //----------------------------------------------------------------------------------------------
    //  broadcast
    //----------------------------------------------------------------------------------------------

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");

            // Results carrying another tag are dropped; the data of a matching result is cast to
            // GenericRsp.
            if (resultParams != null && resultParams.getTag().equals(requestTag)) {
                GenericRsp rsp = (GenericRsp) resultParams.getData();
                if (rsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                    switch (resultParams.getRoute()) {
                        case 0:
                            List<ItemMessage> messages = (List<ItemMessage>) rsp.getData();
                            // An empty first page keeps the current rows, but the list is still
                            // redrawn and paging is re-enabled.
                            if (messages != null && messages.size() > 0)
                                adapter.setMessages(messages);
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                            refreshLayout.setRefreshing(false);
                            recyclerView.scrollToPosition(0);
                            loadingDialog.dismiss();
                            break;
                        case 1:
                            // Counts the rows before appending, because paging resumes only if the
                            // page added rows. For example, with 10 held and 0 returned, the count
                            // stays 10 and canLoadMore stays false, which ends paging.
                            int oldCount = adapter.getItemCount();
                            List<ItemMessage> messages2 = (List<ItemMessage>) rsp.getData();
                            if (messages2 != null && messages2.size() > 0) {
                                adapter.addMessages(messages2);
                            }
                            if (adapter.getItemCount() > oldCount)
                                canLoadMore = true;
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            // Reply state is cleared before setText so the watcher's prefix check
                            // does nothing; the empty text also disables send.
                            replyUid = null;
                            replyPrefix = null;

                            messageInput.setText("");
                            messageInput.setEnabled(true);

                            canLoadMore = false;
                            // Reloads the first page so the posted message appears.
                            apiRequester.fetchItemMessages(0, pid, 0, pageSize);
                            break;
                    }
                } else {
                    // Every busy state is reset on failure so the user can retry, and the toast
                    // shows the error code's message.
                    loadingDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    canLoadMore = true;
                    messageInput.setEnabled(true);
                    CommonUtil.showToast(getActivity(), rsp.getError().getErrorCode().getMessage());
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matches the action of the result broadcasts that the receiver expects.
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(getActivity(), resultReceiver, filter);
    }

    @Override
    public void onStop() {
        // Paired with the registration in onStart, so results arriving while the fragment is
        // stopped are not received.
        getActivity().unregisterReceiver(resultReceiver);
        super.onStop();
    }
}

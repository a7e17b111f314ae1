/*
 * Runs a one-to-one chat screen: it loads history from SyncApi, shows it in MessageAdapter, and
 * sends text, image, item and selected-item messages by handing bundles to sys_xmpp_service
 * through startService. The service and the API helpers answer with broadcasts that resultReceiver
 * filters by requestTag (API results) or by the "receiver" extra equal to TAG (service results).
 * The receiver is registered in onStart and unregistered in onStop, and onStart also starts a
 * fresh history load, so each return to the screen replaces the list. Sent messages are echoed
 * into MessageAdapter before any server confirmation, at index 0 of its list. SlideAnimation grows
 * and shrinks the input panel, and ShortcutAdapter appends canned phrases to the text box.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.chat.ImageInView;
import com.app.dragondrum.customlayout.customView.chat.ImageOutView;
import com.app.dragondrum.customlayout.customView.chat.MsgInView;
import com.app.dragondrum.customlayout.customView.chat.MsgOutView;
import com.app.dragondrum.customlayout.customView.chat.ProductItemInView;
import com.app.dragondrum.customlayout.customView.chat.ProductItemOutView;
import com.app.dragondrum.customlayout.customView.chat.SelectItemInView;
import com.app.dragondrum.customlayout.customView.chat.SelectItemOutView;
import com.app.dragondrum.customlayout.customView.chat.SysMsgInView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.SyncApi;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.enums.ChatMessageType;
import com.app.dragondrum.shareapp.object.user_profile_data;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.ChatLog;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.IntentData;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.service.xmpp.XmppMessage;
import com.app.dragondrum.shareapp.service.xmpp.sys_xmpp_service;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_image_filter.act_filter;
import com.app.dragondrum.shareapp.ui_upload.act_select_upload_type;
import com.app.dragondrum.shareapp.ui_view_photos.act_view_photos;
import com.app.dragondrum.shareapp.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Expects intent extras "uid", "name", "picture" and "room_id". The call order is onCreate (views
 * and API helpers), then onStart (receiver, service command, delayed load), then onPause and the
 * back button, which both send the service an ACTION 7 command.
 */
public class act_chat extends android.support.v7.app.AppCompatActivity {
    /**
     * Besides logging, TAG is the address for service replies: it is passed to the upload
     * dispatch, and the receiver accepts non-API broadcasts only when their "receiver" extra
     * equals it.
     */
    static final String TAG = act_chat.class.getSimpleName();
    private LinearLayout pictureButton;
    /**
     * With isOpen true, running keyinAnimation shrinks the panel, so this branch first flips it to
     * the growing direction and hides the keyboard. A click while an animation runs, or while
     * isOpen is false, goes to collapseKeyin instead. Example: the panel starts at its collapsed
     * height with isOpen true, so the first click grows it and the second click shrinks it.
     */
    private View.OnClickListener toggleKeyinListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (keyinAnimation.isOpen && !keyinAnimation.isAnimating) {
                KeyboardUtils.hideKeyboard(act_chat.this, keyinLayout);
                keyinAnimation.setOpen(false);
                keyinLayout.startAnimation(keyinAnimation);
            } else {
                collapseKeyin();
            }
        }
    };
    /**
     * Cast from getApplication() in onCreate, where ensureReady is called on it before any other
     * setup.
     */
    private application_variable app;
    /**
     * Makes the tracking-state query run on the first delayed load after creation, not on every
     * onStart.
     */
    private boolean firstLoad = true;
    /**
     * Gate for paging. It is cleared before each history request, reopened by a refresh response,
     * and reopened by a load-more response only when that response added rows, so an empty page
     * stops further paging until the next refresh.
     */
    private boolean needsLoadMore = true;
    /**
     * Read from the intent extras in onCreate; targetPicture becomes the avatar of messages that
     * arrive while the screen is open.
     */
    String targetUid, targetPicture;
    /**
     * Runs action 1 of getActionRunnable, which builds the menu popup on first use and shows it
     * under dropDownButton.
     */
    private View.OnClickListener dropDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActionRunnable(1).run();
        }
    };
    private View.OnClickListener viewUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(act_chat.this, FragmentViewActivity.class);
            intent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
            intent.putExtra("uid", targetUid);
            startActivity(intent);
        }
    };
    /**
     * The answer comes back through resultReceiver; its route 3 and 4 branches swap
     * trackUserButton between this listener and trackListener and update the button text.
     */
    private View.OnClickListener untrackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingDialog.show();
            userApi.untrackUser(4, UserProfileStore.loadUserProfile(getApplication()).uid, targetUid);
        }
    };
    private View.OnClickListener trackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingDialog.show();
            userApi.trackUser(UserProfileStore.loadUserProfile(getApplication()).uid, targetUid);
        }
    };
    /**
     * The receiver's route 10 branch opens SueContractListActivity when the response carries data
     * and otherwise shows a message dialog.
     */
    private View.OnClickListener reportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            contractApi.checkCanReport(Integer.valueOf(10), ownUid, targetUid);
        }
    };
    /**
     * imagePicker is created here when missing because onActivityResult later reads
     * imagePicker.currentPath from this same instance.
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (imagePicker == null) {
                imagePicker = new ImageHelper();
            }
            imagePicker.openCamera(act_chat.this);
        }
    };
    /**
     * pickImage is static, but the picker still has to exist: onActivityResult calls
     * getPathFromUri or getPathFromIntent on imagePicker when the pick returns.
     */
    private View.OnClickListener galleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (imagePicker == null) {
                imagePicker = new ImageHelper();
            }
            ImageHelper.pickImage(act_chat.this);
        }
    };
    /**
     * Each popup is created lazily, so any of them may still be null when this runs; the null
     * checks cover that.
     */
    private View.OnClickListener dismissPopupsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (confirmPopup != null) {
                confirmPopup.dismiss();
            }
            if (uploadPopup != null) {
                uploadPopup.dismiss();
            }
            if (menuPopup != null) {
                menuPopup.dismiss();
            }
            if (itemPopup != null) {
                itemPopup.dismiss();
            }
        }
    };
    /**
     * Whitespace-only input is ignored, although inputWatcher enables the send button for any
     * non-empty text. A single timestamp serves as create time, local row id and stanza id suffix;
     * for example, own uid "ab", target "cd" and rowId 1234 give stanza id "AB_CD_1234".
     */
    private View.OnClickListener sendTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String content = editText.getText().toString();
            if (!content.trim().equals("")) {
                long rowId = System.currentTimeMillis();
                XmppMessage chatMessage = new XmppMessage();
                String stanzaId = "";
                stanzaId = ownUid.toUpperCase()
                        + "_" + targetUid.toUpperCase()
                        + "_" + rowId;
                chatMessage.stanzaId = stanzaId;
                chatMessage.msg = content;
                chatMessage.type = ChatMessageType.TEXT.ordinal();
                chatMessage.createTime = rowId;
                chatMessage.status = 1;
                chatMessage.read = 0;
                // roomId comes from getLong on the extras, so it is 0 when "room_id" was absent,
                // and the parse below then yields 0.
                chatMessage.roomId = Integer.valueOf(roomId.toString());
                chatMessage.uid = targetUid;
                Intent intent = new Intent(act_chat.this, sys_xmpp_service.class);
                Bundle bundle = CommonUtil.messageToBundle(chatMessage);
                bundle.putString("to", targetUid);
                // room_id is put in the command only for a positive room; the item and
                // selected-item sends leave this key out.
                if (roomId != null && roomId > 0) {
                    bundle.putLong("room_id", roomId);
                }
                bundle.putInt("ACTION", 4);
                bundle.putLong("rowId", rowId);
                intent.putExtra("command", bundle);
                startService(intent);
                // Clearing the box fires inputWatcher with length 0, which removes the send click
                // listener until new text is typed.
                editText.setText("");
                // The local echo uses id 0 and temp status 1 until the server's copy arrives
                // through a later refresh. Its temp row id keys messageMap and is the value
                // messageActionListener later sends back to the service.
                ChatLog newMessage = new ChatLog();
                newMessage.setId(0L);
                newMessage.setType(ChatMessageType.TEXT);
                newMessage.setUid(ownUid);
                newMessage.setUser_name(ownName);
                newMessage.setUser_img(ownPicture);
                newMessage.setMessage(content);
                newMessage.setIs_receive(false);
                newMessage.setIs_read(false);
                newMessage.setCreate_time(rowId);
                newMessage.setTemp_status(1);
                newMessage.setTemp_row_id(rowId);
                messageAdapter.addMessage(newMessage);
                messageAdapter.notifyDataSetChanged();
                chatRecyclerView.scrollToPosition(0);
            }
        }
    };
    /**
     * Attached to every message row container. It collapses the panel and hides the keyboard, and
     * it returns false so the touch still reaches the row's own click listeners.
     */
    View.OnTouchListener inputTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            collapseKeyin();
            KeyboardUtils.hideKeyboard(act_chat.this, keyinLayout);
            return false;
        }
    };
    /**
     * The view tag holds the product id as a String; a non-numeric tag makes Long.valueOf throw.
     * The reply is handled by the receiver's route 6 branch, which opens act_description.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String pid = (String) view.getTag();
            itemApi.viewItem(Integer.valueOf(6), Long.valueOf(pid));
        }
    };
    /**
     * Re-issues a send for an outgoing row: the tag is parsed as the row id, and the command
     * carries only "to", "rowId" and ACTION 4, not the message fields that the first send put in
     * the bundle. Any parse or start failure lands in the catch.
     */
    private View.OnClickListener messageActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Long rowId = Long.parseLong("" + view.getTag());
                Bundle bundle = new Bundle();
                bundle.putString("to", targetUid);
                bundle.putLong("rowId", rowId);
                bundle.putInt("ACTION", 4);
                Intent intent = new Intent(act_chat.this, sys_xmpp_service.class);
                intent.putExtra("command", bundle);
                startService(intent);
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
    };
    /**
     * The tag is the image URL. It is passed as a one-element "PhotoUrls" list inside a "data"
     * bundle, the shape act_view_photos is started with here.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(act_chat.this, act_view_photos.class);
            Bundle bundle = new Bundle();
            ArrayList<String> urls = new ArrayList<>();
            urls.add((String) view.getTag());
            bundle.putStringArrayList("PhotoUrls", urls);
            intent.putExtra("data", bundle);
            startActivity(intent);
        }
    };
    private ImageView sendIcon;
    private String ownUid, ownName, ownPicture, targetName;
    private TextView titleText;
    private AdjustableImageView backButton, dropDownButton;
    /**
     * Boxed because it comes from extras.getLong. Several places turn it into an int with
     * Integer.valueOf(roomId.toString()), which throws NumberFormatException for values outside
     * the int range.
     */
    private Long roomId;
    private PopupWindow menuPopup;
    private PopupWindow uploadPopup;
    private boolean uploadPending;
    private RelativeLayout helpBar;
    private RecyclerView chatRecyclerView;
    private SyncApi chatLoader;
    private UserApi userApi;
    private ItemAdapter itemApi;
    private ContractAdapter contractApi;
    private ImageHelper imagePicker;
    private RelativeLayout keyinLayout;
    LoadingDialog loadingDialog;
    private SlideAnimation keyinAnimation;
    private RelativeLayout trackUserButton;
    private TextView trackUserText;
    private PopupWindow confirmPopup;
    /**
     * A random tag per activity instance, shared by all four API helpers in onCreate, so the
     * receiver can ignore API results meant for other screens.
     */
    private String requestTag = UUID.randomUUID().toString();
    private LinearLayout functionContainer;
    private LinearLayout cameraButton;
    private LinearLayout itemButton;
    private LinearLayout contractButton;
    private LinearLayout postButton;
    EditText editText;
    private LinearLayout sendLayout;
    MessageAdapter messageAdapter;
    private PopupWindow itemPopup;
    private int itemType;
    private boolean isTracked = false;
    /**
     * Handles two kinds of broadcast. A broadcast whose ResultParams carries this screen's
     * requestTag is an API result and is dispatched on its route. Any other broadcast, including
     * one with a foreign tag, goes to the else branch, where it is handled only if its "receiver"
     * extra equals TAG. The else branch calls equals on that extra, so it assumes every broadcast
     * on this action carries one.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams != null && resultParams.getTag().equals(requestTag)) {
                GenericRsp genericRsp = (GenericRsp) resultParams.getData();
                // A result is applied only when the HTTP code is 200 and the API error code is
                // Success. Otherwise the loading dialog is dismissed and a toast shows the API's
                // message or a network error.
                if (resultParams.getHttp_response_code().equals(200)) {
                    if (genericRsp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                        switch (resultParams.getRoute()) {
                            case 0://聊天記錄(刷新)
                                // A refresh clears both the list and the row-id map. When the
                                // returned list is non-empty, the adapter takes that list object
                                // itself; an empty or null result leaves the screen with no rows.
                                messageAdapter.messages.clear();
                                messageAdapter.messageMap.clear();
                                if (genericRsp.getData() != null) {
                                    List<ChatLog> chatLogs = (List<ChatLog>) genericRsp.getData();
                                    if (chatLogs.size() > 0) {
                                        messageAdapter.messages = chatLogs;
                                    }
                                }
                                messageAdapter.notifyDataSetChanged();
                                needsLoadMore = true;
                                loadingDialog.dismiss();
                                break;
                            case 1://聊天記錄(讀取更多)
                                if (genericRsp.getData() != null) {
                                    List<ChatLog> chatLogs = (List<ChatLog>) genericRsp.getData();
                                    // Paging is reopened only if rows were added. For example,
                                    // with 20 rows a page of 20 gives 40 > 20 and reopens it,
                                    // while an empty page leaves needsLoadMore false.
                                    int previousCount = messageAdapter.getItemCount();
                                    if (chatLogs.size() > 0) {
                                        messageAdapter.messages.addAll(chatLogs);
                                    }
                                    if (messageAdapter.getItemCount() > previousCount) {
                                        needsLoadMore = true;
                                    }
                                    messageAdapter.notifyDataSetChanged();
                                }
                                loadingDialog.dismiss();
                                break;
                            case 2: //追踪狀態
                                // The Boolean is unboxed, so a null payload would throw here. The
                                // value only affects the menu when the menu is first built in
                                // action 1; after that, routes 3 and 4 update the button directly.
                                Boolean trackState = (Boolean) genericRsp.getData();
                                if (trackState) {
                                    isTracked = true;
                                } else {
                                    isTracked = false;
                                }
                                break;
                            case 3: //追踪用戶
                                trackUserButton.setOnClickListener(untrackListener);
                                trackUserText.setText("取消追蹤此用戶");
                                loadingDialog.dismiss();
                                break;
                            case 4: //取消追踪用戶
                                trackUserButton.setOnClickListener(trackListener);
                                trackUserText.setText("追蹤此用戶");
                                loadingDialog.dismiss();
                                break;
                            case 6://查看單個Item進入Item頁
                                // Only pid and img1 are passed on; act_description is started with
                                // nothing else about the item.
                                Item item = (Item) genericRsp.getData();
                                Intent descriptionIntent = new Intent(act_chat.this, act_description.class);
                                descriptionIntent.putExtra("pid", item.getPid());
                                descriptionIntent.putExtra("img1", item.getImg1());
                                startActivity(descriptionIntent);
                                break;
                            case 10:
                                // Reads the same payload object as genericRsp. Non-null data is
                                // taken to mean the two users share orders, so the complaint list
                                // opens; with no data the user sees a dialog instead.
                                GenericRsp genericPack = (GenericRsp) resultParams.getData();
                                if (genericPack != null && genericPack.getData() != null) {

                                    Intent intent2 = new Intent(act_chat.this, SueContractListActivity.class);
                                    intent2.putExtra("uid", ownUid);
                                    intent2.putExtra("target_uid", targetUid);
                                    startActivity(intent2);
                                } else {
                                    new MessageDialog2(act_chat.this, null, "您與此用戶沒有任何訂單\n故無法提出申訴").show();
                                }
                                break;
                            default:
                                break;
                        }
                    } else {//API錯誤
                        loadingDialog.dismiss();
                        CommonUtil.showToast(act_chat.this, genericRsp.getError().getErrorCode().getMessage());
                    }
                } else {//連線錯誤
                    loadingDialog.dismiss();
                    CommonUtil.showToast(act_chat.this, "網路錯誤");
                }
            } else {
                // A missing "resultCode" reads as 0, which falls to the default branch and only
                // dismisses the loading dialog.
                String receiver = intent.getStringExtra("receiver");
                if (receiver.equals(TAG)) {
                    int errorCode = intent.getIntExtra("resultCode", 0x00);
                    Bundle resultData = intent.getBundleExtra("resultData");
                    switch (errorCode) {
                        // The route and route_action come from the reply. handleUploadResult
                        // dispatched route 5 with route_action 1, so when those values come back
                        // the second, sending step runs.
                        case 0x0B: //圖片上傳成功
                            loadingDialog.dismiss();
                            int route = resultData.getInt("route");
                            int route_action = resultData.getInt("route_action");
                            handleUploadResult(resultData, route, route_action);
                            break;
                        case 0x0C: //圖片上傳失敗
                            loadingDialog.dismiss();
                            CommonUtil.showToast(act_chat.this, "上傳圖片失敗");
                            break;
                        // The message becomes a ChatLog with the target's picture as avatar and
                        // goes to index 0 by the same reverse, add, reverse sequence as
                        // addMessage. Unlike addMessage, it creates no messageMap entry and does
                        // not scroll.
                        case 21: //被動取得訊息
                            Bundle bundle = resultData;
                            XmppMessage message = CommonUtil.bundleToMessage(bundle);
                            ChatLog newMessage = new ChatLog(message, targetPicture);
                            Collections.reverse(messageAdapter.messages);
                            messageAdapter.messages.add(newMessage);
                            Collections.reverse(messageAdapter.messages);
                            messageAdapter.notifyDataSetChanged();
                            break;
                        case 22:
                            loadingDialog.dismiss();
                            break;
                        // Compared case-insensitively, so uid "Ab" matches target "aB". A receipt
                        // from the target marks every row read, incoming rows included.
                        case 23: //已讀
                            String from_uid = resultData.getString("from_uid");
                            String reader_uid = resultData.getString("to_uid");
                            if (from_uid.toUpperCase().equals(targetUid.toUpperCase())) {
                                messageAdapter.markAllRead();
                                messageAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 24:
                            break;
                        case 99: //無網路
                            loadingDialog.dismiss();
                            CommonUtil.showToast(act_chat.this, "沒有網路!!!");
                            int last_action = resultData.getInt("ACTION");
                            if (last_action == 4) {

                            }
                            break;
                        default:
                            loadingDialog.dismiss();
                            break;
                    }
                }
            }
        }
    };
    /**
     * Enables sending only while the box has text, and swaps the send icon to match. Both are
     * recomputed on every change, so deleting the last character disables sending again.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            sendLayout.setOnClickListener(charSequence.length() > 0 ? sendTextListener : null);
            sendIcon.setImageResource(charSequence.length() > 0 ? R.drawable.icon_chat_send_active : R.drawable.icon_chat_send_normal);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Results are handled for any result code except RESULT_CANCELED (0). A cancelled picker,
     * filter or selector leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 0) {
            switch (requestCode) {
                case 2:
                    this.setResult(RESULT_OK);
                    this.setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                    break;
                // Before KitKat the path is resolved from the returned Uri, otherwise from the
                // whole intent. The filter launch below reads imagePicker.currentPath, so this
                // step must come first.
                case 8:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        imagePicker.getPathFromUri(act_chat.this, data.getData());
                    } else {
                        imagePicker.getPathFromIntent(act_chat.this, data);
                    }
                    if (uploadPopup != null) {
                        uploadPopup.dismiss();
                    }
                    Intent intent = new Intent(act_chat.this, act_filter.class);
                    intent.putExtra("image", imagePicker.currentPath);
                    startActivityForResult(intent, 19);
                    break;
                // Goes straight to the filter with the path already held by the imagePicker
                // instance that launched the capture; no path is read from the result intent.
                case 7:
                    if (uploadPopup != null) {
                        uploadPopup.dismiss();
                    }
                    Intent intent2 = new Intent(act_chat.this, act_filter.class);
                    intent2.putExtra("image", imagePicker.currentPath);
                    startActivityForResult(intent2, 19);
                    break;
                // Request code 19 is the one used for act_filter above. Its "image" result starts
                // the two-step upload in handleUploadResult at route 5, step 0.
                case 19:
                    final Bundle bundle4 = new Bundle();
                    bundle4.putString("image", data.getStringExtra("image"));
                    handleUploadResult(bundle4, 5, 0);
                    break;
                // Request code 51 is the one action 2 uses for act_select_upload_type. The posted
                // item is announced as an ITEM message with the name in arg1, the pid string in
                // arg2, and price plus deposit in arg3; for example, price 100 and deposit 50 give
                // "150".
                case 51://新增好物項目後的callback
                    Item newItem = (Item) data.getSerializableExtra("Item");
                    long rowId = System.currentTimeMillis();
                    String content = "" + ownName + "已上傳好物，請點選此視窗來進行交易...\n商品名稱:" + newItem.getPname();
                    String stanzaId = ownUid.toUpperCase()
                            + "_" + targetUid.toUpperCase()
                            + "_" + rowId;
                    String url = newItem.getImg1();
                    String arg1 = newItem.getPname();
                    String arg2 = "" + newItem.getPid();
                    int money = newItem.getPrice() + newItem.getDeposit();
                    String arg3 = "" + money;
                    XmppMessage chatMessage = new XmppMessage();
                    chatMessage.status = 1;
                    chatMessage.uid = targetUid;
                    chatMessage.type = ChatMessageType.ITEM.ordinal();
                    chatMessage.stanzaId = stanzaId;
                    chatMessage.createTime = rowId;
                    chatMessage.msg = content;
                    chatMessage.img = url;
                    chatMessage.arg1 = arg1;
                    chatMessage.arg2 = arg2;
                    chatMessage.arg3 = arg3;
                    chatMessage.roomId = Integer.valueOf(roomId.toString());
                    // The echo is added and shown before the service is started, and it uses the
                    // same rowId as the command so a later resend by row id refers to this row.
                    messageAdapter.addTypedMessage(ChatMessageType.ITEM,
                            content, url, arg1, arg2, arg3,
                            rowId, rowId);
                    messageAdapter.notifyDataSetChanged();
                    chatRecyclerView.scrollToPosition(0);
                    if (itemPopup != null) {
                        itemPopup.dismiss();
                    }
                    Intent intent3 = new Intent(act_chat.this, sys_xmpp_service.class);
                    Bundle bundle5 = CommonUtil.messageToBundle(chatMessage);
                    bundle5.putString("to", targetUid);
                    bundle5.putLong("rowId", rowId);
                    bundle5.putInt("ACTION", 4);
                    intent3.putExtra("command", bundle5);
                    startService(intent3);
                    editText.setText("");
                    break;
                // Request code 36 is the one the item button uses for ItemTargetSelectorActivity;
                // the chosen items arrive wrapped in IntentData under "data".
                case 36://交易時選取了交易對象, 並回傳其選取的好物
                    List<SimpleItem> selectedItems = (List<SimpleItem>) ((IntentData) data.getSerializableExtra("data")).getData();
                    sendSelectedItems(selectedItems);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends one SELECT_ITEM message per chosen item and redraws once at the end; a null or empty
     * list does nothing. Row ids are forced to increase so items sent in the same millisecond stay
     * distinct. For example, a clock of 5000 for two items gives 5000 then 5001, and a clock of
     * 5001 for a third gives max(5001, 5002) = 5002. arg3 here is the price alone, without a
     * deposit.
     */
    private void sendSelectedItems(List<SimpleItem> selectedItems) {
        if (selectedItems != null && selectedItems.size() > 0) {
            long lastRowId = 0L;
            for (SimpleItem selectedItem : selectedItems) {
                long rowId = Math.max(System.currentTimeMillis(), lastRowId + 1);
                lastRowId = rowId;
                String stanzaId = ownUid.toUpperCase()
                        + "_" + targetUid.toUpperCase()
                        + "_" + rowId;
                String content = "" + ownName + "已選擇好物，請點選此視窗來進行交易...\n商品名稱:" + selectedItem.getPname();
                String url = selectedItem.getImg1();
                String arg1 = selectedItem.getPname();
                String arg2 = "" + selectedItem.getPid();
                String arg3 = "" + selectedItem.getPrice();
                XmppMessage chatMessage = new XmppMessage();
                chatMessage.status = 1;
                chatMessage.uid = targetUid;
                chatMessage.type = ChatMessageType.SELECT_ITEM.ordinal();
                chatMessage.stanzaId = stanzaId;
                chatMessage.createTime = rowId;
                chatMessage.msg = content;
                chatMessage.img = url;
                chatMessage.arg1 = arg1;
                chatMessage.arg2 = arg2;
                chatMessage.arg3 = arg3;
                chatMessage.roomId = Integer.valueOf(roomId.toString());
                messageAdapter.addTypedMessage(ChatMessageType.SELECT_ITEM,
                        content, url, arg1, arg2, arg3,
                        rowId, rowId);
                Intent intent3 = new Intent(act_chat.this, sys_xmpp_service.class);
                Bundle bundle5 = CommonUtil.messageToBundle(chatMessage);
                bundle5.putString("to", targetUid);
                bundle5.putLong("rowId", rowId);
                bundle5.putInt("ACTION", 4);
                intent3.putExtra("command", bundle5);
                startService(intent3);
                editText.setText("");
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the shrinking direction and starts the animation. When the panel is already at its
     * collapsed height, applyTransformation leaves the height unchanged, so calling this
     * repeatedly is harmless.
     */
    final void collapseKeyin() {
        keyinAnimation.setOpen(true);
        keyinLayout.startAnimation(keyinAnimation);
    }


    /**
     * Wraps one of four screen actions in a Runnable so that click listeners can trigger it with
     * run(). Unknown action values do nothing.
     */
    public final Runnable getActionRunnable(final int action) {

        return new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case 0:
                        // The upload popup is inflated once and reused. backButton serves only as
                        // the parent that showAtLocation needs for its window.
                        uploadPending = false;
                        if (uploadPopup == null) {
                            LayoutInflater mLayoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View popUpView = mLayoutInflater.inflate(R.layout.popup_upload_way, null);
                            TextView text = (TextView) popUpView.findViewById(R.id.title);
                            text.setText("");
                            RelativeLayout controller = (RelativeLayout) popUpView.findViewById(R.id.upload_controller);
                            controller.setOnClickListener(dismissPopupsListener);
                            ImageView fromCamera = (ImageView) popUpView.findViewById(R.id.icon_upload_camera);
                            fromCamera.setOnClickListener(cameraListener);

                            ImageView fromPhoto = (ImageView) popUpView.findViewById(R.id.icon_upload_photo);
                            fromPhoto.setOnClickListener(galleryListener);
                            uploadPopup = new PopupWindow(popUpView,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        uploadPopup.showAtLocation(backButton, Gravity.CENTER, 0, 0);
                        break;
                    case 1:
                        // The menu is built on first use. The track button's listener and text are
                        // chosen from isTracked at that moment, and the receiver's routes 3 and 4
                        // keep them in step afterwards.
                        if (menuPopup == null) {
                            LayoutInflater mLayoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View popUpView = mLayoutInflater.inflate(R.layout.popup_menu_chat, null);

                            RelativeLayout viewUserButton = (RelativeLayout) popUpView.findViewById(R.id.view_user);
                            trackUserButton = (RelativeLayout) popUpView.findViewById(R.id.tract_user);
                            trackUserText = (TextView) trackUserButton.findViewById(R.id.tract_user_text);

                            RelativeLayout sueUserButton = (RelativeLayout) popUpView.findViewById(R.id.sue_user);

                            viewUserButton.setOnClickListener(viewUserListener);
                            if (isTracked) {
                                trackUserButton.setOnClickListener(untrackListener);
                                trackUserText.setText("取消追蹤此用戶");
                            } else {
                                trackUserButton.setOnClickListener(trackListener);
                                trackUserText.setText("追蹤此用戶");
                            }
                            sueUserButton.setOnClickListener(reportListener);

                            popUpView.findViewById(R.id.menu_controller)
                                    .setOnClickListener(dismissPopupsListener);
                            menuPopup = new PopupWindow(popUpView,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        menuPopup.showAsDropDown(dropDownButton, 0, 0);
                        break;
                    // The chosen item type comes back through onActivityResult under request code
                    // 51.
                    case 2:
                        Intent intent = new Intent(act_chat.this, act_select_upload_type.class);
                        intent.putExtra("CurrentItemType", itemType);
                        startActivityForResult(intent, 51);
                        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_in);
                        break;
                    case 3:
                        // Scrolls to index 0, which is where addMessage puts the newest row; an
                        // empty list is skipped.
                        if (chatRecyclerView.getChildCount() > 0) {
                            chatRecyclerView.scrollToPosition(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Runs the image upload in two steps keyed by route 5. Step 0 shows the loading dialog, makes
     * a row id and stanza id, and hands the file path to the AWS service with TAG as the reply
     * address. Step 1 runs when the reply's route_action is 1; it sends an IMAGE message with the
     * returned URL and adds a local echo. Other routes or steps are ignored.
     */
    final void handleUploadResult(Bundle resultData, int route, int route_action) {
        final XmppMessage chatMessage;
        Bundle data = new Bundle();
        data.putInt("route", route);
        // route_action is stored one higher, so the reply to step 0 names step 1.
        data.putInt("route_action", route_action + 1);
        switch (route) {
            case 5:
                switch (route_action) {
                    case 0:
                        loadingDialog.show();
                        // The rowId declared here is scoped to the whole inner switch, which is
                        // why step 1 can assign it without declaring it again.
                        long rowId = System.currentTimeMillis();
                        data.putString("uid", ownUid);
                        String imagePath = resultData.getString("image");
                        String stanzaId = "";
                        stanzaId = ownUid.toUpperCase()
                                + "_" + targetUid.toUpperCase()
                                + "_" + rowId;
                        data.putString("stanzaid", stanzaId);
                        data.putLong("rowId", rowId);
                        data.putString("path", imagePath);
                        application_variable.getAwsService().dispatch(this, data, 4, 0, TAG);
                        break;
                    case 1:
                        // Step 1 reuses the row id and stanza id created in step 0 and carried
                        // through the service reply, so the chat message and its echo share one
                        // id.
                        rowId = resultData.getLong("rowId");
                        String imageUrl = resultData.getString("url");
                        new XmppMessage();
                        chatMessage = new XmppMessage();
                        chatMessage.status = 1;
                        chatMessage.uid = targetUid;
                        chatMessage.type = ChatMessageType.IMAGE.ordinal();
                        chatMessage.stanzaId = resultData.getString("stanzaid");
                        chatMessage.createTime = rowId;
                        chatMessage.msg = ownName + "傳送了圖片";
                        chatMessage.img = imageUrl;
                        Intent intent = new Intent(act_chat.this, sys_xmpp_service.class);
                        Bundle bundle = CommonUtil.messageToBundle(chatMessage);
                        bundle.putString("to", targetUid);
                        bundle.putLong("rowId", rowId);
                        bundle.putInt("ACTION", 4);
                        intent.putExtra("command", bundle);

                        startService(intent);
                        ChatLog newMessage = new ChatLog();
                        newMessage.setId(0L);
                        newMessage.setType(ChatMessageType.IMAGE);
                        newMessage.setUid(ownUid);
                        newMessage.setUser_name(ownName);
                        newMessage.setUser_img(ownPicture);
                        newMessage.setMessage(ownName + "傳送了圖片");
                        newMessage.setImg(imageUrl);
                        newMessage.setIs_receive(false);
                        newMessage.setIs_read(false);
                        newMessage.setCreate_time(rowId);
                        newMessage.setTemp_status(1);
                        newMessage.setTemp_row_id(rowId);
                        messageAdapter.addMessage(newMessage);
                        messageAdapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                        collapseKeyin();
                        chatRecyclerView.scrollToPosition(0);
                        // Cache files are removed only after the message is sent and echoed; a
                        // failed upload goes to the receiver's failure branch and skips this.
                        ImageHelper.clearCacheFiles(this);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the views and API helpers. getIntent().getExtras() must be non-null, and "uid" must
     * be present, since onStart and onPause call toLowerCase on targetUid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room);

        chatLoader = new SyncApi(act_chat.this, requestTag);
        userApi = new UserApi(act_chat.this, requestTag);
        itemApi = new ItemAdapter(act_chat.this, requestTag);
        contractApi = new ContractAdapter(act_chat.this, requestTag);
        app = (application_variable) act_chat.this.getApplication();
        app.ensureReady();
        imagePicker = new ImageHelper();
        loadingDialog = new LoadingDialog(act_chat.this);

        backButton = (AdjustableImageView) findViewById(R.id.icon_back);
        // Tells the service ACTION 7, then finishes with RESULT_OK and the same slide-out
        // animation used when request code 2 returns.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(act_chat.this, sys_xmpp_service.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ACTION", 7);
                intent.putExtra("command", bundle);
                startService(intent);
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });
        user_profile_data data = UserProfileStore.loadUserProfile(getApplication());
        ownUid = data.uid;
        ownName = data.name;
        ownPicture = data.picture;
        Bundle extras = getIntent().getExtras();
        targetUid = extras.getString("uid");
        targetName = extras.getString("name");
        // A missing, empty or literal "null" name becomes a fixed prefix followed by the uid, so
        // the title is never blank.
        if (targetName == null || targetName.isEmpty() || targetName.equals("null")) {
            targetName = "使用者" + targetUid;
        }
        targetPicture = extras.getString("picture");

        roomId = extras.getLong("room_id");
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(targetName);
        dropDownButton = (AdjustableImageView) findViewById(R.id.dropDown);
        dropDownButton.setOnClickListener(dropDownListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Orientation 1 is LinearLayoutManager.VERTICAL. Stacking from the end keeps a short list
        // pinned to the bottom of the view.
        layoutManager.setOrientation(1);
        layoutManager.setReverseLayout(false);
        layoutManager.setStackFromEnd(true); //stackFromEnd
        messageAdapter = new MessageAdapter();
        chatRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(messageAdapter);
        helpBar = (RelativeLayout) findViewById(R.id.helpBar);
        helpBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                collapseKeyin();
                return false;
            }
        });

        RecyclerView shortcutView = (RecyclerView) findViewById(R.id.ShortcutRecyclerView);
        // 0 is LinearLayoutManager.HORIZONTAL, so the shortcut phrases scroll sideways.
        LinearLayoutManager shortcutLayoutManager = new LinearLayoutManager(getApplicationContext(), 0, false);
        shortcutView.setLayoutManager(shortcutLayoutManager);
        shortcutView.setAdapter(new ShortcutAdapter());

        keyinLayout = (RelativeLayout) findViewById(R.id.act_chatroom_keyin);
        // The panel's height at creation becomes the collapsed height; the expanded height is the
        // count divided by 2.5 and truncated, so 1000 gives 400 and 999 gives 399.
        ViewGroup.LayoutParams layoutParams = keyinLayout.getLayoutParams();
        ScreenInfo.getInstance(this);
        int height = ServiceCounters.getFirstCount(this);
        keyinAnimation = new SlideAnimation(
                keyinLayout,
                (int) (height / 2.5),
                layoutParams.height
        );
        keyinAnimation.setDuration(300);

        // The second function layer starts hidden.
        functionContainer = (LinearLayout) findViewById(R.id.function_container_layer2);
        functionContainer.setVisibility(View.GONE);

        pictureButton = (LinearLayout) findViewById(R.id.btn_picture);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery button reuses the same lazy picker set-up as galleryListener; the
                // path is read back in onActivityResult.
                uploadPending = false;
                if (imagePicker == null) {
                    imagePicker = new ImageHelper();
                }
                ImageHelper.pickImage(act_chat.this);
            }
        });
        cameraButton = (LinearLayout) findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPending = false;
                if (imagePicker == null) {
                    imagePicker = new ImageHelper();
                }
                imagePicker.openCamera(act_chat.this);
            }
        });
        itemButton = (LinearLayout) findViewById(R.id.btn_item);
        itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen items come back under request code 36 and are sent by
                // sendSelectedItems.
                Intent intent = new Intent(act_chat.this, ItemTargetSelectorActivity.class);
                intent.putExtra("target_uid", targetUid);
                intent.putExtra("target_name", targetName);
                startActivityForResult(intent, 36);
            }
        });
        contractButton = (LinearLayout) findViewById(R.id.btn_contract);
        contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 37 has no branch in onActivityResult, so nothing runs when this
                // activity returns.
                Intent intent = new Intent(act_chat.this, act_chat_contract.class);
                intent.putExtra("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                intent.putExtra("target_uid", targetUid);
                startActivityForResult(intent, 37);
            }
        });
        postButton = (LinearLayout) findViewById(R.id.btn_post);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as action 2 of getActionRunnable: opens act_select_upload_type for result
                // 51.
                getActionRunnable(2).run();
            }
        });
        ((LinearLayout) findViewById(R.id.act_chatroom_pic_layout)).setOnClickListener(toggleKeyinListener);
        // Tapping the text box collapses the panel so it does not stay open under the keyboard.
        editText = (EditText) findViewById(R.id.edit_text_out);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseKeyin();
            }
        });
        editText.addTextChangedListener(inputWatcher);
        sendLayout = (LinearLayout) findViewById(R.id.act_chatroom_send_layout);
        sendIcon = (ImageView) findViewById(R.id.act_chatroom_send);
    }

    /**
     * Counterpart of the ACTION 3 chatmode 2 command in onStart. The uid is lowercased the same
     * way in both, so the service sees the same key.
     */
    @Override
    public void onPause() {
        //關閉聊天室模式
        Intent intent = new Intent(act_chat.this, sys_xmpp_service.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION", 7);
        bundle.putInt("chatmode", 0);
        bundle.putString("uid", targetUid.toLowerCase());
        intent.putExtra("command", bundle);
        startService(intent);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers the receiver before any request is made, so no reply can arrive unheard, then
     * tells the service this room is open. CHATID comes from roomId as an int.
     */
    @Override
    public void onStart() {
        //設置注冊Intent
        final IntentFilter intentFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, resultReceiver, intentFilter); //註冊廣播
        Intent intent = new Intent(act_chat.this, sys_xmpp_service.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION", 3);
        bundle.putInt("chatmode", 2);
        bundle.putString("uid", targetUid.toLowerCase());
        bundle.putInt("CHATID", Integer.valueOf(roomId.toString()));
        intent.putExtra("command", bundle);
        startService(intent);   //start message service
        Handler handler = new Handler();
        // Posted 100 ms later on the main thread. needsLoadMore is closed first, so rows bound
        // before the refresh answer cannot start a load-more; the refresh reply reopens it. Each
        // onStart reloads from offset 0.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
                needsLoadMore = false;
                chatLoader.getChatLogs(0, ownUid, targetUid, 0);
                if (firstLoad) {
                    firstLoad = false;
                    userApi.isTracked(ownUid, targetUid);
                }
            }
        };
        handler.postDelayed(runnable, 100);

        super.onStart();
    }

    /**
     * Pairs with the registration in onStart; replies that arrive after this point are not
     * delivered here.
     */
    @Override
    public void onStop() {
        //停止廣播監聽
        unregisterReceiver(resultReceiver);
        super.onStop();
    }


    /**
     * Holds the row's LinearLayout, which onBindViewHolder empties and refills on every bind.
     */
    private final class MessageHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        public MessageHolder(LinearLayout itemView) {
            super(itemView);
            container = itemView;
        }
    }

    /**
     * Keeps messages in one list with the newest row at index 0 and every row in a single view
     * type. messageMap keys rows added through addMessage by their temp row id. The list is filled
     * or replaced by the refresh and load-more branches of resultReceiver.
     */
    private final class MessageAdapter extends RecyclerView.Adapter {
        List<ChatLog> messages = new ArrayList<>();
        Map<Long, ChatLog> messageMap = new HashMap<>();
        LinearLayout.LayoutParams itemParams;

        MessageAdapter() {
            itemParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a bare container with the shared touch listener; its content is
            // built per bind.
            LinearLayout container = new LinearLayout(act_chat.this);
            container.setLayoutParams(itemParams);
            container.setOnTouchListener(inputTouchListener);
            return new MessageHolder(container);
        }

        /**
         * Builds a new child view on every bind instead of reusing the old one. A row counts as
         * incoming when its uid differs from the own uid, ignoring case. Outgoing views also get
         * the temp status, read flag, the resend listener and the row id as an int; local echoes
         * have id 0.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageHolder newHolder = (MessageHolder) holder;
            ChatLog messageData = messages.get(position);
            boolean isLeft = !messageData.getUid().toUpperCase().equals(ownUid.toUpperCase());
            int messageStatus = messageData.getTemp_status();
            int isRead = messageData.is_read() ? 1 : 0;
            View messageView = null;

            newHolder.container.removeAllViews();
            if (isLeft) {
                newHolder.container.setGravity(Gravity.LEFT);
            } else {
                newHolder.container.setGravity(Gravity.RIGHT);
            }
            switch (messageData.getType()) {
                // TIME and CONTRACT rows are drawn as empty Views.
                case TIME:
                    messageView = new View(act_chat.this);
                    break;
                case TEXT:
                    if (isLeft) {
                        messageView = new MsgInView(
                                act_chat.this, messageData.getUser_img(), messageData.getMessage(), messageData.getCreate_time());
                    } else {
                        messageView = new MsgOutView(act_chat.this, messageData.getMessage(), messageData.getCreate_time().longValue(), messageStatus, messageActionListener, Integer.valueOf(messageData.getId().toString()).intValue(), isRead);

                    }
                    break;
                case IMAGE:
                    if (isLeft) {
                        messageView = new ImageInView(act_chat.this, messageData.getUser_img(),
                                messageData.getImg(), messageData.getCreate_time().longValue(), photoClickListener);
                    } else {
                        messageView = new ImageOutView(act_chat.this,
                                messageData.getImg(), messageData.getCreate_time().longValue(),
                                photoClickListener, messageStatus, messageActionListener, Integer.valueOf(messageData.getId().toString()).intValue(), isRead);

                    }
                    break;
                case ITEM:
                    if (isLeft) {
                        messageView = new ProductItemInView(act_chat.this, messageData.getUser_img(),
                                "物品已上架!", messageData.getImg(), messageData.getArg1(),
                                messageData.getArg3(), messageData.getCreate_time().longValue(), itemClickListener, messageData.getArg2());
                    } else {
                        messageView = new ProductItemOutView(act_chat.this, "物品已上架!",
                                messageData.getImg(), messageData.getArg1(), messageData.getArg3(), messageData.getCreate_time().longValue(),
                                itemClickListener, messageData.getArg2(), messageStatus, messageActionListener, Integer.valueOf(messageData.getId().toString()).intValue(), isRead);
                    }
                    break;
                case CONTRACT:
                    messageView = new View(act_chat.this);
                    break;
                case SYSTEM:
                    messageView = new SysMsgInView(act_chat.this, messageData.getMessage());
                    break;
                case SELECT_ITEM:
                    if (isLeft) {
                        messageView = new SelectItemInView(act_chat.this, messageData.getUser_img(),
                                messageData.getImg(), messageData.getArg1(), messageData.getArg3(), messageData.getCreate_time().longValue(), itemClickListener, messageData.getArg2());
                    } else {
                        messageView = new SelectItemOutView(act_chat.this,
                                messageData.getImg(), messageData.getArg1(), messageData.getArg3(), messageData.getCreate_time().longValue(), itemClickListener, messageData.getArg2(), messageStatus, messageActionListener, Integer.valueOf(messageData.getId().toString()).intValue(), isRead);
                    }
                    break;
                default:
                    break;
            }
            newHolder.container.addView(messageView);
            // Reaching the last index while the gate is open closes the gate and asks for the next
            // page at offset messages.size(). For example, 20 rows bound at position 19 request
            // from offset 20.
            if (needsLoadMore && position + 1 == messages.size()) {
                //to load more messages
                needsLoadMore = false;
                chatLoader.getChatLogs(1, ownUid, targetUid, messages.size());
            }
        }

        /**
         * Fills an outgoing ChatLog from the own profile. rowId becomes the create time and time
         * becomes the temp row id; both callers here pass the same value.
         */
        public void addTypedMessage(ChatMessageType newType,
                                    String newContent,
                                    String newImage,
                                    String arg1, String arg2, String arg3,
                                    long rowId, long time) {
            ChatLog newMessage = new ChatLog();
            newMessage.setId(0L);
            newMessage.setType(newType);
            newMessage.setUid(ownUid);
            newMessage.setUser_name(ownName);
            newMessage.setUser_img(ownPicture);
            newMessage.setMessage(newContent);
            newMessage.setImg(newImage);
            newMessage.setArg1(arg1);
            newMessage.setArg2(arg2);
            newMessage.setArg3(arg3);
            newMessage.setIs_receive(false);
            newMessage.setIs_read(false);
            newMessage.setCreate_time(rowId);
            newMessage.setTemp_status(1);
            newMessage.setTemp_row_id(time);
            addMessage(newMessage);
        }

        // Newest message goes to the front of the list
        public void addMessage(ChatLog message) {
            Collections.reverse(messages);
            messages.add(message);
            Collections.reverse(messages);
            messageMap.put(message.getTemp_row_id(), message);
        }

        /**
         * Marks every row read, incoming rows included. The caller must notify the adapter for the
         * change to show.
         */
        public void markAllRead() {
            for (ChatLog message : messages) {
                message.setIs_read(true);
            }
        }
    }

    /**
     * Animates keyinLayout's height between collapsedHeight and fullHeight. isOpen true selects
     * the shrinking direction and false the growing one, and isAnimating lets toggleKeyinListener
     * ignore clicks mid-run.
     */
    public final class SlideAnimation extends Animation {
        final int fullHeight;
        View targetView;
        boolean isOpen = true;
        int collapsedHeight;
        boolean isAnimating = false;

        /**
         * targetHeight is stored as fullHeight. The listener toggles isAnimating at the start and
         * end of each run.
         */
        public SlideAnimation(View view, int targetHeight, int collapsedHeight) {
            this.targetView = view;
            this.fullHeight = targetHeight;
            this.collapsedHeight = collapsedHeight;
            this.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        /**
         * Also swaps the toggle icon through the activity's findViewById, so it works only after
         * setContentView.
         */
        public void setOpen(boolean isOpen) {
            this.isOpen = isOpen;
            ImageView keyinButton = (ImageView) findViewById(R.id.act_chatroom_pic);
            if (isOpen) {
                keyinButton.setImageResource(R.drawable.icon_chat_open);
            } else {
                keyinButton.setImageResource(R.drawable.icon_chat_close);
            }
        }

        /**
         * Shrinking: height = (full - collapsed) * (1 - t) + collapsed, applied only while the
         * panel is taller than collapsed and never below it; for example, full 400, collapsed 100
         * and t 0.5 give 250. Growing: (full - collapsed) * t + collapsed, raised to collapsed if
         * full is smaller, so t 0.5 also gives 250. requestLayout makes each frame's height take
         * effect.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int height;
            if (isOpen) {
                height = (int) (((float) (fullHeight - collapsedHeight)) * (1.0f - interpolatedTime)) + collapsedHeight;
                if (targetView.getLayoutParams().height > collapsedHeight) {
                    if (height <= collapsedHeight) {
                        targetView.getLayoutParams().height = collapsedHeight;
                    } else {
                        targetView.getLayoutParams().height = height;
                    }
                }
            } else {
                height = (int) (((float) (fullHeight - collapsedHeight)) * interpolatedTime) + collapsedHeight;
                if (height < collapsedHeight) {
                    height = collapsedHeight;
                }
                targetView.getLayoutParams().height = height;
            }
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * True because the animation changes the view's height rather than only drawing it
         * differently.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Shows four fixed phrases in a horizontal list. A tap appends the phrase to the text box,
     * replacing any "{product}" placeholder with R.string.thing, then focuses the box, collapses
     * the panel and asks for the soft keyboard.
     */
    final class ShortcutAdapter extends RecyclerView.Adapter {
        ArrayList<String> shortcuts = new ArrayList<String>() {{
            add("哈囉");
            add("我想知道更多資訊");
            add("能面交嗎?");
            add("可以有優惠嗎?");
        }};

        @Override
        public int getItemCount() {
            return shortcuts.size();
        }

        @Override
        public ShortcutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_chat_message_shortcut, parent, false);
            final ShortcutHolder holder = new ShortcutHolder(view);
            // The holder is stored as the view's tag so the click handler can find the current
            // adapter position. A position of -1 makes shortcuts.get throw, and the catch absorbs
            // it.
            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final ShortcutHolder holder = (ShortcutHolder) v.getTag();
                        String newText = shortcuts.get(holder.getAdapterPosition())
                                .replace("{product}",
                                        getResources().getString(R.string.thing)
                                );
                        editText.append(newText);
                        editText.requestFocus();
                        collapseKeyin();
                        ((InputMethodManager) act_chat.this.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ShortcutHolder) holder).shortcutText.setText(shortcuts.get(position));
        }

        /**
         * Caches the phrase TextView found once at creation, so onBindViewHolder can set the text
         * without looking it up.
         */
        final class ShortcutHolder extends RecyclerView.ViewHolder {
            TextView shortcutText;
            View itemView;

            ShortcutHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                shortcutText = (TextView) itemView.findViewById(R.id.ShortCut);
            }
        }
    }
}

/*
 * Shows one rental contract and carries out the actions a user can take on it. The screen loads
 * the contract whose id comes in the launch intent, builds its section holders, and then turns
 * taps into requests sent through the API adapters. Replies come back as broadcasts to
 * resultReceiver, which switches on each reply's route number and then refreshes sections, chains
 * further requests, opens another screen or closes this one. routeAction sends all outgoing work
 * and is called from button listeners, from pendingAction after the first load, and from onResult
 * for image-upload callbacks. The contract, item, bankInfo and photoRecord fields are state that
 * the reply handlers update and the holders render.
 */
package com.app.dragondrum.shareapp.ui_contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ItemAdapter;
import com.app.dragondrum.shareapp.api_adapter.LogisticsApi;
import com.app.dragondrum.shareapp.api_adapter.PaymentApi;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.UserApi;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.ContractSueOption;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.enums.LogisticsSendType;
import com.app.dragondrum.shareapp.object.ContractHistory;
import com.app.dragondrum.shareapp.object.ContractPhotoRecord;
import com.app.dragondrum.shareapp.object.PhotoRecord;
import com.app.dragondrum.shareapp.object.LogisticsShipOrder;
import com.app.dragondrum.shareapp.object.PaymentOrder;
import com.app.dragondrum.shareapp.object.ProfileBankKey;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.CryptoUtil;
import com.app.dragondrum.shareapp.public_fc.DateUtil;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.public_fc.PermissionUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.GeneralUserInfo;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.sys_http_service_receiver;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_chatroom.SueContractListActivity;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat;
import com.app.dragondrum.shareapp.ui_contract.contract_view.BankInfoView;
import com.app.dragondrum.shareapp.ui_contract.contract_view.ContractAddressView;
import com.app.dragondrum.shareapp.ui_contract.contract_view.ContractButtonsView;
import com.app.dragondrum.shareapp.ui_contract.contract_view.ContractDateView;
import com.app.dragondrum.shareapp.ui_contract.contract_view.ContractHistoryView;
import com.app.dragondrum.shareapp.ui_contract.contract_view.ContractItemView;
import com.app.dragondrum.shareapp.ui_contract.contract_view.LesseeInfoHolder;
import com.app.dragondrum.shareapp.ui_contract.contract_view.PhotoRecordHolder;
import com.app.dragondrum.shareapp.ui_contract.contract_view.PriceHolder;
import com.app.dragondrum.shareapp.ui_contract.contract_view.RulesInfoHolder;
import com.app.dragondrum.shareapp.ui_contract.contract_view.ShippingInfoHolder;
import com.app.dragondrum.shareapp.ui_contract.contract_view.TopDescHolder;
import com.app.dragondrum.shareapp.ui_logistics.act_union_order;
import com.app.dragondrum.shareapp.ui_request.act_request;
import com.app.dragondrum.shareapp.ui_view_photos.act_view_photos;
import com.app.dragondrum.shareapp.ui_wallet.BankInfo;
import com.app.dragondrum.shareapp.ui_wallet.act_wallet;
import com.app.dragondrum.shareapp.ui_web.act_web;
import com.app.dragondrum.shareapp.ui_web.act_web_payment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class act_contract extends AppCompatActivity implements com.app.dragondrum.shareapp.service.sys_http_service_receiver.ResultListener {
    /**
     * Application object; onCreate calls ensureReady on it before reading the analytics tracker.
     */
    private application_variable application;
    private com.google.android.gms.analytics.Tracker tracker;
    private LoadingDialog loadingDialog;

    private ContractAdapter contractApi;
    private ItemAdapter itemApi;
    private UserApi userApi;
    private LogisticsApi logisticsApi;
    private PaymentApi profileApi;

    /**
     * Starts in onCreate as an empty Contract with only its cid set. A route 24 reply replaces it.
     * Routes 25, 26, 31 and 32 later patch pictures and ship orders onto it in place.
     */
    private Contract contract;
    private Item item;
    private BankInfo bankInfo;

    /**
     * Makes onStart issue the contract load only on the first start, so coming back from another
     * screen does not reload. After that, only onNewIntent reloads.
     */
    private boolean firstLoad = true;
    /**
     * Action taken from the launch intent's "action" extra, where -1 means none. It is replayed
     * once after the first contract reply, and only when greater than zero, so an action value of
     * 0 is never replayed this way.
     */
    private int pendingAction = -1;
    /**
     * Guards the one-time building of views in route 24 so that later contract replies only
     * refresh data. onNewIntent clears it to force a rebuild.
     */
    private boolean viewsInitialized = false;

    private LinearLayout contentContainer, buttonContainer;

    /**
     * Last photo record received from route 17. Route 24 falls back to an empty record while this
     * is still null.
     */
    private ContractPhotoRecord photoRecord;
    /**
     * Section holders created in route 24. The optional ones stay null when the contract type or
     * stage does not call for them, and the code that updates them checks for null first.
     */
    private BaseLayoutHolder<Contract> headerSection;
    private BaseLayoutHolder<ContractPhotoRecord> photoSection;
    private BaseLayoutHolder<Contract> statusSection;
    private BaseLayoutHolder<Contract> paymentSection;
    private BaseLayoutHolder<Contract> addressSection;
    private BaseLayoutHolder<Contract> shippingSection;
    private BaseLayoutHolder<Contract> termsSection;
    private BaseLayoutHolder<Contract> rulesSection;
    private BaseLayoutHolder<Contract> confirmSection;
    private BaseLayoutHolder<Contract> suePanel;
    private BaseLayoutHolder<ArrayList<ContractHistory>> listSection;
    private BaseLayoutHolder<Contract> actionSection;

    /**
     * Found and wired once, inside the first route 24 reply, because the contract is needed to
     * decide which buttons are visible.
     */
    private AdjustableImageView backIcon, dropDownIcon;
    private TextView rejectButton, rejectHintView, cancelButton, refundButton;

    /**
     * Both popups are built on first use and reused afterwards. menuCloseClickListener dismisses
     * whichever of them exists.
     */
    private PopupWindow menuPopup;
    private PopupWindow uploadPopup;
    private ImageHelper imagePicker;
    /**
     * Carry the image type and the current image list from route 8 step 0 to step 1, where the
     * uploaded image is appended and the list is posted.
     */
    private String pendingImageType;
    private ArrayList<String> pendingImages;

    /**
     * Encrypted bank record taken from the route 27 reply and decrypted by loadBankInfoTask.
     */
    private String bankKey;

    /**
     * Decrypts bankKey using the current user's uid as the password, parses the result as JSON and
     * copies its fields into bankInfo. Keys that are missing become empty strings through
     * optStringWithDefault. Route 27 calls run() directly, so this executes on the receiver's
     * thread rather than on a separate one. It dismisses the loading dialog whether or not parsing
     * succeeds.
     */
    private Runnable loadBankInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                CryptoUtil cryptoUtil = new CryptoUtil();
                String text = cryptoUtil.decryptWithPassword(bankKey, UserProfileStore.loadUserProfile(getApplication()).uid);
                JSONObject jsonObject = new JSONObject(text);
                bankInfo.setRealName(CommonUtil.optStringWithDefault(jsonObject, "RN", ""));
                bankInfo.setCountryId(CommonUtil.optStringWithDefault(jsonObject, "CID", ""));
                bankInfo.setBankName(CommonUtil.optStringWithDefault(jsonObject, "BN", ""));
                String code = CommonUtil.optStringWithDefault(jsonObject, "BKBR", "");
                bankInfo.setWithdrawPassword(code);
                // 7 碼: 前 3 碼與後 4 碼分開存
                if (code != null && code.length() == 7) {
                    // For example, "1234567" gives branchName "123" and bankCode "4567". Any other
                    // length, including the empty default, leaves both fields as they were.
                    bankInfo.setBranchName(code.substring(0, 3));
                    bankInfo.setBankCode(code.substring(3));
                }
                bankInfo.setBankAccount(CommonUtil.optStringWithDefault(jsonObject, "BA", ""));
                bankInfo.setBankId(CommonUtil.optStringWithDefault(jsonObject, "BKN", ""));
                bankInfo.setBranchId(CommonUtil.optStringWithDefault(jsonObject, "BRN", ""));

                // confirmSection exists only for the owner at stage 1, so for any other viewer the
                // bank id is stored but not shown.
                if (confirmSection != null)
                    ((BankInfoView)confirmSection).setValue(bankInfo.bankId);
            } catch (JSONException jsonEx) {
                Log.e("act_contract", Log.getStackTraceString(jsonEx));
            }
            loadingDialog.dismiss();
        }
    };

    /**
     * Disables the tapped view first, so that a second tap during the closing animation cannot
     * call finish again. It closes with RESULT_CANCELED.
     */
    private View.OnClickListener enableOnceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            finishWithResult(false);
        }
    };

    /**
     * Handles both API replies and service notices for this screen. It is registered in onStart
     * and removed in onStop, so replies that arrive while the screen is stopped are not handled
     * here.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only replies tagged "act_contract" with HTTP 200 are handled. Other tags and non-200
            // replies are dropped without dismissing the loading dialog.
            ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (params != null) {
                if (params.getTag().equals("act_contract") && params.getHttp_response_code() == 200) {
                    switch (params.getRoute()) {
                        // These routes close the screen with RESULT_OK so the caller can refresh.
                        // Reject and cancel both post on route 1, sign on route 2, end of service
                        // on route 16, and all three receive actions on route 13.
                        case 1:
                        case 0:
                        case 2:
                        case 11:
                        case 13:
                        case 16:
                        case 21:
                        case 29:
                        case 30:
                            loadingDialog.dismiss();
                            finishWithResult(true);
                            break;
                        // Shipping (route 10) and returning (route 12) also record an analytics
                        // screen hit before closing.
                        case 10:
                            loadingDialog.dismiss();
                            AnalyticsTracker.sendScreen(tracker, "出貨完成");
                            finishWithResult(true);
                            break;
                        case 12:
                            loadingDialog.dismiss();
                            AnalyticsTracker.sendScreen(tracker, "還貨完成");
                            finishWithResult(true);
                            break;
                        case 4:
                            // Route 4 reports whether bank info is set: null data gives 0 and
                            // anything else gives 1. When set, the bank section is marked filled
                            // and the action buttons are enabled and redrawn. In either case the
                            // bank key is requested on route 27, which leads into
                            // loadBankInfoTask.
                            int currentState = ((GenericRsp<Integer>)params.getData()).getData() == null ? 0 : 1;
                            if (currentState > 0) {
                                if (confirmSection != null)
                                    ((BankInfoView)confirmSection).markFilled();

                                if (actionSection != null) {
                                    ContractButtonsView buttonsView = (ContractButtonsView)actionSection;
                                    buttonsView.enabled = true;
                                    buttonsView.setData(contract);
                                }
                            }
                            userApi.getBankInfo(27, GlobalState.userProfile.uid);
                            break;
                        case 27:
                            ProfileBankKey result = ((GenericRsp<ProfileBankKey>)params.getData()).getData();
                            // A null key means nothing is decrypted, and bankInfo keeps its
                            // previous values.
                            if (result != null) {
                                bankKey = result.key;
                                loadBankInfoTask.run();
                            }
                            break;
                        case 24:
                            // Route 24 is the contract fetch sent by route 3. The first reply
                            // builds the sections; every reply then refreshes them and sends the
                            // follow-up requests.
                            loadingDialog.dismiss();
                            contract = ((GenericRsp<Contract>)params.getData()).getData();

                            if (!viewsInitialized) {
                                viewsInitialized = true;
                                backIcon = (AdjustableImageView) findViewById(R.id.icon_back);
                                backIcon.setOnClickListener(enableOnceClickListener);
                                dropDownIcon = (AdjustableImageView) findViewById(R.id.dropDown);
                                dropDownIcon.setOnClickListener(dropDownClickListener);

                                headerSection = new TopDescHolder(act_contract.this);
                                headerSection.attachTo(contentContainer);

                                // Photo records appear only for item type 1 once the stage modulo
                                // 100 is past 4. For example, stage 5 gives 5 and the section is
                                // shown; stage 104 gives 4 and it is not; stage 3 is not.
                                if (CommonUtil.parseItemType(contract.getType()) == 1
                                        && contract.getContractstage() % 100 > 4) {
                                    photoSection = new PhotoRecordHolder(act_contract.this, photoListener);
                                    photoSection.attachTo(contentContainer);
                                }

                                statusSection = new LesseeInfoHolder(act_contract.this);
                                statusSection.attachTo(contentContainer);

                                // Type 1 gets shipping info plus dates, types 2 and 3 get the
                                // address plus dates, and type 4 gets shipping info only. Other
                                // types get none of these, so the matching fields stay null.
                                switch (CommonUtil.parseItemType(contract.getType())) {
                                    case 1:
                                        paymentSection = new ShippingInfoHolder(act_contract.this);
                                        paymentSection.attachTo(contentContainer);

                                        shippingSection = new ContractDateView(act_contract.this);
                                        shippingSection.attachTo(contentContainer);
                                        break;
                                    case 2:
                                    case 3:
                                        addressSection = new ContractAddressView(act_contract.this);
                                        addressSection.attachTo(contentContainer);

                                        shippingSection = new ContractDateView(act_contract.this);
                                        shippingSection.attachTo(contentContainer);
                                        break;
                                    case 4:
                                        paymentSection = new ShippingInfoHolder(act_contract.this);
                                        paymentSection.attachTo(contentContainer);
                                        break;
                                }

                                termsSection = new PriceHolder(act_contract.this);
                                termsSection.attachTo(contentContainer);

                                // The rules section is built only if there are rules, cancel
                                // policies or a positive overdue rate; otherwise rulesSection
                                // stays null.
                                boolean withRules = (contract.getRules() != null && contract.getRules().size() > 0)
                                        ||(contract.getCancel_policys() != null && contract.getCancel_policys().size() > 0)
                                        || contract.getOverdue_rate() > 0;
                                if (withRules) {
                                    rulesSection = new RulesInfoHolder(act_contract.this, new RulesInfoHolder.RulesListener() {
                                    });
                                    rulesSection.attachTo(contentContainer);
                                }

                                // The bank section is built only for the owner at stage 1. Route 4
                                // and loadBankInfoTask skip it when it is null.
                                if (contract.isOwner() && contract.getContractstage() == 1) {
                                    confirmSection = new BankInfoView(act_contract.this, confirmListener);
                                    confirmSection.attachTo(contentContainer);
                                }

                                // The item view's chat button opens a chat with the user it
                                // reports, using request code 10.
                                suePanel = new ContractItemView(act_contract.this, new ContractItemView.ChatListener() {
                                    @Override
                                    public void onChatClick(String uid, String name, String picture) {
                                        Intent chatIntent = new Intent(act_contract.this, act_chat.class);
                                        chatIntent.putExtra("uid", uid);
                                        chatIntent.putExtra("name", name);
                                        chatIntent.putExtra("picture", picture);
                                        startActivityForResult(chatIntent, 10);
                                        overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                                    }
                                });
                                suePanel.attachTo(contentContainer);

                                listSection = new ContractHistoryView(act_contract.this);
                                listSection.attachTo(contentContainer);

                                actionSection = new ContractButtonsView(act_contract.this, actionListener);
                                actionSection.attachTo(buttonContainer);

                                rejectButton = (TextView) findViewById(R.id.rejectContract);
                                rejectHintView = (TextView) findViewById(R.id.rejectContractHint);
                                cancelButton = (TextView) findViewById(R.id.cancelContract);
                                refundButton = (TextView) findViewById(R.id.refundContract);
                                rejectButton.setOnClickListener(rejectClickListener);
                                cancelButton.setOnClickListener(cancelClickListener);
                                refundButton.setOnClickListener(refundClickListener);

                                // Reject and its hint are shown only to the owner at stage 3 or
                                // below. rejectClickListener then handles stage 3 differently from
                                // earlier stages.
                                if (contract.isOwner() && contract.getContractstage() <= 3) {
                                    rejectButton.setVisibility(View.VISIBLE);
                                    rejectHintView.setVisibility(View.VISIBLE);
                                } else {
                                    rejectButton.setVisibility(View.GONE);
                                    rejectHintView.setVisibility(View.GONE);
                                }

                                // Cancel and refund visibility depend on item type and role. For
                                // example, a type 2 lessee at stage 7 sees cancel (7 < 8), while a
                                // type 2 owner at stage 4 does not (4 < 4 is false). For type 4
                                // only the lessee sees either button, and refund shows at stage 6
                                // until the lessee has received. Other types show neither.
                                boolean showCancelButton = false;
                                boolean showRefundButton = false;
                                switch (CommonUtil.parseItemType(contract.getType())){
                                    case 1:
                                        if (contract.isOwner()) {
                                            showCancelButton = contract.getContractstage() < 4;
                                        } else {
                                            showCancelButton = contract.getContractstage() <= 4;
                                        }
                                        break;
                                    case 2:
                                    case 3:
                                        if (contract.isOwner()) {
                                            showCancelButton = contract.getContractstage() < 4;
                                        } else {
                                            showCancelButton = contract.getContractstage() < 8;
                                        }
                                        break;
                                    case 4:
                                        if (!contract.isOwner()) {
                                            showCancelButton = contract.getContractstage() <= 4;
                                            showRefundButton = contract.getContractstage() == 6 && !contract.getLessee_receive();
                                        }
                                        break;
                                }
                                if (showCancelButton) {
                                    cancelButton.setVisibility(View.VISIBLE);
                                } else {
                                    cancelButton.setVisibility(View.GONE);
                                }
                                if (showRefundButton) {
                                    refundButton.setVisibility(View.VISIBLE);
                                } else {
                                    refundButton.setVisibility(View.GONE);
                                }
                            }

                            // The menu icon and its parent row are turned on past stage 4: before
                            // stage 11 for types other than 4, and until the lessee has received
                            // for type 4. For example, type 1 at stage 6 shows it and type 1 at
                            // stage 11 does not.
                            if (contract.getContractstage() > 4
                                    && ((CommonUtil.parseItemType(contract.getType()) != 4 && contract.getContractstage() < 11)
                                            || (CommonUtil.parseItemType(contract.getType()) == 4 && !contract.getLessee_receive()))) {
                                dropDownIcon.setVisibility(View.VISIBLE);
                                ((View) dropDownIcon.getParent()).setVisibility(View.VISIBLE); // with its word 選單
                            }

                            // The holder's role, stage and lock flag are set before setData so
                            // that the render can use them. An empty record stands in until route
                            // 17 delivers the real one.
                            if (photoSection != null) {
                                PhotoRecordHolder photoHolder = (PhotoRecordHolder)photoSection;
                                photoHolder.isOwner = contract.isOwner();
                                photoHolder.stage = contract.getContractstage();
                                photoHolder.locked = contract.getLessee_receive();
                                if (photoRecord == null)
                                    photoRecord = new ContractPhotoRecord();
                                photoSection.setData(photoRecord);
                            }
                            // Refreshes every holder with the new contract. Optional holders that
                            // were not built are skipped.
                            headerSection.setData(contract);
                            statusSection.setData(contract);
                            if (paymentSection != null)
                                paymentSection.setData(contract);
                            if (addressSection != null)
                                addressSection.setData(contract);
                            if (shippingSection != null)
                                shippingSection.setData(contract);
                            termsSection.setData(contract);
                            if (rulesSection != null)
                                rulesSection.setData(contract);
                            if (confirmSection != null)
                                confirmSection.setData(contract);
                            suePanel.setData(contract);
                            actionSection.setData(contract);
                            // The same cancel button is relabelled for each role: the owner's
                            // label declines the order and the lessee's cancels the booking.
                            if (contract.isOwner()) {
                                cancelButton.setText("目前無法接單");
                            } else {
                                cancelButton.setText("取消預訂單");
                            }

                            // Follow-up requests on every contract reply, reloads included: the
                            // item (28), owner and lessee profiles for their pictures (25, 26),
                            // owner-send and lessee-send ship orders (31, 32), photos (17) and the
                            // history log (23). Each reply patches state and redraws the sections
                            // it affects.
                            itemApi.getItem(28, contract.getPid());
                            userApi.getGeneralUserInfo(25, contract.getOwneruid(), false);
                            userApi.getGeneralUserInfo(26, contract.getLesseeuid(), false);
                            logisticsApi.createShipOrder(31, UserProfileStore.loadUserProfile(getApplication()).uid, Long.toString(contract.getCid()), LogisticsSendType.OWNER_SEND);
                            logisticsApi.createShipOrder(32, UserProfileStore.loadUserProfile(getApplication()).uid, Long.toString(contract.getCid()), LogisticsSendType.LESSEE_SEND);
                            contractApi.fetchContractImages(17, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                            Map<String, Object> logParams = new HashMap<>();
                            logParams.put("cid", Long.toString(contract.getCid()));
                            logParams.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                            contractApi.postJson("client/contract/logs", 23, logParams, ContractHistory.class);
                            // The pending action runs only after the views and contract exist,
                            // because its handlers read both. It is then reset so that a reload
                            // does not repeat it.
                            if (pendingAction > 0) {
                                routeAction(Bundle.EMPTY, pendingAction, 0);
                                pendingAction = -1;
                            }
                            // The bank readiness check goes last; its reply on route 4 leads into
                            // the bank key request.
                            userApi.getBankInfoReady(4, GlobalState.userProfile.uid);
                            break;


                        case 28:
                            GenericRsp<Item> rspItem = ((GenericRsp<Item>)params.getData());
                            // The item is stored but no section is redrawn for it.
                            item = rspItem.getData();
                            break;

                        case 25:
                            GeneralUserInfo generalUserInfo1 = ((GenericRsp<GeneralUserInfo>)params.getData()).getData();
                            // The profile picture is copied onto the contract, then both sections
                            // that show participants are redrawn.
                            contract.setOwner_picture(generalUserInfo1.getUser_profile().getPicture());
                            statusSection.setData(contract);
                            suePanel.setData(contract);
                            break;
                        case 26:
                            GeneralUserInfo generalUserInfo2 = ((GenericRsp<GeneralUserInfo>)params.getData()).getData();
                            contract.setLessee_picture(generalUserInfo2.getUser_profile().getPicture());
                            statusSection.setData(contract);
                            suePanel.setData(contract);
                            break;

                        case 18:
                            // Route 18 is the image list post. On success the images are fetched
                            // again so the photo section shows the server's list.
                            contractApi.fetchContractImages(17, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                            break;
                        case 17:
                            // Photo replies are ignored when no photo section was built. A null
                            // record is replaced with an empty one so the holder always receives
                            // data.
                            if (photoSection != null) {
                                photoRecord = ((GenericRsp<ContractPhotoRecord>)params.getData()).getData();
                                if (photoRecord == null)
                                    photoRecord = new ContractPhotoRecord();
                                photoSection.setData(photoRecord);
                            }
                            break;
                        case 23:
                            ArrayList<ContractHistory> logList = ((GenericRsp<ArrayList<ContractHistory>>)params.getData()).getData();
                            if (logList == null)
                                logList = new ArrayList<>();
                            if (listSection != null)
                                listSection.setData(logList);
                            break;

                        case 31:
                            LogisticsShipOrder ownerLogisticsShipOrder = ((GenericRsp<LogisticsShipOrder>)params.getData()).getData();
                            // A ship order is attached only when the reply carries one; null
                            // leaves the contract unchanged.
                            if (ownerLogisticsShipOrder != null) {
                                contract.setShipLogisticsShipOrder(ownerLogisticsShipOrder);
                                statusSection.setData(contract);
                            }
                            break;
                        case 32:
                            LogisticsShipOrder lessLogisticsShipOrder = ((GenericRsp<LogisticsShipOrder>)params.getData()).getData();

                            if (lessLogisticsShipOrder != null) {
                                contract.setReturnLogisticsShipOrder(lessLogisticsShipOrder);
                                statusSection.setData(contract);
                            }
                            break;

                        // Route 6 is the payment order for online payment. On success the contract
                        // summary and order are packed into a "data" bundle and the payment web
                        // screen is opened; on an API error its message is shown as a toast.
                        // Either way this screen then closes with RESULT_OK.
                        case 6:
                            loadingDialog.dismiss();
                            GenericRsp<PaymentOrder> resp = (GenericRsp<PaymentOrder>)params.getData();
                            PaymentOrder paymentOrder = resp.getData();
                            if (resp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                                Bundle paymentData = new Bundle();
                                paymentData.putString("pname", contract.getPname());
                                paymentData.putString("pid", Long.toString(contract.getPid()));
                                paymentData.putInt("unit", contract.getUnit());
                                paymentData.putString("category", Integer.toString(CommonUtil.parseItemType(contract.getType())));
                                paymentData.putString("cid_no", contract.getCid_no());
                                paymentData.putDouble("price", contract.getLesseepayfee());
                                paymentData.putSerializable("paymentOrder", paymentOrder);

                                Intent paymentIntent = new Intent(act_contract.this, act_web_payment.class);
                                paymentIntent.putExtra("data", paymentData);
                                startActivityForResult(paymentIntent, 14);
                                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                            } else {
                                CommonUtil.showToast(act_contract.this, resp.getError().getErrorCode().getMessage());
                            }
                            finishWithResult(true);
                            break;
                        // Route 7 does the same for ATM payment, but passes the whole contract and
                        // starts the ATM screen without asking for a result.
                        case 7:
                            loadingDialog.dismiss();
                            GenericRsp<PaymentOrder> atmResp = (GenericRsp<PaymentOrder>)params.getData();
                            PaymentOrder atmOrder = atmResp.getData();
                            if (atmResp.getError().getErrorCode().equals(APIErrorCode.Success)) {
                                Bundle atmData = new Bundle();
                                Intent atmIntent = new Intent(act_contract.this, act_atm.class);
                                atmData.putSerializable("paymentOrder", atmOrder);
                                atmIntent.putExtra("data", atmData);
                                atmIntent.putExtra("Contract", contract);
                                startActivity(atmIntent);
                                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                            } else {
                                CommonUtil.showToast(act_contract.this, atmResp.getError().getErrorCode().getMessage());
                            }
                            finishWithResult(true);
                            break;
                        // Route 19 is a fresh contract fetch from the menu's complaint item. It
                        // opens the complaint list with the viewer as "uid" and the other party as
                        // "target_uid", choosing each by role, then closes this screen.
                        case 19:
                            Contract sueContractCreate = ((GenericRsp<Contract>) params.getData()).getData();
                            Intent intentCallBack = new Intent(act_contract.this, SueContractListActivity.class);
                            intentCallBack.putExtra("cid", Long.toString(contract.getCid()));
                            intentCallBack.putExtra("uid", contract.isOwner() ? contract.getOwneruid() : contract.getLesseeuid());
                            intentCallBack.putExtra("target_uid", contract.isOwner() ? contract.getLesseeuid() : contract.getOwneruid());
                            intentCallBack.putExtra("contract", sueContractCreate);
                            startActivityForResult(intentCallBack, 45);
                            finishWithResult(true);
                            break;

                        // Route 22 comes from the refund button and opens the same list with the
                        // ITEM_REFUND option.
                        case 22:
                            Contract sueContractCreate2 = ((GenericRsp<Contract>) params.getData()).getData();
                            Intent intentCallBack2 = new Intent(act_contract.this, SueContractListActivity.class);
                            intentCallBack2.putExtra("cid", Long.toString(contract.getCid()));
                            intentCallBack2.putExtra("uid", contract.isOwner() ? contract.getOwneruid() : contract.getLesseeuid());
                            intentCallBack2.putExtra("target_uid", contract.isOwner() ? contract.getLesseeuid() : contract.getOwneruid());
                            intentCallBack2.putExtra("contract", sueContractCreate2);
                            intentCallBack2.putExtra("SueOption", ContractSueOption.ITEM_REFUND);
                            startActivityForResult(intentCallBack2, 45);
                            finishWithResult(true);
                            break;
                    }
                }
            }
            else if (intent.getStringExtra("receiver").equals("act_contract")) {
                int resultCode = intent.getIntExtra("resultCode", 0);
                Bundle resultData = intent.getBundleExtra("resultData");
                onResult(resultCode, resultData);
            } else if (intent.getStringExtra("receiver").equals("NO_CONN")) {
                loadingDialog.dismiss();
                CommonUtil.showToast(act_contract.this, "沒有網路");
            }
        }
    };

    private View.OnClickListener rejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // At stage 3 the button opens a chat with the other party instead of rejecting; uid,
            // name and picture are taken from the side opposite the viewer's role. At earlier
            // stages a confirmation leads to route 0, which posts the reject.
            if (contract.getContractstage() == 3) {
                String uid = contract.isOwner() ? contract.getLesseeuid() : contract.getOwneruid();
                String name = contract.isOwner() ? contract.getLessee_nick_name() : contract.getOwner_nick_name();
                String picture = contract.isOwner() ? contract.getLessee_picture() : contract.getOwner_picture();
                Intent chatIntent = new Intent(act_contract.this, act_chat.class);
                chatIntent.putExtra("uid", uid);
                chatIntent.putExtra("name", name);
                chatIntent.putExtra("picture", picture);
                startActivityForResult(chatIntent, 10);
                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
            } else {
                new ConfirmDialog2(act_contract.this, null, "確定請對方修改?", new ConfirmDialog2.OnAcceptListener() {
                    @Override
                    public void onAccept() {
                        routeAction(Bundle.EMPTY, 0, 0);
                    }
                }).show();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog title depends on role. Accepting posts the cancel on route 1, and that
            // reply closes the screen.
            String message = contract.isOwner() ? "目前無法接單？" : "確定取消訂單嗎？";
            new ConfirmDialog2(act_contract.this, message, "一旦確認送出後，則無法恢復訂單喔！", new ConfirmDialog2.OnAcceptListener() {
                @Override
                public void onAccept() {
                    routeAction(Bundle.EMPTY, 1, 0);
                }
            }).show();
        }
    };

    private View.OnClickListener refundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepting sends route 22, which fetches the contract again; its reply opens the
            // complaint list with the refund option.
            new ConfirmDialog2(act_contract.this, "提出退貨？", null, new ConfirmDialog2.OnAcceptListener() {
                @Override
                public void onAccept() {
                    routeAction(Bundle.EMPTY, 22, 0);
                }
            }).show();
        }
    };

    private BankInfoView.OnBankInfoClickListener confirmListener = new BankInfoView.OnBankInfoClickListener() {
        @Override
        public void onHintClick() {
            // Opens the wallet in mode 0, prefilled with whatever bankInfo currently holds, using
            // request 26. A RESULT_OK there makes onActivityResult run the bank readiness check
            // again.
            Intent editBank = new Intent(act_contract.this, act_wallet.class);
            editBank.putExtra("mode", 0);

            editBank.putExtra("RN", bankInfo.realName);
            editBank.putExtra("CID", bankInfo.countryId);
            editBank.putExtra("BN",  bankInfo.bankName);
            editBank.putExtra("BK",  bankInfo.branchName);
            editBank.putExtra("BR",  bankInfo.bankCode);
            editBank.putExtra("BA",  bankInfo.bankAccount);
            editBank.putExtra("BKN",  bankInfo.bankId);
            editBank.putExtra("BRN",  bankInfo.branchId);
            editBank.putExtra("EM",  bankInfo.email);
            editBank.putExtra("PH",  bankInfo.phone);
            startActivityForResult(editBank, 26);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }
    };

    private PhotoRecordHolder.PhotoRecordListener photoListener = new PhotoRecordHolder.PhotoRecordListener() {
        @Override
        public void onPreview(ArrayList<String> currentList, int position) {
            // Opens the photo viewer at the tapped position within the given list.
            Intent viewIntent = new Intent(act_contract.this, act_view_photos.class);
            Bundle viewParams = new Bundle();
            viewParams.putStringArrayList("PhotoUrls", currentList);
            viewParams.putInt("CurrentPosition", position);
            viewIntent.putExtra("data", viewParams);
            startActivity(viewIntent);
        }

        @Override
        public void onRecordClick(ContractPhotoRecord record) {
            // Opens the full record screen with the record and both nicknames, so it can label
            // each side.
            Intent intent = new Intent(act_contract.this, act_all_photo_record.class);
            intent.putExtra("contractPhotoRecord", record);
            intent.putExtra("isOwner", contract.isOwner());
            intent.putExtra("lesse_nick_name", contract.getLessee_nick_name());
            intent.putExtra("owner_nick_name", contract.getOwner_nick_name());
            startActivity(intent);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
        }

        @Override
        public void onUpload(String type, ArrayList<String> currentList) {
            Bundle paramsAdd = new Bundle();
            paramsAdd.putString("CurrentAddImageType", type);
            paramsAdd.putStringArrayList("CurrentAddImages", currentList);
            routeAction(paramsAdd, 18, 0);
        }

        @Override
        public void onDelete(String type, ArrayList<String> currentList) {
            Bundle paramsRemove = new Bundle();
            paramsRemove.putString("CurrentAddImageType", type);
            paramsRemove.putStringArrayList("CurrentAddImages", currentList);
            routeAction(paramsRemove, 8, 0);
        }
    };

    private ContractButtonsView.ButtonActionListener actionListener = new ContractButtonsView.ButtonActionListener() {
        @Override
        public void onAction(final int action, final Bundle params) {
            String title = null;
            String message = null;
            switch (action) {
                case 11:
                    title = null;
                    message = "確認收貨?";
                    break;
                case 13:
                    switch (CommonUtil.parseItemType(contract.getType())) {
                        case 1:
                            message = "確認收貨?";
                            break;
                        case 2:
                        case 3:
                            title = getApplicationContext().getString(R.string.ContractTip_Ongoing_Alert_1);
                            message = getApplicationContext().getString(R.string.ContractTip_Ongoing_Alert_2);
                            break;
                    }
                    break;
                case 12:
                    switch (CommonUtil.parseItemType(contract.getType())) {
                        case 1:
                            message = "確認寄還?";
                            break;
                        case 2:
                        case 3:
                            title = getApplicationContext().getString(R.string.ContractTip_Ongoing_Alert_1);
                            message = getApplicationContext().getString(R.string.ContractTip_Ongoing_Alert_2);
                            break;
                    }
                    break;
                case 5:
                    // For type 2 contracts charged with "fix", changing is blocked once today is
                    // past the lease start day. For example, a start day of yesterday makes
                    // compareTo positive, shows the notice and returns without routing; a start
                    // day of today gives 0 and proceeds. A start or end of 0 skips the check.
                    if (CommonUtil.parseItemType(contract.getType()) == 2 && contract.getCalculate_charge_type().equals("fix")) {
                        Date now = new Date();
                        if (contract.getLeasestart() != 0 && contract.getLeaseend() != 0 && DateUtil.truncateToDay(now).compareTo(DateUtil.truncateMillisToDay(contract.getLeasestart())) > 0) {
                            new MessageDialog2(act_contract.this, null, "服務已經開始，此預訂單將會自動取消。").show();
                            return;
                        }
                    }
                    break;
                case 10:
                    message = "是否確定出貨";
                    break;
                case 21:
                    title = "確認收貨?";
                    message = "確認後即無法退貨";
                    break;
                case 2:
                    message = "我已確認此合約內容，並同意簽署";
                    break;
                case 6:
                    message = getApplicationContext().getString(R.string.ContractTip_Pay_Alert);
                    break;
                case 16:
                    title = "確認結束?";
                    message = "雙方必須點擊確認結束才算完成交易";
                    break;
            }
            // A null or empty message means no dialog is shown.
            if (message == null || message.equals("")) {
                routeAction(params, action, 0);
            } else {
                ConfirmDialog2 confirm = new ConfirmDialog2(act_contract.this, title, message, new ConfirmDialog2.OnAcceptListener() {
                    @Override
                    public void onAccept() {
                        routeAction(params, action, 0);
                    }
                });
                // The button labels are set before show so that the dialog uses them.
                confirm.cancelText = "取消";
                confirm.acceptText = "確定";
                confirm.show();
            }
        }
    };

    private View.OnClickListener dropDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built on the first tap and reused. It fills the screen, its complaint row sends
            // route 19, and tapping the menu_controller area closes it.
            if (menuPopup == null) {
                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View menuView = inflater.inflate(R.layout.popup_menu_contract, null);
                RelativeLayout upload = (RelativeLayout) menuView.findViewById(R.id.sue_user);
                upload.setOnClickListener(sueClickListener);
                View buttons = menuView.findViewById(R.id.menu_controller);
                buttons.setOnClickListener(menuCloseClickListener);

                menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            menuPopup.showAsDropDown(dropDownIcon, 0, 0);
        }
    };

    private View.OnClickListener sueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fetches the contract again on route 19; the reply opens the complaint list.
            routeAction(Bundle.EMPTY, 19, 0);
        }
    };

    private View.OnClickListener menuCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the menu and the upload popup, so it dismisses whichever exist.
            if (menuPopup != null)
                menuPopup.dismiss();
            if (uploadPopup != null)
                uploadPopup.dismiss();
        }
    };

    private View.OnClickListener uploadPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (uploadPopup != null)
                uploadPopup.dismiss();
            // The helper is created here even though gallery picking is static, because
            // onActivityResult later reads currentPath from imagePicker.
            if (imagePicker == null)
                imagePicker = new ImageHelper();
            ImageHelper.pickImage(act_contract.this);
        }
    };

    private View.OnClickListener uploadCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (uploadPopup != null)
                uploadPopup.dismiss();
            if (imagePicker == null)
                imagePicker = new ImageHelper();
            // The camera needs the helper instance, which is the same one onActivityResult and the
            // permission retry use.
            imagePicker.openCamera(act_contract.this);
        }
    };

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case 13:
                application_variable.getAwsService().dispatch(act_contract.this, resultData, resultData.getInt("api_type"), 0, "act_contract");
                break;

            case 12:
                loadingDialog.dismiss();
                break;
            case 11:
                routeAction(resultData, 8, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored. Request 26 is the wallet editor, 7 the camera
        // and 8 the gallery.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 26:
                    userApi.getBankInfoReady(4, GlobalState.userProfile.uid);
                    break;
                case 7:
                case 8:
                    // A gallery result must first be resolved into imagePicker.currentPath: from
                    // the URI below KitKat, otherwise from the intent. A camera result uses the
                    // path the helper already holds.
                    if (requestCode == 8) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            imagePicker.getPathFromUri(this, data.getData());
                        else
                            imagePicker.getPathFromIntent(this, data);
                    }

                    loadingDialog.show();
                    // The compressed copy is uploaded as a one-item "path" list.
                    String path = ImageHelper.compressImage(this, imagePicker.currentPath);
                    ArrayList<String> pathList = new ArrayList<>();
                    pathList.add(path);
                    Bundle pathBundle = new Bundle();
                    pathBundle.putStringArrayList("path", pathList);

                    // The upload type depends on stage. Stage 5, or stage 7 before the lessee has
                    // received, dispatches type 6; stages 8 to 10 dispatch type 7; other stages
                    // dispatch nothing. For example, stage 7 after receipt fails both tests.
                    if (contract.getContractstage() == 5 || (contract.getContractstage() == 7 && !contract.getLessee_receive())) {
                        application_variable.getAwsService().dispatch(this, pathBundle, 6, 0, "act_contract");
                    } else if (contract.getContractstage() == 8 || contract.getContractstage() == 9 || contract.getContractstage() == 10) {
                        application_variable.getAwsService().dispatch(this, pathBundle, 7, 0, "act_contract");
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (application_variable) getApplication();
        application.ensureReady();
        tracker = application.getTracker();
        setContentView(R.layout.frg_contract);

        bankInfo = new BankInfo();
        contract = new Contract();
        // A missing or non-numeric "cid" extra makes Long.valueOf throw NumberFormatException.
        contract.setCid(Long.valueOf(getIntent().getStringExtra("cid")));
        pendingAction = getIntent().getIntExtra("action", -1);

        // Every adapter is tagged "act_contract", the tag the receiver compares before handling a
        // reply.
        contractApi = new ContractAdapter(this, "act_contract");
        itemApi = new ItemAdapter(this, "act_contract");
        userApi = new UserApi(this, "act_contract");
        logisticsApi = new LogisticsApi(this, "act_contract");
        profileApi = new PaymentApi(this, "act_contract");
        loadingDialog = new LoadingDialog(this);
        contentContainer = (LinearLayout)findViewById(R.id.LinearLayoutContainer);
        buttonContainer = (LinearLayout)findViewById(R.id.ContractButtonLayout);
    }

    @Override
    protected void onDestroy() {
        resultReceiver = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        contract.setCid(Long.valueOf(getIntent().getStringExtra("cid")));

        viewsInitialized = false;
        photoRecord = null;
        photoSection = null; paymentSection = null; addressSection = null;
        shippingSection = null; rulesSection = null; confirmSection = null;
        contentContainer.removeAllViews();
        buttonContainer.removeAllViews();
        routeAction(Bundle.EMPTY, 3, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 retries the camera and 101 retries the gallery, and only when every permission
        // was granted; a denial does nothing.
        switch (requestCode) {
            case 100:
            case 101:
                if (PermissionUtil.isAllGranted(grantResults)) {
                    switch (requestCode) {
                        case 100:
                            imagePicker.openCamera(this);
                            break;
                        case 101:
                            ImageHelper.pickImage(this);
                            break;
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the menu popup is closed on pause; the upload popup is left as it is.
        if (menuPopup != null)
            menuPopup.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered on each start and listens for the adapter service's action.
        // The first start also sends the initial load.
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, resultReceiver, filter);
        if (firstLoad) {
            routeAction(Bundle.EMPTY, 3, 0);
            firstLoad = false;
        }
    }

    @Override
    protected void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught here.
        try {
            if (null != resultReceiver) {
                unregisterReceiver(resultReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
        super.onStop();
    }

    // step 0 為使用者觸發, 其他 step 為後續回呼
    private void routeAction(final Bundle params, final int action, int step) {
        // Each action either sends a request whose reply arrives as the matching receiver route,
        // or opens another screen. Network actions show the loading dialog, and their reply
        // handler closes it. Any exception is logged and the dialog dismissed.
        try {
            new StringBuilder("route : ").append(action).append(", ").append(step);
            switch (action) {
                case 3:
                    // Loads the contract; the reply is route 24.
                    loadingDialog.show();
                    contractApi.fetchContract(24, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                    break;

                // 申訴
                case 19:
                    switch (step) {
                        case 0:
                            // The reply on route 19 opens the complaint list.
                            contractApi.fetchContract(19, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                            break;
                    }
                    break;

                case 0:
                    loadingDialog.show();
                    Map<String, Object> rejectParams = new HashMap<>();
                    rejectParams.put("cid", Long.toString(contract.getCid()));
                    rejectParams.put("uid", GlobalState.userProfile.uid);
                    // Reject posts on route 1, the same route as cancel, so both replies close the
                    // screen.
                    contractApi.postJson("client/contract/reject", 1, rejectParams, null);
                    break;

                case 1:
                    loadingDialog.show();
                    Map<String, Object> cancelParams = new HashMap<>();
                    cancelParams.put("cid", Long.toString(contract.getCid()));
                    cancelParams.put("uid", GlobalState.userProfile.uid);
                    contractApi.postJson("client/contract/cancel", 1, cancelParams, null);
                    break;

                case 22:
                    switch (step) {
                        case 0:
                            contractApi.fetchContract(22, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                            break;
                    }
                    break;

                case 2:
                    loadingDialog.show();
                    Map<String, Object> signParams = new HashMap<>();
                    signParams.put("cid", Long.toString(contract.getCid()));
                    signParams.put("uid", GlobalState.userProfile.uid);
                    // The sign reply on route 2 closes the screen.
                    contractApi.postJson("client/contract/sign", 2, signParams, null);
                    break;

                case 5:
                    switch (step) {
                        case 0:
                            // Opens the request screen in mode 1 for this item and contract with
                            // the button's params, then closes this screen.
                            Intent altIntent = new Intent(this, act_request.class);
                            altIntent.putExtra("mode", 1);
                            altIntent.putExtra("pid", contract.getPid());
                            altIntent.putExtra("cid", contract.getCid());
                            altIntent.putExtra("data", params);
                            startActivityForResult(altIntent, 9);
                            finishWithResult(true);
                            break;
                    }
                    break;

                case 6:
                    loadingDialog.show();
                    // Routes 6 and 7 fetch the same payment order; the reply route decides between
                    // the online payment screen and the ATM screen.
                    profileApi.getOrder(6, UserProfileStore.loadUserProfile(getApplication()).uid, contract.getCid());
                    break;

                case 7:
                    loadingDialog.show();
                    profileApi.getOrder(7, UserProfileStore.loadUserProfile(getApplication()).uid, contract.getCid());
                    break;

                case 17:
                    switch (step) {
                        case 0:
                            contractApi.fetchContractImages(17, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                            break;
                    }
                    break;
                case 18:
                    switch (step) {
                        case 0:
                            // Posts the full image list for one type. Reply 18 triggers a refetch
                            // of the photos.
                            Map<String, Object> uploadParams = new HashMap<>();
                            uploadParams.put("cid", Long.toString(contract.getCid()));
                            uploadParams.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                            uploadParams.put("type", params.getString("CurrentAddImageType"));
                            uploadParams.put("imgs", params.getStringArrayList("CurrentAddImages"));
                            contractApi.postJson("client/contract/image/upload", 18, uploadParams, null);
                            break;
                    }
                    break;
                case 8:
                    switch (step) {
                        case 0:
                            // Step 0 remembers the type and list and shows the upload-method
                            // popup. Its camera and gallery icons lead to onActivityResult and the
                            // upload service.
                            pendingImageType = params.getString("CurrentAddImageType");
                            pendingImages = params.getStringArrayList("CurrentAddImages");

                            if (uploadPopup == null) {
                                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View menuView = inflater.inflate(R.layout.popup_upload_way, null);
                                TextView pupTitle = (TextView) menuView.findViewById(R.id.title);
                                pupTitle.setText("");
                                RelativeLayout root = (RelativeLayout) menuView.findViewById(R.id.upload_controller);
                                root.setOnClickListener(menuCloseClickListener);

                                ImageView camera = (ImageView) menuView.findViewById(R.id.icon_upload_camera);
                                camera.setOnClickListener(uploadCameraClickListener);
                                ImageView photo = (ImageView) menuView.findViewById(R.id.icon_upload_photo);
                                photo.setOnClickListener(uploadPhotoClickListener);

                                uploadPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            }
                            uploadPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            break;
                        // Step 1 comes from onResult code 11 after the image upload. It reads
                        // "img0", appends it to the list saved in step 0 and posts through route
                        // 18. Without a prior step 0, pendingImages is null and the exception is
                        // caught below.
                        case 1:

                            loadingDialog.hide();
                            ImageHelper.clearCacheFiles(this);

                            String newPath = params.getString("img0");
                            pendingImages.add(newPath);

                            Bundle newParasm = new Bundle();
                            newParasm.putString("CurrentAddImageType", pendingImageType);
                            newParasm.putStringArrayList("CurrentAddImages", pendingImages);
                            routeAction(newParasm, 18, 0);
                            break;
                    }
                    break;

                case 20:
                    switch (step) {
                        case 0:
                            // Opens the web screen in mode 1.
                            Intent webIntent = new Intent(this, act_web.class);
                            webIntent.putExtra("mode", 1);
                            startActivity(webIntent);
                            break;
                    }
                    break;
                case 16:
                    switch (step) {
                        case 0:
                            loadingDialog.show();

                            // ItemType 2 ends a service and 3 ends a space, and both replies on
                            // route 16 close the screen. Any other value sends nothing, while the
                            // loading dialog stays shown.
                            switch (params.getInt("ItemType", -1)) {
                                case 2:
                                    contractApi.endService(16, params.getString("cid"), UserProfileStore.loadUserProfile(getApplication()).uid);
                                    break;
                                case 3:
                                    contractApi.endSpace(16, params.getString("cid"), UserProfileStore.loadUserProfile(getApplication()).uid);
                                    break;
                            }
                            break;
                    }
                    break;

                case 9:
                    switch (step) {
                        case 0:
                            // With fewer than two images, the holder's delete path runs, which
                            // opens the upload popup through route 8; otherwise its look-all
                            // button is clicked.
                            if (photoSection != null) {
                                PhotoRecord photoRecord = ((PhotoRecordHolder) photoSection).photoRecord;
                                if (photoRecord != null) {
                                    if (photoRecord.ImagesArray.size() < 2)
                                        ((PhotoRecordHolder) photoSection).listener.onDelete(((PhotoRecordHolder) photoSection).photoRecord.type, ((PhotoRecordHolder) photoSection).photoRecord.ImagesArray);
                                    else
                                        ((PhotoRecordHolder) photoSection).lookAllButton.performClick();
                                }
                            }
                            break;
                    }
                    break;

                case 10:
                    loadingDialog.show();
                    contractApi.shipGoods(10, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                    break;
                // Actions 21 and 11 send the same receive request as 13 and reply on route 13,
                // which closes the screen.
                case 21:
                case 11:
                    loadingDialog.show();
                    contractApi.receiveGoods(13, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                    break;
                case 12:
                    loadingDialog.show();
                    // The return reply on route 12 records an analytics hit and closes the screen.
                    contractApi.returnGoods(12, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                    break;
                case 13:
                    loadingDialog.show();
                    contractApi.receiveGoods(13, Long.toString(contract.getCid()), UserProfileStore.loadUserProfile(getApplication()).uid);
                    break;
                case 14:
                    switch (step) {
                        case 0:
                            // Rating in mode 1 also closes this screen; action 15 below uses mode
                            // 2 and keeps it open.
                            params.putInt("mode", 1);
                            openScoreScreen(params);
                            finishWithResult(true);
                            break;
                    }
                    break;
                case 15:
                    switch (step) {
                        case 0:
                            params.putInt("mode", 2);
                            openScoreScreen(params);
                            break;
                    }
                    break;

                case 29:
                    // Opens the logistics order screen for the owner's shipment with request 50;
                    // action 30 below does the same for the lessee's return.
                    Intent shipIntend = new Intent(act_contract.this, act_union_order.class);
                    shipIntend.putExtra("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                    shipIntend.putExtra("cid", Long.toString(contract.getCid()));
                    shipIntend.putExtra("logisticsSendType", LogisticsSendType.OWNER_SEND);
                    startActivityForResult(shipIntend, 50);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                    break;
                case 30:
                    Intent returnIntent = new Intent(act_contract.this, act_union_order.class);
                    returnIntent.putExtra("uid", UserProfileStore.loadUserProfile(getApplication()).uid);
                    returnIntent.putExtra("cid", Long.toString(contract.getCid()));
                    returnIntent.putExtra("logisticsSendType", LogisticsSendType.LESSEE_SEND);
                    startActivityForResult(returnIntent, 50);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                    break;
            }
        } catch (Exception ex) {
            Log.e("act_contract", Log.getStackTraceString(ex));
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens the score screen with request 24, using the slide-in animation while this screen stays
     * in place.
     */
    private void openScoreScreen(Bundle data) {
        Intent scoreIntent = new Intent(this, act_score.class);
        scoreIntent.putExtra("data", data);
        startActivityForResult(scoreIntent, 24);
        overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_standstill);
    }

    /**
     * Sets RESULT_OK or RESULT_CANCELED for the caller, then closes with the reverse slide
     * animation.
     */
    private void finishWithResult(boolean success) {
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }
}

/*
 * Form for filing a complaint against one contract, shown inside SueContractListActivity. It shows
 * the contract summary and lists the complaint options for the contract's item type. It also takes
 * a reason of up to 250 characters and up to three photos. The host activity fills a photo slot by
 * reading imageSlot and storing the compressed file path in that ImageView's tag. The submit
 * button works only once an option is selected. After confirmation, submit uploads the tagged
 * files and posts the report as route 1 under requestTag. A broadcast receiver, registered between
 * onStart and onStop, shows the result and finishes the host on success.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ImageView.SquareImageView;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ImageUploader;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.definition.ContractSueOption;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.ImageHelper;
import com.app.dragondrum.shareapp.public_fc.MessageDialog2;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SueContractEnterDataFragment extends cus_fragment {

    /**
     * Host activity; its loading dialog and shared imagePicker are used directly, so the form
     * works only inside SueContractListActivity.
     */
    private SueContractListActivity activity;

    /**
     * Both the uploader and the API client are built with this tag, and the receiver drops replies
     * carrying any other tag.
     */
    private String requestTag = "SueContractEnterData";
    private Contract contract;
    /**
     * Slot 1 to 3 of the last tapped photo view, read by the host's onActivityResult to pick the
     * view to fill; null until a slot is tapped.
     */
    Integer imageSlot;
    private String uid, targetUid;
    /**
     * Base stage code chosen by the user's role in onCreateView; the chosen option's code is added
     * to it to form targetstage.
     */
    private int sueOption;
    private ImageUploader imageUploader;
    private ContractAdapter apiClient;

    private TextView reasonCounter, submitView;
    private EditText reasonInput;
    private ImageView image1View, image2View, image3View;

    private SueOptionAdapter optionAdapter;

    /**
     * Disabling removes the click listener as well as greying the button, so a disabled submit
     * ignores taps rather than checking state on click.
     */
    final void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitView.setBackgroundColor(0xFF31ABBA);
            submitView.setOnClickListener(submitClickListener);
        }
        else {
            submitView.setBackgroundColor(0xFFCECECE);
            submitView.setOnClickListener(null);
        }
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            ContractSueOption sueOption = null;
            // The range check also rejects -1, which means nothing is selected, and the position a
            // row tap can store while the list is mid-layout.
            if (optionAdapter.selectedPosition >= 0 && optionAdapter.selectedPosition < optionAdapter.getItemCount()) {
                sueOption = optionAdapter.options.get(optionAdapter.selectedPosition);
            }
            if (sueOption == null) {
                //  no option selected
                MessageDialog2 messageDialog2= new MessageDialog2(activity, null, "請選擇原因");
                messageDialog2.show();
            }
            else {
                final ContractSueOption chosen = sueOption;
                ConfirmDialog2 dialog2 = new ConfirmDialog2(activity, "送出申訴單", "確定送出？\n送出後則無法取消此申訴", new ConfirmDialog2.OnAcceptListener() {

                    @Override
                    public final void onAccept() {
                        // The local sueOption above shadows the int field, so the field is reached
                        // through the outer-class reference; the sum is the field's role base plus
                        // the option's code.
                        Integer targetstage = SueContractEnterDataFragment.this.sueOption + chosen.getCode();
                        String type = chosen.getName();

                        //  upload image

                        activity.loadingDialog.show();
                        ArrayList<String> filepaths = new ArrayList<>();
                        ArrayList<String> keys = new ArrayList<>();
                        String image1 = null, image2 = null, image3 = null;

                        // One timestamp is shared by all three keys, so keys from a single submit
                        // differ only in the slot number.
                        String timestamp =  String.valueOf((new Date()).getTime());

                        Object tag;
                        tag = image1View.getTag();
                        // The host sets a slot's tag to the picked file path; slots without a path
                        // are skipped and their img parameter stays null.
                        if (tag != null && !tag.equals("")) {
                            filepaths.add(image1View.getTag().toString());
                            String key = "sue/" + contract.getCid_no() + "_1_" + timestamp + ".jpg";
                            keys.add(key);
                            // The public URL is the "shareapp.sue.images" system property, or the
                            // shown default prefix, followed by the same key that the file is
                            // uploaded under.
                            image1 = System.getProperty("shareapp.sue.images", "https://sue-images.example/") + key;
                        }
                        tag = image2View.getTag();
                        if (tag != null && !tag.equals("")) {
                            filepaths.add(image2View.getTag().toString());
                            String key = "sue/" + contract.getCid_no() + "_2_" + timestamp + ".jpg";
                            keys.add(key);
                            image2 = System.getProperty("shareapp.sue.images", "https://sue-images.example/") + key;
                        }
                        tag = image3View.getTag();
                        if (tag != null && !tag.equals("")) {
                            filepaths.add(image3View.getTag().toString());
                            String key = "sue/" + contract.getCid_no() + "_3_" + timestamp + ".jpg";
                            keys.add(key);
                            image3 = System.getProperty("shareapp.sue.images", "https://sue-images.example/") + key;
                        }

                        // The upload runs only when at least one slot has a file.
                        if (filepaths.size() > 0) {
                            // The report below is posted right after this call returns, with the
                            // image URLs already computed from the keys.
                            imageUploader.uploadFiles("shareappimg", filepaths, keys);
                        }

                        String reason = reasonInput.getText().toString();
                        Map<String, Object> params = new HashMap<>();
                        params.put("uid", uid);
                        params.put("pid", contract.getPid());
                        params.put("cid", contract.getCid());
                        params.put("img1", image1);
                        params.put("img2", image2);
                        params.put("img3", image3);
                        params.put("targetstage", targetstage);
                        params.put("reason", reason);
                        params.put("targetuid", targetUid);
                        params.put("type", type);
                        // Route 1 is the number the receiver matches to close the loading dialog
                        // shown above and report the outcome.
                        apiClient.postJson("client/contract/report", 1, params, null);
                    }
                });
                dialog2.acceptText = "送出";
                dialog2.cancelText = "取消";
                dialog2.show();
            }
        }
    };


    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams == null) {
                return;
            }
            // Upload replies share this tag, so they also get past this check; only route 1 is
            // acted on below.
            if (!resultParams.getTag().equals(requestTag)) {
                return;
            }

            int httpCode =resultParams.getHttp_response_code();
            // Non-200 replies to the report close the loading dialog and show a failure.
            if (httpCode != 200) {
                // Failed replies on other routes, such as uploads, are ignored without closing the
                // loading dialog.
                if (resultParams.getRoute() == 1) {
                    activity.loadingDialog.dismiss();
                    CommonUtil.showToast(activity, "申訴失敗");
                }
                return;
            }

            GenericRsp genericRspResult;
            switch (resultParams.getRoute()) {
                case 1:
                    //  report result
                    genericRspResult = (GenericRsp) resultParams.getData();
                    if (genericRspResult != null) {
                        activity.loadingDialog.dismiss();
                        if (genericRspResult != null) {
                            // Only an error code of 0 counts as success; it finishes the host
                            // activity and ends the whole complaint flow. Any other code falls
                            // through to the failure toast.
                            if (genericRspResult.getError().getCode() == 0) {
                                CommonUtil.showToast(activity, "申訴成功");
                                activity.finish();
                                return;
                            }
                        }
                        CommonUtil.showToast(activity, "申訴失敗");
                    }
                    else {
                        activity.loadingDialog.dismiss();
                        CommonUtil.showToast(activity, "申訴失敗");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast fails with ClassCastException if the fragment is attached to any other activity.
        activity = (SueContractListActivity) getActivity();

        imageUploader = new ImageUploader(activity, requestTag);
        apiClient = new ContractAdapter(activity, requestTag);

        // The arguments must hold "contract" and "uid"; a missing uid makes the role check in
        // onCreateView throw.
        contract = (Contract) getArguments().getSerializable("contract");
        uid = getArguments().getString("uid");
        targetUid = getArguments().getString("target_uid");
        String x  = getArguments().toString();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View holder = inflater.inflate(R.layout.chat_room_sue_contract_enterdata, null);

        // Looked up here, not in onCreate: a form restored after recreation is created before
        // the activity has set its content view.
        AdjustableImageView backView =  (AdjustableImageView) activity.findViewById(R.id.icon_back);
        backView.setOnClickListener(backClickListener);

        TextView titleView = (TextView) activity.findViewById(R.id.title);
        titleView.setText("填寫申訴資料");

        SquareImageView image_view = (SquareImageView) holder.findViewById(R.id.img);
        Glide.with(this).load(contract.getImg1().replace(".jps", "s.jpg")).into(image_view);

        TextView cno = (TextView) holder.findViewById(R.id.cid_no);
        cno.setText(contract.getCid_no());

        TextView title = (TextView) holder.findViewById(R.id.name);
        title.setText(contract.getPname());


        TextView currencyTotalfeeDaysUnit = (TextView) holder.findViewById(R.id.currency_totolfee_days_unit);
        currencyTotalfeeDaysUnit.setText("總計：" + contract.getCurrency() + " $ " + CommonUtil.priceFormat.format(contract.getTotalfee()));

        View date = holder.findViewById(R.id.date);


        // The signed-in user matching the contract owner selects the owner-against-lessee base;
        // any other uid selects the lessee-against-owner base.
        if (uid.equals(contract.getOwneruid())) {
            //  contract owner
            sueOption = ContractSueOption.getOwnerSueLessee();
        }
        else {
            //  lessee
            sueOption = ContractSueOption.getLesseeSueOwner();
        }

        List<ContractSueOption> sueOptions;
        // Options depend on the item type parsed from the contract. If the list is null or empty,
        // the adapter keeps its empty list, so no row can be chosen and submit stays disabled.
        sueOptions = ContractSueOption.getSueOptions(CommonUtil.parseItemType(contract.getType()));

        RecyclerView recyclerView = (RecyclerView) holder.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        optionAdapter = new SueOptionAdapter();
        recyclerView.setAdapter(optionAdapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.setNestedScrollingEnabled(false);

        if (sueOptions != null && sueOptions.size() > 0) {
            optionAdapter.options = sueOptions;
            optionAdapter.notifyDataSetChanged();
        }


        reasonCounter = (TextView) holder.findViewById(R.id.reason_counter);

        reasonInput = (EditText) holder.findViewById(R.id.reason);
        int maxCount = 250;
        reasonInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Longer text is replaced by its first 250 characters. This replacement fires the
                // watcher again with exactly 250 characters, which passes the check, so the cut
                // happens only once. Pasting 300 characters leaves 250 and shows "250 / 250".
                if (charSequence.length() > maxCount) {
                    reasonInput.setText(charSequence.subSequence(0, maxCount));
                }
                // The count is read from the field after any trim rather than from charSequence,
                // so it never shows more than 250.
                reasonCounter.setText(String.valueOf(reasonInput.getText().length()) + " / 250");
            }

            @Override
            public final void afterTextChanged(Editable editable) {

            }
        });


        image1View = (ImageView) holder.findViewById(R.id.image1);
        image1View.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The slot is recorded before the picker opens, because the result arrives in the
                // host's onActivityResult, which reads this field to find the view.
                imageSlot = 1;
                // The picker lives on the activity so its state survives until the result comes
                // back; it is created here only if the host has none.
                if (activity.imagePicker == null) {
                    activity.imagePicker = new ImageHelper();
                }
                activity.imagePicker.openCamera(activity);
            }
        });

        image2View = (ImageView) holder.findViewById(R.id.image2);
        image2View.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                imageSlot = 2;

                if (activity.imagePicker == null) {
                    activity.imagePicker = new ImageHelper();
                }
                activity.imagePicker.openCamera(activity);
            }
        });

        image3View = (ImageView) holder.findViewById(R.id.image3);
        image3View.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                imageSlot = 3;

                if (activity.imagePicker == null) {
                    activity.imagePicker = new ImageHelper();
                }
                activity.imagePicker.openCamera(activity);
            }
        });


        submitView = (TextView) holder.findViewById(R.id.submit);
        // Submit starts disabled and must be found before selectOption below, which may enable it.
        // Reversing these two calls would disable a preselected option again.
        setSubmitEnabled(false);

        // Preselects the option passed in the "SueOption" argument, if it appears among the
        // options loaded above.
        optionAdapter.selectOption((ContractSueOption) getArguments().getSerializable("SueOption"));

        return holder;
    }

    @Override
    public final void onStart() {

        // The receiver listens to the action broadcast by the HTTP adapter service and is
        // registered only while the fragment is started. A reply that arrives after onStop is not
        // received.
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(activity, resultReceiver, filter);

        super.onStart();
    }

    @Override
    public final void onStop() {

        activity.unregisterReceiver(resultReceiver);

        super.onStop();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            // Delegates to the activity, so back pops this form off the back stack when it was
            // added as a non-root page, and otherwise closes the activity.
            activity.onBackPressed();
        }
    };

    /**
     * List of complaint options with a single selection. selectedPosition is -1 for none, and
     * picking a row enables submit.
     */
    final class SueOptionAdapter extends RecyclerView.Adapter<SueOptionAdapter.OptionViewHolder> {


        List<ContractSueOption> options = new ArrayList<ContractSueOption>();
        int selectedPosition = -1;

        @Override
        public final int getItemCount() {
            return options.size();
        }

        @Override
        public final OptionViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_holder_sue_option, viewGroup, false);

            OptionViewHolder holder;
            holder = new OptionViewHolder(itemView);
            // The holder is stored in the row's tag so the click listener, made once per view, can
            // find the row's current position when the view is reused.
            itemView.setTag(holder);

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    OptionViewHolder holder1 = (OptionViewHolder) view.getTag();
                    // getAdapterPosition can return -1 while the list is being laid out; submit
                    // then reports no selection through its range check.
                    selectedPosition = holder1.getAdapterPosition();
                    // A full rebind moves the check icon to the new row and hides it on the old
                    // one.
                    notifyDataSetChanged();
                    setSubmitEnabled(true);
                }
            });

            return holder;

        }

        @Override
        public final void onBindViewHolder(OptionViewHolder optionViewHolder, int i) {

            optionViewHolder.optionText.setText(options.get(i).getName());

            if (selectedPosition == i) {
                optionViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the icon's space, so row text does not shift
                // when the selection changes.
                optionViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }

        }

        final void selectOption(ContractSueOption option) {
            for (int i = 0; i < options.size(); i++) {
                // Matching is by reference, so only the very instance held in the list selects a
                // row. A null or unmatched option leaves the selection at -1 and submit disabled.
                if (options.get(i) == option) {
                    selectedPosition = i;
                    setSubmitEnabled(true);
                    break;
                }
            }
        }


        final class OptionViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            TextView optionText;
            ImageView selectedIcon;

            OptionViewHolder(View view) {
                super(view);
                itemView = view;

                optionText = (TextView) view.findViewById(R.id.OptionText);
                selectedIcon = (ImageView) view.findViewById(R.id.Selected);
            }
        }
    }
}

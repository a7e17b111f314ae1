/*
 * Lets the user pick one contract to complain about and hands it to the hosting
 * SueContractListActivity. onCreate sets the activity's title and back button, builds a
 * LoadingDialog and a ContractAdapter tagged "SueContractSelector", and reads the "uid" and
 * "target_uid" arguments. onCreateView sets up the list and calls checkCanReport for that pair of
 * users. resultReceiver loads the returned contracts from tagged 200 responses and dismisses the
 * dialog. Tapping a row records selectedPosition, redraws the list and enables the next-step
 * button, which passes the chosen contract to showSueFragment.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ContractAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SueContractSelectorFragment extends cus_fragment {
    private String uid;
    private String targetUid;
    /**
     * The same tag is given to the ContractAdapter and checked in resultReceiver, so only this
     * selector's responses are handled.
     */
    private String selectorTag = "SueContractSelector";

    private LoadingDialog loadingDialog;
    private SueContractListActivity activity;
    private TextView nextStepButton;
    private ContractListAdapter contractAdapter;
    private ContractAdapter apiRequester;

    /**
     * Attached to the activity's back icon; it closes the whole activity.
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.finish();
        }
    };

    final class ContractListAdapter extends RecyclerView.Adapter {
        List<Contract> contracts = new ArrayList<>();
        private StringBuilder textBuilder = new StringBuilder();
        /**
         * -1 means no row is chosen. The next-step button stays disabled until a row is tapped.
         */
        int selectedPosition = -1;

        public int getItemCount() {
            return contracts.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContractViewHolder viewHolder = (ContractViewHolder) holder;
            textBuilder.delete(0, textBuilder.length());
            Contract contract = contracts.get(position);

            // Only the row at selectedPosition shows the mark. INVISIBLE rather than GONE keeps
            // the mark's space, so every row keeps the same layout.
            if (selectedPosition == position) {
                viewHolder.checkMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkMark.setVisibility(View.INVISIBLE);
            }

            Glide.with(SueContractSelectorFragment.this).load(contract.getImg1()).into(viewHolder.image);
            viewHolder.cidNo.setText(contract.getCid_no());
            viewHolder.cidNo.setTag(contract);
            viewHolder.contractName.setText(contract.getPname());
            // Labels the total fee as "總計", followed by the currency, " $ " and the formatted
            // total.
            viewHolder.totalFee.setText("總計" + contract.getCurrency() + " $ " + CommonUtil.priceFormat.format(contract.getTotalfee()));
            textBuilder.delete(0, textBuilder.length());
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_room_sue_contract_list_view, viewGroup, false);
            ContractViewHolder viewHolder = new ContractViewHolder(v);

            // The click listener is created once per holder, so it reads the holder from the view
            // tag and asks for its current position.
            v.setTag(viewHolder);

            viewHolder.contractView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContractViewHolder holder = (ContractViewHolder) view.getTag();

                    // getAdapterPosition can return -1 while the adapter is updating; the bounds
                    // check in setNextStepEnabled then passes null.
                    selectedPosition = holder.getAdapterPosition();

                    // Rebinds every row so the previous check mark is hidden and the new one
                    // shown.
                    notifyDataSetChanged();
                    setNextStepEnabled(true);
                }
            });

            return viewHolder;
        }

        final class ContractViewHolder extends RecyclerView.ViewHolder {
            View contractView;
            ImageView checkMark;
            ImageView image;
            TextView cidNo;
            TextView contractName;
            TextView totalFee;

            ContractViewHolder(View contractParam) {
                super(contractParam);
                contractView = contractParam;
                checkMark = (ImageView) contractParam.findViewById(R.id.CheckImg);
                image = (ImageView) contractParam.findViewById(R.id.img);
                cidNo = (TextView) contractParam.findViewById(R.id.cid_no);
                contractName = (TextView) contractParam.findViewById(R.id.name);
                totalFee = (TextView) contractParam.findViewById(R.id.totolfee);
            }
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Serializable result = intent.getSerializableExtra("ResultParams");
            if (result != null) {
                ResultParams responseResult = (ResultParams) result;
                // Only this selector's tag with HTTP 200 is handled; other responses leave the
                // dialog as it is.
                if (responseResult.getTag().equals(selectorTag) && responseResult.getHttp_response_code() == 200) {
                    GenericRsp rsp = ((GenericRsp) responseResult.getData());

                    // A null response or null data leaves the list unchanged, but the dialog is
                    // still dismissed.
                    if (rsp != null && rsp.getData() != null) {
                        contractAdapter.contracts = (List) rsp.getData();
                        contractAdapter.notifyDataSetChanged();
                    }

                    loadingDialog.dismiss();
                }
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by SueContractListActivity, or this cast throws
        // ClassCastException.
        activity = (SueContractListActivity) getActivity();
        IntentFilter resultFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");

        registerResultReceiver(resultFilter);

        ((TextView) activity.findViewById(R.id.title)).setText("選擇要申訴的訂單");

        ((AdjustableImageView) activity.findViewById(R.id.icon_back)).setOnClickListener(finishListener);

        loadingDialog = new LoadingDialog(activity);
        apiRequester = new ContractAdapter(activity, selectorTag);
        // Both ids come from the arguments and are sent together to checkCanReport.
        uid = getArguments().getString("uid");
        targetUid = getArguments().getString("target_uid");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.frg_sue_contract_selector, null);
        nextStepButton = (TextView) v.findViewById(R.id.NextStep);

        // The button starts disabled because no contract is chosen yet.
        setNextStepEnabled(false);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contractAdapter = new ContractListAdapter();
        recyclerView.setAdapter(contractAdapter);

        // The result arrives through resultReceiver, which fills contractAdapter.
        apiRequester.checkCanReport(null, uid, targetUid);

        return v;
    }

    /**
     * Enabling sets the greeny_blue2 background and attaches the click handler. Disabling sets
     * gray9 and removes the handler, so taps do nothing.
     */
    void setNextStepEnabled(boolean isEnable) {
        if (isEnable) {
            nextStepButton.setBackgroundColor(android.support.v4.app.ActivityCompat.getColor(getContext(), R.color.greeny_blue2));
            nextStepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An index outside the list passes null. For example, with 2 contracts a
                    // selectedPosition of 2 or -1 sends null, while 1 sends the second contract.
                    activity.showSueFragment(contractAdapter.selectedPosition < 0 || contractAdapter.selectedPosition >= contractAdapter.getItemCount() ? null : contractAdapter.contracts.get(contractAdapter.selectedPosition), false);
                }
            });
        } else {
            nextStepButton.setBackgroundColor(android.support.v4.app.ActivityCompat.getColor(getContext(), R.color.gray9));
            nextStepButton.setOnClickListener(null);
        }
    }

    /**
     * onStop unregisters the receiver, so it is registered again here to get results while
     * started.
     */
    public void onStart() {
        IntentFilter resultFilter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");

        registerResultReceiver(resultFilter);

        super.onStart();
    }

    private void registerResultReceiver(IntentFilter resultFilter) {
        CommonUtil.registerAppReceiver(activity, resultReceiver, resultFilter);
    }

    /**
     * Unregisters the receiver from the activity it was registered on; onStart registers it again.
     */
    public void onStop() {
        activity.unregisterReceiver(resultReceiver);
        super.onStop();
    }
}

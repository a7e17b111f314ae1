/*
 * Shows the contracts of one stage in a RecyclerView. onCreate reads the stage from the "TabType"
 * argument and builds an ordered list of row delegates. onCreateView makes the adapter and copies
 * the host activity's list for that stage, and onReceiveResult copies it again whenever the host
 * rebuilds its lists. The adapter's view type is an index into the delegate list, so view-type
 * lookup, holder creation and binding all rely on that list keeping its order after onCreate.
 */
package com.app.dragondrum.shareapp.ui_contract_list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adapter.delegate.AdapterDelegate;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.BaseContractAdapter;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ContractAdapter;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ContractMaterialShipmentDelegate;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ContractOngoingDelegate;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ContractRequestDelegate;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ContractScoreDelegate;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ContractSecondhandShippingDelegate;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ContractSueDelegate;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ContractWaitingToGoDelegate;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.PayContractAdapter;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ReturnConfirmContractAdapter;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ReturnContractAdapter;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ShipmentConfirmContractAdapter;
import com.app.dragondrum.shareapp.ui_contract_list.adapter.ShipmentContractAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of act_contract_list: the contracts the activity keeps for this tab's stage
 * ("TabType"). Each row is built by the first delegate that claims it; the plain ContractAdapter
 * comes last and claims any row.
 */
public final class ContractListFragment extends cus_fragment {
    /**
     * The stage key passed to host.getContractsForTab; 0 when the argument is absent.
     */
    private int tabType;
    private act_contract_list host;
    /**
     * A copy of the host's list for this stage, so the adapter only sees changes once
     * reloadContracts runs and calls notifyDataSetChanged.
     */
    private final List<Contract> contracts = new ArrayList<>();
    /**
     * Order matters: a row goes to the first delegate whose isForViewType accepts it, so a
     * delegate placed earlier wins over any later one that would also accept the same row.
     */
    private final List<AdapterDelegate<List<Contract>>> delegates = new ArrayList<>();
    private ContractListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The fragment depends on the host's per-stage lists, so any other activity fails here
            // with a clearer message.
            host = (act_contract_list) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must be act_contract_list.");
        }
        tabType = getArguments().getInt("TabType", 0);

        Activity activity = getActivity();
        delegates.add(new ContractRequestDelegate(activity));
        delegates.add(new PayContractAdapter(activity));
        delegates.add(new ShipmentContractAdapter(activity));
        delegates.add(new ContractMaterialShipmentDelegate(activity));
        delegates.add(new ShipmentConfirmContractAdapter(activity));
        delegates.add(new ContractSecondhandShippingDelegate(activity));
        delegates.add(new ContractWaitingToGoDelegate(activity));
        delegates.add(new ContractOngoingDelegate(activity));
        delegates.add(new ReturnContractAdapter(activity));
        delegates.add(new ReturnConfirmContractAdapter(activity));
        delegates.add(new ContractScoreDelegate(activity));
        delegates.add(new BaseContractAdapter(activity));
        delegates.add(new ContractSueDelegate(activity));
        // Must stay last: getItemViewType falls back to delegates.size() - 1, which is this entry.
        delegates.add(new ContractAdapter(activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_contract_list, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ContractListAdapter();
        recyclerView.setAdapter(adapter);
        // The first load happens here, once the adapter exists, because reloadContracts calls
        // adapter.notifyDataSetChanged.
        reloadContracts();
        return rootView;
    }

    /**
     * act_contract_list calls this after its per-tab lists were rebuilt.
     */
    @Override
    public void onReceiveResult(int requestCode, Bundle data) {
        // A result can arrive before onCreateView has built the adapter; that load is skipped
        // because onCreateView loads the list anyway.
        if (adapter != null) {
            reloadContracts();
        }
    }

    private void reloadContracts() {
        contracts.clear();
        ArrayList<Contract> tabContracts = host.getContractsForTab(tabType);
        // A null list from the host leaves this tab empty instead of failing.
        if (tabContracts != null) {
            contracts.addAll(tabContracts);
        }
        adapter.notifyDataSetChanged();
    }

    private final class ContractListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return contracts.size();
        }

        /**
         * Returns the index of the claiming delegate, e.g. a row accepted only by
         * ContractScoreDelegate gets 10, and onCreateViewHolder turns that 10 back into the same
         * delegate.
         */
        @Override
        public int getItemViewType(int position) {
            for (int i = 0; i < delegates.size(); i++) {
                if (delegates.get(i).isForViewType(contracts, position)) {
                    return i;
                }
            }
            return delegates.size() - 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return delegates.get(viewType).createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The delegate is looked up again per position, and an empty payload list asks for a
            // full bind.
            delegates.get(getItemViewType(position)).bindViewHolder(contracts, position, holder, new ArrayList<Object>());
        }
    }
}

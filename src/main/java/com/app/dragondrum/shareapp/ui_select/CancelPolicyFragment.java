/*
 * Edits a list of cancellation policies, each an advance-day count and a rate, behind a switch
 * that shows or hides the whole list. The list and an item type come from the arguments, and an
 * empty or absent list becomes one blank policy. Tapping a row's day or rate field records the row
 * in selectedIndex and opens act_select with request code 127 or 128. onActivityResult writes the
 * returned number into that row and redraws it. selectedIndex is kept in the instance state, so a
 * result that arrives after the fragment is recreated still targets the same row.
 */
package com.app.dragondrum.shareapp.ui_select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseCallback;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.rsp.ItemCancelPolicy;

import java.util.ArrayList;

public final class CancelPolicyFragment extends cus_fragment {

    // get parent activity
    BaseCallback callbacks;

    // item type
    private int itemType;

    // tag to distinguish callback
    int page;

    private LinearLayout mainLayout;
    private RecyclerView.Adapter adapter;

    /**
     * Row whose day or rate picker is open, or null until a row is tapped. It is set before
     * startActivityForResult and read back in onActivityResult.
     */
    Integer selectedIndex = null;
    ArrayList<ItemCancelPolicy> policies;
    /**
     * Mirrors the switch and is false when no policies were passed in. It only controls visibility
     * and never clears policies.
     */
    boolean hasPolicy;

    private void updateVisibility(){
        mainLayout.setVisibility(hasPolicy ? View.VISIBLE : View.GONE);
    }

    /**
     * Only OK results are applied. Code 127 sets the advance days and code 128 sets the rate of
     * the row in selectedIndex, matching the request codes sent by the two click listeners. A
     * missing extra yields 0, which onBindViewHolder shows as an empty hint.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 127:
                    int selectedNumberDay = data.getIntExtra("SelectedNumber", 0);
                    policies.get(selectedIndex).setAdvance_day(selectedNumberDay);
                    adapter.notifyItemChanged(selectedIndex);
                    break;

                case 128:
                    int selectedNumberRate = data.getIntExtra("SelectedNumber", 0);
                    policies.get(selectedIndex).setRate(selectedNumberRate);
                    adapter.notifyItemChanged(selectedIndex);
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a row was picked, so onCreate checks containsKey and otherwise leaves
        // selectedIndex null.
        if (selectedIndex != null) {
            outState.putInt("SelectedIndex", selectedIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("SelectedIndex")) {
            selectedIndex = savedInstanceState.getInt("SelectedIndex");
        }
        try {
            callbacks = (BaseCallback) getActivity();
            page = getArguments().getInt("page",page);
            itemType = getArguments().getInt("CurrentItemType");
            // The list is edited in place by the pickers, so the adapter and any later reader of
            // this list see the changed values.
            policies = (ArrayList<ItemCancelPolicy>) getArguments().getSerializable("CancelPolicyList");
            // With no policies the switch starts off and a single blank ItemCancelPolicy is added,
            // so turning the switch on shows one row to fill in.
            if (policies == null || policies.size() == 0){
                hasPolicy = false;
                if (policies == null) {
                    policies = new ArrayList<>();
                }
                policies.add(new ItemCancelPolicy());
            } else {
                hasPolicy = true;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_select_cancel_policy, null);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.MainLayout);
        // Must follow the mainLayout lookup. It applies the initial hasPolicy value decided in
        // onCreate.
        updateVisibility();

        SwitchCompat hasCancelPolicySwitch = (SwitchCompat) rootView.findViewById(R.id.hasCancelPolicySwitch);
        hasCancelPolicySwitch.setChecked(hasPolicy);
        hasCancelPolicySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasPolicy = isChecked;
                updateVisibility();
            }
        });

        // initiate recycler view
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter reads policies directly, so it depends on onCreate having already filled the
        // list.
        adapter = new CancelPolicyAdapter();
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    final class CancelPolicyAdapter extends RecyclerView.Adapter<CancelPolicyViewHolder> {

        @Override
        public int getItemCount() {
            return policies.size();
        }

        @Override
        public CancelPolicyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_cancel_policy, parent, false);
            CancelPolicyViewHolder cancelPolicyViewHolder = new CancelPolicyViewHolder(v);

            v.setTag(cancelPolicyViewHolder);

            // on click listener
            cancelPolicyViewHolder.dayHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the holder through the row view's tag so the position is the one
                    // current at tap time, not at holder creation.
                    CancelPolicyViewHolder holder = (CancelPolicyViewHolder) v.getTag();
                    selectedIndex = holder.getAdapterPosition();

                    Intent intent = new Intent(getContext(), act_select.class);
                    intent.putExtra("args", 127);
                    // The current value is passed so the picker can start from it; 0 means the
                    // value is not yet set.
                    intent.putExtra("SelectedNumber", policies.get(selectedIndex).getAdvance_day());
                    startActivityForResult(intent, 127);
                    ((Activity)callbacks).overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                }
            });

            // on click listener
            cancelPolicyViewHolder.rateHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CancelPolicyViewHolder holder = (CancelPolicyViewHolder) v.getTag();
                    selectedIndex = holder.getAdapterPosition();

                    Intent intent = new Intent(getContext(), act_select.class);
                    intent.putExtra("args", 128);
                    intent.putExtra("SelectedNumber", policies.get(selectedIndex).getRate());
                    startActivityForResult(intent, 128);
                    ((Activity)callbacks).overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                }
            });

            return cancelPolicyViewHolder;
        }

        @Override
        public void onBindViewHolder(CancelPolicyViewHolder holder, int position) {
            ItemCancelPolicy policy = policies.get(position);

            // Sets the day field's label for item types 1 to 3. Any other type leaves the label
            // untouched, including text left over from a recycled row.
            switch (itemType){
                case 1:
                    holder.dayHint.setTextWithColor("出貨", Color.DKGRAY);
                    break;
                case 2:
                    holder.dayHint.setTextWithColor("開始服務",Color.DKGRAY);
                    break;
                case 3:
                    holder.dayHint.setTextWithColor("開始租借",Color.DKGRAY);
                    break;
            }

            // 0 counts as unset and clears the hint. Otherwise, for example, an advance_day of 7
            // gives the hint "前7天取消訂單".
            if (policy.getAdvance_day() == 0){
                holder.dayHint.setHint(null);
            }
            else {
                holder.dayHint.setHintWithColor("前" + policy.getAdvance_day() + "天取消訂單", -13521990);
            }

            // The rate follows the same rule: 0 clears the hint, and a rate of 30 shows "30%押金".
            if (policy.getRate() == 0){
                holder.rateHint.setHint(null);
            } else {
                holder.rateHint.setHintWithColor(policy.getRate() + "%押金", -13521990);
            }

        }
    }

    /**
     * Holds a row's two tappable fields. The adapter attaches their click listeners once per
     * holder in onCreateViewHolder, not on every bind.
     */
    final class CancelPolicyViewHolder extends RecyclerView.ViewHolder {
        View rowView;

        LinearLayout closeLayout;
        TextHintHolder dayHint;
        TextHintHolder rateHint;

        CancelPolicyViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;

            closeLayout = (LinearLayout) itemView.findViewById(R.id.CloseLayout);
            dayHint = (TextHintHolder) itemView.findViewById(R.id.TextHintHolderDay);
            rateHint = (TextHintHolder) itemView.findViewById(R.id.TextHintHolderRate);
        }
    }
}

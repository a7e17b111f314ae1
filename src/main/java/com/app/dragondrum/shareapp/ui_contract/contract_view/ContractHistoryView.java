/*
 * Lists a contract's history entries in a vertical RecyclerView, keeping only entries whose stage
 * code maps to a label. bindData writes a label into each kept entry's text field, collects those
 * entries into a new list, hands it to the inner adapter and refreshes it. The adapter shows each
 * label next to the entry's create time, formatted with AM/PM. initViews creates the adapter, so
 * it must run before bindData.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractHistory;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

import java.util.ArrayList;

public final class ContractHistoryView extends BaseLayoutHolder {
    private Context context4;
    private HistoryAdapter adapter;

    public ContractHistoryView(Context context) {
        super(context);
        context4 = context;
    }

    @Override protected int getLayoutId () { return R.layout.frg_contract_view_history; }

    @Override protected void initViews (View v) {
        final RecyclerView contractHistory = (RecyclerView) v.findViewById(R.id.recycler_view);
        contractHistory.setLayoutManager(new LinearLayoutManager(context4));
        adapter = new HistoryAdapter();
        contractHistory.setAdapter(adapter);
    }

    @Override
    protected void bindData (final Object data) {
        ArrayList<ContractHistory> actual = new ArrayList<>();
        // The bound data must be an ArrayList of ContractHistory. The cast is unchecked, so an
        // element of another type fails only when it is read in the loop.
        ArrayList<ContractHistory> history = (ArrayList<ContractHistory>) data;
        for (int i=0; i<history.size(); i++) {
            String historyText = null;
            // Below 100, only stages 4, 5, 8 and 12 get labels. Stages 100 to 1099 and 2000 to
            // 2099 get 申訴完成; 1100 to 1999 and 2100 to 2999 get 開始申訴; 5001 to 5999 get 取消時間. Any
            // other stage, such as 6, 3000 or exactly 5000, keeps a null text and is dropped.
            if (history.get(i).contractstage<100) {
                switch (history.get(i).contractstage) {
                    case 4:
                        historyText = "訂單成立時間";
                        break;
                    case 5:
                        historyText = "付款時間";
                        break;
                    case 8:
                        historyText = "開始時間";
                        break;
                    case 12:
                        historyText = "完成時間";
                        break;
                }
            } else if (history.get(i).contractstage<1100) {
                historyText = "申訴完成";
            } else if (history.get(i).contractstage<2000) {
                historyText = "開始申訴";
            } else if (history.get(i).contractstage<2100) {
                historyText = "申訴完成";
            } else if (history.get(i).contractstage<3000) {
                historyText = "開始申訴";
            } else if (history.get(i).contractstage>5000&&history.get(i).contractstage<6000) {
                historyText = "取消時間";
            }

            if (historyText!=null) {
                // The label is written into the caller's own entry objects, so those entries keep
                // the text after this call.
                history.get(i).text = historyText;
                actual.add(history.get(i));
            }
        }

        // The adapter's list is replaced rather than edited, and notifyDataSetChanged redraws
        // every row.
        adapter.items = actual;
        adapter.notifyDataSetChanged();
    }

    private final class HistoryAdapter extends RecyclerView.Adapter {

        ArrayList<ContractHistory> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
            final View v = LayoutInflater.from(group.getContext()).inflate(R.layout.view_holder_contract_history, group, false);

            return new HistoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HistoryViewHolder contractHistory = (HistoryViewHolder) holder;
            contractHistory.textView.setText(items.get(position).text);
            // Rows are looked up by position in items, so the order kept from the source list is
            // the display order.
            contractHistory.timeView.setText(CommonUtil.formatDateTimeAmPm(items.get(position).create_time));
        }

        final class HistoryViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView textView;
            TextView timeView;

            HistoryViewHolder(View v) {
                super(v);
                itemView = v;
                textView = (TextView) v.findViewById(R.id.Text);
                timeView = (TextView) v.findViewById(R.id.Time);
            }
        }
    }
}

/*
 * Shows a vertical timeline of shipment log entries. The attribute-set constructor inflates a
 * layout holding a RecyclerView and attaches a vertical LinearLayoutManager and an internal
 * adapter, and setShipOrderLogList hands that adapter the list to display. The adapter binds each
 * entry to a UnionLogisticsProgressBarSub row: it sets the title from the entry's action, hides
 * the connector on the last row and picks a status and date from the action time.
 */
package com.app.dragondrum.customlayout.customView.SelectionBar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.LogisticsShipOrderLog;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;

import java.util.ArrayList;

public class UnionLogisticsProgressBar extends LinearLayout {
    private RecyclerView recyclerView;
    private LogisticsAdapter adapter;

    /**
     * Inflates nothing and creates no adapter; setShipOrderLogList relies on the adapter made by
     * the attribute-set constructor.
     */
    public UnionLogisticsProgressBar(Context context) {
        super(context);
    }

    public UnionLogisticsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.frg_union_logistics_progress_bar, this);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        // Tells the RecyclerView that content changes do not alter its own size, so it can skip
        // re-measuring itself on updates.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.adapter = new LogisticsAdapter();
        this.recyclerView.setAdapter(this.adapter);
    }

    public void setShipOrderLogList(ArrayList<LogisticsShipOrderLog> logs) {
        // A null list is ignored and the previous entries stay. Otherwise the adapter keeps the
        // caller's list object itself, so later changes to it show after the next
        // notifyDataSetChanged.
        if (logs != null) {
            LogisticsAdapter adapter = this.adapter;
            adapter.logs = logs;
            adapter.notifyDataSetChanged();
        }
    }

    private final class LogisticsAdapter extends RecyclerView.Adapter {
        ArrayList<LogisticsShipOrderLog> logs = new ArrayList<>();

        @Override
        public final int getItemCount() {
            return this.logs == null ? 0 : this.logs.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_union_logistics_log, parent, false);
            return new LogisticsViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LogisticsAdapter.LogisticsViewHolder viewHolder = (LogisticsAdapter.LogisticsViewHolder) holder;
            viewHolder.progressBar.setUnionAction(logs.get(position).getAction());
            viewHolder.progressBar.setTitle(logs.get(position).getAction().getName());
            // The last row hides its connector, since setLineVisible(true) means hidden.
            viewHolder.progressBar.setLineVisible(position == logs.size() - 1);
            // A nonzero action time marks a reached step: the first row gets status 1 and later
            // reached rows status 2, and time 0 gets status 0, which hides the date. Every bind
            // sets status, title and line, so a recycled row keeps no look from an earlier entry;
            // a stale date stays only while hidden.
            if (logs.get(position).getAction_time() != 0L) {
                if (position == 0) {
                    viewHolder.progressBar.setStatus(1);
                } else {
                    viewHolder.progressBar.setStatus(2);
                }

                viewHolder.progressBar.setDate(CommonUtil.formatDate(logs.get(position).getAction_time()));
            } else {
                viewHolder.progressBar.setStatus(0);
            }
        }

        final class LogisticsViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            UnionLogisticsProgressBarSub progressBar;

            LogisticsViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.progressBar = (UnionLogisticsProgressBarSub) itemView.findViewById(R.id.UnionLogisticsProgressBarSub);
            }
        }
    }
}

/*
 * A RecyclerView adapter with exactly one row, used while a list has nothing to show.
 * getItemViewType picks the layout from emptyType, onCreateViewHolder inflates either the loading
 * layout or the message layout, and onBindViewHolder fills the message row's text from getMessage.
 * A caller changes emptyType and has the adapter refreshed to switch between the loading row and a
 * message.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

/**
 * A single row shown in place of an empty list. emptyType names the list: 0 (the default) shows
 * the loading row, any other value shows that list's "nothing here" message.
 */
public class NoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every getItemViewType and bind, so a change shows once the adapter is notified.
     */
    public int emptyType;

    /**
     * Codes without a case here, such as 2, 3 or 6, get the generic default message, so a new list
     * type needs a case added to get its own text.
     */
    static String getMessage(int emptyType) {
        switch (emptyType) {
            case 1:
                return "此分類目前沒有商品";
            case 4:
                return "目前沒有分享的商品";
            case 5:
                return "找不到符合的用戶";
            case 7:
                return "找不到符合的商品";
            case 8:
                return "目前沒有聊天訊息";
            case 9:
                return "目前沒有通知";
            case 10:
                return "目前沒有評價";
            case 11:
                return "目前沒有優惠券";
            case 12:
                return "目前沒有許願紙條";
            case 14:
                return "您還沒有追蹤任何人";
            case 15:
                return "目前沒有人追蹤您";
            case 16:
                return "此用戶還沒有許願紙條";
            case 17:
                return "目前沒有商品";
            case 19:
                return "目前沒有搜尋紀錄";
            case 20:
                return "目前沒有可複製的守則";
            case 21:
                return "目前沒有可選擇的商品";
            default:
                return "目前沒有資料";
        }
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever emptyType is.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Collapses every non-zero emptyType into view type 1, so all message lists share one
        // holder layout and differ only in the text set at bind time; e.g. emptyType 9 gives type
        // 1 and then getMessage(9).
        return emptyType == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new LoadingViewHolder(inflater.inflate(R.layout.view_holder_loading, parent, false));
        }
        return new MessageViewHolder(inflater.inflate(R.layout.view_holder_no_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).messageText.setText(getMessage(emptyType));
        }
    }

    static final class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    static final class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;

        MessageViewHolder(View itemView) {
            super(itemView);
            // Looks the TextView up once here so each bind only sets text.
            messageText = (TextView) itemView.findViewById(R.id.NoItemText);
        }
    }
}

/*
 * Binds a list of item messages into RecyclerView rows, one row per message, showing avatar, name,
 * an optional @tag, the text and the time. The caller fills the list with setMessages or
 * addMessages and then notifies the adapter itself. While binding, the adapter marks rows whose
 * author matches the uid given at construction and shows a reply button on rows the logged-in user
 * did not write. When the last stored message is bound, it asks the load-more listener for the
 * next page.
 */
package com.app.dragondrum.shareapp.fragment.message;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.ItemMessage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public final class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Receives the reply view itself, whose tag holds the ItemMessage set while binding.
     */
    public interface ReplyClickListener {
        void onReplyClick(View replyButton);
    }

    public interface LoadMoreListener {
        /**
         * itemCount is the number of messages already held, used by the listener as the offset of
         * the next page.
         */
        void onLoadMore(int itemCount);
    }

    private Context context;
    /**
     * Rows whose author uid equals this value get the owner icon and a tinted name.
     */
    private String uid;
    private List<ItemMessage> messages = new ArrayList<>();
    /**
     * When true, the reply button stays hidden on every row.
     */
    public boolean readOnly = false;
    //    若 maxItems > 0 限制顯示大小
    public int maxItems = 0;
    ReplyClickListener itemClickListener;
    LoadMoreListener loadMoreListener;

    public MessageAdapter(Context context, String uid) {
        this.context = context;
        this.uid = uid;
    }


    @Override
    public int getItemCount() {
        if (maxItems > 0 && messages.size() > maxItems)
            return maxItems;
        else
            return messages.size();
    }

    public final class MessageViewHolder extends RecyclerView.ViewHolder {

        public MessageViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.user_img);
            ownerIcon = (ImageView) v.findViewById(R.id.owner_img);
            nameText = (TextView) v.findViewById(R.id.txt_name);
            messageText = (TextView) v.findViewById(R.id.txt_message);
            timeText = (TextView) v.findViewById(R.id.txt_time);
            replyText = (TextView) v.findViewById(R.id.reply);
        }

        ImageView avatar;
        ImageView ownerIcon;
        TextView nameText;
        TextView messageText;
        TextView timeText;
        TextView replyText;
    }


    /**
     * One shared listener serves all rows and is attached once per holder in onCreateViewHolder.
     * The bound item is therefore read from the clicked view's tag rather than captured here.
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onReplyClick(v);
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_item_message, parent, false);
        MessageViewHolder vh = new MessageViewHolder(v);
        vh.replyText.setOnClickListener(itemClickHandler);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder h = (MessageViewHolder) holder;
        // The context passed to the constructor must be an Activity, because the reply check below
        // casts it to reach the Application.
        ItemMessage itemMessage = messages.get(position);

        //  avatar
        Glide.with(context)
                .load(itemMessage.getUser_image())
                .placeholder(R.drawable.icon_user)
                .transform(new CircleCrop(context))
                .into(h.avatar);

        //  owner
        if (itemMessage.getUser_uid().equals(uid)) {
            h.ownerIcon.setVisibility(View.VISIBLE);
            //  name
            SpannableStringBuilder builder = new SpannableStringBuilder();

            // One color span covers the whole name, from 0 to its length.
            SpannableString nameSpan = new SpannableString(itemMessage.getUser_name());
            nameSpan.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.greeny_blue2)), 0, nameSpan.length(), 0);
            builder.append(nameSpan);
            h.nameText.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            h.ownerIcon.setVisibility(View.GONE);
            h.nameText.setText(itemMessage.getUser_name());
        }
        //  message
        SpannableStringBuilder builder2 = new SpannableStringBuilder();

        // A non-empty tag name is written as "@name" plus two spaces in the tag color, ahead of
        // the gray message. For example, tag "Ann" and message "hi" show "@Ann  hi".
        if (itemMessage.getTag_user_name() != null && !itemMessage.getTag_user_name().isEmpty()) {
            SpannableString tagSpan = new SpannableString("@" + itemMessage.getTag_user_name() + "  ");
            tagSpan.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.greeny_blue2)), 0, tagSpan.length(), 0);
            builder2.append(tagSpan);
        }

        SpannableString messageSpan = new SpannableString(itemMessage.getMessage());
        messageSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_gray)), 0, messageSpan.length(), 0);
        builder2.append(messageSpan);

        h.messageText.setText(builder2, TextView.BufferType.SPANNABLE);

        h.timeText.setText(CommonUtil.formatDateTime2(itemMessage.getCreate_time()));


        //  reply
        if (!itemMessage.getUser_uid().equals(UserProfileStore.loadUserProfile(((Activity) context).getApplication()).uid) && !readOnly) {
            // The tag is set again on every bind because recycled holders are reused for other
            // messages. The button shows only when the author differs from the uid in the stored
            // profile and readOnly is false.
            h.replyText.setVisibility(View.VISIBLE);
            h.replyText.setTag(itemMessage);
        } else
            h.replyText.setVisibility(View.GONE);

        // Fires when the bound row is the last element of the full list, not of the capped count,
        // and passes the list size as the offset. For example, with 10 messages, binding position
        // 9 calls onLoadMore(10). Rebinding that row fires it again, so the listener must ignore
        // repeats.
        if ((position + 1) == messages.size() && loadMoreListener != null) {
            loadMoreListener.onLoadMore(messages.size());
        }
    }

    public void addMessages(List<ItemMessage> message) {
        // Appends without notifying, so callers call notifyDataSetChanged afterwards.
        this.messages.addAll(message);
    }

    public void setMessages(List<ItemMessage> newMessages) {
        // Clearing first makes the new list replace the old one instead of extending it.
        messages.clear();
        addMessages(newMessages);
    }
}

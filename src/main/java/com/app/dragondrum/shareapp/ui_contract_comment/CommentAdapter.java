/*
 * Adapter for a list of contract comments in which a null entry stands for a loading row.
 * getItemViewType maps null to type 1 and anything else to type 2, onCreateViewHolder inflates the
 * loading or comment layout for that type, and onBindViewHolder fills it in. The list is held by
 * reference from the owning fragment, which adds and removes entries and calls the notify methods
 * itself.
 */
package com.app.dragondrum.shareapp.ui_contract_comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.RangeBar.RangeStar;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.ContractComment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-visible so the fragment can check for and remove a trailing null loading entry
     * directly. The constructor replaces this initial empty list with the caller's list.
     */
    ArrayList<ContractComment> comments = new ArrayList<ContractComment>();
    private Context context;





    public CommentAdapter(ArrayList<ContractComment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }





    @Override
    public final int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (comments == null) ? 0 : comments.size();
    }





    @Override
    public final int getItemViewType(int position) {
        // Null entries become loading rows (1) and real comments become comment rows (2); these
        // numbers must match the cases in onCreateViewHolder and onBindViewHolder.
        return (comments.get(position) == null) ? 1 : 2;
    }





    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Only the two values returned by getItemViewType are handled; any other type leaves
        // viewHolder null.
        switch (viewType) {
            case 1: {
                View v = LayoutInflater.from(parent.getContext())
                                       .inflate(R.layout.view_holder_loading, parent, false);
                viewHolder = new LoadingViewHolder(v);
                break;
            }

            case 2: {
                View v = LayoutInflater.from(parent.getContext())
                                       .inflate(R.layout.view_holder_description_score, parent, false);
                viewHolder = new CommentViewHolder(v);
                break;
            }
        }

        return viewHolder;
    }





    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                new GlideDrawableImageViewTarget(((LoadingViewHolder) holder).image);
                break;

            case 2:
                // The avatar is loaded with Glide, cropped to a circle, with the default user icon
                // shown as a placeholder while it loads.
                Glide.with(context)
                          .load(comments.get(position)
                                     .getUser_img())
                          .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(context)})
                          .placeholder(R.drawable.icon_user)
                          .into(((CommentViewHolder) holder).userImage);

                ((CommentViewHolder) holder).userName.setText(comments.get(position)
                                                                      .getUser_name());
                ((CommentViewHolder) holder).userCredit.setScore(comments.get(position)
                                                                         .getScore());
                // A blank comment hides the text view. Both branches set visibility so a recycled
                // row doesn't keep its previous state.
                if (CommonUtil.isBlank(comments.get(position)
                                               .getComment())) {
                    ((CommentViewHolder) holder).commentText.setVisibility(View.GONE);
                } else {
                    ((CommentViewHolder) holder).commentText.setVisibility(View.VISIBLE);
                    ((CommentViewHolder) holder).commentText.setText(comments.get(position)
                                                                             .getComment());
                }

                // create_time is passed to new Date, so it is read as milliseconds since the epoch
                // and shown as year/month/day in the device's default time zone; for example, 0
                // shows as 1970/01/01 in UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                ((CommentViewHolder) holder).commentDate.setText(sdf.format(new Date(comments.get(position)
                                                                                              .getCreate_time())));
                break;
        }
    }





    /**
     * Holds the row's views, looked up once per inflated view so that binding doesn't search the
     * view tree again.
     */
    final class CommentViewHolder extends RecyclerView.ViewHolder {
        View        itemView;
        TextView    userName;
        RangeStar   userCredit;
        TextView    commentText;
        ImageView   userImage;
        TextView    commentDate;





        CommentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            userImage = itemView.findViewById(R.id.UserImg);
            userName = itemView.findViewById(R.id.UserName);
            userCredit =  itemView.findViewById(R.id.UserCredit);
            commentText = itemView.findViewById(R.id.Comment);
            commentDate = itemView.findViewById(R.id.CommentDate);
        }
    }





    /**
     * Holds the image view of the loading row.
     */
    final class LoadingViewHolder extends RecyclerView.ViewHolder {
        View      itemView;
        ImageView image;





        LoadingViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(R.id.img);
        }
    }
}

/*
 * Adapter for a list of TrackUser rows, each showing a circular avatar loaded by Glide, a name, an
 * optional location and a track button. Owners fill tracks through addTracks or by replacing the
 * field, then call notifyDataSetChanged themselves, since nothing here notifies. Row and button
 * views carry their holder as a tag. Click handlers use it to read the row's current adapter
 * position and pass that user's uid to UserClickListener, or to TrackCancelListener after a
 * confirmation dialog.
 */
package com.app.dragondrum.shareapp.ui_track;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.rsp.TrackUser;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class TrackAdapter extends RecyclerView.Adapter {

    ArrayList<TrackUser> tracks = new ArrayList<>();
    Context context;
    /**
     * Read only in onCreateViewHolder, so it must be set before the first rows are created;
     * changing it later leaves existing holders as they were.
     */
    boolean showTrackButton = true;
    UserClickListener userClickListener;
    TrackCancelListener cancelListener;

    public TrackAdapter(Context inputContext) {
        context = inputContext;
    }

    @Override
    public final int getItemCount() {
        return tracks.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_track, parent, false);
        TrackHolder holder = new TrackHolder(view);
        // Tagging both views with their holder lets the click listeners find the row's present
        // position through getAdapterPosition, instead of relying on the position captured at bind
        // time.
        holder.rootView.setTag(holder);
        holder.trackButton.setTag(holder);

        if (showTrackButton == false) {
            // INVISIBLE rather than GONE, so the button still takes its space and the row layout
            // does not shift.
            holder.trackButton.setVisibility(View.INVISIBLE);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder inputHolder, int position) {
        TrackHolder holder = (TrackHolder) inputHolder;

        final TrackUser user = tracks.get(position);

        Glide
                .with(this.context)
                .load(user.img)
                .placeholder(R.drawable.icon_user)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] {new CircleCrop(this.context)})
                .into(holder.avatar);

        //set name
        holder.nameText.setText(user.name);

        //set location
        if (CommonUtil.isBlank(user.city) == false && CommonUtil.isBlank(user.area) == false) {
            //set location
            String location = user.city + user.area;
            // Location is shown only when city and area are both non-blank, joined with no
            // separator: city "X" and area "Y" give "XY". Otherwise the view is GONE and takes no
            // space.
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(location);
        } else {
            holder.locationText.setVisibility(View.GONE);
        }

        //on user click event
        View.OnClickListener onUserClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (userClickListener != null) {
                    TrackHolder tmpHolder = (TrackHolder) v.getTag();
                    int pos = tmpHolder.getAdapterPosition();
                    // A row that is being removed or is not yet laid out reports NO_POSITION, and
                    // the click is then ignored instead of indexing tracks with -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    userClickListener.onUserClick(tracks.get(pos).uid);
                }
            }
        };
        holder.rootView.setOnClickListener(onUserClickListener);

        View.OnClickListener trackListener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (cancelListener != null) {
                    // The dialog is built only when a cancel listener is set, and the context must
                    // be an Activity for this cast. The uid is looked up only after the user
                    // accepts, using the holder's position at that moment.
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2((Activity) context, null, "確定要取消追蹤嗎?", new ConfirmDialog2.OnAcceptListener() {
                        @Override
                        public void onAccept() {
                            TrackHolder tmpHolder = (TrackHolder) v.getTag();
                            cancelListener.onCancel(tracks.get(tmpHolder.getAdapterPosition()).uid);
                        }
                    });
                    confirmDialog.acceptText = "確認";
                    confirmDialog.cancelText = "取消";
                    confirmDialog.show();
                }
            }
        };

        //set view click event
        holder.trackButton.setOnClickListener(trackListener);
    }

    final class TrackHolder extends RecyclerView.ViewHolder {
        public View rootView;

        ImageView avatar;
        TextView nameText, locationText, trackButton;

        TrackHolder(View v) {
            super(v);
            rootView = v;
            avatar = (ImageView) rootView.findViewById(R.id.Picture);
            nameText = (TextView) rootView.findViewById(R.id.Name);
            locationText = (TextView) rootView.findViewById(R.id.Location);

            trackButton = (TextView) rootView.findViewById(R.id.Track);
        }
    }

    public final void addTracks(ArrayList<TrackUser> inputTracks) {
        tracks.addAll(inputTracks);
    }

    public interface UserClickListener {
        void onUserClick(String uid);
    }

    public interface TrackCancelListener {
        void onCancel(String uid);
    }
}

/*
 * Turns a list of PhotoRecord entries into rows of four looks. getItemViewType maps each record's
 * type string to a number, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. Each photo-record row gets its own ImagesAdapter, which shows that record's
 * ImagesArray as square cells in a horizontal list, plus one upload cell in mode 1. Every
 * ImagesAdapter reads the outer mode field, so setMode refreshes all rows. User actions leave
 * through three public listener fields: add, delete (after a confirm dialog, with the list already
 * changed) and image click; a listener left null is skipped.
 */
package com.app.dragondrum.shareapp.ui_contract;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.PhotoRecord;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a flat list of contract photo sections. The type string of each record, mapped in getItemViewType(),
 * picks the row's look. Photo-record rows hold a horizontal list of that record's images.
 */
public final class PhotoRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference: setRecords stores the caller's list, and image deletes below change the
     * records inside it. It starts empty, so the count is 0 until setRecords is called.
     */
    private List<PhotoRecord> records;
    Activity activity;
    public AddImageListener addImageListener;
    public ImagesChangedListener imagesChangedListener;
    public ImageClickListener imageClickListener;
    /**
     * Each image cell's side comes from this value: width and height are both screenWidth / 3.5,
     * cut to an int, e.g. 1080 gives 308.
     */
    int screenWidth;

    // 0 hides the delete buttons, 1 adds an upload slot
    int mode = 0;

    /**
     * Title row; titleText shows the record's arg.
     */
    public final class TitleViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleText;

        public TitleViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            titleText = (TextView) rootView.findViewById(R.id.Text);
        }
    }

    /**
     * Shared by divider and no-item rows, which bind nothing.
     */
    public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        public PlaceholderViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }
    }

    /**
     * imagesRecycler gets its horizontal layout manager once, when the holder is created; its
     * adapter is replaced on every bind.
     */
    public final class RecordViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView typeText;
        TextView dateText;
        RecyclerView imagesRecycler;

        public RecordViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            typeText = (TextView) rootView.findViewById(R.id.TypeText);
            dateText = (TextView) rootView.findViewById(R.id.Date);
            imagesRecycler = (RecyclerView) rootView.findViewById(R.id.ImagesRecyclerView);
        }
    }

    /**
     * screenWidth is read once here, so the image cell size does not follow later changes to that
     * count.
     */
    public PhotoRecordAdapter(Activity act) {
        records = new ArrayList<>();
        activity = act;
        // get screen width
        ScreenInfo.getInstance(activity);
        screenWidth = ServiceCounters.getFirstCount(activity);
    }

    /**
     * These view type numbers must match the ones getItemViewType() returns. Any number not listed, 0 included,
     * builds a photo-record row.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (type) {
            case 1: // title
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_photo_title, parent, false);
                viewHolder = new TitleViewHolder(v);
                break;
            case 2: // divider
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_photo_divider, parent, false);
                viewHolder = new PlaceholderViewHolder(v);
                break;
            case 3: // no item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_photo_no_item, parent, false);
                viewHolder = new PlaceholderViewHolder(v);
                break;
            case 0:
            default: // photo records
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_photo_record, parent, false);
                // The layout manager is set once per holder because holders are reused across
                // binds, while each bind brings a new ImagesAdapter.
                viewHolder = new RecordViewHolder(v);

                // init the recycler view
                LinearLayoutManager photoLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                ((RecordViewHolder) viewHolder).imagesRecycler.setLayoutManager(photoLayoutManager);
                break;
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The same position goes to getItemViewType, so the switch below agrees with the holder
        // type RecyclerView created; the casts rely on that match.
        final PhotoRecord record = this.records.get(position);
        switch (getItemViewType(position)) {
            case 1: // title
                final TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                // arg holds the heading text, which act_all_photo_record sets for TITLE records.
                titleViewHolder.titleText.setText(record.arg);
                break;
            case 2: // divider
            case 3: // no item
                break;
            case 0:
            default: // photo records
                final RecordViewHolder recordViewHolder = (RecordViewHolder) viewHolder;
                // The label is looked up in PhotoRecord.CODE_TO_STRING by the record's type
                // string.
                recordViewHolder.typeText.setText(PhotoRecord.CODE_TO_STRING.get(record.type));

                // init images
                final ImagesAdapter imagesAdapter = new ImagesAdapter();
                // A new ImagesAdapter holds this record, so a recycled row shows the new record's
                // images and reads the current mode.
                imagesAdapter.record = record;
                imagesAdapter.notifyDataSetChanged();
                recordViewHolder.imagesRecycler.setAdapter(imagesAdapter);
                break;
        }
    }

    @Override
    public final int getItemCount() {
        return records.size();
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType = 0;
        final PhotoRecord record = this.records.get(position);
        // record.type must not be null, since a switch on a null String throws
        // NullPointerException. Unknown types fall to 0, the photo-record row, the same as the
        // four named sides.
        switch (record.type) {
            case "NO_ITEM": // no upload
                viewType = 3;
                break;
            case "DIVIDER": // divider
                viewType = 2;
                break;
            case "TITLE": // title
                viewType = 1;
                break;
            case "OWNER_SEND":
            case "OWNER_RECEIVE":
            case "LESSEE_SEND":
            case "LESSEE_RECEIVE":
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }

    public final void setRecords(List<PhotoRecord> records) {
        // The list is kept, not copied, and notifyDataSetChanged rebinds every row.
        this.records = records;
        notifyDataSetChanged();
    }

    public final void setMode(int mode) {
        // Rebinding gives every photo row a new ImagesAdapter, whose getItemCount then reads the
        // new mode.
        this.mode = mode;
        notifyDataSetChanged();
    }

    // ###################################### Images Adapter ######################################
    final class ImagesAdapter extends RecyclerView.Adapter {
        /**
         * Set right after construction in onBindViewHolder and read by every method here;
         * getItemCount reads record.ImagesArray directly, so it must be non-null.
         */
        PhotoRecord record;

        final class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView deleteButton;

            ImageViewHolder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.Image);
                deleteButton = (ImageView) v.findViewById(R.id.DeleteImage);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_photo_record_image, parent, false);
            RecyclerView.ViewHolder viewHolder = new ImageViewHolder(v);
            ((ImageViewHolder) viewHolder).deleteButton.setTag(viewHolder);
            // The delete button and its parent are hidden when the holder is made in mode 0, not
            // at bind.
            if(mode == 0){
                ((ImageViewHolder) viewHolder).deleteButton.setVisibility(View.GONE);
                ((View) ((ImageViewHolder) viewHolder).deleteButton.getParent()).setVisibility(View.GONE); // its word 刪除 with it
            }

            return viewHolder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            // set image size
            imageViewHolder.image.getLayoutParams().height = (int) (screenWidth / 3.5f);
            imageViewHolder.image.getLayoutParams().width = (int) (screenWidth / 3.5f);

            // Positions past the last image are the upload cell, reached only through
            // getItemCount's extra slot in mode 1. E.g. one image in mode 1: count 2, and position
            // 1 >= size 1.
            if(position >= record.ImagesArray.size()) {
                imageViewHolder.deleteButton.setVisibility(View.GONE);
                ((View) imageViewHolder.deleteButton.getParent()).setVisibility(View.GONE);
                imageViewHolder.itemView.findViewById(R.id.ImageWord).setVisibility(View.VISIBLE); // 上傳照片 on the upload cell only
                // show an upload icon
                Glide.with(activity)
                        .load(Integer.valueOf(R.drawable.icon_upload_photos_plus))
                        .asBitmap()
                        .dontAnimate()
                        .into(imageViewHolder.image);

                // set on click listener
                imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(addImageListener != null) {
                            // The listener gets the record's own ImagesArray, not a copy made
                            // here, so changes to it show in this row after the next refresh.
                            addImageListener.onAddImage(record.type, record.ImagesArray);
                        }
                    }
                });
            } else {
                // The placeholder is the upload icon, shown until the URL has loaded.
                final String imageUrl = record.ImagesArray.get(position);
                imageViewHolder.itemView.findViewById(R.id.ImageWord).setVisibility(View.GONE);
                Glide.with(activity)
                        .load(imageUrl)
                        .asBitmap()
                        .placeholder(R.drawable.icon_upload_photos_plus)
                        .dontAnimate()
                        .into(imageViewHolder.image);

                // set delete listener
                imageViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final ConfirmDialog2 builder = new ConfirmDialog2(activity,
                                "確定要刪除嗎?",
                                "此動作無法還原?",
                                new ConfirmDialog2.OnAcceptListener() {
                                    @Override
                                    public void onAccept() {
                                        // The index comes from the tagged holder, not the bind
                                        // position: getAdapterPosition is read when the user
                                        // accepts, after any earlier removals in this list.
                                        ImageViewHolder holder = (ImageViewHolder) v.getTag();
                                        // Removal changes the record shared with the outer list.
                                        // The whole image list is then refreshed, and the listener
                                        // is told with that same list.
                                        record.ImagesArray.remove(holder.getAdapterPosition());
                                        record.ImagesArray.trimToSize();
                                        ImagesAdapter.this.notifyDataSetChanged();
                                        if(imagesChangedListener != null) {
                                            imagesChangedListener.onImagesChanged(record.type, record.ImagesArray);
                                        }
                                    }
                                }
                        );
                        builder.acceptText = "確認刪除";
                        builder.cancelText = "取消";
                        builder.show();
                    }
                });

                // set on click listener
                imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(imageClickListener != null) {
                            // getAdapterPosition is read at click time instead of using the
                            // bind-time position.
                            imageClickListener.onImageClick(record.ImagesArray, imageViewHolder.getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public final int getItemCount() {
            int count = record.ImagesArray.size();
            // Mode 1 adds one upload slot while fewer than 2 images exist: 0 images give 1 cell, 1
            // gives 2, and 2 give 2 with no slot. Mode 0 shows only the images.
            if(record.ImagesArray.size() < 2 && mode == 1) {
                return count + 1;
            }
            else {
                return count;
            }
        }
    }

    /**
     * All three listeners are optional public fields, and each call site checks for null.
     */
    public interface ImageClickListener {
        void onImageClick(ArrayList<String> imgJSONArray, int index);
    }

    public interface AddImageListener {
        void onAddImage(String Type, ArrayList<String> imgJSONArray);
    }
    public interface ImagesChangedListener {
        void onImagesChanged(String Type, ArrayList<String> imgJSONArray);
    }
}

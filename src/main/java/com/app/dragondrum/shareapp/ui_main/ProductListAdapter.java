/*
 * Adapts a product list to a RecyclerView whose first row is a filter header and whose remaining
 * rows are product cards. Adapter positions are shifted by one against items, both when binding
 * and when click listeners report a position to the ProductClickListener, so the listener's
 * indices point straight into items. Cards are sized from the width, height and margin passed to
 * the constructor. Each bind recomputes the favorite flag from the login state and
 * GlobalState.intMap. Binding also tracks whether a row past position 10 has been shown and tells
 * the listener when that changes.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ImageView.UpRoundImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.rsp.SimpleItem;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.Locale;

public final class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item index (adapter position minus one) of the latest click on any of the three click
     * targets.
     */
    int selectedPosition;
    /**
     * Must be set before rows are bound or clicked, since both paths call it without a null check.
     */
    ProductClickListener listener;
    /**
     * True once a row beyond position 10 has been bound, and stays true until a row before
     * position 10 is bound again.
     */
    private boolean pastThreshold;
    private Context context;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int itemMargin = 0;
    /**
     * Holds the value read in the constructor; image loads request a square of half this size,
     * e.g. 1080 gives 540 by 540.
     */
    private int screenWidth = 0;

    ArrayList<SimpleItem> items;

    public interface ProductClickListener {
        void onTopVisibilityChanged(boolean visible);

        void onFavoriteClick(int pos);

        void onItemClick(int pos);

        void onOwnerClick(int pos);
    }

    public final class ProductHolder extends RecyclerView.ViewHolder {
        public ImageView favoriteIcon;
        public LinearLayout favoriteLayout;
        public LinearLayout ownerLayout;
        public UpRoundImageView image;
        public TextView priceText;
        public TextView nameText;
        public ImageView ownerImage;
        public TextView ownerName;
        public TextView favoriteCount;
        public View rootView;
        public CardView cardView;
        public UpRoundImageView imageSquare;

        public ProductHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            image = (UpRoundImageView) itemView.findViewById(R.id.Image);
            nameText = (TextView) itemView.findViewById(R.id.pname);
            priceText = (TextView) itemView.findViewById(R.id.pprice);
            ownerImage = (ImageView) itemView.findViewById(R.id.owner_img);
            ownerName = (TextView) itemView.findViewById(R.id.owner_name);
            favoriteCount = (TextView) itemView.findViewById(R.id.favorite_count);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.FavoriteImg);
            favoriteLayout = (LinearLayout) itemView.findViewById(R.id.FavoriteLayout);
            ownerLayout = (LinearLayout) itemView.findViewById(R.id.OwnerLayout);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            imageSquare = (UpRoundImageView) itemView.findViewById(R.id.ImageSquare);
        }
    }

    public final class FilterHeaderHolder extends RecyclerView.ViewHolder {
        public FilterHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * imgHeight and imgWidth size the card and its image, and imgDp is the margin unit. The
     * context must be an Activity because it is cast for ScreenInfo and ServiceCounters.
     */
    public ProductListAdapter(Context ctx, ArrayList<SimpleItem> itemList, int imgHeight, int imgWidth, int imgDp) {
        context = ctx;
        items = itemList;
        itemHeight = imgHeight;
        itemWidth = imgWidth;
        itemMargin = imgDp;
        ScreenInfo.getInstance((Activity) ctx);
        screenWidth = ServiceCounters.getFirstCount((Activity) ctx);
    }

    @Override
    public final int getItemCount() {
        // One extra row holds the header: five items give six rows, and row 3 shows items[2].
        return items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 is type 1 (the header); every other position is type 2 (a product).
        return position == 0 ? 1 : 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1:
                viewHolder = new FilterHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_item_filter_header, parent, false));
                break;
            case 2:
                LinearLayout.LayoutParams layoutParams;
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_item, parent, false);
                viewHolder = new ProductHolder(view);
                layoutParams = (LinearLayout.LayoutParams) ((ProductHolder) viewHolder).cardView.getLayoutParams();
                // Margins are imgDp on the sides, twice that on top and none below; for example, 8
                // gives 8, 16, 8, 0.
                layoutParams.width = itemWidth;
                layoutParams.setMargins(itemMargin, itemMargin * 2, itemMargin, 0);
                ((ProductHolder) viewHolder).cardView.setLayoutParams(layoutParams);
                ((ProductHolder) viewHolder).image.getLayoutParams().height = itemHeight;
                ((ProductHolder) viewHolder).image.getLayoutParams().width = itemWidth;
                ((ProductHolder) viewHolder).favoriteLayout.setTag(viewHolder);
                ((ProductHolder) viewHolder).favoriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (items != null && items.size() != 0) {
                            ProductHolder productHolder = (ProductHolder) view.getTag();
                            // NO_POSITION (-1) means the holder has been removed or its position
                            // is not yet known, so the click is dropped instead of reporting index
                            // -2.
                            if (productHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // Subtracting one skips the header so the index matches items.
                            selectedPosition = productHolder.getAdapterPosition() - 1;
                            listener.onFavoriteClick(selectedPosition);
                        }
                    }
                });
                ((ProductHolder) viewHolder).rootView.setTag(viewHolder);
                ((ProductHolder) viewHolder).rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (items != null && items.size() != 0) {
                            ProductHolder productHolder = (ProductHolder) view.getTag();
                            if (productHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            selectedPosition = productHolder.getAdapterPosition() - 1;
                            listener.onItemClick(selectedPosition);
                        }
                    }
                });
                ((ProductHolder) viewHolder).ownerLayout.setTag(viewHolder);
                ((ProductHolder) viewHolder).ownerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (items != null && items.size() != 0) {
                            ProductHolder productHolder = (ProductHolder) view.getTag();
                            if (productHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            selectedPosition = productHolder.getAdapterPosition() - 1;
                            listener.onOwnerClick(selectedPosition);
                        }
                    }
                });
                break;
            default:
                // This branch gives a product holder with no sizing and no listeners.
                viewHolder = new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_item, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 2:
                SimpleItem item = items.get(position - 1);
                // The flag is reset on every bind and set again only when the user is logged in
                // and the product id, cast to int, is a key in GlobalState.intMap. After a logout,
                // the icons therefore clear on the next bind.
                item.setIn_my_favorite(false);
                if (AccountPrefs.getInstance().isLoggedIn(context.getApplicationContext()) && GlobalState.intMap.get((int) item.getPid()) != null) {
                    item.setIn_my_favorite(true);
                }
                ((ProductHolder) holder).nameText.setText(item.getPname());
                ((ProductHolder) holder).priceText.setText(DiscountUtil.formatUnitPrice(item.getCurrency(), item.getPrice().intValue(), item.getTop_category(), item.getCalculate_charge_type()));
                ((ProductHolder) holder).ownerName.setVisibility(4);
                ((ProductHolder) holder).ownerName.setText(item.getOwner_name());
                // A zero count hides the view with GONE (8). Any other count is shown with VISIBLE
                // (0), formatted for the default locale.
                if (item.getFavorite_count().intValue() == 0) {
                    ((ProductHolder) holder).favoriteCount.setVisibility(8);
                } else {
                    ((ProductHolder) holder).favoriteCount.setVisibility(0);
                    ((ProductHolder) holder).favoriteCount.setText(String.format(Locale.getDefault(), "%d", new Object[]{item.getFavorite_count()}));
                }
                // Every ".jpg" in the URL becomes "s.jpg", e.g. "p/a.jpg" loads "p/as.jpg". Both
                // image views get the same URL and size; only the rounded one has a placeholder.
                // When img1 is null, neither view is updated, so a recycled holder keeps its
                // previous images.
                if (item.getImg1() != null) {
                    Glide.with(context).load(item.getImg1().replace(".jpg", "s.jpg")).dontAnimate().override(screenWidth / 2, screenWidth / 2).into(((ProductHolder) holder).imageSquare);
                    Glide.with(context).load(item.getImg1().replace(".jpg", "s.jpg")).placeholder(R.drawable.err_pic).dontAnimate().override(screenWidth / 2, screenWidth / 2).into(((ProductHolder) holder).image);
                }
                // The owner photo is circle-cropped, with icon_user shown while loading.
                Glide.with(context).load(item.getOwner_img()).placeholder(R.drawable.icon_user).transform(new BitmapTransformation[]{new CircleCrop(context)}).dontAnimate().into(((ProductHolder) holder).ownerImage);
                // The icon follows the favorite flag computed above.
                Glide.with(context).load(Integer.valueOf(item.getIn_my_favorite().booleanValue() ? R.drawable.icon_shop_fav_s : R.drawable.icon_shop_fav_n)).into(((ProductHolder) holder).favoriteIcon);
                break;
            default:
                break;
        }
        // Runs for every row, including the header. Position 10 itself changes nothing, and the
        // listener fires only when the state flips: binding row 11 reports true once, then binding
        // row 9 or lower reports false.
        if (pastThreshold && position < 10) {
            pastThreshold = false;
            listener.onTopVisibilityChanged(false);
        } else if (!pastThreshold && position > 10) {
            pastThreshold = true;
            listener.onTopVisibilityChanged(true);
        }
    }
}

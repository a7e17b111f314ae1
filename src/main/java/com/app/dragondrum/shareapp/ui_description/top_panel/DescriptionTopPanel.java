/*
 * Builds the top panel of an item description screen. initViews looks up the views and sizes the
 * header and image pager from a height read through ServiceCounters. bindData then fills them from
 * an Item and wires every tap to the ActionCallback given to the constructor; it relies on the
 * fields initViews sets, so it must run after it. Images for up to three URLs go through
 * ImagePagerAdapter, and the page listener keeps rangeBar on the shown page. The like button is
 * checked when GlobalState.intMap holds the item's pid, and its taps are screened for login and
 * ownership before a favorite callback fires.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RangeBar.RangeBar2;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle4;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class DescriptionTopPanel extends BaseLayoutHolder {

    Context context;

    RoundButtonStyle4 likeButton;
    RangeBar2 rangeBar;
    /**
     * Read once in initViews. It sets the pager height and the page-0 thumbnail size, and is
     * handed to the adapter as its image height.
     */
    int statusBarHeight;

    private ViewPager imagePager;
    private AdjustableImageView backIcon;
    private AdjustableImageView reportIcon;
    private TextView priceText;
    private TextView priceUnitText;
    private ImageView shareIcon;

    /**
     * Receives every tap from this panel. The constructor stores it, and no handler checks it for
     * null.
     */
    ActionCallback callback;

    /**
     * Only onPageSelected(int) has a body. It passes its position to rangeBar.setIndex so the indicator follows
     * the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            rangeBar.setIndex(position);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.frg_description_view_top_panel;
    }

    @Override
    protected void initViews(View view) {

        backIcon = (AdjustableImageView) view.findViewById(R.id.icon_back);
        reportIcon = (AdjustableImageView) view.findViewById(R.id.icon_report);

        // context must be an Activity; these casts throw ClassCastException otherwise.
        ScreenInfo.getInstance((Activity)context);
        statusBarHeight = ServiceCounters.getFirstCount((Activity)context);
        // Scaled padding, truncated to int: with a scaleFactor of 1.5 this is 30, and the header
        // height below becomes 30 plus statusBarHeight.
        int topPanelPadding = (int)(20 * GlobalState.scaleFactor);

        // ImagePanel Height
        RelativeLayout topPanel = (RelativeLayout) view.findViewById(R.id.topPanel);
        // The casts assume topPanel sits in a LinearLayout and the pager in a RelativeLayout; any
        // other parent throws ClassCastException.
        LinearLayout.LayoutParams topPanelParams = (LinearLayout.LayoutParams) topPanel.getLayoutParams();
        topPanelParams.height = topPanelPadding + statusBarHeight;
        topPanel.setLayoutParams(topPanelParams);

        imagePager = (ViewPager) view.findViewById(R.id.mViewPager);
        RelativeLayout.LayoutParams mViewPagerParams =
                (RelativeLayout.LayoutParams) imagePager.getLayoutParams();
        mViewPagerParams.height = statusBarHeight;
        imagePager.setLayoutParams(mViewPagerParams);

        rangeBar = (RangeBar2) view.findViewById(R.id.mRangeBar);

        priceText = (TextView) view.findViewById(R.id.item_price);
        priceUnitText = (TextView) view.findViewById(R.id.item_price_unit);

        likeButton = (RoundButtonStyle4) view.findViewById(R.id.plike);
        shareIcon = (ImageView) view.findViewById(R.id.icon_share);
    }

    /**
     * Sets the like state without going through likeClickListener, so no callback fires.
     */
    public void setLiked(boolean liked) {
        likeButton.setChecked(liked);
    }

    @Override
    protected void bindData(Object data) {

        // The cast throws ClassCastException for anything but an Item.
        Item mData = (Item) data;

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onBackClick();
            }
        });

        reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onReportClick();
            }
        });

        // setupImagePager
        ArrayList<String> imgArrayList = new ArrayList<String>();
        // Null image fields are skipped, so the list holds 0 to 3 URLs in img1, img2, img3 order.
        // Page indexes count only the present ones: with img1 missing, img2 is page 0.
        if (mData.getImg1() != null) {
            imgArrayList.add(mData.getImg1());
        }
        if (mData.getImg2() != null) {
            imgArrayList.add(mData.getImg2());
        }
        if (mData.getImg3() != null) {
            imgArrayList.add(mData.getImg3());
        }
        // A new adapter is made on each bind, and the pager rebuilds its pages from it.
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(context, statusBarHeight, imgArrayList);
        imagePager.setAdapter(imagePagerAdapter);
        imagePager.addOnPageChangeListener(pageChangeListener);

        // updateRange
        rangeBar.setNumbers(imgArrayList.size());

        // setItemPrice
        priceText.setText(mData.getCurrency() + "$" + CommonUtil.priceFormat.format(mData.getPrice()));

        // setPriceUnit
        if (mData.getCalculate_charge_type() != null) {
            // Integer.valueOf throws NumberFormatException for a non-numeric top_category. Only
            // categories 1, 2 and 3, with the charge types listed under each, show a suffix. Any
            // other pair leaves priceUnitText's visibility and text as they were.
            int topCateId = Integer.valueOf(mData.getTop_category());
            switch (topCateId) {
                case 1:
                    switch (mData.getCalculate_charge_type()) {
                        case "count":
                            priceUnitText.setVisibility(View.VISIBLE);
                            priceUnitText.setText("/"+"件");
                            break;

                        case "day":
                            priceUnitText.setVisibility(View.VISIBLE);
                            priceUnitText.setText("/"+"天");
                            break;
                    }
                    break;
                case 2:
                    switch (mData.getCalculate_charge_type()) {
                        case "day":
                            priceUnitText.setVisibility(View.VISIBLE);
                            priceUnitText.setText("/"+"天");
                            break;

                        case "count":
                            priceUnitText.setVisibility(View.VISIBLE);
                            priceUnitText.setText("/"+"件");
                            break;

                        // The fix charge type has a suffix only under category 2.
                        case "fix":
                            priceUnitText.setVisibility(View.VISIBLE);
                            priceUnitText.setText("/"+"次");
                            break;
                    }
                    break;
                case 3:
                    switch (mData.getCalculate_charge_type()) {
                        case "day":
                            priceUnitText.setVisibility(View.VISIBLE);
                            priceUnitText.setText("/"+"天");
                            break;
                        // The month charge type has a suffix only under category 3.
                        case "month":
                            priceUnitText.setVisibility(View.VISIBLE);
                            priceUnitText.setText("/"+"月");
                            break;
                    }
                    break;
            }
        }

        // The owner uid is kept on the tag so likeClickListener can compare it with the logged-in
        // user.
        likeButton.setTag(mData.getUid());
        likeButton.setOnClickListener(likeClickListener);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onShareClick();
            }
        });

        // setLikeButton
        if (GlobalState.intMap.get((int) mData.getPid()) != null) {
            likeButton.setChecked(true);
        }
    }

    /**
     * The login check comes first. Logged-out taps and taps on one's own item both force the
     * button unchecked. Otherwise the state the tap has just flipped to picks the callback:
     * unchecked calls onUnfavoriteClick, checked calls onFavoriteClick.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Logged-out taps never reach onFavoriteClick or onUnfavoriteClick.
            boolean logedin = AccountPrefs.getInstance().isLoggedIn(context);
            if (logedin) {
                String checkAccount = (String) view.getTag();
                // GlobalState.userProfile must be set here. The tag uid is compared with equals,
                // so a null tag counts as someone else's item.
                if (GlobalState.userProfile.uid.equals(checkAccount)) {
                    likeButton.setChecked(false);
                    CommonUtil.showToast(context, "不可將自己的商品加入我的最愛");
                } else {
                    if (!likeButton.getChecked()) {
                        callback.onUnfavoriteClick();
                    } else {
                        callback.onFavoriteClick();
                    }
                }
            } else {
                likeButton.setChecked(false);
                callback.onLoginRequired();
            }
        }
    };

    /**
     * Builds one ImageView per URL on demand and keeps it in imageViews. Returning to a page
     * reuses the same view after destroyItem has detached it.
     */
    private final class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {
        LayoutInflater inflater;
        ImageView[] imageViews;
        Context context;
        private int imageHeight = 0;
        private ArrayList<String> imageUrls = null;

        ImagePagerAdapter(Context aContext, int imageHeight, ArrayList<String> imageArrayList) {
            this.context = aContext;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.imageHeight = imageHeight;
            imageViews = new ImageView[imageArrayList.size()];
            imageUrls = imageArrayList;
        }
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE. It tells the pager every page is gone whenever the
            // adapter reports a change, so all pages are instantiated again.
            return -2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (imageViews[position] == null) {
                imageViews[position] = new ImageView(context);
                imageViews[position].setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            container.addView(imageViews[position]);
            if (imageUrls.size() > position) {
                // Page 0 first gets a small version of its image. Each ".jpg" in the URL becomes
                // "s.jpg", so ".../a.jpg" loads ".../as.jpg", sized to half of statusBarHeight on
                // each side.
                if (position == 0) {
                    Glide.with(context).load(
                            imageUrls.get(0).replace(".jpg", "s.jpg")).override(statusBarHeight/2, statusBarHeight/2).into(imageViews[position]);
                }

                // When the full bitmap arrives, Glide.clear stops any request still tied to the
                // view, such as the page-0 thumbnail, so that request can't overwrite the full
                // image set next.
                com.bumptech.glide.request.target.SimpleTarget simpleTarget = new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                        Bitmap loadedBitmap = (Bitmap)resource;
                        Glide.clear(imageViews[position]);
                        imageViews[position].setImageBitmap(loadedBitmap);
                    }
                };

                Glide.with(context)
                        .load(imageUrls.get(position))
                        .asBitmap()
                        .into(simpleTarget);
                // Each page reports its own index to onImageClick.
                imageViews[position].setOnClickListener(new ImageClickListener(position));
            }
            return imageViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }

    /**
     * Captures the page index at creation, so the callback gets the page that was tapped.
     */
    private final class ImageClickListener implements View.OnClickListener {

        int position;

        ImageClickListener(int aPosition) {
            position = aPosition;
        }

        @Override
        public void onClick(View v) {
            callback.onImageClick(position);
        }
    }

    /**
     * Each method runs on a tap in this panel. onLoginRequired comes from likeClickListener when
     * no user is logged in.
     */
    public interface ActionCallback {
        void onBackClick();
        void onReportClick();
        void onImageClick(int position);
        void onLoginRequired();
        void onFavoriteClick();
        void onUnfavoriteClick();
        void onShareClick();
    }

    /**
     * context must be an Activity, because initViews casts it. Both arguments are kept for the
     * listeners.
     */
    public DescriptionTopPanel(Context context, ActionCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }
}

/*
 * Shows the photos collected for an upload: a square ViewPager pages through every picture path, a
 * range bar tracks the current page, and a row of three thumbnail slots below mirrors the first
 * three paths. onCreate reads the page number and item type from the arguments and takes the host
 * activity as an UploadProvider. onCreateView copies the host's pictures into photoPaths, which
 * both the pager adapter and the slots read. A PhotoController switches between swipe mode and a
 * selection mode. In swipe mode, empty slots and segments ask the host for more photos; selection
 * mode shows check buttons over filled slots, and leaving it deletes the checked photos from
 * photoPaths and the host, then reloads the pager and slots. Navigation goes back to the host
 * through callbacks.onResult, with the stored page and a result code.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RangeBar.RangeBar2;
import com.app.dragondrum.customlayout.customView.RoundButtonStyle.RoundButtonStyle4;
import com.app.dragondrum.customlayout.customView.SelectionBar.PhotoController;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.UploadProvider;
import com.app.dragondrum.shareapp.object.cus_fragment;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement UploadProvider. Every list edit here goes to both photoPaths
 * and the host's upload screen, so the two lists stay matched by index.
 */
public final class UploadPhotoFragment extends cus_fragment {
    private UploadProvider callbacks;
    private application_variable appVariables;
    private Tracker tracker;

    /**
     * page is passed back unchanged in every onResult call. itemType picks the title text and is 0
     * when the argument is missing, which leaves the title empty.
     */
    private int page = 0, itemType;
    /**
     * True in swipe mode. It is set true once the view is built and afterwards follows the mode
     * PhotoController reports.
     */
    private boolean selectMode;
    private ViewPager viewPager;
    private RangeBar2 rangeBar;
    private RelativeLayout imageHolder; // Divide into three part
    /**
     * Slots 0..2, matched by index to checkButtons and to the first three entries of photoPaths.
     */
    private ImageView[] photoViews;
    private RoundButtonStyle4[] checkButtons;
    private AdjustableImageView backIcon;
    private PhotoPagerAdapter pagerAdapter;
    private PhotoController photoController;
    private TextView nextButton, textFront;
    /**
     * Local copy of the host's picture paths. It backs the pager count and the slot images, so it
     * must be edited in step with the host list.
     */
    private List<String> photoPaths;
    /**
     * Overlay shown while in selection mode; clicking it runs outerClickListener, which hides the
     * check buttons and the overlay again.
     */
    private View outerBound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts share this catch, so an activity that is not an UploadProvider and an
        // application that is not an application_variable both end here. The arguments must be
        // supplied; page keeps its default of 0 when its key is absent.
        try {
            callbacks = (UploadProvider) getActivity();
            page = getArguments().getInt("page", page);
            itemType = getArguments().getInt("CurrentItemType");
            appVariables = (application_variable) getActivity().getApplication();
            appVariables.ensureReady();
            tracker = appVariables.getTracker();
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle saveInstanceState) {

        View v = inflater.inflate(R.layout.frg_photo, null);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;
        int mScreenHeight = metrics.heightPixels;
        rangeBar = (RangeBar2) v.findViewById(R.id.mRangeBar);
        viewPager = (ViewPager) v.findViewById(R.id.mViewPager);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Setting the height to the screen width makes the pager square, e.g. 1080 by 1080 on a
        // 1080-pixel-wide screen; the slot row below gets whatever height is left.
        lp2.height = mScreenWidth;
        viewPager.setLayoutParams(lp2);

        /* GET THE ACTION BAR UNDER CONTROL */
        backIcon = (AdjustableImageView) v.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(backListener);
        TextView tv = (TextView) v.findViewById(R.id.title);
        String mText = "";

        // Each known item type maps to its own title string; any other value leaves the title
        // empty.
        switch (itemType) {
            case 1:
                mText = "\u51fa\u79df\u7269\u54c1";
                break;
            case 2:
                mText = "\u5206\u4eab\u670d\u52d9";
                break;
            case 3:
                mText = "\u5206\u4eab\u7a7a\u9593";
                break;
            case 4:
                mText = "\u51fa\u6e05\u4e8c\u624b";
                break;
        }
        tv.setText(mText);


        nextButton = (TextView) v.findViewById(R.id.next);
        nextButton.setOnClickListener(nextListener);
        Rect rect = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // Status bar colouring needs API 21. Translucency is cleared so that the theme colour
        // shows through.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.theme));
        }


        imageHolder = (RelativeLayout) v.findViewById(R.id.imageHolder);
        photoPaths = new ArrayList<>();
        // Copied one by one from the host, so later removals must touch both lists.
        for (int i = 0; i < callbacks.getUploadScreen().pictures.size(); i++) {
            photoPaths.add(callbacks.getUploadScreen().getPicture(i));
        }
        pagerAdapter = new PhotoPagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The range bar gets one mark per pager page.
        rangeBar.setNumbers(pagerAdapter.getCount());
        photoViews = new ImageView[3];
        checkButtons = new RoundButtonStyle4[3];

        // Photo slots are children 0, 2 and 4 and check buttons are children 1, 3 and 5, so the
        // layout must interleave them in that order. The tag gives photoClickListener the slot
        // index.
        photoViews[0] = (ImageView) imageHolder.getChildAt(0);
        photoViews[0].setTag(0);
        photoViews[0].setOnClickListener(photoClickListener);
        photoViews[1] = (ImageView) imageHolder.getChildAt(2);
        photoViews[1].setTag(1);
        photoViews[1].setOnClickListener(photoClickListener);
        photoViews[2] = (ImageView) imageHolder.getChildAt(4);
        photoViews[2].setTag(2);
        photoViews[2].setOnClickListener(photoClickListener);
        checkButtons[0] = (RoundButtonStyle4) imageHolder.getChildAt(1);
        checkButtons[1] = (RoundButtonStyle4) imageHolder.getChildAt(3);
        checkButtons[2] = (RoundButtonStyle4) imageHolder.getChildAt(5);
        textFront = (TextView) v.findViewById(R.id.textfront);


        ScreenInfo.getInstance(getActivity());
        int padding = (int) Math.ceil(25 * ScreenInfo.getMetrics2().density);
        // The slot row gets what remains after the dp_48 dimension, the square pager, a twelfth of
        // the width and the padding. E.g. 1080x1920 at density 3 with dp_48 as 144 px: padding is
        // ceil(75) = 75, and the height is 1920 - 144 - 1080 - 90 - 75 = 531.
        int height = mScreenHeight - getActivity().getResources().getDimensionPixelSize(R.dimen.dp_48) - mScreenWidth - mScreenWidth / 12 - padding;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageHolder.getLayoutParams();
        lp.height = height;
        lp.width = mScreenWidth;
        imageHolder.setLayoutParams(lp);
        // By default, slots are 3/10 of the width, with gaps of a fortieth, centred vertically.
        // With width 1080 and height 531 this gives width 324, hspace 27 and vspace (531 - 324) /
        // 2 = 103.
        int width = (int) (mScreenWidth * 3 / 10);
        int hspace = (int) (mScreenWidth / 10 / 4);
        int vspace = (int) (height - width) / 2;
        // When the row is shorter than a default slot, slots shrink to 9/10 of the row height.
        // E.g. a height of 300 gives width 270, vspace 15 and hspace (1080 - 900) / 6 = 30.
        if (vspace < 0) {
            width = (int) (height * 9 / 10);
            vspace = (int) (height / 20);
            hspace = (int) ((mScreenWidth - 3 * height) / 6);
        }

        // Lay out the three photo slots and their check buttons
        for (int i = 0; i < 3; i++) {
            lp = (RelativeLayout.LayoutParams) photoViews[i].getLayoutParams();
            lp.width = width;
            lp.height = width;
            // Slot i starts at hspace + (width + hspace) * i, which is 27, 378 and 729 in the
            // default example.
            lp.setMargins(hspace + (width + hspace) * i, vspace, 0, vspace);
            photoViews[i].setLayoutParams(lp);
            lp = (RelativeLayout.LayoutParams) checkButtons[i].getLayoutParams();
            lp.width = width;
            lp.height = width;
            // Each check button uses the same square but sits hspace further left, at 0, 351 and
            // 702 in that example.
            lp.setMargins(hspace + (width + hspace) * i - hspace, vspace, 0, vspace);
            checkButtons[i].setLayoutParams(lp);
        }
        lp = (RelativeLayout.LayoutParams) textFront.getLayoutParams();
        lp.width = width;
        // The caption sits over the first slot, starting three quarters of the way down it.
        lp.setMargins(hspace, vspace + 3 * width / 4, 0, vspace);
        textFront.setLayoutParams(lp);
        int[] arr = new int[2];
        textFront.getLocationOnScreen(arr);


        // Buttons start hidden. A slot with a path loads it as a local file when a file exists
        // there; otherwise the string goes to Picasso as a URI. Slots past the end of the list
        // show the add-photo icon.
        for (int i = 0; i < 3; i++) {
            checkButtons[i].setVisibility(View.GONE);
            if (i < photoPaths.size()) {
                File photoFile = new File(photoPaths.get(i));
                if (photoFile.exists()) {
                    Picasso.with(
                            getActivity()).
                            load(photoFile).
                            placeholder(R.drawable.icon_upload_photos_plus).
                            into(photoViews[i], null);
                } else {
                    Picasso.with(
                            getActivity()).
                            load(photoPaths.get(i)).
                            placeholder(R.drawable.icon_upload_photos_plus).
                            into(photoViews[i], null);
                }
            } else {
                photoViews[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_upload_photos_plus));
            }
        }
        textFront = (TextView) v.findViewById(R.id.textfront);
        photoController = (PhotoController) v.findViewById(R.id.mPhotoController);
        // Mode changes and segment taps from the controller arrive in surfaceChangeListener.
        photoController.setOnSurfaceChange(surfaceChangeListener);

        outerBound = v.findViewById(R.id.outerbound);
        outerBound.setOnClickListener(outerClickListener);
        checkButtons[0].setOnClickListener(checkCountListener);
        checkButtons[1].setOnClickListener(checkCountListener);
        checkButtons[2].setOnClickListener(checkCountListener);
        // The screen starts in swipe mode, where empty slots ask for photos.
        selectMode = true;
        return v;
    }


    /*OnCLICK LISTENER*/
    private View.OnClickListener outerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Leaves selection mode: the controller is reset, every check button is hidden and
            // unchecked, and the overlay is hidden.
            photoController.resetMode();
            for (int i = 0; i < 3; i++) {
                checkButtons[i].setVisibility(View.GONE);
                checkButtons[i].setChecked(false);
            }
            outerBound.setVisibility(View.GONE);
        }
    };
    private View.OnClickListener checkCountListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Counts the checked buttons across all three slots on every toggle, so the controller
            // always gets the full total, e.g. 2 when the first and third are checked.
            int count = 0;
            for (int i = 0; i < checkButtons.length; i++) {
                if (checkButtons[i].getChecked()) {
                    count++;
                }
            }
            photoController.setAmtOfCheckedPhoto(count);
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float offset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            // Keeps the range bar marker on the page being shown.
            rangeBar.setIndex(position);
        }
    };
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reports result code 3 with the stored page, then sends an analytics event; the back
            // icon reports code 0.
            callbacks.onResult(page, 3, Bundle.EMPTY);
            AnalyticsTracker.sendEvent(tracker,
                    "設定商品頁面",
                    "照片頁面的下一步"
            );
        }
    };
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onResult(page, 0, Bundle.EMPTY);
        }
    };
    private PhotoController.PhotoSelectionListener surfaceChangeListener = new PhotoController.PhotoSelectionListener() {

        @Override
        public void onSegmentSelected(int index) {
            // Outside swipe mode, a segment tap acts like a tap on the overlay. In swipe mode, a
            // photo is requested only while the host has fewer than three pictures: segment 0
            // reports code 1 and any other segment code 2.
            if (!selectMode) {
                outerBound.performClick();
            } else if (callbacks.getUploadScreen().pictures.size() < 3) {
                if (index == 0) {
                    callbacks.onResult(page, 1, Bundle.EMPTY);
                } else {
                    callbacks.onResult(page, 2, Bundle.EMPTY);
                }
            }
        }

        @Override
        public void onModeChanged(boolean curMode_Swipe) {
            selectMode = curMode_Swipe;

            if (curMode_Swipe) {
                // Remove the checked photos, then refresh the pager and the slots
                for (int i = 2; i >= 0; i--) {
                    if (checkButtons[i].getChecked()) {
                        photoPaths.remove(i);
                        callbacks.getUploadScreen().removePicture(i);
                    }
                    checkButtons[i].setVisibility(View.GONE);
                    checkButtons[i].setChecked(false);
                }
                // Because the adapter reports POSITION_NONE for every page, this rebuilds all
                // pages from the shortened list; the range bar count is then updated to match.
                pagerAdapter.notifyDataSetChanged();
                rangeBar.setNumbers(pagerAdapter.getCount());
                rangeBar.invalidate();
                // Redraws the slots so later photos move left into freed slots and the rest show
                // the add icon.
                for (int i = 0; i < 3; i++) {
                    checkButtons[i].setVisibility(View.GONE);
                    if (i < photoPaths.size()) {
                        File photoFile = new File(photoPaths.get(i));
                        if (photoFile.exists()) {
                            Picasso.with(
                                    getActivity()).
                                    load(photoFile).
                                    placeholder(R.drawable.icon_upload_photos_plus).
                                    into(photoViews[i], null);
                        } else {
                            Picasso.with(
                                    getActivity()).
                                    load(photoPaths.get(i)).
                                    placeholder(R.drawable.icon_upload_photos_plus).
                                    into(photoViews[i], null);
                        }
                    } else {
                        photoViews[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_upload_photos_plus));
                    }
                }
            }
            // Outside swipe mode, show the check buttons of the existing photos
            else {
                // Only slots that hold a photo get a visible check button. The overlay is shown so
                // that tapping it can leave this mode.
                for (int i = 2; i >= 0; i--) {
                    if (i < photoPaths.size()) {
                        checkButtons[i].setVisibility(View.VISIBLE);
                    }
                    outerBound.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    // In swipe mode, clicking an empty photo slot asks for a photo from the gallery
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in onCreateView is the slot index. A photo is requested with code 1 only
            // for a slot at or past the host's picture count.
            int index = (Integer) view.getTag();
            if (selectMode) {
                if (index >= callbacks.getUploadScreen().getPictures().size()) {
                    callbacks.onResult(page, 1, Bundle.EMPTY);
                }
            }
        }
    };

    /**
     * Pages come straight from the fragment's photoPaths list, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private final class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }


        /**
         * Creates the page for the given position and adds it to the container.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return The ImageView of the new page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView, loaded the same way as the slots. The view itself
            // serves as the page key, which isViewFromObject compares by identity and destroyItem
            // removes.
            ImageView imageview = new ImageView(context);
            File photoFile = new File(photoPaths.get(position));
            if (photoFile.exists()) {


                Picasso.with(
                        getActivity()).
                        load(photoFile).
                        placeholder(R.drawable.icon_upload_photos_plus).
                        into(imageview, null);
            } else {
                Picasso.with(
                        getActivity()).
                        load(photoPaths.get(position)).
                        placeholder(R.drawable.icon_upload_photos_plus).
                        into(imageview, null);
            }

            container.addView(imageview);
            return imageview;
        }


        /**
         * Removes the page for the given position from its container.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by
         *                  {@link #instantiateItem(ViewGroup, int)}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by {@link #instantiateItem(ViewGroup, int)}.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }


        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No state is saved and restoreState ignores its input, so pages are always rebuilt
            // from photoPaths.
            return null;
        }


        // POSITION_NONE
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged drop and re-create all
            // pages, which keeps the pager correct after deletions at any index.
            return -2;
        }

    }
}

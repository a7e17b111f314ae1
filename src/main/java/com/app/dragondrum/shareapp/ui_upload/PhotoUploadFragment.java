/*
 * Shows the photos held in the activity's PhotoSelection, both as a swipeable pager and as three
 * fixed thumbnail slots. It reports each user choice to the UploadProvider activity as
 * onResult(page, code). Back sends code 0, next sends 3, picking an empty slot or controller
 * segment 0 sends 1, another segment sends 2, and editing a filled slot sends 4. The
 * PhotoController switches between normal mode and a removal mode; in removal mode, check buttons
 * over the slots mark photos to delete when the mode ends. photoFiles mirrors the selection's
 * pictures by index and drives the pager, the range bar and the slot images.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PhotoUploadFragment extends cus_fragment
{
	/**
	 * page is read from the "page" argument, defaults to 0, and is passed as the first argument of
	 * every onResult call.
	 */
	private int page = 0, itemType;
	private application_variable app;
	private com.google.android.gms.analytics.Tracker tracker;
	
	private ViewPager viewPager;
	private TextView captionView;
	private AdjustableImageView backButton;
	private TextView nextButton;
	private RelativeLayout imageHolder;
	private RangeBar2 rangeBar;
	private RoundButtonStyle4[] checkButtons;
	private View outerBoundView;
	private PhotoController photoController;
	/**
	 * True is normal mode, where slot taps act. False is removal mode, where check buttons are
	 * shown and slot taps are ignored.
	 */
	private boolean editMode;

	private PhotoPagerAdapter pagerAdapter;
	
	private List<File> photoFiles;
	private ImageView[] photoViews;
	private UploadProvider callbacks;
	
	/**
	 * Counts the checked buttons across all three slots after any one of them is clicked, and
	 * passes the total to the controller.
	 */
	private View.OnClickListener checkCountListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int count = 0;
			
			for (int a = 0; a < checkButtons.length; a++) {
				if (checkButtons[a].getChecked())
					count++;
			}
			
			photoController.setAmtOfCheckedPhoto(count);
		}
	};
	
	/**
	 * A tap on the outer bound leaves removal mode without deleting anything. It only resets the
	 * controller and clears and hides the three check buttons.
	 */
	private View.OnClickListener exitEditListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			photoController.resetMode();
			editMode = true;
			
			for (int a = 0; a < 3; a ++) {				
				checkButtons[a].setVisibility(View.GONE);
				checkButtons[a].setChecked(false);
			}
			
			outerBoundView.setVisibility(View.GONE);
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			// Keeps the range bar's marker on the page the pager now shows.
			rangeBar.setIndex(position);
		}
		
	};
	
	private View.OnClickListener nextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			callbacks.onResult(page, 3, Bundle.EMPTY);
			// Records an analytics event alongside the next step.
			AnalyticsTracker.sendEvent(tracker, "設定商品頁面", "照片頁面的下一步");
		}
	};
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			callbacks.onResult(page, 0, Bundle.EMPTY);
		}
	};
	
	private View.OnClickListener pictureClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The tag is the slot number 0–2 set in onCreateView.
			int picIndex = (Integer) v.getTag();
			
			if (editMode == true) {
				
				// edit photo if edit mode
				new StringBuilder("curMode = ").append(editMode);
				
				// A slot index below the picture count means the slot holds a photo. For example,
				// with two pictures, tapping slot 2 falls to the else branch and sends code 1.
				if (picIndex < callbacks.getUploadScreen().getPictures().size()) { // select an existing picture
					
					new StringBuilder("picture = ").append(callbacks.getUploadScreen().getPicture(picIndex));
					PhotoSelection selection = callbacks.getUploadScreen();
					// Reads paths at the same index as pictures, so this depends on both lists
					// being filled in step.
					String path = callbacks.getUploadScreen().paths.get(picIndex);
					selection.editing = true;
					selection.selectedPath = path;
					selection.selectedIndex = picIndex;
					
					// The selection is filled in before the result is sent, so the receiver can
					// read selectedPath and selectedIndex.
					callbacks.onResult(page, 4, Bundle.EMPTY);
					
				} else { 
					
					callbacks.onResult(page, 1, Bundle.EMPTY);
				}
			}
		}
	};
	
	
	private PhotoController.PhotoSelectionListener surfaceChangeListener = new PhotoController.PhotoSelectionListener() {
		
		@Override
		public void onModeChanged(boolean newMode) {
			editMode = newMode;
			new StringBuilder("curMode = ").append(editMode);
			
			// Leaving removal mode applies it: every checked slot's photo is deleted from both
			// photoFiles and the selection.
			if (newMode == true) { // apply removal
				// Runs from slot 2 down to 0 so that each removal only shifts slots already
				// handled. With slots 0 and 2 checked, index 2 goes first and then 0; going
				// upward, removing 0 would move the third photo to index 1, and the later
				// remove(2) would fail.
				for (int a = 2; a >= 0; a--) {
					if (checkButtons[a].getChecked()) { // remove photo
						photoFiles.remove(a);
						callbacks.getUploadScreen().removePicture(a);
					}
					
					checkButtons[a].setVisibility(View.GONE);
					checkButtons[a].setChecked(false);
				}
				
				// Because getItemPosition returns POSITION_NONE, this rebuilds every page, and the
				// range bar is then resized to the new count.
				pagerAdapter.notifyDataSetChanged();
				rangeBar.setNumbers(pagerAdapter.getCount());
				rangeBar.invalidate();
				
				refreshPhotoViews();
				
			} else { // show indicators
				
				for (int a = 2; a >= 0; a--) {
					// Check buttons appear only over slots that hold a photo; empty slots get
					// none.
					if (a < photoFiles.size()) // photo exist, show button
						checkButtons[a].setVisibility(View.VISIBLE);
					
					outerBoundView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onSegmentSelected(int index) {
			new StringBuilder("curMode = ").append(editMode);
			
			// In removal mode a segment tap acts like tapping the outer bound, which ends removal
			// mode without deleting anything.
			if (editMode == false) { // leave removal mode
				outerBoundView.performClick();
				
			} else {
				// Adding is offered only while fewer than three pictures are held. Segment 0 sends
				// code 1, and any other segment sends code 2.
				if (callbacks.getUploadScreen().pictures.size() < 3) {
					if (index == 0) {
						callbacks.onResult(page, 1, Bundle.EMPTY);
					} else {
						callbacks.onResult(page, 2, Bundle.EMPTY);
					}
				}
			}
		}
	};
	
	
	/**
	 * Syncs the three slots with photoFiles. Children 6–8 of imageHolder are per-slot overlays
	 * that are visible only while their slot is empty.
	 */
	private void refreshPhotoViews() {
		// hide check buttons and show photos on the photo views
		for (int a = 0; a < 3; a++) {
			checkButtons[a].setVisibility(View.GONE);
			imageHolder.getChildAt(6 + a).setVisibility(a < photoFiles.size() ? View.GONE : View.VISIBLE); // the slot's 上傳照片, while it is empty
			
			if (a < photoFiles.size()) { // photo exist, show photo
				
				// Loads the file into the slot, showing the plus icon until the image arrives.
				Picasso.with(getActivity()).load(photoFiles.get(a)).placeholder(R.drawable.icon_upload_photos_plus).into(photoViews[a], new com.squareup.picasso.Callback.EmptyCallback() {});
				
			} else { // show default picture
				
				photoViews[a].setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_upload_photos_plus));
			}
		}
	}
	
	/**
	 * Reads the outer photoFiles list directly, so the page count follows whatever the list holds
	 * when the pager next asks.
	 */
	private final class PhotoPagerAdapter extends PagerAdapter {
		
		private Context context;
		
		public PhotoPagerAdapter(Context context){
			this.context = context;
		}

		@Override
		public void finishUpdate(ViewGroup container) {}

		@Override
		public int getCount() {
			return photoFiles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void startUpdate(ViewGroup container) {}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {			
			ImageView view = new ImageView(context);
			
			// Each page is a new ImageView added to the container. The same object is matched by
			// isViewFromObject and removed again by destroyItem.
			Picasso.with(context).load(photoFiles.get(position)).into(view, null);
			
			// Each page is a new ImageView added to the container.
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View)object);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages are rebuilt from photoFiles after a restore.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		
		@Override
        public int getItemPosition(Object object) {
            // reload every page when the data changes
            return -2;
        }
		
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
                
        try {
            // The casts of the activity and of the application both sit in this try, so a failure
            // of either one surfaces with the same message.
            callbacks = (UploadProvider) getActivity();
            page = getArguments().getInt("page", page);
            // A missing argument yields 0, which matches no case below and leaves the title empty.
            itemType = getArguments().getInt("CurrentItemType");
            
            
            //add tracker 
            app = (application_variable) getActivity().getApplication();
			// Called before getTracker, so the tracker is requested only after the application
			// reports it is ready.
			app.ensureReady();
			tracker = app.getTracker();
            
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement QuickMenuCallbacks.");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View frgView = inflater.inflate(R.layout.frg_photo, null);
		

		//controller
		DisplayMetrics metrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int mwidth = metrics.widthPixels;
		int mheight = metrics.heightPixels;
		
		rangeBar = (RangeBar2) frgView.findViewById(R.id.mRangeBar);
		viewPager = (ViewPager) frgView.findViewById(R.id.mViewPager);
		RelativeLayout.LayoutParams rpm = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		// Sets the pager's height to the screen width, giving a square photo area.
		rpm.height = mwidth;
		viewPager.setLayoutParams(rpm);
		
		
		backButton = (AdjustableImageView) frgView.findViewById(R.id.icon_back);
		backButton.setOnClickListener(backListener);
		
		TextView title = (TextView) frgView.findViewById(R.id.title);
        String titleText ="";
        // Item types 1–4 each get their own title; any other value leaves the title empty.
        switch(itemType){
        case 1:
        	titleText = "出租物品";
        	break;
        case 2:
        	titleText = "分享服務";
	       	break;
        case 3:
        	titleText = "分享空間";
	       	break;
        case 4:
        	titleText = "出清二手";
	       	break;
        default:
        	break;
        }
        title.setText(titleText);
		
		nextButton = (TextView) frgView.findViewById(R.id.next);
		nextButton.setOnClickListener(nextListener);


		//Change status bar color
        Rect rectangle= new Rect();
        Window window= getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        
        // setStatusBarColor exists only from API 21. On older versions the status bar is left
        // unchanged.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // Draw system bar backgrounds instead of a translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(android.support.v4.app.ActivityCompat.getColor(getActivity(), R.color.theme));

        }
	
		

		
		imageHolder = (RelativeLayout) frgView.findViewById(R.id.imageHolder);
		
		// Built in the same order as the selection's pictures, so an index in photoFiles, in the
		// slots and in the selection refers to the same photo.
		photoFiles = new ArrayList<File>();
		new StringBuilder("getSelectedPictureSize = ").append(callbacks.getUploadScreen().pictures.size());
		for (int a = 0; a < callbacks.getUploadScreen().pictures.size(); a++)
			photoFiles.add(new File(callbacks.getUploadScreen().getPicture(a)));
		
		new StringBuilder("data size = ").append(photoFiles.size());
		
		pagerAdapter = new PhotoPagerAdapter(getActivity());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		rangeBar.setNumbers(pagerAdapter.getCount());
		
		photoViews = new ImageView[3];
		checkButtons = new RoundButtonStyle4[3];
		
		// imageHolder's children alternate by position: 0, 2 and 4 are slot images, 1, 3 and 5 are
		// their check buttons, and 6–8 are the empty-slot overlays.
		photoViews[0] = (ImageView) imageHolder.getChildAt(0);
		photoViews[0].setTag(0);
		photoViews[0].setOnClickListener(pictureClickListener);
		photoViews[1] = (ImageView) imageHolder.getChildAt(2);
		photoViews[1].setTag(1);
		photoViews[1].setOnClickListener(pictureClickListener);
		photoViews[2] = (ImageView) imageHolder.getChildAt(4);
		photoViews[2].setTag(2);
		photoViews[2].setOnClickListener(pictureClickListener);
		
		checkButtons[0] = (RoundButtonStyle4) imageHolder.getChildAt(1);
		checkButtons[1] = (RoundButtonStyle4) imageHolder.getChildAt(3);
		checkButtons[2] = (RoundButtonStyle4) imageHolder.getChildAt(5);

		captionView = (TextView) frgView.findViewById(R.id.textfront);


		
		photoController = (PhotoController) frgView.findViewById(R.id.mPhotoController);
		photoController.setOnSurfaceChange(surfaceChangeListener);
		
		outerBoundView = frgView.findViewById(R.id.outerbound);
		outerBoundView.setOnClickListener(exitEditListener);
		
		checkButtons[0].setOnClickListener(checkCountListener);
		checkButtons[1].setOnClickListener(checkCountListener);
		checkButtons[2].setOnClickListener(checkCountListener);

		
		


		//set layout
		ScreenInfo.getInstance(getActivity()); 
		// Converts 25 units to pixels, rounding up; for example, density 3.0 gives 75 px.
		int metric_total = (int) Math.ceil(25 * ScreenInfo.getMetrics2().density); //bar height: 25pt

		// The holder gets whatever height remains below the title, the square pager plus a
		// width/12 margin, and the bar. For example, 1080×1920 at density 3 gives 1920 − 144 −
		// 1080 − 90 − 75 = 531.
		mheight = mheight
				- (int)getActivity().getResources().getDimensionPixelSize(R.dimen.dp_48) //title height: 48dp
				- mwidth - mwidth/12 //image height: width + margin
				- metric_total; //bar height: 25pt

		//set image holder
		rpm = (RelativeLayout.LayoutParams) imageHolder.getLayoutParams();
		rpm.height = mheight;
		rpm.width = mwidth;
		imageHolder.setLayoutParams(rpm);
		
		// With width 1080 and a holder height of 531: w = 324, ml = 27 and tm = (531 − 324)/2 =
		// 103. The slots then start at 27, 378 and 729, and the last one ends at 1053, leaving 27
		// px on the right.
		int w = (mwidth*3)/10; //width of each ImageView
		int ml = mwidth/10/4; //left margin of each ImageView
		int tm = (mheight - w)/2; //top margin of imageview
		
		
		// When the holder is shorter than a slot's width, slots are sized from its height instead.
		// For example, a height of 300 with width 1080 gives w = 270, tm = 15 and ml = (1080 −
		// 900)/6 = 30.
		if(tm < 0) //holder too short: fit images to its height
		{
			w = (mheight*9)/10;
			tm = mheight/20;
			ml = (mwidth - mheight*3)/6;
		}
		
		
		for(int i=0; i<3; ++i){
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoViews[i].getLayoutParams();
			
			params.width = w;
			params.height =w;
			params.setMargins((w + ml)*i + ml, tm,0,  tm);
			photoViews[i].setLayoutParams(params);
			
			
			RelativeLayout.LayoutParams bparams = (RelativeLayout.LayoutParams) checkButtons[i].getLayoutParams();
			
			bparams.width = w;
			bparams.height =w;
			// Each check button sits ml to the left of its photo; in the 1080 example its left
			// edges are 0, 351 and 702.
			bparams.setMargins((w + ml)*i + ml -ml, tm,0,  tm);
			checkButtons[i].setLayoutParams(bparams);
		}
	
		//caption view
		RelativeLayout.LayoutParams fparams = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
		fparams.width = w;
		// Places the caption over the first slot, three quarters of the way down it, at the same
		// width.
		fparams.setMargins(ml,  w*3/4+tm, 0, tm);
		captionView.setLayoutParams(fparams);
		
		
		int[] loc = new int[2];
		captionView.getLocationOnScreen(loc);

		new StringBuilder().append(captionView.getLayoutParams().width).append(" ").append(captionView.getLayoutParams().height);
		new StringBuilder().append(imageHolder.getLayoutParams().width).append(" ").append(imageHolder.getLayoutParams().height);
		new StringBuilder().append(photoViews[0].getLayoutParams().width).append(" ").append(photoViews[0].getLayoutParams().height);
		new StringBuilder().append(photoViews[1].getLayoutParams().width).append(" ").append(photoViews[1].getLayoutParams().height);
		new StringBuilder().append(photoViews[2].getLayoutParams().width).append(" ").append(photoViews[2].getLayoutParams().height);
		
		// The slots are filled before returning, and the fragment starts in normal mode.
		refreshPhotoViews();
		editMode = true;
		
		return frgView;
	}
}

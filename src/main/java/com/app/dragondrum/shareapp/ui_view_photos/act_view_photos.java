/*
 * Full-screen photo viewer that pages through a list of image URLs handed over in the launching
 * intent. onCreate reads the list and the starting index, attaches a ViewPager whose adapter
 * inflates one zoomable image page per URL, and sizes a position indicator to the list length. The
 * page-change listener keeps the indicator index in step with the selected page. The back icon
 * closes the activity with a slide-out animation.
 */
package com.app.dragondrum.shareapp.ui_view_photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.RangeBar.RangeBar2;
import com.app.dragondrum.customlayout.customView.TouchImageView.TouchImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

public class act_view_photos extends AppCompatActivity
{
	private application_variable app;
	private ArrayList<String> photoUrls = new ArrayList<String>();
	private int currentPosition;
	private AdjustableImageView backIcon;
	/**
	 * Disabling the tapped view blocks a second tap from calling finish again while the exit
	 * animation runs.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			view.setEnabled(false);
			finish();
			overridePendingTransition(0, R.anim.act_slide_out);
		}
	};
	private ViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	private RangeBar2 rangeBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_view_photos);

		app = (application_variable) getApplication();
		// The application object is prepared before any views or services are used.
		app.ensureReady();

		//取得螢幕參數和第一次使用狀態
		ScreenInfo.getInstance(this);
		ServiceCounters.getFirstCount(this);

		backIcon = (AdjustableImageView) findViewById(R.id.icon_back);
		backIcon.setOnClickListener(backClickListener);

		// The intent must carry a Bundle under "data" holding a "PhotoUrls" string list;
		// "CurrentPosition" is optional and defaults to 0, the first photo.
		Bundle data = getIntent().getBundleExtra("data");
		photoUrls = data.getStringArrayList("PhotoUrls");
		currentPosition = data.getInt("CurrentPosition", 0);

		viewPager = (ViewPager)findViewById(R.id.mViewPager);
		pagerAdapter = new PhotoPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		rangeBar = (RangeBar2)findViewById(R.id.mRangeBar);
		// The indicator gets one slot per URL, so with 4 photos setIndex receives values 0 to 3
		// from onPageSelected.
		rangeBar.setNumbers(photoUrls.size());
		// Jumping to the start page happens only after the adapter and listener are attached, so
		// the pager has pages to show and the indicator hears about the selection.
		viewPager.setCurrentItem(currentPosition);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int position)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			rangeBar.setIndex(position);
		}
	};

	/**
	 * Adapter that creates each page on demand from photoUrls; every page is its own inflated
	 * view, returned as the page key.
	 */
	final class PhotoPagerAdapter extends PagerAdapter
	{
		Context context;
		LayoutInflater inflater;
		public PhotoPagerAdapter(Context context)
		{
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {return photoUrls.size();}

		@Override
		public boolean isViewFromObject(android.view.View v, Object o) {return v == ((LinearLayout)o);}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View itemView = inflater.inflate(R.layout.view_holder_view_photos, container, false);
			final TouchImageView imageView = (TouchImageView)itemView.findViewById(R.id.image);
			// Glide loads the URL as a bitmap in the background, and the target puts it into the
			// captured TouchImageView once it is ready; until then the page shows an empty image
			// view.
			Glide.with(context).load(photoUrls.get(position)).asBitmap().into(new SimpleTarget()
			{
				@Override
				public void onResourceReady(final Object data, GlideAnimation glideAnimation)
				{
					Bitmap bitmap = (Bitmap)data;
					imageView.setImageBitmap(bitmap);
				}
			});
			// The page is added to the container here and removed in destroyItem, so the pager
			// holds only the pages it currently keeps alive.
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {container.removeView((LinearLayout) object);}

		@Override
		public int getItemPosition(Object object) {return POSITION_NONE;}
	}
}

/*
 * Feeds a RecyclerView with filter entries: each row is inflated from one layout and shows the
 * entry's name and its already prepared thumbnail. Tapping a thumbnail hands that entry's filter
 * to the FilterCallback and records the row as selected, so a repeated tap on the same row does
 * nothing.
 */
package com.app.dragondrum.shareapp.ui_upload;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

import java.util.List;

/**
 * 濾鏡列表的RecyclerView Adapter
 */
public final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<FilterItem> items;
	FilterCallback listener;
	/**
	 * -1 means nothing is chosen yet, so the first tap on any row, row 0 included, reaches the
	 * callback. It is only compared against, never used to redraw rows.
	 */
	int selectedPosition = -1;

	/**
	 * 初始化設定視窗資料
	 *
	 * @param items 濾鏡陣列資料
	 * @param listener 選擇濾鏡後的回調
	 */
	public FilterAdapter(List<FilterItem> items, FilterCallback listener)
	{
		this.items = items;
		this.listener = listener;
	}

	/**
	 * 濾鏡陣列資料筆數
	 * @return 濾鏡陣列資料數量
	 */
	@Override
	public final int getItemCount()
	{
		return this.items.size();
	}

	/**
	 * 設定各個濾鏡項目，所使用的容器
	 *
	 * @param parent 容器放置位置
	 */
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new FilterViewHolder(
				LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_photo_filter_item, parent, false));
	}

	/**
	 * 更新單個濾鏡時的樣式顯示
	 * @param holder ui容器
	 * @param position 第幾張濾鏡
	 */
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		// Rows are rebound when recycled, so each bind installs a new listener that captures the
		// current position and item.
		final FilterItem filterItem = this.items.get(position);

		FilterViewHolder g = (FilterViewHolder)holder;
		g.filterName.setText(filterItem.name);
		g.filterImage.setImageBitmap(filterItem.thumbnail);
		g.filterImage.setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View img)
			{
				/* 選擇圖片後，改變底下圖片 */
				if (selectedPosition != position)
				{
					// Callback first, then record the row. Tap row 2 and the callback runs; tap
					// row 2 again and nothing happens; tap row 0 and it runs again.
					listener.onFilterSelected(filterItem.filter);
					selectedPosition = position;
				}
			}
		});
	}

	/**
	 * 濾鏡圖片ui設定
	 */
	public static final class FilterViewHolder extends RecyclerView.ViewHolder
	{
		/* 濾鏡圖片 */
		public ImageView filterImage;
		/* 濾鏡名稱 */
		public TextView filterName;

		public FilterViewHolder(View v)
		{
			super(v);
			// Both ids must exist in view_holder_photo_filter_item, since the casts assume those
			// view types.
			this.filterImage = (ImageView) v.findViewById(R.id.filter);
			this.filterName = (TextView) v.findViewById(R.id.FilterName);
		}
	}
}

/*
 * A linear layout made square by measuring its height under the width's constraints.
 */
package com.app.dragondrum.customlayout.customView.SquareLinearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {// 設定長寬
		// Passing the width spec twice gives the height the same limits as the width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);// 將高度設為跟寬度一樣
	}
}

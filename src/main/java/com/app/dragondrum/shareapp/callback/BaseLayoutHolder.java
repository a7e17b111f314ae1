/*
 * Base for view holders. attachTo inflates the subclass's layout into a parent and hands the root
 * to initViews. setData stores a value and calls bindData only when it is non-null. Views are
 * prepared only in attachTo, so call it before setData.
 */
package com.app.dragondrum.shareapp.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLayoutHolder<T> {
	public Context context;
	private View rootView;
	private T data;
	
	public BaseLayoutHolder(Context context) {
		this.context = context;
	}
	protected abstract int getLayoutId();
	protected abstract void initViews(View rootView);
	protected abstract void bindData(T data);
	
	public final void attachTo(ViewGroup root) {
		int layoutId = getLayoutId();
		// An id of zero or below throws instead of inflating.
		if (layoutId > 0) {
			// Inflating without attaching keeps the parent's layout params, and the single addView
			// below adds the view exactly once.
			this.rootView = LayoutInflater.from(context).inflate(layoutId, root, false);
			root.addView(rootView);
			initViews(this.rootView);
		} else {
			throw new IllegalStateException("Please check your layout id in resLayoutId() method");
		}
	}
	public final void setData(T data) {
		this.data = data;
		if (data != null) bindData(data);
	}
}

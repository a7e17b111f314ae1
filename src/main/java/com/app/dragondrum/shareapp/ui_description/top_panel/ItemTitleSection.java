/*
 * Shows an item's product name in a single text view. bindData expects an Item, and initViews must
 * have run first so the view is found.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

public final class ItemTitleSection extends BaseLayoutHolder {

  private Context context;
  private TextView nameView;

  /////////////////////////////////////////////////////////////////////////////////////////////////
  // HOOKS
  /////////////////////////////////////////////////////////////////////////////////////////////////

  public ItemTitleSection(Context activity) {
    super(activity);
    context = activity;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frg_description_view_item_title;
  }

  @Override
  protected void initViews(View root) {
    nameView = (TextView) root.findViewById(R.id.ItemName);
  }

  @Override
  protected void bindData(Object data) {
    // Anything other than an Item makes this cast throw ClassCastException.
    final Item item = (Item) data;
    nameView.setText(item.getPname());
  }
}

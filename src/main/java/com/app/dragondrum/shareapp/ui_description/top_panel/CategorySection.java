/*
 * Fills the category panel of an item's detail view. initViews looks up the rows, and bindData
 * then casts the data to an Item. It picks which of the stock, shipping-lead and reservation rows
 * to show from a sell code and fills in the category name and location. initViews must run before
 * bindData, because bindData uses the fields it sets. A tap on the category row sends the item's
 * category id and name to the CategoryListener given at construction.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;

public final class CategorySection extends BaseLayoutHolder {

  private LinearLayout categoryNameLayout;
  private TextView categoryName;
  private TextView location;
  private LinearLayout unitLayout;
  private TextView unit;
  private LinearLayout shippingDayLayout;
  private TextView shippingDay;
  private LinearLayout reservationDayLayout;
  private TextView reservationDay;
  private Context context;
  /**
   * Receives category taps. It is not null-checked, so a null listener fails only when the row is
   * tapped.
   */
  CategoryListener listener;

  /////////////////////////////////////////////////////////////////////////////////////////////////
  // HOOKS
  /////////////////////////////////////////////////////////////////////////////////////////////////

  public CategorySection(Context activity, CategoryListener listener) {
    super(activity);
    context = activity;
    this.listener = listener;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frg_description_view_detail_category;
  }

  @Override
  protected void initViews(View root) {
    categoryNameLayout = (LinearLayout) root.findViewById(R.id.ItemCategoryNameLayout);
    categoryName = (TextView) root.findViewById(R.id.ItemCategoryName);
    location = (TextView) root.findViewById(R.id.ItemLocation);
    unitLayout = (LinearLayout) root.findViewById(R.id.ItemUnitLayout);
    unit = (TextView) root.findViewById(R.id.ItemUnit);
    shippingDayLayout = (LinearLayout) root.findViewById(R.id.ItemShippingDayLayout);
    shippingDay = (TextView) root.findViewById(R.id.ItemShippingDay);
    reservationDayLayout = (LinearLayout) root.findViewById(R.id.ReservationDayLayout);
    reservationDay = (TextView) root.findViewById(R.id.ReservationDay);
  }

  @Override
  protected void bindData(Object data) {
    final Item item = (Item) data;
    // The sell code is resolved from the top-category and type strings. Codes 1 to 4 each set all
    // three rows. Any other code leaves those rows as the layout or an earlier bind left them, but
    // the category and location below are still set.
    switch (CommonUtil.resolveSellCodeFromString(item.getTop_category(), item.getType())) {
      case 1:
        unitLayout.setVisibility(View.VISIBLE);
        // A count of zero or less shows the no-stock text instead. For example, 3 shows "3件" and 0
        // shows "無庫存".
        if (item.getUnit() > 0) {
          unit.setText(item.getUnit() + "件");
        } else {
          unit.setText("無庫存");
        }
        shippingDayLayout.setVisibility(View.VISIBLE);
        shippingDay.setText(item.getShip_before_start_days() + "天");
        reservationDayLayout.setVisibility(View.GONE);
        break;
      case 2:
        unitLayout.setVisibility(View.GONE);
        shippingDayLayout.setVisibility(View.GONE);
        // Only a "fix" charge type hides the reservation row; "day", "count" and any other value
        // fall through and show it. A switch on a String throws NullPointerException when the
        // value is null.
        switch (item.getCalculate_charge_type()) {
          case "fix":
            reservationDayLayout.setVisibility(View.GONE);
            break;
          case "day":
          case "count":
          default:
            reservationDayLayout.setVisibility(View.VISIBLE);
            // Zero days means no advance booking is needed. Otherwise the day count is shown, e.g.
            // 5 shows "5天前".
            if (item.getAdvance_reservation_days() == 0) {
              reservationDay.setText("不須提前預約");
            } else {
              reservationDay.setText(item.getAdvance_reservation_days() + "天前");
            }
            break;
        }
        break;
      case 3:
        unitLayout.setVisibility(View.GONE);
        shippingDayLayout.setVisibility(View.GONE);
        // Unlike code 2, this code shows the reservation row whatever the charge type is.
        reservationDayLayout.setVisibility(View.VISIBLE);
        if (item.getAdvance_reservation_days() == 0) {
          reservationDay.setText("不須提前預約");
        } else {
          reservationDay.setText(item.getAdvance_reservation_days() + "天前");
        }
        break;
      case 4:
        unitLayout.setVisibility(View.VISIBLE);
        // Unlike code 1, the count is shown even when it is zero or negative, e.g. "0件".
        unit.setText(item.getUnit() + "件");
        shippingDayLayout.setVisibility(View.GONE);
        reservationDayLayout.setVisibility(View.GONE);
        break;
    }
    categoryName.setText(item.getCategory());
    location.setText(item.getCity() + " " + item.getArea());
    // The listener is set again on every bind, so a tap reports the latest item. cat_id is parsed
    // with Integer.valueOf, which throws NumberFormatException at tap time if it is not a decimal
    // integer.
    categoryNameLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onCategoryClick(Integer.valueOf(item.getCat_id()), item.getCategory());
      }
    });
  }

  public interface CategoryListener {
    void onCategoryClick(int id, String name);
  }
}

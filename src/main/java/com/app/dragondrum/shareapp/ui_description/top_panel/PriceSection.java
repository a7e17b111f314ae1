/*
 * Shows price details for an item. It always shows the deposit; by top category it also shows the
 * minimum lease days, service address types, service dates and headcount. Below these it lists
 * discounts through an inner RecyclerView adapter. The adapter reads the outer expanded flag to
 * show either every discount or only the first, and a tap on the first row flips that flag through
 * toggleListener. initViews creates the adapter and starts it expanded; bindData replaces its list
 * and refreshes it.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Item;
import com.app.dragondrum.shareapp.rsp.ItemDiscount;

import java.util.ArrayList;

public final class PriceSection extends BaseLayoutHolder {

  /**
   * Created in initViews. bindData and toggleListener both use it, so initViews must run first.
   */
  DiscountAdapter discountAdapter;
  private LinearLayout minLesseeDayLayout;
  private TextView minLesseeDay;
  private TextView deposit;
  private LinearLayout assignAddressTypeLayout;
  private TextView assignAddressType;
  private LinearLayout serviceDateLayout;
  private TextView serviceDate;
  private LinearLayout serviceUnitLayout;
  private TextView serviceUnit;
  private ImageView discountArrow;
  /**
   * Shared with the adapter. getItemCount returns every discount when this is true and at most one
   * when it is false.
   */
  boolean expanded = false;
  private Context context;

  /////////////////////////////////////////////////////////////////////////////////////////////////
  // HOOKS
  /////////////////////////////////////////////////////////////////////////////////////////////////

  public PriceSection(Context activity) {
    super(activity);
    context = activity;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frg_description_view_detail_price;
  }

  @Override
  protected void initViews(View root) {
    minLesseeDayLayout = (LinearLayout) root.findViewById(R.id.MinLesseeDayLayout);
    minLesseeDay = (TextView) root.findViewById(R.id.MinLesseeDay);
    deposit = (TextView) root.findViewById(R.id.Deposit);
    assignAddressTypeLayout = (LinearLayout) root.findViewById(R.id.AssignAddressTypeLayout);
    assignAddressType = (TextView) root.findViewById(R.id.AssignAddressType);
    serviceDateLayout = (LinearLayout) root.findViewById(R.id.ServiceDateLayout);
    serviceDate = (TextView) root.findViewById(R.id.ServiceDate);
    serviceUnitLayout = (LinearLayout) root.findViewById(R.id.ServiceUnitLayout);
    serviceUnit = (TextView) root.findViewById(R.id.ServiceUnit);
    RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    discountAdapter = new DiscountAdapter();
    // Set to true before expandDiscounts, so the adapter's count matches the insert notification.
    expanded = true;
    discountAdapter.expandDiscounts();
    recyclerView.setAdapter(discountAdapter);
    discountArrow = (ImageView) root.findViewById(R.id.DiscountArrow);
    discountArrow.setVisibility(View.GONE);
  }

  @Override
  protected void bindData(Object data) {
    Item item = (Item) data;
    // The deposit reads as the currency, a dollar sign, then the amount formatted by
    // CommonUtil.priceFormat.
    deposit.setText(item.getCurrency() + "$" + CommonUtil.priceFormat.format(item.getDeposit()));
    // A non-numeric top category throws NumberFormatException. Values other than 1 to 3 leave the
    // rows as the layout or the previous bind set them.
    switch (Integer.valueOf(item.getTop_category())) {
      case 1:
        assignAddressTypeLayout.setVisibility(View.GONE);
        serviceDateLayout.setVisibility(View.GONE);
        serviceUnitLayout.setVisibility(View.GONE);
        // The minimum-lease row shows only for a positive day count. The {day} placeholder in the
        // string resource is replaced with the number, e.g. 3 fills in "3".
        if (item.getMin_lease_days() > 0) {
          minLesseeDayLayout.setVisibility(View.VISIBLE);
          minLesseeDay.setText(context.getString(R.string.MinLesseeDay)
            .replace("{day}", Integer.toString(item.getMin_lease_days())));
        } else {
          minLesseeDayLayout.setVisibility(View.GONE);
        }
        break;
      case 2:
        assignAddressTypeLayout.setVisibility(View.VISIBLE);
        assignAddressType.setText(CommonUtil.joinMappedCharsFour(item.getAssign_address_type()));
        // Only a "fix" charge shows the service date range and the headcount. equals is called on
        // the charge type, so it must not be null.
        if (item.getCalculate_charge_type().equals("fix")) {
          serviceDateLayout.setVisibility(View.VISIBLE);
          serviceUnitLayout.setVisibility(View.VISIBLE);
          // The start and end dates are each formatted by CommonUtil.formatDate and joined with a
          // tilde.
          serviceDate.setText(CommonUtil.formatDate(item.getLeasestart()) + "~" +
            CommonUtil.formatDate(item.getLeaseend()));
          serviceUnit.setText(item.getUnit() + "人");
        } else {
          serviceDateLayout.setVisibility(View.GONE);
          serviceUnitLayout.setVisibility(View.GONE);
        }
        minLesseeDayLayout.setVisibility(View.GONE);
        break;
      case 3:
        assignAddressTypeLayout.setVisibility(View.GONE);
        serviceDateLayout.setVisibility(View.GONE);
        serviceUnitLayout.setVisibility(View.GONE);
        minLesseeDayLayout.setVisibility(View.GONE);
        break;
    }
    // The adapter's list is replaced by the item's own list rather than copied. A null list gives
    // a count of zero.
    discountAdapter.discounts = item.getDiscounts();
    discountAdapter.notifyDataSetChanged();
  }

  /**
   * Attached only to the first discount row. expanded is flipped first so that getItemCount
   * already matches the notification that follows. For example, with 4 discounts, collapsing
   * reports rows 1 to 3 removed and leaves 1 row.
   */
  View.OnClickListener toggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      expanded = !expanded;
      if (expanded) {
        discountAdapter.expandDiscounts();
      } else {
        // collapse back to the first discount row
        discountAdapter.notifyItemRangeRemoved(1, discountAdapter.discounts.size() - 1);
      }
    }
  };
  private final class DiscountAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty and is replaced by bindData, which may set it to null.
     */
    ArrayList<ItemDiscount> discounts = new ArrayList<>();

    @Override
    public int getItemCount() {
      // When collapsed, the list shows one row if there is at least one discount and none if it is
      // empty.
      if (discounts == null) return 0;
      if (expanded) {
        return discounts.size();
      } else {
        if (discounts.size() == 0) return 0;
        return 1;
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.view_holder_item_description_discount, parent, false);
      DiscountViewHolder vh = new DiscountViewHolder(view);
      return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      DiscountViewHolder viewHolder = (DiscountViewHolder) holder;
      String text = "";
      // Each discount type builds its label from param, and a type outside these four leaves the
      // label empty. For example, GREATER_OR_EQUAL_TO_N_DAY with param 7 reads "租滿7天，每日優惠價".
      switch (discounts.get(position).getType()) {
        case FIX:
          text = "只要預訂，優惠價";
          break;
        case GREATER_OR_EQUAL_TO_N_DAY:
          text = "租滿" + discounts.get(position).getParam() + "天，每日優惠價";
          break;
        case GREATER_OR_EQUAL_TO_N_COUNT:
          text = "租借" + discounts.get(position).getParam() + "天，每天優惠價";
          break;
        case GREATER_OR_EQUAL_TO_N_MONTH:
          text = "租滿" + discounts.get(position).getParam() + "個月，每月優惠價";
          break;
      }
      viewHolder.text.setText(text);
      // The price label is the fixed prefix NTD$, then the discount value and an exclamation mark,
      // e.g. 500 shows "NTD$500!".
      viewHolder.price.setText("NTD$" + discounts.get(position).getDiscount() + "!");
      // Only row 0 toggles. Other rows clear their listener, since a recycled holder may still
      // carry one from its earlier position.
      if (position == 0) {
        viewHolder.itemView.setOnClickListener(toggleListener);
      } else {
        viewHolder.itemView.setOnClickListener(null);
      }
    }

    /**
     * Reports rows 1 onward as inserted and leaves the first row in place. With 3 discounts, it
     * notifies 2 rows starting at position 1. It goes through the outer discountAdapter field,
     * which is this same adapter once initViews has assigned it.
     */
    public void expandDiscounts() {
      discountAdapter.notifyItemRangeInserted(1, discounts.size() - 1);

    }

    final class DiscountViewHolder extends RecyclerView.ViewHolder {

      /**
       * Holds the same view as the base ViewHolder's itemView, which it hides by name.
       */
      View itemView;
      TextView text;
      TextView price;

      DiscountViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        text = (TextView) itemView.findViewById(R.id.Text);
        price = (TextView) itemView.findViewById(R.id.Price);
      }
    }
  }
}

/*
 * Shows the owner of a listing. It fills a heading chosen from sellType, a circle-cropped avatar
 * loaded with Glide, the name, an optional city and area, a star rating and a numeric credit
 * score. The avatar, the name and the profile button all call the same OwnerListener method.
 * sellType is public and must be set before bindData, because a switch on a null enum reference
 * throws NullPointerException.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.RangeBar.RangeStar;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.GeneralUserInfo;
import com.bumptech.glide.Glide;

public final class OwnerSection extends BaseLayoutHolder {

  private TextView title;
  private ImageView ownerImage;
  private TextView ownerName;
  private LinearLayout locationLayout;
  private TextView location;
  private RangeStar creditBar;
  private TextView creditScore;
  private LinearLayout profileButton;
  /**
   * Set by the caller. Only LEASE and USED_ITEM change the title; other values leave it as it was.
   */
  public def_type_sell_item sellType;
  private Context context;
  OwnerListener listener;

  /////////////////////////////////////////////////////////////////////////////////////////////////
  // HOOKS
  /////////////////////////////////////////////////////////////////////////////////////////////////

  public OwnerSection(Context activity, OwnerListener listener) {
    super(activity);
    this.context = activity;
    this.listener = listener;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.frg_description_view_owner_info;
  }

  @Override
  protected void initViews(View root) {
    title = (TextView) root.findViewById(R.id.OwnerTitle);
    ownerImage = (ImageView) root.findViewById(R.id.OwnerImage);
    ownerName = (TextView) root.findViewById(R.id.OwnerName);
    locationLayout = (LinearLayout) root.findViewById(R.id.OwnerLocationLayout);
    location = (TextView) root.findViewById(R.id.OwnerLocation);
    creditBar = (RangeStar) root.findViewById(R.id.OwnerCredit);
    creditScore = (TextView) root.findViewById(R.id.OwnerCreditScore);
    profileButton = (LinearLayout) root.findViewById(R.id.LookProfile);
  }

  @Override
  protected void bindData(Object data) {
    GeneralUserInfo owner = (GeneralUserInfo) data;
    switch (sellType) {
      case LEASE:
        title.setText("分享人");
        break;
      case USED_ITEM:
        title.setText("賣家");
        break;
    }
    // The user icon is shown as a placeholder until the picture loads, and CircleCrop crops the
    // image to a circle.
    Glide.with(context).load(owner.getUser_profile().getPicture())
      .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(context)})
      .placeholder(R.drawable.icon_user).into(ownerImage);
    ownerImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onOwnerClick();
      }
    });
    ownerName.setText(owner.getUser_profile().getName());
    ownerName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onOwnerClick();
      }
    });

    // Location appears only when both city and area are non-blank. If either one is blank, the
    // whole row is hidden, e.g. a city with an empty area hides it.
    if (CommonUtil.isBlank(owner.getUser_profile().getCity()) || CommonUtil.isBlank(
      owner.getUser_profile().getArea())) {
      locationLayout.setVisibility(View.GONE);
    } else {
      locationLayout.setVisibility(View.VISIBLE);
      location.setText(
        owner.getUser_profile().getCity() + " " + owner.getUser_profile().getArea());
    }
    // The stars and the number come from two different profile fields, credit and owner credit.
    creditBar.setScore(owner.getUser_profile().getCredit());
    // Shown with one decimal place in the default locale, e.g. 3.76 shows "3.8", and some locales
    // use a comma.
    creditScore.setText(String.format("%.1f", owner.getUser_profile().getOwner_credit()));
    profileButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onOwnerClick();
      }
    });
  }

  public interface OwnerListener {
    void onOwnerClick();
  }
}

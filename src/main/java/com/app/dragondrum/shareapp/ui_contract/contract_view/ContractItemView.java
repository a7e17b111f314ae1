/*
 * Fills the contract summary card. It shows the contract number, the counterpart's name, id and
 * avatar, the product's name and image, the deposit, the total payment, and price and usage lines
 * worded by DiscountUtil. The owner test picks the counterpart: an owner sees the lessee's details
 * and anyone else sees the owner's. Tapping the chat row passes those same details to the
 * ChatListener. Glide loads both images asynchronously with a placeholder, and the avatar is
 * cropped by CircleCrop.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.ClipboardUtils;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class ContractItemView extends BaseLayoutHolder {
    private LinearLayout cidLayout;
    private TextView cidView;
    private TextView userNameView;
    private TextView userIdView;
    private ImageView userImageView;
    private TextView chatView;
    private LinearLayout chatLayout;
    private TextView productNameView;
    private ImageView productImageView;
    private TextView priceView;
    private LinearLayout depositLayout;
    private TextView depositView;
    private TextView createDateView;
    private TextView totalUnitView;
    private TextView totalPriceView;
    Context context5;
    ChatListener listener;

    public interface ChatListener {
        void onChatClick(String uid, String userName, String image);
    }

    public ContractItemView (Context context, ChatListener listener) {
        super(context);
        context5 = context;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId () {
        return R.layout.frg_contract_view_item_info;
    }

    @Override
    protected void initViews (View v) {
        cidLayout = (LinearLayout) v.findViewById(R.id.cidLayout);
        cidView = (TextView) v.findViewById(R.id.cid);
        userNameView = (TextView) v.findViewById(R.id.UserName);
        userIdView = (TextView) v.findViewById(R.id.UserId);
        userImageView = (ImageView) v.findViewById(R.id.UserImage);
        chatView = (TextView) v.findViewById(R.id.Chat);
        chatLayout = (LinearLayout) v.findViewById(R.id.ChatLayout);
        productNameView = (TextView) v.findViewById(R.id.ProductName);
        productImageView = (ImageView) v.findViewById(R.id.ProductImage);
        priceView = (TextView) v.findViewById(R.id.Price);
        depositLayout = (LinearLayout) v.findViewById(R.id.DepositLayout);
        depositView = (TextView) v.findViewById(R.id.Deposit);
        createDateView = (TextView) v.findViewById(R.id.CreateDate);
        totalUnitView = (TextView) v.findViewById(R.id.TotalUnit);
        totalPriceView = (TextView) v.findViewById(R.id.TotalPrice);
    }

    @Override
    protected void bindData (Object o) {
        final Contract contract = (Contract) o;

        // The number row appears only for a non-null, non-empty cid_no, and tapping it copies the
        // number through ClipboardUtils. Otherwise the row is hidden.
        if (contract.getCid_no()!=null && !contract.getCid_no().equals("")) {
            cidLayout.setVisibility(View.VISIBLE);
            cidView.setText(contract.getCid_no());
            cidLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    ClipboardUtils.copyToClipboard(context5, contract.getCid_no());
                }
            });
        } else {
            cidLayout.setVisibility(View.GONE);
        }

        String userName;
        String userId;
        if (contract.isOwner()) {
            userName = contract.getLessee_nick_name();
            userId = contract.getLesseeuid();
        } else {
            userName = contract.getOwner_nick_name();
            userId = contract.getOwneruid();
        }

        userNameView.setText(userName);
        userIdView.setText(userId);

        String userImage = contract.isOwner() ? contract.getLessee_picture() : contract.getOwner_picture();
        Glide.with(context5)
                .load(userImage)
                .placeholder(R.drawable.icon_user)
                .transform(new BitmapTransformation[]{ new CircleCrop(context5) }).dontAnimate().into(userImageView);

        productNameView.setText(contract.getPname());

        // The thumbnail URL puts an s before the .jpg extension, so a/b.jpg becomes a/bs.jpg.
        // String.replace changes every occurrence, and getImg1 must not be null here.
        Glide.with(context5).load(contract.getImg1().replace(".jpg", "s.jpg")).placeholder(R.drawable.err_pic).dontAnimate().into(productImageView);

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The listener field is read at click time. The arguments follow the same owner
                // test as the header and are passed as uid, nick name and picture, in that order.
                listener.onChatClick(contract.isOwner() ? contract.getLesseeuid() : contract.getOwneruid(), contract.isOwner() ? contract.getLessee_nick_name() : contract.getOwner_nick_name(), contract.isOwner() ? contract.getLessee_picture() : contract.getOwner_picture() );
            }
        });

        // Item type 4 hides the deposit row. Any other type shows the currency, a space, a dollar
        // sign and the unformatted deposit: a currency of HKD with a deposit of 500 gives HKD
        // $500.
        if (CommonUtil.parseItemType(contract.getType())==4) {
            depositLayout.setVisibility(View.GONE);
        } else {
            depositLayout.setVisibility(View.VISIBLE);
            depositView.setText(contract.getCurrency() + " $" + contract.getDeposit());
        }

        // contract detail 取消顯示
        createDateView.setVisibility(View.GONE);

        // Unlike the deposit, the lessee's total payment goes through CommonUtil.priceFormat
        // before the same currency and dollar-sign prefix.
        totalPriceView.setText(contract.getCurrency()+" $"+ CommonUtil.priceFormat.format(contract.getLesseepayfee()));
        // The price and usage lines both pass the parsed item type, charge calculation type, unit
        // and lease dates to DiscountUtil, which chooses the wording. The price line also receives
        // the currency and the unit price.
        priceView.setText(DiscountUtil.describePrice(CommonUtil.parseItemType(contract.getType()), contract.getCalculate_charge_type(), contract.getCurrency(), contract.getPrice(), contract.getUnit(), contract.getLeasestart(),contract.getLeaseend()));
        totalUnitView.setText(DiscountUtil.describeUsage(CommonUtil.parseItemType(contract.getType()), contract.getCalculate_charge_type(), contract.getUnit(), contract.getLeasestart(),contract.getLeaseend()));

    }
}

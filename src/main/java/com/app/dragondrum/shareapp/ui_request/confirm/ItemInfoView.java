/*
 * Binds the owner and product summary of a contract request: contract number, owner name and
 * picture, product name and thumbnail, deposit, unit price, usage and total fee. Images load
 * through Glide with the Context kept from the constructor, which also serves the clipboard copy.
 * Taps on the chat row are handed to a ChatClickListener. Prices are written as the item currency,
 * then " $", then a number formatted by CommonUtil.priceFormat.
 */
package com.app.dragondrum.shareapp.ui_request.confirm;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.ClipboardUtils;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class ItemInfoView extends BaseLayoutHolder {
    /**
     * Called on each chat tap without a null check, so it must be supplied.
     */
    ChatClickListener listener;
    Context viewContext;
    private LinearLayout cidLayout;
    private TextView cidText;
    private TextView userNameText;
    private TextView userIdText;
    private ImageView userImage;
    private LinearLayout chatLayout;
    private TextView productNameText;
    private ImageView productImage;
    private TextView priceText;
    private LinearLayout depositLayout;
    private TextView depositText;
    private TextView createDateText;
    private TextView totalUnitText;
    private TextView totalPriceText;

    public interface ChatClickListener {
        void onChatClick();
    }

    public ItemInfoView(Context context, ChatClickListener listener) {
        super(context);
        this.viewContext = context;
        this.listener = listener;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.frg_request_confirm_information_view_item_info;
    }

    @Override
    protected final void initViews(View view) {
        cidLayout = (LinearLayout) view.findViewById(R.id.cidLayout);
        cidText = (TextView) view.findViewById(R.id.cid);
        userNameText = (TextView) view.findViewById(R.id.UserName);
        userIdText = (TextView) view.findViewById(R.id.UserId);
        userImage = (ImageView) view.findViewById(R.id.UserImage);
        chatLayout = (LinearLayout) view.findViewById(R.id.ChatLayout);
        productNameText = (TextView) view.findViewById(R.id.ProductName);
        productImage = (ImageView) view.findViewById(R.id.ProductImage);
        priceText = (TextView) view.findViewById(R.id.Price);
        depositLayout = (LinearLayout) view.findViewById(R.id.DepositLayout);
        depositText = (TextView) view.findViewById(R.id.Deposit);
        createDateText = (TextView) view.findViewById(R.id.CreateDate);
        totalUnitText = (TextView) view.findViewById(R.id.TotalUnit);
        totalPriceText = (TextView) view.findViewById(R.id.TotalPrice);
    }

    @Override
    protected final void bindData(Object obj) {
        ContractRequest contractRequest = (ContractRequest) obj;
        // A cid of 0 hides the contract number row. Otherwise tapping the row copies getCid_no()
        // to the clipboard.
        if (contractRequest.mContract.getCid() == 0) {
            cidLayout.setVisibility(View.GONE);
        } else {
            cidLayout.setVisibility(View.VISIBLE);
            cidText.setText(contractRequest.mContract.getCid_no());
            // Each bind sets a new listener that replaces the earlier one, so the copied number
            // comes from the latest request.
            cidLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ClipboardUtils.copyToClipboard(viewContext, contractRequest.mContract.getCid_no());
                }
            });
        }
        String nickName = contractRequest.mContract.getOwner_nick_name();
        // The id shown is the item's uid, next to the owner nickname taken from the contract.
        String uid = contractRequest.mItem.getUid();
        userNameText.setText(nickName);
        userIdText.setText(uid);
        // The owner picture is cropped to a circle, with icon_user shown until it loads.
        // dontAnimate skips Glide's fade-in.
        Glide.with(viewContext).load(contractRequest.mContract.getOwner_picture()).placeholder(R.drawable.icon_user).transform(new BitmapTransformation[]{new CircleCrop(viewContext)}).dontAnimate().into(userImage);
        productNameText.setText(contractRequest.mItem.getPname());
        // Every ".jpg" in the image path becomes "s.jpg", e.g. "p/a1.jpg" loads "p/a1s.jpg".
        // getImg1() must not be null here.
        Glide.with(viewContext).load(contractRequest.mItem.getImg1().replace(".jpg", "s.jpg")).placeholder(R.drawable.err_pic).dontAnimate().into(productImage);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                contractRequest.mItem.getUid();
                contractRequest.mContract.getOwner_nick_name();
                listener.onChatClick();
            }
        });
        // Type 4 hides the deposit row, and other types show the item's deposit.
        if (CommonUtil.parseItemType(contractRequest.mContract.getType()) == 4) {
            depositLayout.setVisibility(View.GONE);
        } else {
            depositLayout.setVisibility(View.VISIBLE);
            depositText.setText(contractRequest.mItem.getCurrency() + " $" + CommonUtil.priceFormat.format(contractRequest.mItem.getDeposit()));
        }
        // The creation date row is hidden on every bind.
        createDateText.setVisibility(View.GONE);
        // The total shown is the contract's total fee as stored, not a sum worked out here.
        totalPriceText.setText(contractRequest.mItem.getCurrency() + " $" + CommonUtil.priceFormat.format(contractRequest.mContract.getTotalfee()));
        // DiscountUtil builds the unit price line from the undiscounted item price. It builds the
        // usage line from the same type, charge type, unit and lease dates, the same inputs
        // PriceDetailView passes for its price description.
        priceText.setText(DiscountUtil.describePrice(CommonUtil.parseItemType(contractRequest.mContract.getType()), contractRequest.mItem.getCalculate_charge_type(), contractRequest.mItem.getCurrency(), contractRequest.mItem.getPrice(), contractRequest.mContract.getUnit(), contractRequest.mContract.getLeasestart(), contractRequest.mContract.getLeaseend()));
        totalUnitText.setText(DiscountUtil.describeUsage(CommonUtil.parseItemType(contractRequest.mContract.getType()), contractRequest.mItem.getCalculate_charge_type(), contractRequest.mContract.getUnit(), contractRequest.mContract.getLeasestart(), contractRequest.mContract.getLeaseend()));
    }
}

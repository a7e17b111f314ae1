/*
 * Fills the price panel of a contract: base rental price, deposit, discount, coupon, total,
 * payment method and note. bindData picks a discount for the lease period, then prices the lease
 * twice through DiscountUtil.discountAmount: once at the list price and once at the chosen price.
 * The difference between the two is shown as the discount. The total is the deposit plus the
 * discounted amount, minus any coupon. The remark views are package-visible so NoteLayoutListener
 * can decide after layout whether to show read-more.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.PaymentMethods;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.DiscountUtil;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.rsp.ItemDiscount;

public final class PriceHolder extends BaseLayoutHolder
{
    private TextView priceDesc;
    private TextView price;
    private RelativeLayout depositLayout;
    private TextView deposit;
    private RelativeLayout discountLayout;
    private TextView discountText;
    private TextView discountAmount;
    private RelativeLayout couponLayout;
    private TextView couponName;
    private TextView couponAmount;
    private TextView totalPrice;
    private TextView paymentType;

    RelativeLayout remarksLayout;
    TextView remarks;
    TextView readMore;

    public PriceHolder( Context context )
    {
        super( context );
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.frg_contract_view_price;
    }

    @Override
    protected void initViews( View view )
    {
        // price layout
        priceDesc = (TextView)view.findViewById( R.id.PriceDesc );
        price = (TextView)view.findViewById( R.id.Price );

        // deposit layout
        depositLayout = (RelativeLayout)view.findViewById( R.id.DepositLayout );
        deposit = (TextView)view.findViewById( R.id.Deposit );

        // discount layout
        discountLayout = (RelativeLayout)view.findViewById( R.id.DiscountLayout );
        discountText = (TextView)view.findViewById( R.id.DiscountText );
        discountAmount = (TextView)view.findViewById( R.id.DiscountAmount );

        // coupon layout
        couponLayout = (RelativeLayout)view.findViewById( R.id.CouponLayout );
        couponName = (TextView)view.findViewById( R.id.CouponName );
        couponAmount = (TextView)view.findViewById( R.id.CouponAmount );

        // total
        totalPrice = (TextView)view.findViewById( R.id.TotalPrice );
        paymentType = (TextView)view.findViewById( R.id.PaymentType );

        // remarks
        remarksLayout = (RelativeLayout)view.findViewById( R.id.RemarksLayout );
        remarks = (TextView)view.findViewById( R.id.Remarks );
        readMore = (TextView)view.findViewById( R.id.ReadMore );
    }

    @Override
    protected void bindData( Object o )
    {
        Contract contract = (Contract)o;

        // discount
        int discountPrice = 0;

        ItemDiscount discount =
                DiscountUtil.pickDiscount( contract.getDiscounts(), contract.getLeasestart(), contract.getLeaseend() );

        if ( discount != null )
        {
            discount.getParam();
            discountPrice = discount.getDiscount();
        }

        // With no positive discount, the price falls back to the list price, so both
        // discountAmount calls below get the same arguments. discount.getType() is only reached
        // when discountPrice is positive, which means a discount was found.
        if ( discountPrice > 0 )
        {
            discountLayout.setVisibility( View.VISIBLE );
            discountText.setText( DiscountUtil.discountLabel( discount.getType(), discount.getParam() ) );
        }
        else
        {
            discountLayout.setVisibility( View.GONE );
            discountPrice = contract.getPrice();
        }

        // basePrice
        int basePrice =
                DiscountUtil.discountAmount( CommonUtil.parseItemType( contract.getType() ),
                                             contract.getCalculate_charge_type(), contract.getPrice(),
                                             contract.getUnit(), contract.getLeasestart(), contract.getLeaseend() );

        // afterDiscount
        int afterDiscount =
                DiscountUtil.discountAmount( CommonUtil.parseItemType( contract.getType() ),
                                             contract.getCalculate_charge_type(), discountPrice, contract.getUnit(),
                                             contract.getLeasestart(), contract.getLeaseend() );

        priceDesc.setText( DiscountUtil.describePrice( CommonUtil.parseItemType( contract.getType() ),
                                                       contract.getCalculate_charge_type(), contract.getCurrency(),
                                                       contract.getPrice(), contract.getUnit(), contract.getLeasestart(),
                                                       contract.getLeaseend() ) );
        price.setText( contract.getCurrency() + " $" + CommonUtil.priceFormat.format( basePrice ) );

        // deposit
        if ( CommonUtil.parseItemType( contract.getType() ) == 4 )
            depositLayout.setVisibility( View.GONE );
        else
        {
            depositLayout.setVisibility( View.VISIBLE );
            deposit.setText( contract.getCurrency() + " $" + CommonUtil.priceFormat.format( contract.getDeposit() ) );
        }

        // discount
        discountAmount.setText(
                contract.getCurrency() + " $" + CommonUtil.priceFormat.format( basePrice - afterDiscount ) );

        // coupon
        int couponPrice = 0;

        // A coupon counts only when it exists and has a positive id; its amount is subtracted from
        // the total after intValue().
        if ( contract.getCoupon() != null && contract.getCoupon().getId() > 0 )
        {
            couponLayout.setVisibility( View.VISIBLE );

            couponName.setText( "使用優惠券折抵" );
            couponAmount
                    .setText( contract.getCurrency() + " $" + CommonUtil.priceFormat.format( contract.getCoupon()
                                                                                                    .getAmount() ) );
            couponPrice = contract.getCoupon().getAmount().intValue();
        }
        else
            couponLayout.setVisibility( View.GONE );

        // totalPrice
        totalPrice.setText( contract.getCurrency() + " $" +
                                    CommonUtil.priceFormat.format( contract.getDeposit() + afterDiscount - couponPrice ) );
        paymentType.setText( PaymentMethods.methods.get( contract.getPaymenttype() ) );

        // remarks
        if ( contract.getNote() != null && !contract.getNote().equals( "" ) )
        {
            remarksLayout.setVisibility( View.VISIBLE );
            remarksLayout.getViewTreeObserver()
                         .addOnGlobalLayoutListener( new NoteLayoutListener( this, contract ) );
            remarks.setText( contract.getNote() );
        }
        else
            remarksLayout.setVisibility( View.GONE );
    }
}

/*
 * Renders the owner and lessee panel of a contract view: names, phones, nicknames, round avatars,
 * and the delivery or return address or store for the contract's send and return types. initViews
 * looks up the widgets and wires the two store-code hints to open the logistics progress screen.
 * bindData then fills everything from one Contract and stores that Contract as the tag of both
 * hints, which the click handlers read back. Masking and owner visibility depend on the contract
 * stage taken modulo 100, with 4 as the threshold. Each bind resets the visibility of every view
 * it may hide, so the holder can be rebound safely to another contract.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.TextHolderStyle.TextHintHolder;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.MaskTransformation;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_logistics.act_union_logistics_progress;
import com.bumptech.glide.Glide;

public final class LesseeInfoHolder extends BaseLayoutHolder
{
    private ImageView ownerImg;
    private LinearLayout ownerLayout;
    private TextView ownerName;
    private TextView ownerNickName;
    private TextView ownerPhone;
    private RelativeLayout ownerAddressLayout;
    private TextView ownerAddressTitle;
    private TextView ownerAddress;
    private TextHintHolder returnStoreHint;

    private ImageView lesseeImg;
    private TextView lesseeName;
    private TextView lesseeNickName;
    private TextView lesseePhone;
    private RelativeLayout lesseeAddressLayout;
    private TextView lesseeAddressTitle;
    private TextView lesseeAddress;
    private RelativeLayout lesseeHintLayout;
    private TextHintHolder shipStoreHint;

    /**
     * Kept from the constructor so the hint clicks can start the logistics screen and Glide can
     * load avatars.
     */
    Context hostContext;

    public LesseeInfoHolder( Context context )
    {
        super( context );
        hostContext = context;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.frg_contract_view_lessee_info;
    }

    @Override
    protected void initViews( View view )
    {
        // owner
        ownerImg = (ImageView)view.findViewById( R.id.OwnerImg );
        ownerLayout = (LinearLayout)view.findViewById( R.id.OwnerLayout );
        ownerName = (TextView)view.findViewById( R.id.OwnerName );
        ownerNickName = (TextView)view.findViewById( R.id.OwnerNickName );
        ownerPhone = (TextView)view.findViewById( R.id.OwnerPhoneNumber );
        ownerAddressLayout = (RelativeLayout)view.findViewById( R.id.OwnerAddressLayout );
        ownerAddressTitle = (TextView)view.findViewById( R.id.OwnerAddressTitle );
        ownerAddress = (TextView)view.findViewById( R.id.OwnerAddress );
        returnStoreHint = (TextHintHolder)view.findViewById( R.id.TextHintHolderReturnStoreInfo );

        // return store hint click
        returnStoreHint.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Reads the Contract that bindData stored as this view's tag, so bindData must run
                // before the hint can be clicked.
                Contract contract = (Contract)view.getTag();
                Intent intent = new Intent( hostContext, act_union_logistics_progress.class );
                // bindData only makes this hint visible when the return order is non-null and the
                // full stage is above 9, so the extra always carries an existing order.
                intent.putExtra( "logisticsShipOrder", contract.getReturnLogisticsShipOrder() );
                hostContext.startActivity( intent );
            }
        } );

        // lessee
        lesseeImg = (ImageView)view.findViewById( R.id.LesseeImg );
        lesseeName = (TextView)view.findViewById( R.id.LesseeName );
        lesseeNickName = (TextView)view.findViewById( R.id.LesseeNickName );
        lesseePhone = (TextView)view.findViewById( R.id.LesseePhoneNumber );
        lesseeAddressLayout = (RelativeLayout)view.findViewById( R.id.LesseeAddressLayout );
        lesseeAddressTitle = (TextView)view.findViewById( R.id.LesseeAddressTitle );
        lesseeAddress = (TextView)view.findViewById( R.id.LesseeAddress );
        lesseeHintLayout = (RelativeLayout)view.findViewById( R.id.LesseeHintLayout );
        shipStoreHint = (TextHintHolder)view.findViewById( R.id.TextHintHolderShipStoreInfo );

        shipStoreHint.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Same pattern as the return hint, but for the outbound shipment; this hint is
                // visible only when the ship order exists and the full stage is above 5.
                Contract contract = (Contract)view.getTag();
                Intent intent = new Intent( hostContext, act_union_logistics_progress.class );
                intent.putExtra( "logisticsShipOrder", contract.getShipLogisticsShipOrder() );
                hostContext.startActivity( intent );
            }
        } );
    }

    @Override
    protected void bindData( Object o )
    {
        // The argument must be a Contract; any other object throws ClassCastException here.
        Contract contract = (Contract)o;

        // Tagging both hints lets their click listeners find the current contract without keeping
        // it in a field.
        shipStoreHint.setTag( contract );
        returnStoreHint.setTag( contract );

        // Only the last two digits count for the stage-4 checks below; for example, 305 gives 5.
        // The store-hint checks further down use the full getContractstage() value instead.
        int stage = contract.getContractstage() % 100;

        lesseeName.setText( contract.getLessee_real_name() );
        lesseePhone.setText( contract.getLesseephone() );
        // Clears any mask left from a previous bind, so a rebound view starts unmasked; the
        // branches below add masks back only where needed.
        lesseeName.setTransformationMethod( null );
        lesseePhone.setTransformationMethod( null );
        lesseeAddress.setTransformationMethod( null );

        // name, phone string setup
        if ( contract.isOwner() )
        {
            if ( stage >= 4 )
                lesseeHintLayout.setVisibility( View.GONE );
            else
            {
                lesseeHintLayout.setVisibility( View.VISIBLE );
                lesseeName.setTransformationMethod( new MaskTransformation( 0 ) );
                lesseePhone.setTransformationMethod( new MaskTransformation( 3 ) );
            }
        }
        else
        {
            lesseeHintLayout.setVisibility( View.GONE );
            lesseeName.setText( contract.getLessee_real_name() );
            lesseePhone.setText( contract.getLesseephone() );
        }

        // owner setup
        if ( stage >= 4 )
        {
            ownerLayout.setVisibility( View.VISIBLE );
            ownerName.setText( contract.getOwner_real_name() );
            ownerPhone.setText( contract.getOwnerphone() );
        }
        else
            ownerLayout.setVisibility( View.GONE );

        // send type
        shipStoreHint.setVisibility( View.GONE );
        // shipStoreHint was hidden just above, so only send type "2" can show it again. Send type
        // "0" hides the lessee address. Any other value leaves the address text as it was, and
        // a null send type throws NullPointerException from the String switch.
        lesseeAddressLayout.setVisibility( View.VISIBLE );
        switch ( contract.getSend_type() )
        {
            case "0":

                lesseeAddressLayout.setVisibility( View.GONE );
                break;

            case "1":

                lesseeAddress.setText( contract.getItem_lessee_receive_city() + contract.getItem_lessee_receive_area() +
                                               contract.getItem_lessee_receive_address() );
                lesseeAddressTitle.setText( "到貨地址" );
                // The mask offset is the combined length of city and area, which is where the
                // street part begins in the text set above. For example, a 3-character city and a
                // 3-character area give 6.
                if ( stage < 4 && contract.isOwner() )
                {
                    lesseeAddress.setTransformationMethod(
                            new MaskTransformation( contract.getItem_lessee_receive_city().length() +
                                                            contract.getItem_lessee_receive_area().length() ) );
                }
                break;

            case "2":

                lesseeAddress.setText( contract.getLessee_receive_711_store_name() + "，店號：" +
                                               contract.getLessee_receive_711_store_id() );
                lesseeAddressTitle.setText( "到貨門市" );
                // Uses the full stage, not the modulo value, so a stage of 105 also passes this
                // check.
                if ( contract.getContractstage() > 5 && contract.getShipLogisticsShipOrder() != null )
                {
                    shipStoreHint.setVisibility( View.VISIBLE );
                    shipStoreHint
                            .setText( "出貨 7-11 寄件代碼，" + contract.getShipLogisticsShipOrder().getOrderno() );
                }
                break;
        }

        // return store hint
        returnStoreHint.setVisibility( View.GONE );

        // owner return type
        if ( CommonUtil.parseItemType( contract.getType() ) == 1 )
        {
            ownerAddressLayout.setVisibility( View.VISIBLE );
            switch ( contract.getReturn_type() )
            {
                case "0":

                    ownerAddressLayout.setVisibility( View.GONE );
                    break;

                case "1":

                    ownerAddressTitle.setText( "到貨地址" );
                    ownerAddress.setText( contract.getItem_owner_receive_city() + contract.getItem_owner_receive_area() +
                                                  contract.getItem_owner_receive_address() );
                    break;

                case "2":

                    ownerAddress.setText( contract.getOwner_receive_711_store_name() + "，店號：" +
                                                  contract.getOwner_receive_711_store_id() );
                    ownerAddressTitle.setText( "到貨門市" );

                    // The return-code hint needs a full stage above 9 and a return order;
                    // otherwise it stays hidden from the reset above.
                    if ( contract.getContractstage() > 9 && contract.getReturnLogisticsShipOrder() != null )
                    {
                        returnStoreHint.setVisibility( View.VISIBLE );
                        returnStoreHint
                                .setText( "還貨 7-11 寄件代碼，" + contract.getReturnLogisticsShipOrder().getOrderno() );
                    }
                    break;
            }
        }
        else
            ownerAddressLayout.setVisibility( View.GONE );

        // owner pic
        ownerNickName.setText( contract.getOwner_nick_name() );
        // Each avatar loads asynchronously, cropped to a circle, with icon_user shown until the
        // image arrives.
        Glide.with( hostContext )
             .load( contract.getOwner_picture() )
             .transform( new CircleCrop( hostContext ) )
             .placeholder( R.drawable.icon_user )
             .into( ownerImg );

        // lessee pic
        lesseeNickName.setText( contract.getLessee_nick_name() );
        Glide.with( hostContext )
             .load( contract.getLessee_picture() )
             .transform( new CircleCrop( hostContext ) )
             .placeholder( R.drawable.icon_user )
             .into( lesseeImg );
    }
}

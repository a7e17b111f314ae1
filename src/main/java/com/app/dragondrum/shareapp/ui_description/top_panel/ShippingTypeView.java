/*
 * Shows how an Item is sent and, for leases, how it is returned. bindData sets the return row's
 * visibility from the item type and fills both texts through CommonUtil helpers; initViews must
 * run first.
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

public final class ShippingTypeView extends BaseLayoutHolder
{
    private LinearLayout shippingLayout;
    private LinearLayout returnLayout;
    private TextView shippingType;
    private TextView returnType;

    // CONSTRUCTOR
    public ShippingTypeView( Context context )
    {
        super( context );
    }

    // ABSTRACT
    @Override
    protected final int getLayoutId()
    {
        return R.layout.frg_description_view_shipping_type;
    }

    @Override
    protected final void initViews( View view )
    {
        shippingLayout = (LinearLayout) view.findViewById( R.id.ShippingLayout );
        shippingType = (TextView) view.findViewById( R.id.ShippingType );
        // ----------------------
        returnLayout = (LinearLayout) view.findViewById( R.id.ReturnLayout );
        returnType = (TextView) view.findViewById( R.id.ReturnType );
    }

    @Override
    protected final void bindData( Object obj )
    {
        Item item = (Item) obj;

        // LEASE shows the return row and USED_ITEM hides it; any other type leaves the row's
        // visibility unchanged.
        switch( item.getType() )
        {
            case LEASE: returnLayout.setVisibility( View.VISIBLE ); break;
            case USED_ITEM: returnLayout.setVisibility( View.GONE ); break;
        }

        shippingType.setText( CommonUtil.joinMappedCharsOne( item.getSend_option() ) );
        // The return text is set even when its row is hidden, so the row already holds current
        // text if it is shown later.
        returnType.setText( CommonUtil.joinMappedCharsTwo( item.getReturn_option() ) );
    }
}

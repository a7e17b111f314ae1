/*
 * Supplies frg_description_view_third_party_pay as its layout and binds nothing to it. initViews
 * looks up no views and bindData ignores its argument, so the panel shows the layout as it is.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;

public final class ThirdPartyPayView extends BaseLayoutHolder
{

    // EXTERNAL
    private Context context19;

    // CONSTRUCTOR
    public ThirdPartyPayView( Context context19 )
    {
        super( context19 );
        this.context19 = context19;
    }

    // ABSTRACT
    @Override
    protected final int getLayoutId()
    {
        return R.layout.frg_description_view_third_party_pay;
    }

    @Override
    protected final void initViews( View view )
    {

    }

    @Override
    protected final void bindData( Object obj )
    {

    }
}

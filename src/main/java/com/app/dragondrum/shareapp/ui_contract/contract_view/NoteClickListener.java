/*
 * Opens the text detail screen with the full contract note when a truncated note is tapped, and
 * plays a slide-in transition. It takes the context from the PriceHolder and the note from the
 * contract held by the NoteLayoutListener that created it.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_text_detail.act_text_detail;

final class NoteClickListener implements View.OnClickListener
{
    final NoteLayoutListener layoutListener;

    NoteClickListener( NoteLayoutListener layoutListener )
    {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onClick( View view )
    {
        Intent intent = new Intent( layoutListener.priceHolder.context, act_text_detail.class );
        Bundle bundle = new Bundle();
        bundle.putString( "sub_title", "訂單備註" );
        bundle.putString( "content", layoutListener.contract.getNote() );
        intent.putExtra( "data", bundle );
        layoutListener.priceHolder.context.startActivity( intent );
        ( (Activity)layoutListener.priceHolder.context )
                .overridePendingTransition( R.anim.act_slide_in, R.anim.act_slide_standstill );
    }
}

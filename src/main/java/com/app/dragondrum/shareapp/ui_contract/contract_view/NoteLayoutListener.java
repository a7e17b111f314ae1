/*
 * Runs once after the note view is laid out and decides whether the note text was cut short. It
 * shows the read-more label and the tap handler only in that case, and clears them otherwise. It
 * reads views from the PriceHolder that registered it and unregisters itself at the end.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.view.View;
import android.view.ViewTreeObserver;

import com.app.dragondrum.shareapp.rsp.Contract;

final class NoteLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final Contract contract;
    final PriceHolder priceHolder;

    NoteLayoutListener( PriceHolder priceHolder, Contract contract )
    {
        this.priceHolder = priceHolder;
        this.contract = contract;
    }

    @Override
    public void onGlobalLayout()
    {
        // note is truncated when the laid-out text differs from the full note
        if ( !priceHolder.remarks.getLayout().getText().toString().equals( contract.getNote() ) )
        {
            priceHolder.readMore.setVisibility( View.VISIBLE );
            priceHolder.remarksLayout.setOnClickListener( new NoteClickListener( this ) );
        }
        else
        {
            priceHolder.readMore.setVisibility( View.GONE );
            priceHolder.remarksLayout.setOnClickListener( null );
        }

        // Removing itself stops later layout passes from re-running the check; each bindData that
        // has a note registers a fresh listener.
        priceHolder.remarksLayout.getViewTreeObserver().removeOnGlobalLayoutListener( this );
    }
}

/*
 * Forwards a tap on the look-all button to the holder's PhotoRecordListener, passing the record
 * captured at bind time.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.view.View;

import com.app.dragondrum.shareapp.object.ContractPhotoRecord;

final class RecordClickListener implements View.OnClickListener
{
    final ContractPhotoRecord record;
    final PhotoRecordHolder holder;

    RecordClickListener( PhotoRecordHolder holder, ContractPhotoRecord record )
    {
        this.holder = holder;
        this.record = record;
    }

    @Override
    public void onClick( View v )
    {
        // Reads holder.listener at click time, so a listener replaced after binding still gets the
        // call.
        holder.listener.onRecordClick( record );
    }
}

/*
 * Shows at most one photo-record row in a contract view, chosen by the current stage and by which
 * party is viewing. Callers set stage and isOwner before binding, because bindData picks the row
 * only from those fields and the given ContractPhotoRecord. The adapter's callbacks are forwarded
 * to the PhotoRecordListener, and the look-all button reports the whole record through
 * RecordClickListener.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractPhotoRecord;
import com.app.dragondrum.shareapp.object.PhotoRecord;
import com.app.dragondrum.shareapp.ui_contract.PhotoRecordAdapter;

import java.util.ArrayList;

public final class PhotoRecordHolder extends BaseLayoutHolder
{
    /**
     * Implemented by the host to handle the look-all button and the adapter's image-changed,
     * image-click and add-image callbacks.
     */
    public interface PhotoRecordListener
    {
        void onRecordClick( ContractPhotoRecord record );

        void onUpload( String type, ArrayList<String> paths );

        void onPreview( ArrayList<String> paths, int idx );

        void onDelete( String type, ArrayList<String> paths );
    }

    public PhotoRecordListener listener;

    public RelativeLayout lookAllButton;
    private RecyclerView recyclerView;

    private PhotoRecordAdapter photoAdapter;

    /**
     * Compared with the exact values 5, 7, 8, 9 and 10 and no modulo; any other value shows no
     * row.
     */
    public int stage;
    public boolean isOwner;
    /**
     * The row picked by the last bindData, or null when none applies; it is reset at the start of
     * each bind.
     */
    public PhotoRecord photoRecord;
    public boolean locked;

    private Context hostContext;

    public PhotoRecordHolder( Context context, PhotoRecordListener listener )
    {
        super( context );
        hostContext = context;
        this.listener = listener;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.frg_contract_view_photo_record;
    }

    @Override
    protected void initViews( View view )
    {
        lookAllButton = (RelativeLayout)view.findViewById( R.id.LookAllPhoto );
        recyclerView = (RecyclerView)view.findViewById( R.id.recycler_view );

        // With nested scrolling off, the list moves with its parent instead of scrolling on its
        // own.
        recyclerView.setLayoutManager( new LinearLayoutManager( context ) );
        recyclerView.setNestedScrollingEnabled( false );

        // The cast requires the host context to be an Activity.
        photoAdapter = new PhotoRecordAdapter( (Activity)hostContext );
        photoAdapter.setMode( 1 );
        photoAdapter.imagesChangedListener = new PhotoRecordAdapter.ImagesChangedListener()
        {
            @Override
            public void onImagesChanged( String type, ArrayList<String> paths )
            {
                listener.onUpload( type, paths );
            }
        };
        photoAdapter.imageClickListener = new PhotoRecordAdapter.ImageClickListener()
        {
            @Override
            public void onImageClick( ArrayList<String> paths, int idx )
            {
                listener.onPreview( paths, idx );
            }
        };
        photoAdapter.addImageListener = new PhotoRecordAdapter.AddImageListener()
        {
            @Override
            public void onAddImage( String type, ArrayList<String> paths )
            {
                listener.onDelete( type, paths );
            }
        };

        recyclerView.setAdapter( photoAdapter );
    }

    @Override
    protected void bindData( Object o )
    {
        // The new click listener captures this record, so the look-all button reports the record
        // from the latest bind.
        ContractPhotoRecord record = (ContractPhotoRecord)o;

        lookAllButton.setOnClickListener( new RecordClickListener( this, record ) );

        // record list
        ArrayList<PhotoRecord> list = new ArrayList<>();
        photoRecord = null;
        // Maps stage and side to a record key and its photos. The owner sends at 5, the lessee
        // receives at 7, the lessee sends at 8 or 9, and the owner receives at 10. For example, a
        // lessee at stage 8 gets LESSEE_SEND with record.LESSEE_SEND.
        switch ( stage )
        {
            case 5:

                if ( isOwner )
                    photoRecord = new PhotoRecord( "OWNER_SEND", record.OWNER_SEND );
                break;

            case 7:

                if ( !isOwner )
                    photoRecord = new PhotoRecord( "LESSEE_RECEIVE", record.LESSEE_RECEIVE );
                break;

            case 8:
            case 9:

                if ( !isOwner )
                    photoRecord = new PhotoRecord( "LESSEE_SEND", record.LESSEE_SEND );
                break;

            case 10:

                if ( isOwner )
                    photoRecord = new PhotoRecord( "OWNER_RECEIVE", record.OWNER_RECEIVE );
                break;
        }

        // start record holder
        if ( photoRecord == null )
        {
            switch ( stage )
            {
                case 5:

                    if ( isOwner )
                        photoRecord = new PhotoRecord( "OWNER_SEND", null );
                    break;

                case 7:

                    if ( !isOwner && !locked )
                        photoRecord = new PhotoRecord( "LESSEE_RECEIVE", null );
                    break;

                case 8:
                case 9:

                    if ( !isOwner )
                        photoRecord = new PhotoRecord( "LESSEE_SEND", null );
                    break;

                case 10:

                    if ( isOwner )
                        photoRecord = new PhotoRecord( "OWNER_RECEIVE", null );
                    break;
            }
        }

        // add start holder
        if ( photoRecord != null )
        {
            list.add( photoRecord );
            photoAdapter.setRecords( list );
            recyclerView.setVisibility( View.VISIBLE );
        }
        else
            recyclerView.setVisibility( View.GONE );
    }
}

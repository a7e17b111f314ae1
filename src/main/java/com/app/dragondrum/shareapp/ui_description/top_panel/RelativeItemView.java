/*
 * Shows up to five related items as a horizontal strip and reports the tapped item's pid to an
 * ItemSelectListener. initViews sets up the RecyclerView with a horizontal layout manager and
 * ItemSpacingDecoration, and bindData then attaches a new RelativeItemAdapter over the given list,
 * so initViews must run first. Cell width and image size both come from screenWidth, which is read
 * once in the constructor. The constructor casts the context to Activity, so any other context
 * throws ClassCastException.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.rsp.RelativeItem;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class RelativeItemView extends BaseLayoutHolder
{
    private RecyclerView recyclerView;

    // EXTERNAL
    Context context15;
    ItemSelectListener listener;
    /**
     * Read once from ServiceCounters.getFirstCount; each cell is a third of this value wide, and
     * each image is decoded at half of it, square.
     */
    int screenWidth;

    // CONSTRUCTOR
    public RelativeItemView( Context context15,
                             ItemSelectListener listener )
    {
        super( context15 );
        this.context15 = context15;
        this.listener = listener;
        ScreenInfo.getInstance( (Activity) context15 );
        screenWidth = ServiceCounters.getFirstCount( (Activity)context15 );
    }

    // ABSTRACT
    @Override
    protected final int getLayoutId()
    {
        return R.layout.frg_description_view_relative_item;
    }

    @Override
    protected final void initViews( View view )
    {
        recyclerView = (RecyclerView) view.findViewById( R.id.ItemRecyclerView );
        recyclerView.addItemDecoration( new ItemSpacingDecoration() );
        // A change duration of zero makes item changes apply with no animated transition.
        recyclerView.getItemAnimator().setChangeDuration( 0L );
        // Orientation 0 is horizontal, and the order is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager( context15, 0, false );
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setHasFixedSize( true );
    }

    @SuppressWarnings( "unchecked cast" )
    @Override
    protected final void bindData( Object obj )
    {
        // The argument must be an ArrayList of RelativeItem; the cast is unchecked, so a wrong
        // element type only fails once items are bound. Each call replaces any earlier adapter.
        ArrayList<RelativeItem> items = (ArrayList<RelativeItem>) obj;
        recyclerView.setAdapter( new RelativeItemAdapter( items ) );
    }

    // ADAPTER
    final class RelativeItemAdapter extends RecyclerView.Adapter
    {
        ArrayList<RelativeItem> items;

        public RelativeItemAdapter( ArrayList<RelativeItem> items )
        {
            this.items = items;
        }

        @Override
        public final int getItemCount()
        {
            // Caps the strip at five cells: 3 items give 3 cells, while 8 items give 5 and only
            // items 0 to 4 are shown. A null list throws here.
            return (items.size() <= 5) ? items.size()
                                       : 5;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.view_holder_description_relative_item, parent, false );
            final RelativeItemHolder holder = new RelativeItemHolder( view );
            // The container's params are cast to LinearLayout.LayoutParams, so the cell layout
            // must give Container that type; the resized params are then set on the root view.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
            // A third of screenWidth, truncated: 1080 * 0.33 = 356.4, so each cell is 356 px wide.
            params.width = (int) (screenWidth * 0.33f);
            view.setLayoutParams( params );
            return holder;
        }

        @Override
        public final void onBindViewHolder( RecyclerView.ViewHolder rawHolder, final int position )
        {
            final RelativeItemHolder holder = (RelativeItemHolder) rawHolder;

            // Every ".jpg" in the URL becomes "s.jpg", so "p/12.jpg" loads "p/12s.jpg". err_pic
            // shows while the image loads, decoding is sized to screenWidth/2 square (540 for a
            // value of 1080), and dontAnimate skips the fade-in.
            Glide.with( context15 ).load( items.get( position ).getImg1().replace( ".jpg", "s.jpg" ) )
                                .placeholder( R.drawable.err_pic )
                                .override( screenWidth / 2, screenWidth / 2 )
                                .dontAnimate()
                                .into( holder.itemImage );

            // --------------------------------

            holder.itemName.setText( items.get( position ).getName() );
            holder.itemPrice.setText( "NTD $" + CommonUtil.priceFormat.format( items.get( position ).getPrice() ) );

            // --------------------------------

            holder.itemView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public final void onClick( View view )
                {
                    // The position is read at click time through getAdapterPosition, not the bound
                    // position, so a holder that has since moved reports the item it now shows.
                    listener.onSelect( items.get( holder.getAdapterPosition() ).getPid() );
                }
            } );
        }

        // HOLDER
        final class RelativeItemHolder extends RecyclerView.ViewHolder
        {
            View itemView;
            LinearLayout container;
            ImageView itemImage;
            TextView itemName;
            TextView itemPrice;

            RelativeItemHolder( View v )
            {
                super( v );
                itemView = v;
                container = (LinearLayout)itemView.findViewById( R.id.Container );
                itemImage = (ImageView)itemView.findViewById( R.id.ItemImg );
                itemName = (TextView)itemView.findViewById( R.id.ItemName );
                itemPrice = (TextView)itemView.findViewById( R.id.ItemPrice );
            }
        }
    }

    // INNER
    private final class ItemSpacingDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public final void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state )
        {
            // The first cell gets dp_15 on its left, the last cell gets dp_10 on its left plus
            // dp_15 on its right, and every other cell gets dp_10 on its left. With one item the
            // first branch wins, so no right margin is added. The last index comes from the capped
            // count, so with 8 items the fifth cell gets the right edge.
            int position = parent.getChildAdapterPosition( view );

            if( position == 0 )
            {
                outRect.left = (int)context15.getResources().getDimension( R.dimen.dp_15 );
            }
            else if( position == parent.getAdapter().getItemCount() - 1 )
            {
                outRect.left = (int)context15.getResources().getDimension( R.dimen.dp_10 );
                outRect.right = (int)context15.getResources().getDimension( R.dimen.dp_15 );
            }
            else
            {
                outRect.left = (int)context15.getResources().getDimension( R.dimen.dp_10 );
            }
        }
    }

    // INTERFACE
    public interface ItemSelectListener
    {
        void onSelect( long pid );
    }
}

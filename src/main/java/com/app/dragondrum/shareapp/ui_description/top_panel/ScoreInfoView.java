/*
 * Lists comments through CommentAdapter, sets the panel title from scoreType, and passes taps on
 * the view-more text to a ViewMoreListener. scoreType is a public field that must be set before
 * bindData, because switching on a null enum throws NullPointerException. The recycler's layout
 * manager and adapter are rebuilt on each bindData call.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.ui_contract_comment.CommentAdapter;

import java.util.ArrayList;

public final class ScoreInfoView extends BaseLayoutHolder
{
    private TextView titleText;
    private LinearLayout scoreLayout;
    private RecyclerView scoreRecycler;
    private TextView noScoreHint;
    private TextView viewMoreText;

    // EXTERNAL
    private Context context17;
    ViewMoreListener listener;
    public def_type_sell_item scoreType;

    // CONSTRUCTOR
    public ScoreInfoView( Context context17, ViewMoreListener listener )
    {
        super( context17 );
        this.context17 = context17;
        this.listener = listener;
    }

    // ABSTRACT
    @Override
    protected final int getLayoutId()
    {
        return R.layout.frg_description_view_score_info;
    }

    @Override
    protected final void initViews( View view )
    {
        titleText = (TextView) view.findViewById( R.id.Title );
        scoreLayout = (LinearLayout) view.findViewById( R.id.RecyclerViewLayout );
        noScoreHint = (TextView) view.findViewById( R.id.NoScoreHint );
        scoreRecycler = (RecyclerView) view.findViewById( R.id.ScoreRecyclerView );
        viewMoreText = (TextView) view.findViewById( R.id.ViewMoreScore );
    }

    @SuppressWarnings( "unchecked cast" )
    @Override
    protected final void bindData( Object obj )
    {
        // A raw ArrayList goes to CommentAdapter unchecked, so its element type is left for the
        // adapter to handle.
        ArrayList comments = (ArrayList) obj;
        scoreRecycler.setHasFixedSize( true );

        LinearLayoutManager layoutManager = new LinearLayoutManager( context17 );
        scoreRecycler.setLayoutManager( layoutManager );
        scoreRecycler.getItemAnimator().setChangeDuration(0L);
        scoreRecycler.setAdapter( new CommentAdapter( comments, context17 ) );
        // Nested scrolling is turned off so the list does not scroll on its own inside a scrolling
        // parent.
        scoreRecycler.setNestedScrollingEnabled( false );

        // A value that matches neither case leaves the title text unchanged.
        switch( scoreType )
        {
            case LEASE: titleText.setText( "分享人的評價" ); break;
            case USED_ITEM: titleText.setText( "賣家的評價" ); break;
        }

        // The hint is reset to hidden first, so a rebind with comments clears a hint left over
        // from an earlier empty bind.
        noScoreHint.setVisibility( View.GONE );

        // An empty list hides scoreLayout and shows the no-score hint; a non-empty list forces it
        // visible.
        if( comments.size() > 0 )
        {
            scoreLayout.setVisibility( View.VISIBLE );
        }
        else
        {
            scoreLayout.setVisibility( View.GONE );
            noScoreHint.setVisibility( View.VISIBLE );
        }

        viewMoreText.setText( context17.getString( R.string.ViewMoreScore ) );
        // The listener is attached again on every bind and replaces the previous one.
        viewMoreText.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public final void onClick( View view )
            {
                listener.onViewMore();
            }
        } );
    }

    // INTERFACE
    public interface ViewMoreListener
    {
        void onViewMore();
    }
}

/*
 * Shows up to three of an Item's tags as "# "-prefixed chips in a TagContainerLayout, with a
 * transparent background and #31ABBA borders and text. A tapped tag is passed to a
 * TagSelectListener with the prefix removed. All styling and the tag list are applied again on
 * every bindData call.
 */
package com.app.dragondrum.shareapp.ui_description.top_panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.app.dragondrum.customlayout.customView.TagView.TagContainerLayout;
import com.app.dragondrum.customlayout.customView.TagView.TagView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.rsp.Item;

import java.util.ArrayList;
import java.util.List;

public final class TagsView extends BaseLayoutHolder
{
    private TagContainerLayout tagContainer;

    // EXTERNAL
    private Context context18;
    TagSelectListener listener;

    // CONSTRUCTOR
    public TagsView( Context context18, TagSelectListener listener )
    {
        super( context18 );
        this.context18 = context18;
        this.listener = listener;
    }

    // ABSTRACT
    @Override
    protected final int getLayoutId()
    {
        return R.layout.frg_description_view_tag;
    }

    @Override
    protected final void initViews( View view )
    {
        tagContainer = (TagContainerLayout) view.findViewById( R.id.TagContainerLayout );
    }

    @Override
    protected final void bindData( Object obj )
    {
        Item item = (Item) obj;
        List<String> tags = new ArrayList<>();

        if( item.getTags() != null )
        {
            // The cases fall through and each one inserts at index 0, so the tags keep their
            // original order: ["a","b","c"] adds "# c", then "# b" before it, then "# a", giving
            // ["# a","# b","# c"]. A list of size 0 or more than 3 adds nothing, and a null list
            // leaves the container empty.
            switch( item.getTags().size() )
            {
                case 3:
                    tags.add( 0, "# " + item.getTags().get( 2 ) );
                case 2:
                    tags.add( 0, "# " + item.getTags().get( 1 ) );
                case 1:
                    tags.add( 0, "# " + item.getTags().get( 0 ) );
            }
        }

        // -----------------

        tagContainer.setTheme( -1 );
        tagContainer.setHorizontalInterval( 10.0f );

        // ------------

        tagContainer.setTagBackgroundColor( Color.TRANSPARENT );
        tagContainer.setTagBackgroundActiveColor( Color.TRANSPARENT );

        // -----------

        tagContainer.setTagBorderColor( Color.parseColor( "#31ABBA" ) );
        tagContainer.setTagTextColor( Color.parseColor( "#31ABBA" ) );
        tagContainer.setTagTextActiveColor( Color.parseColor( "#31ABBA" ) );

        // -----------

        tagContainer.setTagHorizontalPadding( (int)context18.getResources().getDimension( R.dimen.dp_10 ) );
        tagContainer.setTagVerticalPadding( (int)context18.getResources().getDimension( R.dimen.dp_6 ) );

        // -----------

        tagContainer.setTagTextSize( context18.getResources().getDimension( R.dimen.dp_15 ) );
        tagContainer.setTagBdDistance( 3.0f );

        // -----------------

        tagContainer.setBackgroundColor( Color.TRANSPARENT );
        tagContainer.setBorderColor( Color.TRANSPARENT );

        // -----------------

        tagContainer.setRippleColor( Color.TRANSPARENT );
        tagContainer.setRippleAlpha( -255 );
        tagContainer.setRippleDuration( 0 );

        // -----------------

        tagContainer.setIsTagViewClickable( true );
        tagContainer.setTags( tags );
        tagContainer.setOnTagClickListener( new TagView.OnTagClickListener()
        {
            @Override
            public final void onTagClick( int position, String text )
            {
                // replace removes every "# " in the text, not only the leading one, so a tag that
                // itself contains "# " reaches the listener changed.
                listener.onTagSelect( text.replace( "# ", "" ) );
            }
        } );
    }

    // INTERFACE
    public interface TagSelectListener
    {
        void onTagSelect( String tag );
    }
}

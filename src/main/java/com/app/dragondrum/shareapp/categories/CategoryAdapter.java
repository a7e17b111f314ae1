/*
 * Binds a list of categories to grid cells, each showing a name and an image loaded by Glide. A
 * tap on a cell bundles that category's id and name and hands the bundle to the hosting activity's
 * onResult. The context passed in serves two roles: it is the Glide owner and the click target, so
 * it must be an act_main or an act_base_search.
 */
package com.app.dragondrum.shareapp.categories;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.act_base_search;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class CategoryAdapter extends RecyclerView.Adapter {

    ArrayList<category> categories = new ArrayList<>();
    /**
     * Used for Glide loads and as the click target. It is cast to act_main or act_base_search on
     * every tap.
     */
    Context context;

    public CategoryAdapter(Context context, ArrayList<com.app.dragondrum.shareapp.object.category> categories) {
        this.context = context;
        this.categories = categories;
    }


    @Override
    public final int getItemCount() {
        return categories.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the cell itself, while the parent
        // still supplies layout params.
        View view = layoutInflater.inflate(R.layout.view_holder_category, parent, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(view);
        // The click listener is created once per holder rather than per bind, so it finds its
        // holder through this tag.
        viewHolder.rootView.setTag(viewHolder);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CategoryViewHolder viewHolder = (CategoryViewHolder) v.getTag();

                Bundle data = new Bundle();

                // getAdapterPosition gives the row the holder shows at click time, which stays
                // correct after rebinding to another row.
                int categoryId = categories.get(viewHolder.getAdapterPosition()).getId();
                String categoryName = categories.get(viewHolder.getAdapterPosition()).getName();

                data.putInt("CategoryId", categoryId);
                data.putString("CategoryName", categoryName);
                // The receiving onResult reads this bundle. The fixed value 34 is sent with every
                // category tap.
                data.putInt("ACTIVITY", 34);
                // Any context that is not an act_main is cast to act_base_search, so other context
                // types fail with a ClassCastException on tap.
                if (context instanceof act_main) {
                    ((act_main) context).onResult(0, 0, data);
                } else {
                    ((act_base_search) context).onResult(0, 0, data);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

        category cat = categories.get(position);

        //Populate your data into the template view using the data object
        holder.titleText.setText(cat.getName());
        Object temp = null;
        // A non-zero drawable id takes priority over getImg. For example, an id of 0 or null falls
        // back to getImg, while any other id loads the bundled drawable.
        if (cat.getImgFromDrawable() != null && cat.getImgFromDrawable() != 0)
            temp = cat.getImgFromDrawable();
        else
            temp = cat.getImg();

        DrawableTypeRequest builder = Glide.with(context).load(temp);

        // err_pic shows in the cell until Glide finishes loading the image.
        builder.placeholder(R.drawable.err_pic).into(holder.imageView);
    }

    /**
     * Holds the cell's root view, which is also the click target, plus its image and title views.
     * The views are looked up once here rather than on each bind.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public ImageView imageView;
        public TextView titleText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.Image);
            titleText = (TextView) itemView.findViewById(R.id.categoryText);
        }
    }

}

/*
 * Caches the views of one contract list row so an adapter can fill them without searching the row
 * again each time it is bound. The constructor looks every view up once by id, and the public
 * fields are then written to directly.
 */
package com.app.dragondrum.shareapp.ui_contract_list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;

public class ContractViewHolder extends RecyclerView.ViewHolder{
    /**
     * This hides the itemView field inherited from RecyclerView.ViewHolder. The constructor sets
     * it to the same view that super receives.
     */
    public View itemView;
    public TextView userName;
    public ImageView userImage;
    public TextView contractStageDescription;
    public TextView productName;
    public ImageView productImage;
    public TextView contractNo;
    public TextView startTime;
    public TextView endTime;
    public TextView totalUnit;
    public TextView totalPrice;

    /**
     * findViewById returns null for any id the inflated row layout lacks. A cast throws
     * ClassCastException if the view under an id is of another type.
     */
    public ContractViewHolder(View itemView){
        super(itemView);
        this.itemView = itemView;
        userName = (TextView) itemView.findViewById(R.id.UserName);
        userImage = (ImageView) itemView.findViewById(R.id.UserImage);
        contractStageDescription = (TextView)itemView.findViewById(R.id.ContractStageDescription);
        productName = (TextView) itemView.findViewById(R.id.ProductName);
        productImage = (ImageView) itemView.findViewById(R.id.ProductImage);
        contractNo = (TextView) itemView.findViewById(R.id.ContractNo);
        startTime = (TextView) itemView.findViewById(R.id.StartTime);
        endTime = (TextView) itemView.findViewById(R.id.EndTime);
        totalUnit = (TextView) itemView.findViewById(R.id.TotalUnit);
        totalPrice = (TextView) itemView.findViewById((R.id.TotalPrice));
    }
}

/*
 * Shows the lessee's side of a contract request and, for some item types, where the lessee
 * receives the item. The nickname and picture come from the locally stored user profile loaded
 * through the Application, while the real name and phone come from the contract. The receiving
 * address depends on the parsed item type and the contract's send type: a postal address, a store
 * pickup, or no row at all.
 */
package com.app.dragondrum.shareapp.ui_request.confirm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.object.ContractRequest;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class LesserDataView extends BaseLayoutHolder {
    private TextView lesseeNickNameText;
    private TextView lesserNameText;
    private TextView lesserPhoneText;
    private ImageView lesserImage;
    private LinearLayout addressLayout;
    private TextView addressText;
    private Context viewContext;

    /**
     * The Context must be an Activity, since bindData casts it to reach the Application.
     */
    public LesserDataView(Context context) {
        super(context);
        this.viewContext = context;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.frg_request_confirm_information_view_lesser_data;
    }

    @Override
    protected final void initViews(View view) {
        lesseeNickNameText = (TextView) view.findViewById(R.id.LesseeNickName);
        lesserNameText = (TextView) view.findViewById(R.id.LesserName);
        lesserPhoneText = (TextView) view.findViewById(R.id.LesserPhoneNumber);
        lesserImage = (ImageView) view.findViewById(R.id.LesserImg);
        addressLayout = (LinearLayout) view.findViewById(R.id.LesserAddressLayout);
        addressText = (TextView) view.findViewById(R.id.LesserAddress);
    }

    @Override
    protected final void bindData(Object obj) {
        ContractRequest contractRequest = (ContractRequest) obj;
        // The profile is loaded here and loaded again for the picture below, each time from the
        // Application reached through the Activity cast.
        lesseeNickNameText.setText(UserProfileStore.loadUserProfile(((Activity) viewContext).getApplication()).name);
        lesserNameText.setText(contractRequest.mContract.getLessee_real_name());
        lesserPhoneText.setText(contractRequest.mContract.getLesseephone());
        // The picture is cropped to a circle, with tabbar_acc_n shown until it loads.
        Glide.with(viewContext).load(UserProfileStore.loadUserProfile(((Activity) viewContext).getApplication()).picture).placeholder(R.drawable.tabbar_acc_n).transform(new BitmapTransformation[]{new CircleCrop(viewContext)}).dontAnimate().into(lesserImage);
        switch (CommonUtil.parseItemType(contractRequest.mContract.getType())) {
            case 1:
            case 4:
                // Send type "1" shows the lessee's receiving city, area and address run together.
                // "2" shows the store name, then a fixed label and the store id. Anything else
                // hides the row. A null send type makes this String switch throw
                // NullPointerException.
                switch (contractRequest.mContract.getSend_type()) {
                    case "1":
                        addressLayout.setVisibility(View.VISIBLE);
                        addressText.setText(contractRequest.mContract.getItem_lessee_receive_city() + contractRequest.mContract.getItem_lessee_receive_area() + contractRequest.mContract.getItem_lessee_receive_address());
                        return;
                    case "2":
                        addressLayout.setVisibility(View.VISIBLE);
                        addressText.setText(contractRequest.mContract.getLessee_receive_711_store_name() + "，店號：" + contractRequest.mContract.getLessee_receive_711_store_id());
                        return;
                    default:
                        addressLayout.setVisibility(View.GONE);
                        return;
                }
            // Types 2 and 3 never show a receiving address. Other types leave the row's visibility
            // as it was.
            case 2:
            case 3:
                addressLayout.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}

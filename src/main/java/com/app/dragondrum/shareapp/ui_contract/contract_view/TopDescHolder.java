/*
 * Builds the status banner at the top of a contract view. ContractStatusHelper derives the
 * subtitle, description, cover color, background image and action icon from the contract, and this
 * holder only applies them. Empty texts hide their views. A flag from the same helper decides
 * whether a feature button appears; the flag is stored in the button's tag and read back by
 * FeatureClickListener, which opens the report screen with the contract id.
 */
package com.app.dragondrum.shareapp.ui_contract.contract_view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.callback.BaseLayoutHolder;
import com.app.dragondrum.shareapp.definition.ContractStatusHelper;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Contract;
import com.app.dragondrum.shareapp.ui_sue.act_sue_report;

public final class TopDescHolder extends BaseLayoutHolder {

    private Context     hostContext;
    private TextView  titleText;
    private TextView  descText;
    private ImageView backgroundImage;
    private ImageView signIcon;
    private View      cover;
    private TextView  featureButton;





    public TopDescHolder(Context context) {
        super(context);
        this.hostContext = context;
    }





    @Override
    protected final int getLayoutId() {
        return R.layout.frg_contract_view_top_desc;
    }





    @Override
    protected final void initViews(View v) {
        titleText = v.findViewById(R.id.Title);
        descText = v.findViewById(R.id.Desc);
        signIcon = v.findViewById(R.id.sign_icon);
        backgroundImage = v.findViewById(R.id.background);
        cover = v.findViewById(R.id.Cover);
        featureButton = v.findViewById(R.id.FeatureButton);
    }





    @Override
    protected final void bindData(Object data) {
        Contract contract = (Contract) data;

        String contractTitle = ContractStatusHelper.getSubtitle(hostContext, contract);
        String contractDesc  = ContractStatusHelper.getDescription(hostContext, contract);

        cover.setBackgroundColor(ContractStatusHelper.getColor(hostContext, contract));
        backgroundImage.setImageResource(ContractStatusHelper.getIcon(hostContext, contract));
        signIcon.setImageResource(ContractStatusHelper.getActionIcon(hostContext, contract));

        // A blank title or description collapses its view instead of leaving an empty gap; each
        // bind sets visibility both ways.
        if (CommonUtil.isBlank(contractTitle)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(contractTitle);
        }

        if (CommonUtil.isBlank(contractDesc)) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(contractDesc);
        }

        int contractFlag = ContractStatusHelper.getFlag(hostContext, contract);

        // Any negative flag hides the button. Flags 0 and 1 get their own labels; any other
        // non-negative flag shows the button with whatever text it already had.
        if (contractFlag >= 0) {
            featureButton.setVisibility(View.VISIBLE);
            switch (contractFlag) {

                case 0:
                    featureButton.setText("申訴詳情");
                    break;

                case 1:
                    featureButton.setText("退貨詳情");
                    break;

            }

            // The tag carries the flag to the listener, which casts it back to int.
            featureButton.setTag(contractFlag);
            // A new listener is made on each bind so that it holds the current contract's id as a
            // string.
            featureButton.setOnClickListener(new FeatureClickListener(Long.toString(contract.getCid())));
        } else {
            featureButton.setVisibility(View.GONE);
        }

    }





    /**
     * Opens the report screen for one contract. The id is fixed when the listener is built, while
     * the case comes from the clicked view's tag.
     */
    private final class FeatureClickListener implements View.OnClickListener {
        private String cid;





        public FeatureClickListener(String cid) {
            this.cid = cid;
        }





        @Override
        public void onClick(View v) {
            int flag = (int) v.getTag();
            Intent intent =
            null;
            // Flags 0 and 1 both start act_sue_report with the contract id under the "cid" extra;
            // any other tag value starts nothing.
            switch (flag) {
                case 0:
                    intent = new Intent(context, act_sue_report.class);
                    intent.putExtra("cid", cid);
                    context.startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(context, act_sue_report.class);
                    intent.putExtra("cid", cid);
                    context.startActivity(intent);
                    break;
            }

        }
    }

}

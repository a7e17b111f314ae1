/*
 * Shows the contracts between the signed-in user and one other user, taken from the "target_uid"
 * extra, as a list of rows. onCreate builds the list and posts one JSON request. The result comes
 * back as a broadcast, which resultReceiver accepts only while it is registered between onStart
 * and onStop, and only when the broadcast's tag matches this activity's tag. The receiver hands
 * the returned list to ContractAdapter, whose getView turns each OurContract's stage code, lease
 * span and timestamps into display text.
 */
package com.app.dragondrum.shareapp.ui_chatroom;

import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.GenericApi;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.OurContract;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class act_chat_contract extends AppCompatActivity {

  /**
   * Formats create_time as year/month/day in the device's default time zone.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

  /**
   * Milliseconds in one day, held as a Double so the lease span division in getView is done in
   * floating point and can be rounded up instead of truncated.
   */
  private static final Double DAY_MILLIS = 24 * 60 * 60 * 1000D;

  private ListView listView;

  private ContractAdapter adapter;

  private String uid;

  private String targetUid;

  /**
   * Sent with the request and compared in resultReceiver, so broadcasts meant for other screens on
   * the same action are ignored.
   */
  private String tag = act_chat_contract.class.getSimpleName();

  private GenericApi httpAdapter;

  private View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View v) {
      finish();
    }
  };

  private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      ResultParams params = (ResultParams) intent.getSerializableExtra("ResultParams");

      // Only a 200 response replaces the list; any other code leaves the current rows on screen.
      if (params != null && params.getTag().equals(tag)) {
        if (params.getHttp_response_code() == 200) {
          // Unchecked cast that relies on the response data being a list of the OurContract class
          // passed to postJson in onCreate.
          List<OurContract> contracts = (List<OurContract>) ((GenericRsp) params.getData()).getData();
          // Replaces the adapter's list reference outright and redraws, with no merging of earlier
          // results.
          adapter.contracts = contracts;
          adapter.notifyDataSetChanged();
        }
      }
    }
  };

  private application_variable app;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chat_room_contracts);

    app = ((application_variable) getApplicationContext());
    httpAdapter = new GenericApi(act_chat_contract.this, tag);
    ((AdjustableImageView) findViewById(R.id.icon_back)).setOnClickListener(backClickListener);

    listView = (ListView) findViewById(R.id.listView);
    adapter = new ContractAdapter(act_chat_contract.this);
    listView.setAdapter(adapter);

    Intent intent = getIntent();
    uid = intent.getStringExtra("uid");
    targetUid = intent.getStringExtra("target_uid");

    // The request is built from the uid in the stored profile, not the "uid" extra, together with
    // the target user's uid.
    String myUid = UserProfileStore.loadUserProfile(getApplication()).uid;
    Map<String, Object> params = new HashMap<>();
    params.put("uid", myUid);
    params.put("target_uid", targetUid);
    httpAdapter.postJson("client/contract/getOurContracts", null, params, OurContract.class);
  }

  @Override
  protected void onStart() {
    // Other screens' API results share this action string, which is why the receiver also checks
    // the tag.
    IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");

    CommonUtil.registerAppReceiver(this, resultReceiver, filter);
    super.onStart();
  }

  @Override
  public void onStop() {
    // Undoes the registration made in onStart; a result broadcast after this point is not
    // received.
    unregisterReceiver(resultReceiver);
    super.onStop();
  }

  final class ContractAdapter extends BaseAdapter {

    private Context context;

    /**
     * Null until the first successful response; getCount reports zero until then, so getItem is
     * never called on a null list.
     */
    List<OurContract> contracts;

    public ContractAdapter(Context context) {
      this.context = context;
    }

    @Override
    public final int getCount() {
      return contracts != null ? contracts.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
      return contracts.get(position);
    }

    @Override
    public final long getItemId(int position) {
      // The row id is simply its position in the current list.
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      ViewHolder holder;

      // A row is inflated only when there is no view to reuse; the holder kept in the view's tag
      // saves repeated findViewById lookups on recycled rows.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.chat_room_contract, null);

        holder = new ViewHolder();
        holder.lesseeImage = (ImageView)convertView.findViewById(R.id.lessee_img);
        holder.lesseeName = (TextView)convertView.findViewById(R.id.lesse_name);
        holder.stage = (TextView)convertView.findViewById(R.id.stage);
        holder.itemImage = (ImageView)convertView.findViewById(R.id.img);
        holder.itemName = (TextView)convertView.findViewById(R.id.name);
        holder.priceInfo = (TextView)convertView.findViewById(R.id.currency_totalfee_days_unit);
        holder.createTime = (TextView)convertView.findViewById(R.id.create_time);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      OurContract contract = (OurContract) getItem(position);

      // Shows the lessee's picture cropped to a circle, with the user icon while it loads.
      Glide.with(act_chat_contract.this).load(contract.getLessee_img())
          .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(act_chat_contract.this)})
          .placeholder(R.drawable.icon_user)
          .into(holder.lesseeImage);
      holder.lesseeName.setText(contract.getLessee_nick_name());

      // The stage code's range marks special cases, its last two digits the step
      int stage = contract.getStage();
      StringBuilder stageText = new StringBuilder();
      String stepText = null;
      // Builds an optional range prefix followed by the step text chosen from the last two digits:
      // stage 5205 takes the prefix of its exact case, and 5205 % 100 = 5 selects step case 5;
      // stage 1204 takes the first range's prefix and step case 4.
      if (stage >= 1000 && stage < 3000) {
        stageText.append("\u7533\u8a34\u4e2d - ");
      } else if (stage >= 5100 && stage < 5200) {
        stageText.append("\u5df2\u53d6\u6d88\u672a\u4ed8\u6b3e\u8a02\u55ae - ");
      } else if (stage == 5205) {
        stageText.append("\u4fe1\u7528\u5361\u9000\u6b3e - ");
      } else if (stage == 5305) {
        stageText.append("ATM\u9000\u6b3e - ");
      }
      // Two-digit remainders with no case, such as 2 or 6, leave stepText unset.
      switch (stage % 100) {
        case 1:
          stepText = "\u7b49\u5f85\u5206\u4eab\u4eba\u540c\u610f";
          break;
        case 3:
          stepText = "\u5206\u4eab\u4eba\u8981\u6c42\u4eab\u7528\u4eba\u4fee\u6539\u9700\u6c42";
          break;
        case 4:
          stepText = "\u5f85\u4eab\u7528\u4eba\u4ed8\u6b3e";
          break;
        case 5:
          stepText = "\u5f85\u5206\u4eab\u4eba\u51fa\u8ca8 / \u670d\u52d9\u958b\u59cb";
          break;
        case 7:
          stepText = "\u5206\u4eab\u4eba\u5df2\u51fa\u8ca8\u5f85\u5408\u7d04\u958b\u59cb";
          break;
        case 8:
          stepText = "\u5408\u7d04\u4e2d / \u670d\u52d9\u4e2d";
          break;
        case 9:
          stepText = "\u5f85\u4eab\u7528\u4eba\u9084\u8ca8";
          break;
        case 10:
          stepText = "\u4eab\u7528\u4eba\u5df2\u9001\u51fa\u9084\u8ca8";
          break;
        case 11:
          stepText = "\u5206\u4eab\u4eba\u5df2\u6536\u9084\u8ca8 / \u670d\u52d9\u7d50\u675f";
          break;
        case 12:
          stepText = "\u5408\u7d04\u5b8c\u6210";
          break;
        case 13:
          stepText = "\u5408\u7d04\u7d50\u675f";
          break;
        default:
          break;
      }
      holder.stage.setText(stageText.append(stepText).toString());

      Glide.with(act_chat_contract.this).load(contract.getItem_img()).into(holder.itemImage);
      holder.itemName.setText(contract.getItem_name());
      // The day count is the lease span divided by DAY_MILLIS and rounded up, so a 36-hour lease
      // (1.5 days) shows as 2 days, and exactly 48 hours also shows as 2.
      holder.priceInfo.setText(contract.getCurrency() + " $ " + contract.getTotalfee() + " / "
          + (int) Math.ceil((contract.getLease_end() - contract.getLease_start()) / DAY_MILLIS) + " 天 "
          + " ( " + contract.getUnit() + " 件) ");
      // create_time is read as epoch milliseconds.
      holder.createTime.setText(DATE_FORMAT.format(new Date(contract.getCreate_time())));

      return convertView;
    }

    /**
     * Holds one row's views; getView stores it as the row's tag.
     */
    final class ViewHolder {
      ImageView lesseeImage;
      TextView lesseeName;
      TextView stage;
      ImageView itemImage;
      TextView itemName;
      TextView priceInfo;
      TextView createTime;
    }
  }

}

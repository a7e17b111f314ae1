/*
 * Lists the signed-in user's coupons. When opened with a non-zero "Mode" extra, it also lets the
 * user pick one or clear the current pick, and hands the choice back to the caller as a result.
 * onCreate reads the extras, wires the views and posts a single list request on route 0 tagged
 * "act_coupon". resultReceiver, registered only between onStart and onStop, takes the reply and
 * fills CouponAdapter, or swaps in a NoItemAdapter when nothing came back. selectedCouponNo is
 * shared state: the delete button changes it, onBindViewHolder reads it, and the back button
 * compares it with initialCouponNo to choose the result, which goes out under the "coupon" extra.
 */
package com.app.dragondrum.shareapp.ui_coupon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.api_adapter.ReservedApiAdapter;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.rsp.UserCoupon;
import com.app.dragondrum.shareapp.ui_main.NoItemAdapter;
import com.app.dragondrum.shareapp.util.DayCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class act_coupon extends AppCompatActivity
{
    private TextView titleText;
    private LinearLayout backLayout;
    private TextView deleteButton;
    /**
     * 0 means view-only, with the "my coupons" title, no delete button and rows that ignore taps;
     * any other value turns on picking.
     */
    private int mode = 0;

    private ReservedApiAdapter apiRequester;
    private LoadingDialog loadingDialog;

    private long couponId;
    /**
     * Starts from the "selected_coupon_no" extra and changes only when the delete button clears
     * it.
     */
    String selectedCouponNo = null;
    /**
     * Keeps the starting selection so the back button can tell whether a coupon was chosen on
     * entry and later removed.
     */
    String initialCouponNo = null;

    private RecyclerView recyclerView;
    CouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coupon);
        mode = getIntent().getIntExtra("Mode", 0);
        selectedCouponNo = getIntent().getStringExtra("selected_coupon_no");
        initialCouponNo = selectedCouponNo;
        // The "cid" extra arrives as a string; blank gives 0, and a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        String strCid = getIntent().getStringExtra("cid");
        if (CommonUtil.isBlank(strCid))
            this.couponId = 0;
        else
            this.couponId = Long.valueOf(strCid);

        loadingDialog = new LoadingDialog(this);

        titleText = findViewById(R.id.title);
        if (mode == 0)
            this.titleText.setText("我的優惠券");
        else
            this.titleText.setText("選擇優惠券");

        backLayout = findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A previously selected coupon that was cleared is returned as an empty coupon
                if(initialCouponNo!=null && (selectedCouponNo==null || selectedCouponNo.equals(""))) {
                    // Example: opened with a selected coupon, delete pressed so selectedCouponNo
                    // is "", then back returns RESULT_OK with a new empty UserCoupon; opened with
                    // no selection, back always returns RESULT_CANCELED.
                    Intent intent = new Intent();
                    intent.putExtra("coupon", (Parcelable) new UserCoupon());
                    setResult(Activity.RESULT_OK, intent);
                }
                else
                    setResult(Activity.RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });

        deleteButton = (TextView)findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the selection changes; no request is sent and the screen stays open, so the
                // cleared state is reported when the user goes back.
                selectedCouponNo = "";
                adapter.notifyDataSetChanged();
            }
        });
        if(mode==0) {
            deleteButton.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new CouponAdapter();
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        apiRequester = new ReservedApiAdapter(this, "act_coupon");
        String action = "com.app.dragondrum.shareapp.api_adapter.HttpAdapterService";
        IntentFilter filter = new IntentFilter(action);
        // Shown here and hidden by resultReceiver as soon as a broadcast on the adapter action
        // arrives.
        loadingDialog.show();

        String uid = UserProfileStore.loadUserProfile(getApplication()).uid;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("status", null);
        // The current cid and selection go with the request, and route 0 in the call below is the
        // value resultReceiver matches to handle this reply.
        params.put("cid", this.couponId);
        params.put("coupon_no", this.selectedCouponNo);
        apiRequester.postJson("client/marketing/coupon/list", 0, params, UserCoupon.class);
    }

    @Override
    public void onStart()
    {
        String action = "com.app.dragondrum.shareapp.api_adapter.HttpAdapterService";
        IntentFilter filter = new IntentFilter(action);
        // Replies that arrive while the activity is stopped are not received, because the receiver
        // is removed again in onStop.
        CommonUtil.registerAppReceiver(this, resultReceiver, filter);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        loadingDialog.dismiss();
        unregisterReceiver(resultReceiver);
        super.onStop();
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The dialog is hidden before the tag check, so broadcasts meant for other screens
            // also close it.
            loadingDialog.hide();
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");
            if (resultParams == null || !resultParams.getTag().equals("act_coupon"))
                return;

            // Non-200 replies are dropped without a message, leaving the list as it was.
            if (resultParams.getHttp_response_code() != 200)
                return;

            switch (resultParams.getRoute()) {
                case 0:
                    List<UserCoupon> coupons = (List<UserCoupon>) ((GenericRsp) resultParams.getData()).getData();

                    // An empty or null list swaps in a NoItemAdapter with empty type 11, but only
                    // if one is not already set.
                    if (coupons == null || coupons.size() == 0) {
                        if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof NoItemAdapter)) {
                            NoItemAdapter adapter = new NoItemAdapter();
                            adapter.emptyType = 11;
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        // A later non-empty reply puts the CouponAdapter back, and the new list
                        // replaces the old one before the redraw.
                        if (recyclerView.getAdapter() == null || !(recyclerView.getAdapter() instanceof CouponAdapter))
                            recyclerView.setAdapter(adapter);
                        adapter.coupons.clear();
                        if(coupons!=null &&  coupons.size()>0)
                        {
                            adapter.coupons=coupons;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    final class CouponAdapter extends RecyclerView.Adapter
    {
        List<UserCoupon> coupons = new ArrayList<>();
        /**
         * Truncated to midnight once when the adapter is built, so day counts use the date at that
         * moment rather than at binding time.
         */
        Calendar today = Calendar.getInstance();

        public CouponAdapter()
        {
            this.today.set(Calendar.HOUR_OF_DAY, 0);
            this.today.set(Calendar.MINUTE, 0);
            this.today.set(Calendar.SECOND, 0);
            this.today.set(Calendar.MILLISECOND, 0);
        }

        @Override
        public int getItemCount()
        {
            return this.coupons.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_coupon, viewGroup, false);

            // Rows get the picking listener only when mode is non-zero.
            if(mode==0) {
                view.setOnClickListener(null);
            }
            else
                view.setOnClickListener(couponClickListener);

            CouponViewHolder holder = new CouponViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
        {
            CouponViewHolder couponViewHolder = (CouponViewHolder)viewHolder;
            UserCoupon coupon = this.coupons.get(i);
            // The tag carries the bound coupon so couponClickListener can return it without
            // looking up the position.
            couponViewHolder.itemView.setTag(coupon);

            couponViewHolder.amountText.setText(CommonUtil.priceFormat.format(coupon.getAmount()));
            couponViewHolder.nameText.setText(coupon.getName());
            couponViewHolder.timeText.setText("使用期限 : ~ "+CommonUtil.formatDate(coupon.getExpiration_time()));

            // Whole days left from today until expiration
            int days = (int) ((DayCalculator.toCalendar(coupon.getExpiration_time()).getTimeInMillis() - this.today.getTimeInMillis())/DayCalculator.MILLIS_PER_DAY);

            // Long division truncates toward zero: an expiration 2.5 days after today's midnight
            // gives 2 and shows the warning with 2, one half a day before midnight also gives 0
            // and shows the last-day text, and 4 or more or any negative count hides the note.
            if(days==0) {
                couponViewHolder.expirationText.setText("只到今天喔～逾期後自動失效");
                couponViewHolder.expirationText.setVisibility(View.VISIBLE);
            }
            else if(days>0 && days<=3) {
                couponViewHolder.expirationText.setText("再"+days+"天就逾期喔～逾期後自動失效");
                couponViewHolder.expirationText.setVisibility(View.VISIBLE);
            }
            else
                couponViewHolder.expirationText.setVisibility(View.GONE);

            // Compared against the shared selectedCouponNo, so after the delete button changes it
            // and the list redraws, the icon leaves the previously chosen row.
            if(coupon.getCoupon_no().equals(selectedCouponNo))
                couponViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            else
                couponViewHolder.selectedIcon.setVisibility(View.GONE);
        }
    }

    final class CouponViewHolder extends RecyclerView.ViewHolder
    {
        TextView amountText;
        TextView nameText;
        TextView timeText;
        TextView expirationText;
        ImageView selectedIcon;
        public View itemView;

        /**
         * Looks up the row's child views once so binding does not search the layout again.
         */
        CouponViewHolder(View view)
        {
            super(view);
            itemView = view;
            amountText = (TextView) view.findViewById(R.id.amount);
            nameText = (TextView) view.findViewById(R.id.name);
            timeText = (TextView) view.findViewById(R.id.time);
            expirationText = (TextView) view.findViewById(R.id.expiration_time);
            selectedIcon = (ImageView) view.findViewById(R.id.selected_icon);
        }
    }

    View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The coupon comes from the tag set in onBindViewHolder, so it is the one shown in the
            // tapped row.
            UserCoupon coupon=(UserCoupon)v.getTag();
            Intent intent = new Intent();
            intent.putExtra("coupon", (Parcelable) coupon);
            // Uses the same "coupon" key as the back button path, so the caller reads both results
            // the same way.
            setResult(Activity.RESULT_OK, intent);

            finish();
            overridePendingTransition(R.anim.act_slide_left_in,R.anim.act_slide_right_out);
        }
    };
}

/*
 * Shows one wish-list entry: its picture, name, description, category, expected price, location
 * and owner. It offers actions to view the picture, open the owner's profile, message the owner
 * or, for the owner, edit the entry. The entry arrives either as a serialized "wish" extra, shown
 * at once, or as an "id" extra. In the id case a request to "client/wish_list/get" is posted with
 * route 0, and resultReceiver handles the broadcast reply by filling the views. The receiver is
 * registered in onResume and unregistered in onPause, so replies are handled only while the screen
 * is in front. isLoggedIn, refreshed in onStart, decides whether the message button opens chat or
 * the login screen.
 */
package com.app.dragondrum.shareapp.ui_wish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.customlayout.customView.SquareLinearLayout.SquareLinearLayout;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.activity.FragmentViewActivity;
import com.app.dragondrum.shareapp.api_adapter.ResultParams;
import com.app.dragondrum.shareapp.api_adapter.WishListApi;
import com.app.dragondrum.shareapp.enums.APIErrorCode;
import com.app.dragondrum.shareapp.object.wish_list;
import com.app.dragondrum.shareapp.public_fc.CircleCrop;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.ui_view_photos.act_view_photos;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class act_view_wish extends AppCompatActivity {

    /* Define variable */
    private boolean isLoggedIn;
    /**
     * Passed to the API client and compared in resultReceiver, so only replies tagged for this
     * screen are processed.
     */
    private static final String TAG = act_view_wish.class.getName();
    private WishListApi apiClient;

    /**
     * Holds either the passed entry, or a stub with only id set until resultReceiver replaces it
     * with the fetched entry; populateViews reads its fields directly.
     */
    private wish_list wish;

    /* Define Overrides method  define in android SDK activity*/
    @Override
    protected void onStart() {
        super.onStart();
        AccountPrefs.getInstance();
        isLoggedIn = AccountPrefs.isLoggedIn(getApplicationContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_wish);
        AdjustableImageView icon_back = (AdjustableImageView) findViewById(R.id.icon_back);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
            }
        });

        apiClient = new WishListApi(this, TAG);
        // Check parameter
        wish = (wish_list) getIntent().getSerializableExtra("wish");
        if (wish == null) { // Fetch data
            wish = new wish_list();
            // A missing "id" extra defaults to 0, which is still sent in the request.
            wish.id = getIntent().getLongExtra("id", 0);

            Map<String, Object> params = new HashMap<>();
            params.put("id", wish.id);
            // Route 0 is the value resultReceiver's switch matches to store the reply and fill the
            // views.
            apiClient.postJson("client/wish_list/get", 0, params, wish_list.class);
        } else {
            populateViews();
        }
    }

    /* Define action by developer */
    private void populateViews() {
        ImageView wijimg = (ImageView) findViewById(R.id.img);
        SquareLinearLayout wishImgLayout = (SquareLinearLayout) findViewById(R.id.imgLayout);
        // A blank picture hides the whole square image area, and neither the image load nor its
        // click handler is set up.
        if (CommonUtil.isBlank(wish.picture)){
            wishImgLayout.setVisibility(View.GONE);
        }else{
            // If the picture fails to load, err_pic is shown in its place.
            Glide.with(getWindow().getContext())
                    .load(wish.picture)
                    .error(R.drawable.err_pic)
                    .into(wijimg);
            wishImgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets a one-item "PhotoUrls" list inside a "data" bundle; its
                    // result, request 35, is not acted on in onActivityResult.
                    Intent intent = new Intent(act_view_wish.this, act_view_photos.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> photoUrls = new ArrayList<String>();
                    photoUrls.add(wish.picture);
                    bundle.putStringArrayList("PhotoUrls", photoUrls);
                    intent.putExtra("data", bundle);
                    startActivityForResult(intent, 35);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                }
            });
        }
        ((TextView) findViewById(R.id.name)).setText(wish.pname);
        ((TextView) findViewById(R.id.desc)).setText(wish.description);
        // A blank category shows the same fallback text that a missing location uses.
        String category = CommonUtil.isBlank(wish.category_name) ? "未提供" : wish.category_name;
        ((TextView) findViewById(R.id.category)).setText(category);
        ((TextView) findViewById(R.id.price)).setText(wish.expcurrency + "$" + wish.expprice.toString());
        String location = "";
        // A non-blank city or a non-blank area is enough to build the location; the two are joined
        // with a space, so "A" and "B" give "A B".
        if (!CommonUtil.isBlank(wish.city) || !CommonUtil.isBlank(wish.area)) {
            location = wish.city + " " + wish.area;
        } else {
            location = "未提供";
        }

        ((TextView) findViewById(R.id.location)).setText(location);
        ImageView user_img = (ImageView) findViewById(R.id.user_img);
        // The owner's avatar is cropped to a circle, with icon_user shown if loading fails.
        Glide.with(getWindow().getContext())
                .load(wish.user_img)
                .error(R.drawable.icon_user)
                .transform(new BitmapTransformation[]{new CircleCrop(this)})
                .into(user_img);
        ((TextView) findViewById(R.id.user_name)).setText(wish.user_name);

        LinearLayout UserLayout = (LinearLayout) (findViewById(R.id.UserLayout));
        UserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act_view_wish.this, FragmentViewActivity.class);
                intent.putExtra("type", FragmentViewActivity.FragmentType.VIEW_USER);
                intent.putExtra("uid", wish.uid);
                startActivity(intent);

                overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
            }
        });

        // Button
        LinearLayout btn_send_msg = (LinearLayout) (findViewById(R.id.btn_send_msg));
        btn_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, login opens with request code 1, and a RESULT_OK reply makes
                // onActivityResult run populateViews again.
                if (isLoggedIn) {
                    Intent intent = new Intent(act_view_wish.this, act_chat.class);
                    intent.putExtra("uid", wish.uid);
                    intent.putExtra("name", wish.user_name);
                    intent.putExtra("picture", wish.user_img);
                    startActivity(intent);
                    overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);
                } else {
                    Intent intent = new Intent(act_view_wish.this, act_login.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // ------- Edit layout, shown only to the wish's owner
        TextView edit = (TextView) (findViewById(R.id.edit));

        edit.setOnClickListener(editClickListener);

        // Compares the signed-in profile's uid with wish.uid: the owner sees the edit action and
        // no message button, and everyone else sees the reverse.
        String currenUid = UserProfileStore.loadUserProfile(getApplication()).uid;
        if (wish.uid.equals(currenUid)) {
            edit.setVisibility(View.VISIBLE);
            btn_send_msg.setVisibility(LinearLayout.GONE);
        } else {
            edit.setVisibility(View.GONE);
            btn_send_msg.setVisibility(LinearLayout.VISIBLE);
        }


    }

    /**
     * Opens the editor with the current entry, then closes this screen with RESULT_OK, so the
     * pre-edit view is not returned to after editing.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), act_wish.class);
            intent.putExtra("wish", wish);
            startActivity(intent);
            overridePendingTransition(R.anim.act_slide_right_in, R.anim.act_slide_left_out);

            setResult(RESULT_OK);
            finish();
        }
    };

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResultParams resultParams = (ResultParams) intent.getSerializableExtra("ResultParams");

            // Every HttpAdapterService broadcast reaches this receiver, so replies tagged for
            // other screens are dropped. Non-200 replies show a toast and are not processed.
            if (resultParams == null || !resultParams.getTag().equals(TAG))
                return;
            if (!(resultParams.getHttp_response_code() == 200)) {
                CommonUtil.showToast(getApplicationContext(), "載入失敗");
                return;
            }
            // A 200 reply is then checked at API level: on Success, only route 0 is acted on,
            // replacing wish and redrawing; any other error code shows its own message as a toast.
            GenericRsp response = (GenericRsp) resultParams.getData();
            if (response.getError().getErrorCode().equals(APIErrorCode.Success)) { // OK
                switch (resultParams.getRoute()) {
                    case 0:
                        wish = (wish_list) response.getData();
                        // Show data
                        populateViews();
                        break;
                }
            } else {
                CommonUtil.showToast(getApplicationContext(), response.getError().getErrorCode().getMessage());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 (login) with RESULT_OK is handled, by redrawing the views; other codes,
        // including 35 from the photo viewer, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    populateViews();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, keeping one registration per resume across
        // pause and resume cycles.
        unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Listens for the action string the API adapter service broadcasts its replies under, and
        // registers before super.onResume.
        IntentFilter filter = new IntentFilter("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
        CommonUtil.registerAppReceiver(this, resultReceiver, filter);
        super.onResume();
    }
}

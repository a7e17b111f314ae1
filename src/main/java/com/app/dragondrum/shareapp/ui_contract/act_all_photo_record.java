/*
 * Shows a read-only view of one contract's photos, split into the viewer's own section and the
 * other party's section. onCreate reads the ContractPhotoRecord and the role from the intent and
 * groups the non-empty owner lists and lessee lists. It then builds a flat list of dividers,
 * titles, records and no-item markers for PhotoRecordAdapter in mode 0. Tapping an image opens
 * act_view_photos at that image, and the back button closes the screen with a slide animation.
 */
package com.app.dragondrum.shareapp.ui_contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.ContractPhotoRecord;
import com.app.dragondrum.shareapp.object.PhotoRecord;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_view_photos.act_view_photos;

import java.util.ArrayList;
import java.util.List;

public class act_all_photo_record extends AppCompatActivity {

    private application_variable appVariables;
    private ContractPhotoRecord contractRecord;
    private boolean isOwner;
    private String lesseeNickName;
    private String ownerNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_all_photo_record);

        appVariables = (application_variable) getApplication();
        appVariables.ensureReady();

        // Read without a null check, so the intent must carry contractPhotoRecord. A missing
        // isOwner reads as false, which makes the lessee lists the viewer's own section.
        contractRecord = (ContractPhotoRecord)getIntent().getSerializableExtra("contractPhotoRecord");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        lesseeNickName = getIntent().getStringExtra("lesse_nick_name");
        ownerNickName = getIntent().getStringExtra("owner_nick_name");

        // set back action
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.back);
        btnBack.setOnClickListener(backListener);

        // set photo records
        final PhotoRecord diviRecord = new PhotoRecord("DIVIDER", null);
        final List<PhotoRecord> ownPhotoRecord = new ArrayList<>();
        final List<PhotoRecord> renterPhotoRecord = new ArrayList<>();
        // Only non-null, non-empty lists become rows. Owner rows end up in send-then-receive order
        // and lessee rows in receive-then-send order.
        if(contractRecord.OWNER_SEND != null && contractRecord.OWNER_SEND.size() > 0) {
            ownPhotoRecord.add(new PhotoRecord("OWNER_SEND", contractRecord.OWNER_SEND));
        }
        if(contractRecord.LESSEE_RECEIVE != null && contractRecord.LESSEE_RECEIVE.size() > 0) {
            renterPhotoRecord.add(new PhotoRecord("LESSEE_RECEIVE", contractRecord.LESSEE_RECEIVE));
        }
        if(contractRecord.LESSEE_SEND != null && contractRecord.LESSEE_SEND.size() > 0) {
            renterPhotoRecord.add(new PhotoRecord("LESSEE_SEND", contractRecord.LESSEE_SEND));
        }
        if(contractRecord.OWNER_RECEIVE != null && contractRecord.OWNER_RECEIVE.size() > 0) {
            ownPhotoRecord.add(new PhotoRecord("OWNER_RECEIVE", contractRecord.OWNER_RECEIVE));
        }
        final PhotoRecord noItem = new PhotoRecord("NO_ITEM", null);

        // start to build photo records
        final List<PhotoRecord> recordItems = new ArrayList<>();
        // my records
        recordItems.add(diviRecord);
        PhotoRecord title = new PhotoRecord("TITLE", null);
        title.arg = "我的拍照記錄";
        recordItems.add(title);

        // add my photo records
        if(isOwner) {
            if (ownPhotoRecord.size() == 0) {
                recordItems.add(noItem);
            } else {
                recordItems.addAll(ownPhotoRecord);
            }
        } else {
            if (renterPhotoRecord.size() == 0) {
                recordItems.add(noItem);
            } else {
                recordItems.addAll(renterPhotoRecord);
            }
        }

        // other party's records
        recordItems.add(diviRecord);
        title = new PhotoRecord("TITLE", null);
        // The other party's nickname comes from the intent; if that extra is missing, string
        // concatenation puts the text null before the suffix.
        title.arg = (isOwner ? lesseeNickName : ownerNickName) + "的拍照記錄";
        recordItems.add(title);

        // add other party's photo records
        if(isOwner) {
            if (renterPhotoRecord.size() == 0) {
                recordItems.add(noItem);
            } else {
                recordItems.addAll(renterPhotoRecord);
            }
        } else {
            if (ownPhotoRecord.size() == 0) {
                recordItems.add(noItem);
            } else {
                recordItems.addAll(ownPhotoRecord);
            }
        }
        recordItems.add(new PhotoRecord("DIVIDER", null));

        // set adapter
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        PhotoRecordAdapter mAdapter = new PhotoRecordAdapter(this);
        mAdapter.setRecords(recordItems);
        // Mode 0 means no delete buttons and no upload slot, and no add or delete listener is set,
        // so this screen only views photos.
        mAdapter.setMode(0);
        mAdapter.imageClickListener = new PhotoRecordAdapter.ImageClickListener() {
            @Override
            public void onImageClick(ArrayList<String> imgJSONArray, final int index) {
                // The viewer gets the record's whole URL list and the tapped index, inside a
                // bundle stored under the key data.
                Intent intent = new Intent(act_all_photo_record.this, act_view_photos.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("PhotoUrls", imgJSONArray);
                bundle.putInt("CurrentPosition", index);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Disabled first so a second tap before the activity closes does nothing.
            view.setEnabled(false);
            finish();
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    };
}

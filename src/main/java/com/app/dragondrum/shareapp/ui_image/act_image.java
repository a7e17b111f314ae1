/*
 * Full-screen viewer for one image named by the "image" intent extra, shown in a square view. It
 * loads the image from disk when that path names an existing file, and otherwise passes the string
 * to Picasso as a URI. The back icon and the system back key both leave through closeWithResult,
 * which returns RESULT_OK and plays a slide-out animation.
 */
package com.app.dragondrum.shareapp.ui_image;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.ServiceCounters;
import com.app.dragondrum.shareapp.service.ServiceHelper.ScreenInfo;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.squareup.picasso.Picasso;

import java.io.File;

public class act_image extends AppCompatActivity {

    AdjustableImageView iconBack;


    ImageView imageView;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeWithResult();
        }
    };

    private void closeWithResult() {
        setResult(RESULT_OK);
        // overridePendingTransition comes right after finish so that the slide animation replaces
        // the default closing one.
        finish();
        overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((application_variable) getApplication()).ensureReady();
        setContentView(R.layout.frg_image);

        iconBack = (AdjustableImageView) findViewById(R.id.icon_back);
        final AdjustableImageView back = iconBack;
        back.setOnClickListener(backClickListener);


        // The extra must be present, because a null path makes new File throw
        // NullPointerException.
        String path = getIntent().getStringExtra("image");
        getApplication();
        File file = new File(path);
        imageView = (ImageView) findViewById(R.id.image);
        //設定大小
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        ScreenInfo.getInstance(this);
        // Width and height get the same value, so the view is square whatever size the layout file
        // gives it.
        params.height = params.width = ServiceCounters.getFirstCount(this);
        imageView.setLayoutParams(params);
        // A path to an existing local file is loaded as a File; anything else, such as a remote
        // address, goes to Picasso as a string. In both cases err_pic shows while loading, and no
        // callback is passed.
        if (file.exists()) {
            Picasso
                    .with(this)
                    .load(file)
                    .placeholder(R.drawable.err_pic)
                    .into(imageView,null);
        } else {
            imageView= (ImageView) findViewById(R.id.image);
            Picasso
                    .with(this)
                    .load(path)
                    .placeholder(R.drawable.err_pic)
                    .into(imageView,null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

/*
 * Handles an incoming link. When the app is ready and the user is logged in, it opens the
 * product's description screen; otherwise it routes the link through the splash screen. All the
 * work happens in onResume, which finishes the activity at the end.
 */
package com.app.dragondrum.shareapp.ui_main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_splash.act_splash;

public class act_deep_link extends AppCompatActivity
{
  private application_variable appVars;
  private LoadingDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

  }

  @Override
  protected void onResume() {
    super.onResume();
    this.appVars = ((application_variable) getApplication());

    Uri data = null;

    if (getIntent().getData() != null) {
      data = getIntent().getData();
      new StringBuilder("data = ").append(data.toString());
    }

    boolean bLoggedIn = AccountPrefs.getInstance().isLoggedIn(getApplicationContext());

    this.loadingDialog = new LoadingDialog(this);

    // Both conditions are needed; otherwise the link data is forwarded to act_splash unchanged.
    if (application_variable.isReady && bLoggedIn) {
      if (getIntent().getData() != null) {
        data = getIntent().getData();
        Bundle pushData = new Bundle();
        pushData.putString("pid", data.getQueryParameter("pid"));
        Bundle dataSet = new Bundle();
        dataSet.putInt("route", 1);
        dataSet.putInt("route_action", 1);
        try {
          Intent intent = new Intent(this, act_description.class);
          // The "pid" query parameter is parsed as a Long, e.g. "?pid=123" gives 123. A missing or
          // non-numeric value throws, and the catch below shows an error toast. img1 is never put
          // into dataSet, so getString returns null.
          intent.putExtra("pid", Long.valueOf(pushData.getString("pid")));
          intent.putExtra("img1", dataSet.getString("img1"));
          startActivityForResult(intent, 2);
        } catch (Exception e) {
          Log.w("act_deep_link", "Unable to open deep link", e);
          CommonUtil.showToast(this, "系統錯誤");
        }
      }
    }
    else {
      Intent intent = new Intent(this, act_splash.class);
      if (getIntent().getData() != null) {
        intent.setData(getIntent().getData());
      }
      startActivity(intent);
    }
    // Runs on both paths, so this activity does not stay on the back stack.
    finish();
  }
}

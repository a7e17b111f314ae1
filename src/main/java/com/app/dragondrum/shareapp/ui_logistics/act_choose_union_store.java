/*
 * Shows a web page where the user picks a delivery store, and returns the chosen store to the
 * caller. The selector page loads in a WebView. The first request it makes is intercepted and sent
 * as a POST, with the uid as JSON and an apitoken header, and the reply is fed back to the
 * WebView. When the page moves to the result URL, the WebView is hidden. Once loading finishes,
 * script hands the text of the first pre element to the HTMLOUT bridge. The bridge parses that
 * text into a UnionStore, puts its id, name and address into the result, sets RESULT_OK and
 * finishes. The back button returns RESULT_CANCELED instead.
 */
package com.app.dragondrum.shareapp.ui_logistics;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.UnionStore;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Error;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//聯超選擇配送商店
public class act_choose_union_store extends AppCompatActivity {
	private WebView webView;
	private LoadingDialog loadingDialog;
	private String userId;
	private application_variable appState;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chose_store);
		appState = (application_variable) getApplication();
		appState.ensureReady();
		Intent intent = getIntent();
		// The "uid" extra is sent as the body of the intercepted POST request.
		userId = intent.getStringExtra("uid");
		loadingDialog = new LoadingDialog(this);
		AdjustableImageView backBtn = (AdjustableImageView) findViewById(R.id.icon_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("選擇門市");
		webView = (WebView) findViewById(R.id.act_webview_content);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// The name "HTMLOUT" must match the window.HTMLOUT call injected in onPageFinished.
		webView.addJavascriptInterface(new HtmlOutputBridge(), "HTMLOUT");
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
		// The base URL comes from the "shareapp.store.server" system property with a built-in
		// default. The same base is rebuilt in onPageStarted and onPageFinished, so all three must
		// change together.
		webView.loadUrl(System.getProperty("shareapp.store.server", "https://api.store-service.example/MobileAPI/") + "client/ship/7-11/store/selector/mobile");
	}

	// The first intercepted request is replayed as a POST carrying the uid and api token.
	private boolean pendingUidPost = true;
	/**
	 * The result URL is the point at which the store choice is read back: it is hidden as it
	 * starts, and its content is extracted once it finishes.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
			// Hiding the view stops the raw result text from being shown while it is read.
			if (url.equals(System.getProperty("shareapp.store.server", "https://api.store-service.example/MobileAPI/") + "client/ship/7-11/store/selector/result")) {
				webView.setVisibility(View.GONE);
			}
		}

		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (url.equals(System.getProperty("shareapp.store.server", "https://api.store-service.example/MobileAPI/") + "client/ship/7-11/store/selector/result")) {
				// Assumes the result body wraps its JSON in a pre element. If there is none, the
				// script fails and processHTML is not called.
				view.loadUrl("javascript:window.HTMLOUT.processHTML(document.body.getElementsByTagName('pre')[0].innerHTML);");
			}
		}

		@Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load rather than proceeding.
			handler.cancel();
		}

		@Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse response = null;
			// The flag is cleared before connecting, so only the first request is ever replayed,
			// even if it fails. After an exception the method returns null, and the WebView then
			// loads that request itself.
			if (pendingUidPost) {
				pendingUidPost = false;
				try {
					// shouldInterceptRequest is called off the UI thread, so blocking network I/O
					// here does not freeze the screen.
					HttpURLConnection httpCon = (HttpURLConnection) new URL(url).openConnection();
					httpCon.setDoInput(true);
					httpCon.setDoOutput(true);
					httpCon.setUseCaches(false);
					httpCon.setRequestMethod("POST");
					httpCon.setRequestProperty("Content-Type", "application/json");
					com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance();
					httpCon.setRequestProperty("apitoken", com.app.dragondrum.shareapp.service.token.AccountPrefs.getPassword(getApplicationContext()));
					DataOutputStream out = new DataOutputStream(httpCon.getOutputStream());

					JSONObject json = new JSONObject();
					json.put("uid", userId);
					out.writeBytes(json.toString());
					out.flush();

					response = new WebResourceResponse(
							"text/html",
							httpCon.getContentEncoding(),
							httpCon.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				response = super.shouldInterceptRequest(view, url);
			}
			return response;
		}
	};

	/**
	 * Returns null when the error code is non-zero (after a toast), when "data" is null, or when
	 * the JSON cannot be parsed. For example, {"error":{"code":0,"msg":""},"data":{...}} yields a
	 * store.
	 */
	private UnionStore parseUnionStore(String data) {
		UnionStore store = null;
		try {
			JSONObject responseObject = new JSONObject(data);
			Error error = new Error();
			error.setCode(responseObject.getJSONObject("error").getInt("code"));
			error.setMsg(responseObject.getJSONObject("error").getString("msg"));
			if (error.getCode() != 0) CommonUtil.showToast(this, "發生錯誤");
			else {
				Gson gson = new Gson();
				if (!responseObject.isNull("data")) {
					store = gson.fromJson(responseObject.get("data").toString(), UnionStore.class);
					"UnionStore ID: ".concat(String.valueOf(store.getId()));
					"UnionStore Name: ".concat(String.valueOf(store.getName()));
					"UnionStore Address: ".concat(String.valueOf(store.getAddress()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return store;
	}

	/**
	 * processHTML is called on the WebView's JavaScript thread, not the UI thread.
	 */
	private final class HtmlOutputBridge {
		@android.webkit.JavascriptInterface
		public void processHTML(String data) {
			UnionStore store = parseUnionStore(data);
			Intent intent = new Intent();
			// A null store still returns RESULT_OK, with no extras, so the caller must check for
			// StoreId itself.
			if (store != null) {
				intent.putExtra("StoreId", store.getId());
				intent.putExtra("StoreName", store.getName());
				intent.putExtra("StoreAddress", store.getAddress());
			}

			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
		}
	}
}

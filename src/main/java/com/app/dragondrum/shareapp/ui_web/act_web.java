/*
 * Shows a web page inside the app, chosen by an integer "mode" extra: modes 1 to 3 load fixed
 * pages with fixed titles, modes 4 and 5 load the "url" extra under the "name" extra as title,
 * mode 0 loads an empty address, and any other value loads the site's home page. onCreate sets up
 * the WebView, picks the title and address, then starts the load. The shared webViewClient shows
 * loadingDialog when a page starts and dismisses it when the page finishes or an SSL error cancels
 * the load. onStop dismisses the dialog again so it does not outlive the visible screen.
 */
package com.app.dragondrum.shareapp.ui_web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ExtendedView.LoadingDialog;
import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;

public class act_web extends AppCompatActivity {
    /**
     * Created in onCreate before the WebView is given webViewClient, so the client's callbacks can
     * always reach it.
     */
    private LoadingDialog loadingDialog;
    /**
     * 0: none, 1: FAQ, 2: 服務條款, 3: 關於我們, 4 and 5: link passed in the extras
     */
    private int mode;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);


        // A missing extra gives 0, which loads an empty address and leaves the layout's own title
        // untouched.
        mode = getIntent().getIntExtra("mode",0);

        loadingDialog = new LoadingDialog(this);
        AdjustableImageView icon_back = (AdjustableImageView) findViewById(R.id.icon_back);
        icon_back.setOnClickListener(backClickListener);
        webView = (WebView) findViewById(R.id.act_webview_content);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are enabled so scripted pages can run, and a plain
        // WebChromeClient is attached.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY );

        webView.setWebViewClient(webViewClient);

        String url = "";
        TextView tv_title =  (TextView) findViewById(R.id.title);
        switch (mode){
            case 0:
                url = "";
                break;
            case 1:
                tv_title.setText("常見問題");
                url = "https://bk.market-app.example/uiux/faq.html?device=app";
                break;
            case 2:
                tv_title.setText("服務條款");
                url = "https://bk.market-app.example/uiux/termsofservice.html?device=app";
                break;
            case 3:
                tv_title.setText("關於我們");
                url = "https://bk.market-app.example/uiux/aboutus.html";
                break;
            case 4:
                // The title falls back to the fixed text when "name" is absent or empty; mode 5
                // below sets "name" with no such fallback.
                if(getIntent().getStringExtra("name")!=null&&!getIntent().getStringExtra("name").equals("")){
                    tv_title.setText(getIntent().getStringExtra("name"));
                }else{
                    tv_title.setText("訊息通知");
                }
                url = getIntent().getStringExtra("url");
                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                    url = "https://" + url;
                }
                break;
            case 5:
                tv_title.setText(getIntent().getStringExtra("name"));
                url = getIntent().getStringExtra("url");
                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                    url = "https://" + url;
                }
                break;
            // Any mode outside 0 to 5, for example 6 or -1, opens the home page.
            default:
                url = "https://www.market-app.example";
                break;
        }

        webView.loadUrl(url);
    }

    @Override
    public void onStop() {
        // Closing the dialog here means a page still loading when the screen stops does not leave
        // the dialog showing over a stopped activity.
        if(loadingDialog!=null) loadingDialog.dismiss();
        super.onStop();
    }

    /* Define action */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
            // Called right after finish() so the closing screen uses these slide animations
            // instead of the default transition.
            overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            loadingDialog.dismiss();
            webView.setVisibility(View.VISIBLE);
            // cancel() aborts the load on any certificate error instead of proceeding, and the
            // dialog opened by onPageStarted is closed along with it.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at every page start and paired with the dismissal in onPageFinished.
            loadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
            webView.setVisibility(View.VISIBLE);

        }
    };
}

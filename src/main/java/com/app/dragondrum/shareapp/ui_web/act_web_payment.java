/*
 * Runs a credit-card payment in a WebView and reports the outcome to the calling screen through
 * the activity result. onCreate reads a PaymentOrder and product details from the "data" bundle.
 * It builds the payment address from a server base, the signed-in user's uid and the order's
 * payment info, then loads it. The first page to finish loading has its form submitted by script;
 * a later page whose URL contains "RC=00" counts as success, which sends purchase events to Google
 * Analytics and Facebook and finishes with RESULT_OK. Page scripts can also finish the screen with
 * RESULT_OK through the "Android" JavaScript bridge, while the back icon asks for confirmation and
 * finishes with RESULT_CANCELED.
 */
package com.app.dragondrum.shareapp.ui_web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.ProfileHolder.AdjustableImageView;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.PaymentOrder;
import com.app.dragondrum.shareapp.public_fc.ConfirmDialog2;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.service.AnalyticsHelper.AnalyticsTracker;
import com.app.dragondrum.shareapp.service.analytics.FbEventLogger;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class act_web_payment extends AppCompatActivity {

    /* Define variable */
    private Context context;
    /**
     * True only until the first onPageFinished, which clears it so the form-submitting script runs
     * once per screen.
     */
    private boolean isPaymentPending;
    /**
     * Becomes true when the form is submitted; later page loads check it together with a URL
     * containing "M0".
     */
    private boolean isSubmitted;
    private Tracker tracker;
    private WebView webView;
    private application_variable appVariable;

    /**
     * These product fields are copied from the data bundle at the end of onCreate and are used
     * only when reporting a successful payment.
     */
    private String productId;
    private String productName;
    private String category;
    private double price;
    private int quantity;
    private String cidNo;

    /* Define Overrides method  define in android SDK activity*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);

        appVariable = (application_variable)
        getApplication();
        appVariable.ensureReady();
        // Obtain the tracker used to record analytics.
        tracker = appVariable.getTracker();
        // Records a screen view under the name held in the frg_contract_credit string resource.
        AnalyticsTracker.sendScreen(tracker,getResources().getString(R.string.frg_contract_credit));

        context = this;
        isPaymentPending = true;
        isSubmitted = false;
        // Precondition: the intent must carry a "data" bundle holding a serializable
        // "paymentOrder", since both are dereferenced without checks.
        Bundle data = getIntent().getBundleExtra("data");
        PaymentOrder paymentOrder = (PaymentOrder) data.getSerializable("paymentOrder");

        AdjustableImageView icon_back = (AdjustableImageView) findViewById(R.id.icon_back);
        icon_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Accepting runs onAccept, which sets RESULT_CANCELED and closes the screen;
                // declining only closes the dialog and leaves the payment page loaded.
                ConfirmDialog2 sd = new ConfirmDialog2(act_web_payment.this,
                        null,
                        "是否放棄付款",
                        new ConfirmDialog2.OnAcceptListener() {
                            @Override
                            public void onAccept() {
                                setResult(RESULT_CANCELED);
                                finish();
                                overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                            }
                        });
                sd.cancelText = "否";
                sd.acceptText = "是";
                sd.show();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("信用卡付款");

        webView = (WebView) findViewById(R.id.act_webview_content);
        webView.setVisibility(View.VISIBLE);
        // Exposes PaymentBridge to page scripts as window.Android, so the page can call
        // Android.paymentDone(...) to end the screen.
        webView.addJavascriptInterface(new PaymentBridge(this), "Android");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY );
        webView.setWebViewClient(webViewClient);

        // The base comes from the "shareapp.payment.server" system property when set, else the
        // built-in API base; for uid "u1" and payment info "p9" the address ends with the
        // credit-card path followed by "u1/p9".
        String url = System.getProperty("shareapp.payment.server", "https://api.market-app.example/ShareAPI/") + "payment/credit_card/esun/" +
                UserProfileStore.loadUserProfile(getApplication()).uid + "/" + paymentOrder.getPaymentinfo();
        webView.loadUrl(url);

        // Kept for reporting a successful payment to Google analytics and FB
        this.productName = data.getString("pname");
        this.productId = data.getString("pid");
        this.cidNo = data.getString("cid_no");
        // Missing "price" or "unit" keys read as 0.0 and 0 by Bundle defaults. These fields are
        // read after loadUrl, but WebViewClient callbacks reach the main thread only after
        // onCreate returns, so they are set before any success report.
        this.price = data.getDouble("price");
        this.quantity = data.getInt("unit");
        this.category = data.getString("category");

    }

    /* Define action by developer */
    private void sendFacebookPurchaseEvent() {
        // The event bundle carries item count, content type, product id and the TWD currency code,
        // but no amount.
        FbEventLogger logger = new FbEventLogger(this);
        Bundle bundle = new Bundle();
        bundle.putInt("fb_num_items", quantity);
        bundle.putString("fb_content_type", "product");
        bundle.putString("fb_content_id", productId);
        bundle.putString("fb_currency", "TWD");
        logger.logEvent(9, bundle);
    }

    /**
     * Holds the methods page JavaScript can call, reachable under the name "Android" given in
     * onCreate.
     */
    final public class PaymentBridge {
        Context context;

        /** Instantiate the interface and set the context */
        PaymentBridge(Context c) {
            context = c;
        }

        /**
         * Called by the payment page when the payment is done; closes this screen with RESULT_OK.
         * @param paymentData The data passed by the webpage.
         */
        @JavascriptInterface
        public void paymentDone(String paymentData) {
            // JavaScript bridge calls arrive on a WebView background thread, so setting the result
            // and finishing are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
    private WebViewClient webViewClient  = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load instead of proceeding with it.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Submit the payment form once the first page has loaded
            super.onPageFinished(view, url);
            // The first finished page is the one loaded in onCreate, and the script submits its
            // form with id "esunform". The flags change before the submission so the pages loaded
            // after it take the else branch.
            if(isPaymentPending){
                isPaymentPending = false;
                isSubmitted = true;
                view.loadUrl("javascript:document.getElementById('esunform').submit();");
            }else{
                if( url.contains("M0") && !isSubmitted){
                    ((AppCompatActivity) context).finish();
                }else if(url.contains("RC=00")){
                    // Payment succeeded: report the purchase to Google analytics and Facebook
                    new StringBuilder("price = ").append(price);
                    // Analytics is sent only when the application supplied a tracker; the Facebook
                    // event below is sent either way.
                    if(tracker != null){
                        Product product = new Product();
                        product.setId(productId);
                        product.setName(productName);
                        product.setCategory(category);
                        product.setPrice(price);
                        product.setQuantity(quantity);
                        // The purchase action uses cid_no as transaction id. Tax and shipping are
                        // reported as 0.0, so revenue equals price: for example, a price of 350.0
                        // gives revenue 350.0.
                        ProductAction productAction = new ProductAction("purchase")
                                .setProductActionList("商品");
                        productAction.setTransactionId(cidNo);
                        productAction.setTransactionAffiliation("App");
                        productAction.setTransactionRevenue(price + 0.0 + 0.0);
                        productAction.setTransactionTax(0.0);
                        productAction.setTransactionShipping(0.0);
                        // Sets the screen-name parameter on the tracker, then sends a screen-view
                        // hit carrying the product and the purchase action.
                        tracker.set("&cd", "付款完成");
                        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                                .addProduct(product);
                        builder.setProductAction(productAction);
                        tracker.send(builder.build());
                    }

                    sendFacebookPurchaseEvent();

                    // RESULT_OK tells the caller the payment went through, the same result the
                    // bridge's paymentDone sends.
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.act_slide_left_in, R.anim.act_slide_right_out);
                }
            }
        }
    };
}

/*
 * Stands in for a browser engine behind a Robolectric WebView. Both load and submit go through
 * open, which tells the app's WebViewClient the page started, takes an intercepted response or
 * fetches the URL over HTTP, and follows 3xx answers by calling itself again. It then stores the
 * page, runs its inline scripts and reports the page finished. run handles two kinds of script: a
 * form submit, which goes back into submit, and a bridge call, which invokes a method of a named
 * JavaScript interface by reflection. submit and tag-reading bridge calls both need a page already
 * stored for the view.
 */
package com.app.dragondrum.shareapp;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the browser behind a WebView for the outside pages the app loads: loads the URL through the
 * app's WebViewClient (page started, request interception, page finished), follows redirects,
 * submits forms, and runs the small scripts these pages and the app use on the page's JS bridges.
 */
public final class Browser {
    /**
     * Holds each view's last page as {url, html}. Weak keys let a view that is no longer
     * referenced drop its page.
     */
    private static final Map<WebView, String[]> pages = new WeakHashMap<>();
    /**
     * Matches name.method('literal') or
     * name.method(document.body.getElementsByTagName('tag')[0].innerHTML). Group 3 holds the
     * literal and group 4 the tag. For example, window.app.done('ok') gives app, done and ok.
     */
    private static final Pattern BRIDGE = Pattern.compile("(?:window\\.)?(\\w+)\\.(\\w+)\\((?:'([^']*)'|document\\.body\\.getElementsByTagName\\('(\\w+)'\\)\\[0\\]\\.innerHTML)\\)");
    private static final Pattern SUBMIT = Pattern.compile("document\\.getElementById\\('([\\w-]+)'\\)\\.submit\\(\\)");

    private Browser() {
    }

    /** Loads the URL the app last asked the WebView to load. */
    public static void load(WebView view) throws IOException {
        open(view, shadowOf(view).getLastLoadedUrl(), null);
    }

    /** Submits the page's form with that id, as a person's tap on its button does. */
    public static void submit(WebView view, String formId) throws IOException {
        String[] page = pages.get(view);
        // The form must be written with id, method="post" and action in this order, in double
        // quotes, or the search fails. The lazy body match stops at the first </form>.
        Matcher form = Pattern.compile("<form id=\"" + formId + "\" method=\"post\" action=\"([^\"]*)\">(.*?)</form>").matcher(page[1]);
        if (!form.find()) throw new IllegalStateException("no form " + formId + " in " + page[1]);
        StringBuilder body = new StringBuilder();
        // For example, fields a="x y" and b="1" give the body a=x+y&b=1.
        Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form.group(2));
        while (input.find()) {
            body.append(body.length() == 0 ? "" : "&").append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8"));
        }
        open(view, URI.create(page[0]).resolve(form.group(1)).toString(), body.toString());
    }

    private static void open(WebView view, String url, String form) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        // A form post skips interception, so it always goes to the network.
        WebResourceResponse intercepted = form == null ? client.shouldInterceptRequest(view, url) : null;
        String html;
        if (intercepted != null) {
            html = read(intercepted.getData());
        } else {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setInstanceFollowRedirects(false);
            if (form != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // On any 3xx, the Location header is resolved against this URL and opened as a plain
            // GET, and the form is dropped. The number of hops has no limit.
            if (http.getResponseCode() / 100 == 3) {
                open(view, URI.create(url).resolve(http.getHeaderField("Location")).toString(), null);
                return;
            }
            html = read(http.getInputStream());
        }
        pages.put(view, new String[]{url, html});
        // Without DOTALL, a script that spans several lines is not matched.
        Matcher script = Pattern.compile("<script>(.*?)</script>").matcher(html);
        while (script.find()) run(view, script.group(1));
        // A javascript: URL that the client loads during onPageFinished is caught by comparing the
        // last loaded URL before and after. substring(11) strips the "javascript:" prefix.
        String before = shadowOf(view).getLastLoadedUrl();
        client.onPageFinished(view, url);
        String after = shadowOf(view).getLastLoadedUrl();
        if (after != null && !after.equals(before) && after.startsWith("javascript:")) run(view, after.substring(11));
    }

    private static void run(WebView view, String script) throws IOException {
        // Only one action runs per script, and a submit wins over a bridge call.
        Matcher submit = SUBMIT.matcher(script);
        if (submit.find()) {
            submit(view, submit.group(1));
            return;
        }
        Matcher call = BRIDGE.matcher(script);
        if (!call.find()) return;
        Object bridge = shadowOf(view).getJavascriptInterface(call.group(1));
        String arg = call.group(3);
        // The argument becomes the first such element's inner HTML in the stored page, or null
        // when there is none.
        if (call.group(4) != null) {
            Matcher element = Pattern.compile("<" + call.group(4) + ">(.*?)</" + call.group(4) + ">", Pattern.DOTALL).matcher(pages.get(view)[1]);
            arg = element.find() ? element.group(1) : null;
        }
        try {
            // The bridge method must be public and take a single String.
            java.lang.reflect.Method method = bridge.getClass().getMethod(call.group(2), String.class);
            method.setAccessible(true);
            method.invoke(bridge, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}

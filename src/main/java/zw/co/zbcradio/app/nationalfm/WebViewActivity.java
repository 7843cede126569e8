/*
 * Builds a WebView in code as the whole content view, and sets its client and turns JavaScript on
 * before loading the launching intent's address, so the first page already gets both.
 */
package zw.co.zbcradio.app.nationalfm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the address passed in the "url_dw" extra. Links open inside the same WebView.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url_dw"));
    }
}

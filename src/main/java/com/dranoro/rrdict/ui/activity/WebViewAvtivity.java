/*
 * Shows a web page under the shared top bar, taking the title and URL from the launching intent's
 * "title" and "url" extras. Links load inside the same WebView. The back key and the back image
 * step through the page history before closing the screen.
 */
package com.dranoro.rrdict.ui.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dranoro.rrdict.R;

import org.kymjs.kjframe.ui.BindView;

public class WebViewAvtivity extends TopTemplate {

    @BindView(id = R.id.news_wv)
    private WebView newsWv;

    @Override
    @SuppressLint("InflateParams")
    protected void init(LinearLayout layoutContent) {
        // Inflated without a parent, then added to the template's content area at full width and
        // height.
        View view = getLayoutInflater().inflate(R.layout.activity_news, null);
        layoutContent.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initWidget() {
        setOurTitle(getIntent().getStringExtra("title"));
        WebSettings ws = newsWv.getSettings();
        // These three settings fit the page to the screen width.
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);

        // Pages are always fetched fresh; mixed content is blocked from Lollipop on, the first
        // level with setMixedContentMode.
        ws.setAppCacheEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        newsWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }

            // Refuse pages whose certificate fails validation
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        String url = getIntent().getStringExtra("url");
        newsWv.clearHistory();
        newsWv.loadUrl(url);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        super.initWidget();
    }

    @Override
    public void onBackPressed() {
        // Back pops the WebView's history first and closes the screen only when there is none.
        if (newsWv.canGoBack()) {
            newsWv.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void onDestroy() {
        // The WebView is emptied and destroyed before the activity's own teardown.
        newsWv.removeAllViews();
        newsWv.destroy();
        super.onDestroy();
    }

}

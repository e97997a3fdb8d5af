/*
 * Shows a WebView that loads the activity URL from the saved game settings each time the screen
 * resumes. JavaScript is enabled, and a bridge object registered as "demo" lets the page call back
 * into the app.
 */
package com.velrotro.mizone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.GameConfig;

public class WebViewActivity extends MiBaseActivity {
    private WebView myWebView;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        initView();
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Page script calls demo.clickOnAndroid(). Bridge calls do not run on the main thread, so
        // the call is posted through mHandler, which then runs the page's wave() function.
        myWebView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            public void clickOnAndroid() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        myWebView.loadUrl("javascript:wave()");
                    }
                });
            }
        }, "demo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameConfig gameSetting = ShareManager.getInstance(this).getGameSetting();
        // Loading on every resume means coming back to this screen starts the page over.
        myWebView.loadUrl(gameSetting.getActivity_url());

    }

    private void initView() {
        myWebView = (WebView) findViewById(R.id.webView);
        // 在当前WebView内打开链接
        myWebView.setWebViewClient(new WebViewClient());
    }

}

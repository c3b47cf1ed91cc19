/*
 * The dialog uses a fullscreen theme with no title bar. onCreate creates the WebView in code and
 * sets its client before the first load, so every link the page follows passes through the filter.
 * It then makes that view the dialog's whole content.
 */
package io.lorrerel.common;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen dialog whose WebView shows one of LorreRel's pages. With a scheme listener, a link
 * whose scheme is not http or https goes to the listener and is not loaded.
 */
public class LorreRelNoticeDialog extends Dialog {
    public interface onSchemeListener {
        void onReceive(String strScheme);
    }

    private final String url;
    private final onSchemeListener schemeListener;

    public LorreRelNoticeDialog(Context context, String url, onSchemeListener schemeListener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.url = url;
        this.schemeListener = schemeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // A link with no scheme gives null, which is neither http nor https, so it goes to
                // the listener when there is one.
                String scheme = Uri.parse(link).getScheme();
                if (schemeListener != null && !"http".equals(scheme) && !"https".equals(scheme)) {
                    schemeListener.onReceive(link);
                } else {
                    view.loadUrl(link);
                }
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }
}

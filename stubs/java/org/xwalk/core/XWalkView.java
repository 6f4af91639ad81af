// Stand-in for the Crosswalk web view: a plain android.webkit.WebView with JavaScript on, mapping
// Crosswalk's load and lifecycle calls onto WebView's.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWalkView extends WebView {

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /** Loads url, or content with url as its base when content is given. */
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void onHide() {
        onPause();
    }

    public void onShow() {
        onResume();
    }

    public void onDestroy() {
        destroy();
    }

    /** WebView has no use for activity results; nothing to do. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** WebView has no use for new intents; nothing to do. */
    public void onNewIntent(Intent intent) {
    }
}

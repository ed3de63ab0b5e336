/* Stand-in for the TapTap forum SDK's fragment (com.taptap.sdk.forum.ForumFragment): the
 * support-v4 Fragment that TapTapActivity hosts. It shows a plain forum page for the game's
 * client id: a header and a WebView that opens the fixed "uri" page when one is given (http or
 * https), otherwise a simple forum home page. back() steps back through the WebView's history.
 * The appear/disappear broadcasts are sent by TapTapActivity itself, not by this fragment. */
package com.taptap.sdk.forum;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Locale;

public class ForumFragment extends Fragment {

    private WebView webView;

    public ForumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String appId = args != null ? args.getString("app_id") : null;
        String uri = args != null ? args.getString("uri") : null;
        Serializable localeArg = args != null ? args.getSerializable("locale") : null;
        Locale locale = localeArg instanceof Locale ? (Locale) localeArg : Locale.getDefault();

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView header = new TextView(getActivity());
        header.setText("TapTap 论坛  " + (appId == null ? "" : appId));
        header.setTextColor(Color.BLACK);
        header.setTextSize(18);
        header.setPadding(24, 24, 24, 24);
        header.setBackgroundColor(Color.rgb(0x14, 0xc1, 0xc4));
        root.addView(header, new LinearLayout.LayoutParams(-1, -2));

        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(-1, 0, 1f));

        if (!TextUtils.isEmpty(uri) && (uri.startsWith("http://") || uri.startsWith("https://"))) {
            webView.loadUrl(uri);
        } else {
            String home = "<html><body><h3>TapTap 论坛</h3><p>client id: " + TextUtils.htmlEncode(appId == null ? "" : appId)
                    + "</p><p>" + TextUtils.htmlEncode(locale.getDisplayName(locale)) + "</p>"
                    + (TextUtils.isEmpty(uri) ? "" : "<p>" + TextUtils.htmlEncode(uri) + "</p>") + "</body></html>";
            webView.loadDataWithBaseURL(null, home, "text/html", "utf-8", null);
        }
        return root;
    }

    /**
     * @return true when the back press was used inside the forum (a previous page was shown).
     */
    public boolean back() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}

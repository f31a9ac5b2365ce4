package app.wordlist.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.StringEscapeUtils;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictboxar.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OnlineDictFragment extends Fragment {

	WebView webView;
	RelativeLayout progressView;
	String url;
	public String word="";
	LayoutInflater inflater;
	public boolean translate;
    /**
     * One-shot guard: the translate script is injected on the first finished translate page only,
     * so later reloads and redirects in the same fragment do not add it again.
     */
    boolean translationLoaded = false;
	private class DictWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			Log.d("text", "loaded content:" + url);
			// Injection runs first and the `registerGTEvents` call follows, so the call is made
			// only after the asset script has been appended to the page.
			if (translate && url.contains("translate.google.com") && !translationLoaded) {
				injectGoogleScript();
				if (webView != null) {
					webView.loadUrl("javascript:registerGTEvents();");
				}
                translationLoaded = true;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("dbevent://")) {
				String[] parts = url.replace("dbevent://", "").split("&");
				String funcName = parts[0];

				String param = null;
				if (parts.length > 1) {
					param = parts[1];
				}

				try {
					Method method = OnlineDictFragment.class.getMethod(funcName, WebView.class, String.class);
					method.invoke(OnlineDictFragment.this, view, param);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Returning true stops the WebView from trying to navigate to the event URL
				// itself.
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires arguments with "url" set; a null arguments bundle or a missing url throws here
		// or at the replace below.
		url = getArguments().getString("url");
		word = getArguments().getString("word");

        if(getArguments().containsKey("google_translate")){
            translate=true;
        }else{
            translate=false;
        // Substitutes the encoded word into the template, e.g. "…?q=__WORD__" with "ice cream"
        // becomes "…?q=ice%20cream"; translate URLs are used unchanged.
        url = url.replace("__WORD__", Uri.encode(word));
        }


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_onlinedicts, container, false);
		progressView = (RelativeLayout) rootView.findViewById(R.id.progressView);
		webView = (WebView) rootView.findViewById(R.id.webViewMeaning);

		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new DictWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(url);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pauseWebView();
		if (webView != null) {
			webView.destroy();
		}
		// Nulling the field makes the null checks in the client callbacks and `injectGoogleScript`
		// skip work if they run after destruction.
		webView = null;
	}
	/**
	 * Calls `WebView.onPause()` through reflection with no arguments; every reflective failure is
	 * only printed, so destruction continues regardless.
	 */
	private void pauseWebView () {
		if (webView != null) {
			try {
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", (Class[]) null)
						.invoke(webView, (Object[]) null);

			} catch(ClassNotFoundException cnfe) {

				cnfe.printStackTrace();

			} catch(NoSuchMethodException nsme) {

				nsme.printStackTrace();

			} catch(InvocationTargetException ite) {

				ite.printStackTrace();

			} catch (IllegalAccessException iae) {

				iae.printStackTrace();

			} catch (IllegalArgumentException iae) {

				iae.printStackTrace();

			}
		}
	}
	
	/**
	 * Reads `js/google.js` from assets and escapes it as an ECMAScript string, so it fits inside
	 * the single-quoted `createTextNode` argument. It then appends a new script element to the
	 * page head from an immediately invoked `javascript:` function.
	 */
	private void injectGoogleScript() {
        String jsCode = "var script = document.createElement('script');"
                + "script.setAttribute('type', 'text/javascript');"
                + String.format("script.appendChild(document.createTextNode('%s'));", StringEscapeUtils.escapeEcmaScript(AppUtils.readAsset("js/google.js")))
                + "document.getElementsByTagName('head').item(0).appendChild(script);";
        if (webView != null) {
            webView.loadUrl("javascript:(function() {" + jsCode + "})()");
        }
    }

}

/*
 * Shows one news article in a WebView loaded from the URL argument, with JavaScript and plugins
 * enabled, and records a screen view that names that URL. The WebView is paused and resumed
 * together with the fragment.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class NewsDetailsFragment extends Fragment{

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String newsLocation = getArguments().getString("URL");
		View root = inflater.inflate(R.layout.news_details, container, false);

		Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("News Article: " + newsLocation);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		webView = (WebView) root.findViewById(R.id.newsView);
		// The empty onShowCustomView override does nothing when the page asks to show content full
		// screen, such as video, so the content stays in the pane.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			}
		});
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true); 
		webView.loadUrl(newsLocation);

		return root;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the page's extra processing while the fragment is not in the foreground; onResume
		// restarts it.
		webView.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}
}

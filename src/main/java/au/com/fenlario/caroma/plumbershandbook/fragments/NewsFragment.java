/*
 * Shows the news list and routes a tapped item by the tag on its row. The adapter tags each row
 * with the item's news URL and starts an image download into the row's image view. On a tap, two
 * special tag values are handled. One opens a numbered step fragment chosen from a saved
 * preference, and the other clicks a radio button found in the hosting activity. Any other tag is
 * treated as a URL and opened in a details fragment on the back stack. A screen-view analytics hit
 * is sent each time the view is created.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.NewsDetailsFragment;
import au.com.fenlario.caroma.plumbershandbook.async.ExternalImage;
import au.com.fenlario.caroma.plumbershandbook.data.News;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsDataHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.List;

public class NewsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_news);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		
		// Analytics
		Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("News Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		View rootView = inflater.inflate(R.layout.news, container, false);
		
		// Looked up in the activity's layout, not this fragment's, so it must already exist there
		// when this view is created; its click is reused for the ETA item.
		RadioButton eta = (RadioButton)getActivity().findViewById(R.id.showDeliveryEstimator);
		
		NewsDataHelper helper = new NewsDataHelper(getActivity());
		List<News> objects = helper.getNews();
		
		ListView list = (ListView)rootView.findViewById(R.id.news_list);
		list.setAdapter(new NewsImageAdapter(getActivity(), objects));
		
		// Show news details
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Matching ignores case, so the special tag in any letter case takes this route.
				if (v.getTag().toString().equalsIgnoreCase("@FOC")) {
					Fragment fragment = null;
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
					// The step defaults to 0 when never stored, which opens the first step screen;
					// steps 0 to 3 each map to one fragment.
					int step = sharedPreferences.getInt("BOBBLE_HEAD_SETTINGS_STATE", 0);
					// Send back to the appropriate bobblehead fragment
					switch (step ) {
						case 0:
							fragment = new BobbleHead1Fragment();
							break;
						case 1:
							fragment = new BobbleHead2Fragment();
							break;
						case 2:
							fragment = new BobbleHead3Fragment();
							break;
						case 3:
							fragment = new BobbleHead4Fragment();
							break;
					}					
					getActivity().getFragmentManager().beginTransaction()
						.replace(R.id.fragment_left_or_single, fragment)
						.addToBackStack(null)
						.commit();					
				} else if(v.getTag().toString().equalsIgnoreCase("@ETA")) {
					eta.performClick();					
				} else {
					Bundle b = new Bundle();
					// The tag holds the row's news URL, set in getView.
					b.putString("URL", (String)v.getTag());

					FragmentManager fm = getActivity().getFragmentManager();
					NewsDetailsFragment fragment = new NewsDetailsFragment();
					fragment.setArguments(b);

					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_left_or_single, fragment);

					// Add this transaction to the back stack 
					ft.addToBackStack(null);

					// Commit the transaction.
					ft.commit();
				}
			}
		});
		
		return rootView;
	} 
	
	/**
	 * Rows are recycled through the convert view, and the tags and image download are set again on
	 * every call so a reused row takes the current item's URL.
	 */
	public class NewsImageAdapter extends ArrayAdapter<News> {

		public NewsImageAdapter(Context context, List<News> objects) {
			// A layout id of -1 is passed because getView inflates its own row layout and does not
			// use the default view creation.
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// We setup the image
			News news = getItem(position);
			
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.news_line, parent, false);
			}
			
			v.setTag(news.getNewsUrl());
			ImageView image = (ImageView)v.findViewById(R.id.news_image);
			image.setTag(news.getNewsUrl());
			ExternalImage externalImage = new ExternalImage();
			// Only the file-name part of the image URL is passed as the second argument; for
			// example a URL ending in /a/b.png gives b.png.
			externalImage.download(news.getImageUrl(), new File(news.getImageUrl()).getName(), image, DisplayMetrics.DENSITY_XXHIGH);
			return v;
		}
	}
}

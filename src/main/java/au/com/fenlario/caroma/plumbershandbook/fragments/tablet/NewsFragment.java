/*
 * Lists news items, one image per row, and routes a tap by the row's tag. "@FOC" opens one of four
 * bobble head screens chosen by a stored state, "@ETA" opens the delivery estimator, and any other
 * tag is taken as an article URL and shown in NewsDetailsFragment in the right pane.
 * NewsImageAdapter stores each item's news URL as the row view's tag, and that tag is what the
 * click handler reads. Opening the list sends a screen view to analytics.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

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

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.async.ExternalImage;
import au.com.fenlario.caroma.plumbershandbook.data.News;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead1Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead2Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead3Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead4Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.List;

public class NewsFragment extends Fragment{

	/**
	 * Draws each News item as its image only, fetched from the item's image URL.
	 */
	public class NewsImageAdapter extends ArrayAdapter<News> {

		public NewsImageAdapter(Context context, List<News> objects) {
			// Passes -1 as the resource id because getView inflates news_line itself instead of
			// using the ArrayAdapter default view.
			super(context, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			News news = getItem(position);
			// Check if an existing view is being reused, otherwise inflate the view

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_line, parent, false);
			}
		    // Set on every call, reused views included, so the tag matches the item now shown at
		    // this position.
		    convertView.setTag(news.getNewsUrl());

			ImageView image = (ImageView)convertView.findViewById(R.id.news_image);
			image.setTag(news.getNewsUrl());
			// Starts a download on every call, reused views included; the cached file name is the
			// last path segment of the image URL, so a URL ending in /img/a.png gives a.png.
			new ExternalImage().download(news.getImageUrl(), new File(news.getImageUrl()).getName(), image, DisplayMetrics.DENSITY_XXHIGH);
			return convertView;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_news);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("News Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		View rootView = inflater.inflate(R.layout.news, container, false);

		// News is loaded once each time the view is created, so the list does not change while it
		// is showing.
		List<News> objects =  new NewsDataHelper(getActivity()).getNews();
		ListView list = (ListView) rootView.findViewById(R.id.news_list);

		list.setAdapter(new NewsImageAdapter(getActivity(),objects));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,int pos, long id) {
				
				// Tags are compared ignoring case, so "@foc" also matches.
				if(v.getTag().toString().equalsIgnoreCase("@FOC")){
					
					Fragment fragment = null;
			         
					SharedPreferences prefs = getActivity().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
					// The stored state picks the screen, and 0 is used when no state has been
					// saved.
					switch(prefs.getInt("BOBBLE_HEAD_SETTINGS_STATE", 0)){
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
					default:
						break;
					}
					
					// Special items replace the left or single pane while articles go to the right
					// pane, and each transaction is added to the back stack.
					getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();
				}
				else if(v.getTag().toString().equalsIgnoreCase("@ETA")){
					DeliveryEstimatorFragment fragment = new DeliveryEstimatorFragment();
			         
					
					getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();
				}
				else{
			         Bundle b = new Bundle();
			         // The tag holds the news URL that getView set on this row.
			         b.putString("URL", (String) v.getTag());
					
					FragmentManager fm = getActivity().getFragmentManager();
					
			         NewsDetailsFragment fragment = new NewsDetailsFragment();
			         fragment.setArguments(b);
			         FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_right, fragment);
					ft.addToBackStack(null);
					ft.commit();
			         
				}
			}
			
		});

		
		return rootView;
	}
}

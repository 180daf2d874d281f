/*
 * Builds the home screen: five brand buttons, a news gallery with a position caption, and an
 * analytics screen view each time the view is created. Each brand button replaces the main
 * container with a GroupListFragment whose "C" argument is that brand's ID (1, 2, 3, 4 or 8) and
 * adds the change to the back stack. News items come from NewsDataHelper, and a tap is dispatched
 * on the item's view tag. "@FOC" opens one of four BobbleHead fragments chosen by a stored stage,
 * "@ETA" clicks a radio button in the activity, and any other tag is treated as a URL for
 * NewsDetailsFragment. The action bar is hidden on every resume; the other fragments here show it
 * again when they create their views.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.NewsDetailsFragment;
import au.com.fenlario.caroma.plumbershandbook.adapters.NewsGalleryAdapter;
import au.com.fenlario.caroma.plumbershandbook.data.News;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.widgets.GalleryEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class HomeFragment extends Fragment {

	/**
	 * Held as fields so the selection listener can update the caption for the gallery's current
	 * item.
	 */
	private GalleryEx news_gallery = null;
	private TextView news_gallery_text = null;
	
	@Override
	public View onCreateView(	LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState) {
		
		// Track Google Analytics
		final Tracker t = PlumbersHandbook.getTracker();
		t.setScreenName("Home Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.home, container, false);
		news_gallery = (GalleryEx) rootView.findViewById(R.id.news_gallery);
		news_gallery_text = (TextView) rootView.findViewById(R.id.news_gallery_text);
		
		// Setup brand buttons
		ImageButton brand = (ImageButton) rootView.findViewById(R.id.btnShowCaroma);
		brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupListFragment fragment = new GroupListFragment();
				Bundle b = new Bundle();
				// The integer under "C" is the brand ID that GroupListFragment reads for its title
				// and its group list; the other buttons differ only in this value.
				b.putInt("C", 1);
				fragment.setArguments(b);
				getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment)
					.addToBackStack(null)
					.commit();
				
			}
		});
		
		brand = (ImageButton) rootView.findViewById(R.id.btnShowDorf);
		brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				GroupListFragment fragment = new GroupListFragment();
				Bundle b = new Bundle();
				b.putInt( "C", 2 );
				fragment.setArguments( b );
				getActivity().getFragmentManager().beginTransaction().replace( R.id.fragment_left_or_single, fragment)
					.addToBackStack( null )
					.commit();
				
			}
		});
		
		brand = (ImageButton) rootView.findViewById(R.id.btnShowFowler);
		brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupListFragment fragment = new GroupListFragment();
				Bundle b = new Bundle();
				b.putInt( "C", 3 );
				fragment.setArguments( b );
				getActivity().getFragmentManager().beginTransaction().replace( R.id.fragment_left_or_single, fragment)
					.addToBackStack( null )
					.commit();
				
			}
		});
		
		brand = (ImageButton) rootView.findViewById(R.id.btnShowStylus);
		brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupListFragment fragment = new GroupListFragment();
				Bundle b = new Bundle();
				b.putInt( "C", 4 );
				fragment.setArguments( b );
				getActivity().getFragmentManager().beginTransaction().replace( R.id.fragment_left_or_single, fragment)
					.addToBackStack( null )
					.commit();
				
			}
		});
		
		brand = (ImageButton) rootView.findViewById(R.id.btnShowCristina);
		brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupListFragment fragment = new GroupListFragment();
				Bundle b = new Bundle();
				b.putInt( "C", 8 );
				fragment.setArguments( b );
				getActivity().getFragmentManager().beginTransaction().replace( R.id.fragment_left_or_single, fragment)
					.addToBackStack( null )
					.commit();
				
			}
		});
		
		// Find delivery estimator
		final RadioButton eta = (RadioButton) getActivity().findViewById( R.id.showDeliveryEstimator );
		
		// Show the news images
		final NewsDataHelper dbNews = new NewsDataHelper( getActivity() );
		// The list is loaded before the helper is closed below, and the same list backs both the
		// adapter and the caption's total.
		final List<News> news = dbNews.getNews();
		news_gallery.setAdapter( new NewsGalleryAdapter( getActivity(), news ) );
		
		// Setup listeners
		news_gallery.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				
				// Do action
				if (view.getTag().toString().equalsIgnoreCase("@FOC")){
                	Fragment fragment = null;

                    // The stage is read from private preferences on each tap and defaults to 0
                    // when never written, so a first tap opens BobbleHead1Fragment; stages 0 to 3
                    // map in order to the four fragments.
                    int bobbleHeadStage = getActivity().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE).getInt("BOBBLE_HEAD_SETTINGS_STATE", 0);
                    
                	switch(bobbleHeadStage){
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
    				getActivity().getFragmentManager().beginTransaction().replace( R.id.fragment_left_or_single, fragment)
					.addToBackStack( null )
					.commit();
                }
                else if(view.getTag().toString().equalsIgnoreCase("@ETA")) {

                	// eta was looked up in the activity's layout, not in this fragment's view, so
                	// this click drives a control outside this screen.
                	eta.performClick();
                } 
                else {
					// Open the relevant content
					NewsDetailsFragment fragment = new NewsDetailsFragment();
					
			        // Supply the content via arguments
					Bundle b = new Bundle();
					// Any other tag is cast to String and passed on as the URL for the details
					// screen.
					b.putString( "URL", (String) view.getTag() );
					fragment.setArguments( b );
					
					getActivity().getFragmentManager().beginTransaction().replace( R.id.fragment_left_or_single, fragment)
						.addToBackStack( null )
						.commit();
				}
			}
		} );
		news_gallery.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
				
				// Show the 'page' number
				news_gallery_text.setText( String.format( "%d of %d", position + 1, news.size() ) );
			}
			@Override
			public void onNothingSelected( AdapterView<?> parent ) {
			}
		} );
		
		// Close the data helper
		dbNews.close();
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Hide the app header bar
		getActivity().getActionBar().hide();
	}
	
	
	
}

/*
 * Builds the tablet home screen: the left pane holds brand buttons, tool buttons and a news
 * gallery, and the right pane shows a news item or a placeholder. Each button swaps a new fragment
 * into the left pane and adds that swap to the back stack; brand buttons pass their brand id as
 * the "C" argument to GroupListFragment. Views are found in onCreateView, and onActivityCreated,
 * which runs after it, loads news from NewsDataHelper into the gallery, wires its click and
 * selection listeners and fills the right pane. The options menu adds a search action that opens
 * ProductSearchFragment in the left pane.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments.tablet;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.adapters.NewsGalleryAdapter;
import au.com.fenlario.caroma.plumbershandbook.data.News;
import au.com.fenlario.caroma.plumbershandbook.data.helpers.NewsDataHelper;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead1Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead2Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead3Fragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.BobbleHead4Fragment;
import au.com.fenlario.caroma.plumbershandbook.widgets.GalleryEx;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class HomeFragment extends Fragment{

	/**
	 * Both are set in onCreateView and used in onActivityCreated, so they rely on that call order.
	 */
	private GalleryEx news_gallery = null;
	private TextView news_gallery_text = null;
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
	        ActionBar ab = this.getActivity().getActionBar();

	        //Track this action
	        Tracker t = PlumbersHandbook.getTracker();
	        t.setScreenName("Home Screen");
	        t.send(new HitBuilders.ScreenViewBuilder().build());
	        
			ab.setDisplayShowCustomEnabled(false);
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayHomeAsUpEnabled(false);
			// Set as a literal string, unlike the other screens, which use string resources.
			ab.setTitle("Home");
			
	        View rootView = inflater.inflate(R.layout.home, container, false);
			
			news_gallery = (GalleryEx) rootView.findViewById(R.id.news_gallery);
			news_gallery_text = (TextView) rootView.findViewById(R.id.news_gallery_text);
			
			//CAROMA
			
			ImageButton btnShowCaroma = (ImageButton) rootView.findViewById(R.id.btnShowCaroma);
			// Brand id 1 is sent under "C", which GroupListFragment reads to choose its title and
			// groups.
			btnShowCaroma.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					GroupListFragment fragment = new GroupListFragment();
			        Bundle b = new Bundle();
			        b.putInt("C", 1);
			        fragment.setArguments(b);

			        // Same steps as the other brand buttons, written as one chained transaction.
			        HomeFragment.this.getActivity().getFragmentManager().beginTransaction().replace(R.id.fragment_left_or_single, fragment).addToBackStack(null).commit();
					
					
				}
			});
			
			//FOWLER
	        ImageButton btnShowFowler = (ImageButton) rootView.findViewById(R.id.btnShowFowler);
	        btnShowFowler.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					

			        Bundle b = new Bundle();
			        // Brand id 3.
			        b.putInt("C", 3);
			        
					FragmentManager fm = getActivity().getFragmentManager();
					
					GroupListFragment fragment = new GroupListFragment();
			        fragment.setArguments(b);
			        

					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_left_or_single, fragment);
					ft.addToBackStack(null);
					ft.commit();


					
				}
			});
			
	        //DORF
	        ImageButton btnShowDorf = (ImageButton) rootView.findViewById(R.id.btnShowDorf);
	        btnShowDorf.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
			        Bundle b = new Bundle();
			        // Brand id 2.
			        b.putInt("C", 2);
			        
					FragmentManager fm = getActivity().getFragmentManager();

			        GroupListFragment fragment = new GroupListFragment();
			        fragment.setArguments(b);
					
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_left_or_single, fragment);
					ft.addToBackStack(null);
					ft.commit();

				}
			});
	        
	        //STYLUS
	        ImageButton btnShowStylus = (ImageButton) rootView.findViewById(R.id.btnShowStylus);
	        btnShowStylus.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
			        Bundle b = new Bundle();
			        // Brand id 4.
			        b.putInt("C", 4);
			        
					FragmentManager fm = getActivity().getFragmentManager();

			        GroupListFragment fragment = new GroupListFragment();
			        fragment.setArguments(b);
					
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_left_or_single, fragment);
					ft.addToBackStack(null);
					ft.commit();

				}
			});

	        //CRISTINA
	        ImageButton btnShowCristina = (ImageButton) rootView.findViewById(R.id.btnShowCristina);
	        btnShowCristina.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
			        Bundle b = new Bundle();
			        // Brand id 8.
			        b.putInt("C", 8);
			        
					FragmentManager fm = getActivity().getFragmentManager();

			        GroupListFragment fragment = new GroupListFragment();
			        fragment.setArguments(b);
					
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_left_or_single, fragment);
					ft.addToBackStack(null);
					ft.commit();

				}
			});
	        
	        //TOOLS
	        Button btnShowTools = (Button) rootView.findViewById(R.id.btnShowTools);
	        btnShowTools.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					

					FragmentManager fm = getActivity().getFragmentManager();

					FragmentTransaction ft = fm.beginTransaction();
					// A new fragment instance is created on every tap; the back stack lets Back
					// return home.
					ft.replace(R.id.fragment_left_or_single, new ToolsFragment());
					ft.addToBackStack(null);
					ft.commit();

				}
			});
	        
	        //Delivery Estimator

	        Button btnShowDeliverEstimator = (Button) rootView.findViewById(R.id.btnShowDeliverEstimator);
	        btnShowDeliverEstimator.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					

					FragmentManager fm = getActivity().getFragmentManager();

					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_left_or_single, new DeliveryEstimatorFragment());
					ft.addToBackStack(null);
					ft.commit();

				}
			});
	        
	        //My Jobs
	        Button btnShowJobs = (Button) rootView.findViewById(R.id.btnShowJobs);
	        btnShowJobs.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					FragmentManager fm = getActivity().getFragmentManager();

					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_left_or_single, new JobListFragment());
					ft.addToBackStack(null);
					ft.commit();

				}
	        });
	        
	        //Favorites
	        Button btnShowFavorites = (Button) rootView.findViewById(R.id.btnShowFavorites);
	        btnShowFavorites.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					FragmentManager fm = getActivity().getFragmentManager();

					FragmentTransaction ft = fm.beginTransaction();
					FavouritesListFragment fragment = new FavouritesListFragment();
					ft.replace(R.id.fragment_left_or_single, fragment);
					ft.addToBackStack(null);
					ft.commit();

				}
	        });

	        
	        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
	        // called, and the search action would not appear.
	        this.setHasOptionsMenu(true);
	        
			return rootView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			NewsDataHelper dbNews = new NewsDataHelper(getActivity());
			final List<News> news = dbNews.getNews();

			news_gallery.setAdapter(new NewsGalleryAdapter(getActivity(), news));
			news_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Each gallery item's tag is either one of two marker strings, matched
					// ignoring case, that open in-app screens, or a URL for the news details pane.
					String url = (String) view.getTag();
					if (url.equalsIgnoreCase("@FOC")) {
						
						//Open the bobble head game
						Fragment fragment = null;
						// The saved state lives in private preferences and reads as 0 when never
						// saved; values 0 to 3 each select one of the four fragments below.
						SharedPreferences settings = getActivity().getSharedPreferences("BOBBLE_HEAD_SETTINGS", Context.MODE_PRIVATE);
						int state = settings.getInt("BOBBLE_HEAD_SETTINGS_STATE", 0);

						switch (state) {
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

						FragmentManager fm = getActivity().getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();

						ft.replace(R.id.fragment_left_or_single, fragment);
						
						ft.addToBackStack(null);
						ft.commit();


						
					} else if (url.equalsIgnoreCase("@ETA")) {
						
						//Open the delivery tool
						FragmentManager fm = getActivity().getFragmentManager();

							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.fragment_left_or_single, new DeliveryEstimatorFragment());
							ft.addToBackStack(null);
							ft.commit();
					} 
					else {
						//Open the news details fragment
				        Bundle b = new Bundle();
				        b.putString("URL", (String)view.getTag());
				        
						FragmentManager fm = getActivity().getFragmentManager();

				        	NewsDetailsFragment fragment = new NewsDetailsFragment();
				        	fragment.setArguments(b);
				        	
							FragmentTransaction ft = fm.beginTransaction();
							// News details replace the right pane without a back stack entry, so
							// the left pane's history is unaffected.
							ft.replace(R.id.fragment_right, fragment);
							ft.commit();
					}
				}
			});
			
			news_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// position is zero-based, so with 5 items the first one shows "1 of 5".
					news_gallery_text.setText(String.format("%d of %d", (position + 1), news.size()));
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
				
			});
			// The helper is closed once the list is read; the listeners above keep using the
			// already loaded news list.
			dbNews.close();
			
			//Open the first item in the news gallery in the right frame
			if (news.size()>0 && news.get(0).getNewsUrl().startsWith("http")){
				
		        // Reached only when there is at least one item and its URL begins with "http", so
		        // an empty gallery or a marker entry in first place falls to the placeholder
		        // branch.
		        Bundle b = new Bundle();
		        
		        b.putString("URL", news.get(0).getNewsUrl());
		        
				FragmentManager fm = getActivity().getFragmentManager();
				
	            NewsDetailsFragment fragment = new NewsDetailsFragment();
	            fragment.setArguments(b);
				
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fragment_right, fragment);
				ft.commit();				
			}
			else{
				//this is just a holding fragment that makes the screen look alright
				FragmentManager fm = getActivity().getFragmentManager();

				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fragment_right, new RightFramePlaceholderFragment());
				ft.commit();				
			}
		}
		

		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			
			// Adds the search action from the menu resource to the action bar.
			inflater.inflate(R.menu.menu_search, menu);
			
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			// Returning true marks the item as handled; items other than search fall through to
			// the default handling.
			boolean returnValue = true;
			
			switch (item.getItemId()) {
			case R.id.search:
				
				FragmentManager fm = getActivity().getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Search opens in the left pane and goes on the back stack, so Back returns to the
				// home screen.
				ft.replace(R.id.fragment_left_or_single, new ProductSearchFragment());
				ft.addToBackStack(null);
				ft.commit();

				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
			}
			return returnValue;
		}
}

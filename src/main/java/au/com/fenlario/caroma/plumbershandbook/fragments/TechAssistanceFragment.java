/*
 * Shows the technical assistance contact screen: a header above a two-row list holding a phone row
 * and an email row. Tapping a row logs an analytics screen view and then opens the dialer or a
 * mail app with the contact filled in.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TechAssistanceFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ActionBar ab = getActivity().getActionBar();
		ab.show();
		ab.setTitle(R.string.title_technical_assistance);
		ab.setDisplayShowCustomEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		Tracker t = PlumbersHandbook.getTracker();
	    t.setScreenName("Tech Assistance Screen");
	    t.send(new HitBuilders.ScreenViewBuilder().build());

	    // The header is inflated through the activity's inflater with no parent, so it takes no
	    // layout params from the list.
	    LayoutInflater li = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = li.inflate(R.layout.technical_assistance_head, null, false);
		
		View root = inflater.inflate(R.layout.technical_assistance, container, false);

		ListView list = (ListView) root.findViewById(R.id.assist_list);
		// The header takes list position 0, which shifts the phone row to 1 and the email row to 2
		// in the click handler.
		list.addHeaderView(headerView);
		
		// The phone row shows one string resource, but the dialer gets
		// tech_assistance_phone_actual, so the displayed and dialled text can differ. The email
		// row shows the address that it mails.
		String[] items = new String[] { getResources().getString(R.string.tech_assistance_phone),
				getResources().getString(R.string.tech_assistance_email) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position 0 is the header view
				switch (position) {
				// ACTION_DIAL opens the dialer with the number filled in but places no call; the
				// user must confirm. Taps on the header fall through the switch and do nothing.
				case 1:
					Tracker t = PlumbersHandbook.getTracker();
				    t.setScreenName("Tech Assistance Call");
				    t.send(new HitBuilders.ScreenViewBuilder().build());
					
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:"
							+ getResources().getString(R.string.tech_assistance_phone_actual)));
					startActivity(callIntent);
					break;
				case 2:
					Tracker t1 = PlumbersHandbook.getTracker();
				    t1.setScreenName("Tech Assistance Email");
				    t1.send(new HitBuilders.ScreenViewBuilder().build());
					
					// The bare "mailto:" data is overwritten by setData with the full address, so
					// only mail apps that handle SENDTO mailto are offered.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("mailto:"));
					emailIntent.setData(Uri.parse("mailto:"
							+ getResources().getString(R.string.tech_assistance_email)));
					startActivity(emailIntent);
					break;
				}
			}

		});
		return root;
	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onResume() {

		super.onResume();

	}
}

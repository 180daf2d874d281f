/*
 * Shows the thank-you screen reached after a completed bobblehead order. It sets the action bar
 * title and Up button, sends one analytics screen-view hit and inflates a fixed layout. It holds
 * no state and registers no listeners.
 */
package au.com.fenlario.caroma.plumbershandbook.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BobbleHead4Fragment extends Fragment {
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Show the Up button in the action bar.
        ActionBar ab = getActivity().getActionBar();
        ab.show();
        ab.setTitle(R.string.title_competition);
        ab.setDisplayShowCustomEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);

        {
            // The hit is sent on every view creation, including returns through the back stack.
            Tracker mTracker = PlumbersHandbook.getTracker();
            mTracker.setScreenName("FOC2016 Screen – Thank you");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        View root = inflater.inflate(R.layout.bobblehead_4, container, false);

        return root;
    }

}

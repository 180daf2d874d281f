/*
 * Hosts a two-pane screen: on a fresh start it clears any back stack, puts a home fragment in the
 * left-or-single frame and a placeholder in the right frame, and it maps the Home/Up button to
 * popping the fragment back stack.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.HomeFragment;
import au.com.fenlario.caroma.plumbershandbook.fragments.tablet.RightFramePlaceholderFragment;

public class TwoFragmentsActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragments_holder);
		// Clear the backstack

		if (savedInstanceState == null)		{
            FragmentManager fm = getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            
            // Create Left Fragment
            Fragment HFragment = new HomeFragment();
    	    fm.beginTransaction().add(R.id.fragment_left_or_single, HFragment).commit();
    
            // Create Right Place holder Fragment
        	HFragment = new RightFramePlaceholderFragment();
    	    fm.beginTransaction().add(R.id.fragment_right, HFragment).commit();
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
	    // The Home/Up button pops the fragment back stack

	    switch (item.getItemId())	{
		    case android.R.id.home:	{
		        FragmentManager fm = getFragmentManager();
		        fm.popBackStackImmediate();
		        return true;
		    }
		    default:	{
		        return super.onOptionsItemSelected(item);
		    }
	    }
	}
	
}

/*
 * Wraps a feature title and finds its icon by building a drawable name from that title.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;

public class FacialFeatureItem {

    private final String title;

    public FacialFeatureItem(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public int getIconResource() {
    	// A title "Soft" looks up the drawable named ic_fc_soft.
    	return PlumbersHandbook.getResourceIDByName("ic_fc_"+title.toLowerCase(), "drawable");
    }
}

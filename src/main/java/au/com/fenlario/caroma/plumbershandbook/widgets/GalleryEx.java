package au.com.fenlario.caroma.plumbershandbook.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The news gallery of the home screens.
 */
@SuppressWarnings("deprecation")
public class GalleryEx extends Gallery {

	public GalleryEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

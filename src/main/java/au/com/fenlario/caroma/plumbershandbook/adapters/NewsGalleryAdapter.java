/*
 * Supplies the gallery's news images. Each row is inflated from the news line layout, and both the
 * row and its image view are tagged with the news URL. The image is loaded through ExternalImage
 * under a file name taken from the last path segment of the image URL.
 */
package au.com.fenlario.caroma.plumbershandbook.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.async.ExternalImage;
import au.com.fenlario.caroma.plumbershandbook.data.News;

import java.io.File;
import java.util.List;

/**
 * News images for the home screens' gallery. Each item is tagged with its news URL, which the
 * click handlers route on.
 */
public class NewsGalleryAdapter extends ArrayAdapter<News> {

	public NewsGalleryAdapter(Context context, List<News> objects) {
		super(context, -1, objects);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		News news = getItem(position);

		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.news_line, parent, false);
		}

		// Both tags are set on every bind, so a recycled row routes to its current news item
		// whichever of the two views receives the click.
		v.setTag(news.getNewsUrl());
		ImageView image = (ImageView) v.findViewById(R.id.news_image);
		image.setTag(news.getNewsUrl());
		// File.getName keeps only the text after the last slash, so an image URL ending in
		// banner.png is stored as banner.png.
		new ExternalImage().download(news.getImageUrl(), new File(news.getImageUrl()).getName(), image, DisplayMetrics.DENSITY_XXHIGH);
		return v;
	}
}

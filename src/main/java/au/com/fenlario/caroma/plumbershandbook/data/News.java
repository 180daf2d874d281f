/*
 * Holds one news entry read from a cursor row by column name: its id, an image URL and the URL of
 * the article.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;

public class News {
	
	private final int id;
	private final String image_url;
	private final String news_url;
	
	public News(Cursor c) {
		this.id = c.getInt(c.getColumnIndex("_id"));
		this.image_url = c.getString(c.getColumnIndex("ImageURL"));
		this.news_url = c.getString(c.getColumnIndex("NewsURL"));
	}
	
	public int getID() { return this.id; }
	public String getImageUrl() { return this.image_url; }
	public String getNewsUrl() { return this.news_url; }
}

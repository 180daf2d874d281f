/*
 * Shows an image in an ImageView from a copy cached in the app's files directory, downloading it
 * first when that copy is missing. A cached file is decoded on the calling thread. A missing one
 * is fetched by BitmapDownloaderTask, only when the device is online, saved under imageName, then
 * decoded and shown. The task holds the view weakly and compares its tag on completion, so a
 * reused view does not show another item's image. Both paths set the bitmap's density to the value
 * passed to download.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class ExternalImage {

	/**
	 * Set on every download call and read by a task only when it decodes, so all tasks started
	 * from one instance use the most recent value.
	 */
	private int targetDensity;
	
	public void download(String url, String imageName, ImageView imageView, int density) {
		this.targetDensity = density;
		
		File file = new File(PlumbersHandbook.getContext().getFilesDir().getPath(), imageName);
	
		// When the file is missing and the device is offline, nothing happens and the view keeps
		// whatever it already shows.
		if(!file.exists()) {
			if(PlumbersHandbook.isOnline()) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
				task.execute(url, file.toString());			
			}
		}
		else {
			// A file that cannot be decoded gives null, and setImageBitmap(null) clears the view.
			Bitmap bmp = BitmapFactory.decodeFile(file.toString());
			if(bmp != null) {
				bmp.setDensity(targetDensity);
			}
			imageView.setImageBitmap(bmp);
		}
	}
	
	
	 class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	            private String imageTag = null;
	            private WeakReference<ImageView> imageViewReference = null;
	       
	        BitmapDownloaderTask(ImageView imageView) {
	                imageViewReference = new WeakReference<ImageView>(imageView);
	                
	                // The tag is captured now so it can be compared on completion; a view with no
	                // tag is always updated.
	                if(imageView.getTag() != null) {
	                	imageTag = imageView.getTag().toString();
	                }
	        }
	 
	        @Override
	        protected Bitmap doInBackground(String... args) {
	            Bitmap bmp = null;
	            
	            try {
	            	URL url = new URL(args[0]);
	            	File file = new File(args[1]);

	            	InputStream is = url.openStream();

	            	BufferedInputStream bis = new BufferedInputStream(is);

	            	// Holds the downloaded bytes before they are written to the file.
	            	ByteArrayBuffer baf = new ByteArrayBuffer(50);

	            	int current = 0;

	            	try {
	            		while((current = bis.read()) != -1){
	            			// Reads one byte at a time from the buffered stream into a buffer that
	            			// starts at 50 bytes and grows as needed.
	            			baf.append((byte)current);
	            		}
	            	} finally {
	            		bis.close();
	            	}

	            	FileOutputStream fos = new FileOutputStream(file);
	            	try {
	            		fos.write(baf.toByteArray());
	            	} catch (IOException e) {
	            		// A partly written file would pass for a downloaded one, so it goes.
	            		file.delete();
	            		throw e;
	            	} finally {
	            		fos.close();
	            	}

	            	// The bitmap is decoded from the saved file rather than from memory, so the
	            	// view shows exactly what was cached.
	            	bmp = BitmapFactory.decodeFile(args[1]);
	            	if(bmp != null) {
	            		bmp.setDensity(targetDensity);
	            	}
	    			
	            } catch (IOException e) {
	                // Any IOException leads to a null result, which clears the view in
	                // onPostExecute when the tag check passes.
	                Log.d("ImageManager", "Error: " + e);
	            }

	            return bmp;
	        }
	 
	        @Override
	        protected void onPostExecute(Bitmap bitmap) {
	            if (isCancelled()) {
	                bitmap = null;
	            }

	            if (imageViewReference != null) {
	                ImageView imageView = imageViewReference.get();

	                if (imageView != null) {
	                	// only set the image if the view still shows the same item
	                	if(imageTag != null && imageView.getTag() != null) {
	                		String currentTag = imageView.getTag().toString();
	                    
	                		if(currentTag.equalsIgnoreCase(imageTag)) {
	                			imageView.setImageBitmap(bitmap);
	                		}
	                	}
	                	else {
	                		imageView.setImageBitmap(bitmap);
	                	}
	                }
	            }
	        }
	 }
}

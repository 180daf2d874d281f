/*
 * Downloads a URL to a local file path on a background thread, then calls an optional listener.
 * The whole body is read into memory before anything is written, so a failed read leaves the
 * target file untouched. The single task is created along with the object, and an AsyncTask can
 * run only once, so each PDFDownloader performs one download.
 */
package au.com.fenlario.caroma.plumbershandbook.async;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class PDFDownloader {

	private OnDownloadCompleteListener listener = null;
	private PDFDownloaderTask task = new PDFDownloaderTask();
	
	public interface OnDownloadCompleteListener {
		public void onDownloadComplete();
	}
	
	public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A second call on the same instance makes AsyncTask.execute throw IllegalStateException.
	 */
	public void download(String url, String file) {
		task.execute(url, file);
	}
	
	  
	class PDFDownloaderTask extends AsyncTask<String, Void, Void> {
	        
	        @Override
	        protected Void doInBackground(String... args) {	            	            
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
	            			baf.append((byte)current);
	            		}
	            	} finally {
	            		bis.close();
	            	}

	            	// FileOutputStream creates the file or truncates it, replacing any earlier
	            	// copy.
	            	FileOutputStream fos = new FileOutputStream(file);
	            	try {
	            		fos.write(baf.toByteArray());
	            	} finally {
	            		fos.close();
	            	}
	            } catch (IOException e) {
	            }

	            // Reached both on success and after any IOException. onDownloadComplete carries no
	            // status, so a listener cannot tell the two apart.
	            return null;
	        }
	 
	        @Override
	        protected void onPostExecute(Void v) {
	        	if(listener != null) {
	        		listener.onDownloadComplete();
	        	}
	        }
	 }
	
}

/*
 * Shows a PDF in a PDFViewerFragment, downloading it first when no local copy exists. showPDF
 * looks for the PDF in the app's files directory. If the file is there, it calls displayPDF at
 * once. If not, it either starts a PDFDownloader behind a non-cancelable spinner or, with no
 * connection, shows an alert and stops. The download listener closes the spinner and then calls
 * displayPDF with the same files-directory path. displayPDF packs every argument into a Bundle and
 * swaps the viewer fragment into a frame of the calling Activity.
 */
package au.com.fenlario.caroma.plumbershandbook.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import au.com.fenlario.caroma.plumbershandbook.R;
import au.com.fenlario.caroma.plumbershandbook.async.PDFDownloader;
import au.com.fenlario.caroma.plumbershandbook.fragments.PDFViewerFragment;
import au.com.fenlario.caroma.plumbershandbook.util.ConnectionDetector;

import java.io.File;

public class PDFPresenter {
	
	public static void showPDF(final Context context, String pdfName, final String name, final int catID, final boolean asFragment,
			final int productID, final boolean isFavourite, final int brandColour, final int textColour) {
		// The download below writes to this same path, so a file saved once is found here on later
		// calls and no second download starts.
		final File pdfFile = new File(context.getFilesDir().getPath(), pdfName + ".pdf");
		
		if (!pdfFile.exists()) {
		
			if (ConnectionDetector.isConnectedToInternet(context)) {
				
				PDFDownloader dl = new PDFDownloader();
		    	final ProgressDialog dialog = new ProgressDialog(context);
		        dialog.setMessage("Downloading PDF file...");
		        dialog.setIndeterminate(true);
		        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        dialog.setCancelable(false);
		        
		        // On completion the listener closes the spinner and shows the PDF, using the
		        // context, name and flags captured from this call.
		        dl.setOnDownloadCompleteListener(new PDFDownloader.OnDownloadCompleteListener() {
					@Override
					public void onDownloadComplete() {
						dialog.dismiss();
           			
		    			displayPDF(context, name, catID, pdfFile.toString(), asFragment, productID, isFavourite, brandColour, textColour);

					}
    		    });
		        
		        // A catID of 0 selects the handbook files host, and any other value selects the
		        // product assets host with catID as a path segment. For example, catID 12 and
		        // pdfName "x" fetch .../assets/8/12/x.pdf.
		        if (catID == 0) {
		        	dl.download("https://handbook-files.example/PH/PDFs/" + pdfName + ".pdf",
		        			context.getFilesDir().getPath() + "/" + pdfName + ".pdf");
		        	
		        } else {
			        dl.download("https://product-assets.example/productmaster/uploaded_files/assets/8/" + Integer.toString(catID) + "/" + pdfName + ".pdf",
			        		context.getFilesDir().getPath() + "/" + pdfName + ".pdf");
		        }
		        
		        
		        dialog.show();
			
			} else {
    		
    		AlertDialog alertDialog;
    		
    		alertDialog = new AlertDialog.Builder(context).create();
    		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    		alertDialog.setTitle("Plumbers Handbook");
    		alertDialog.setMessage("PDF file cannot be downloaded. The Internet connection is required.");
    		alertDialog.show();
			
			}
		} else {
			displayPDF(context, name, catID, pdfFile.toString(), asFragment, productID, isFavourite, brandColour, textColour);
		}
		
	}
	
	private static void displayPDF(final Context context, String name, int catID, String pdfFileName, boolean asFragment, 
			int productID, boolean isFavourite, int brandColour, int textColour) {
		
		Bundle b = new Bundle();
  	
		Fragment mainContent;
		
		b.putInt("PRODUCT_ID", productID);
		b.putString("PRODUCT_NAME", name);
		b.putString("PDF_FILE", pdfFileName);
		b.putInt("CATALOGUE_ID", catID);
		b.putBoolean("IS_FAVOURITE", isFavourite);
		b.putInt("BRAND_COLOUR", brandColour);
		b.putInt("TEXT_COLOUR", textColour);
		
		int targetFrame;

		// In fragment mode IS_TABLET is set and the viewer goes into the right-hand frame.
		// Otherwise it replaces the left-or-single frame and IS_TABLET is not put at all.
		if (asFragment) {
			b.putBoolean("IS_TABLET", true);
			targetFrame = R.id.fragment_right;
		} else {
			targetFrame = R.id.fragment_left_or_single;
		}
			
		mainContent = new PDFViewerFragment();
    	mainContent.setArguments(b);

    	// The context must be an Activity, or this cast throws ClassCastException. The transaction
    	// is added to the back stack, so Back returns to the previous fragment.
    	FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
   		ft.replace(targetFrame, mainContent);
   		ft.addToBackStack(null);
   		ft.commit();
		
	}

}

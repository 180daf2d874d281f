/*
 * Groups the ETA results for one set of requested part codes with where they were requested for: a
 * postcode and suburb, a latitude and longitude, or a merchant. Both constructors first make one
 * ETAItem per code in a pipe-separated list; the JSON constructor then fills the location fields
 * and sets dates on those items from the response. getTitle picks a label from whichever location
 * data is present, and getParts returns the items.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ETAItemHeader {
	
	private String postcode = null;
	private String suburb = null;
	private double lat = 0;
	private double lon = 0;
	private String merchant = null;
	/**
	 * Keyed by part code, so a code repeated in the codes list yields a single item.
	 */
	private Map<String, ETAItem> items = new HashMap<String, ETAItem>();

	public ETAItemHeader(String postcode, String suburb, double lat, double lon, String merchant, String codes) {
		this.postcode = postcode;
		this.suburb = suburb;
		this.lat = lat;
		this.lon = lon;
		this.merchant = merchant;
		
		// split takes a regular expression, so the pipe is escaped; "A|B|C" gives three items
		// keyed A, B and C.
		String[] codesArray = codes.split("\\|");
		for(int i = 0; i < codesArray.length; i++) {
			items.put(codesArray[i], new ETAItem(codesArray[i]));
		}
	}
	
	public ETAItemHeader(JSONObject json, String codes) {
		String[] codesArray = codes.split("\\|");
		for(int i = 0; i < codesArray.length; i++) {
			items.put(codesArray[i], new ETAItem(codesArray[i]));
		}
		
		try {
			
			// Keys are matched case-insensitively, so "Postcode" and "POSTCODE" both fill
			// postcode; any other key is ignored.
			Iterator<String> iter = json.keys();
			while(iter.hasNext()) {
			    String key = iter.next();
			    
			    if(key.equalsIgnoreCase("postcode")) {
			    	this.postcode = json.getString(key);
			    }
			    else if(key.equalsIgnoreCase("suburb")) {
			    	this.suburb = json.getString(key);
			    }
			    else if(key.equalsIgnoreCase("lat")) {
			    	this.lat = json.getDouble(key);
			    }
			    else if(key.equalsIgnoreCase("lon")) {
			    	this.lon = json.getDouble(key);
			    }
			    else if(key.equalsIgnoreCase("merchant")) {
			    	this.merchant = json.getString(key);
			    }
			    else if(key.equalsIgnoreCase("part")) {
			    	JSONArray p = json.getJSONArray(key);
			    	
			    	for (int i = 0; i < p.length(); i++) {

						// Errors are caught per part, so one malformed entry is skipped while the
						// rest of the array is still read.
						try {
							JSONObject jsonObject = p.getJSONObject(i);
							
							// A part whose ITNO is not among the requested codes is skipped.
							if(jsonObject.has("ITNO") && jsonObject.has("CODZ") && items.containsKey(jsonObject.getString("ITNO"))) {
								items.get(jsonObject.getString("ITNO")).setDate(jsonObject.getString("CODZ"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
			    }
			}
		} catch (JSONException e) {
			// A failure outside the part loop stops reading the remaining keys, but fields already
			// set keep their values.
			e.printStackTrace();
		}
	}
	
	public String getTitle() {
		String title = "";
		
		// Suburb and postcode win when both are present, giving e.g. "Newtown, 2042"; otherwise
		// non-zero coordinates give a fixed label, and only then is the merchant looked up. A
		// coordinate of exactly 0 counts as absent, and an unknown merchant leaves the title
		// empty.
		if(this.postcode != null && this.suburb != null) {
			title = String.format("%s, %s", this.suburb, this.postcode);
		}
		else if(this.lat != 0 && this.lon != 0) {
			title = "Current location";
		}
		else {
			Merchant obj = DataFactory.getPreferredMerchant(this.merchant);
			if(obj != null) {
				title =  String.format("%s - %s", obj.getName(), obj.getName2());
			}
		}
		
		return title;
	}
	
	/**
	 * The order follows the HashMap, not the order of the codes given to the constructor.
	 */
	public List<ETAItem> getParts() {
		List<ETAItem> list = new ArrayList<ETAItem>();
		for(ETAItem item : items.values()) {
			list.add(item);
		}
		
		return list;
	}

}

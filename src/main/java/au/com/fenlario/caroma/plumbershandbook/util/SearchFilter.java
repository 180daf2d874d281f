/*
 * Holds one set of product search criteria as a serializable object: a keyword, a category,
 * multi-choice string lists and integer ranges for price, P-trap, S-trap and bath size. The lists
 * have getters but no setters, so callers change selections by adding to or removing from the
 * returned lists. Calling setCategory wipes every list and number back to its starting value and
 * leaves the keyword as it was.
 */
package au.com.fenlario.caroma.plumbershandbook.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchFilter implements Serializable {

	/**
	 * Fixed so that a filter serialized earlier can still be read after the class is rebuilt, as
	 * long as the field layout still matches.
	 */
	private static final long serialVersionUID = 8040028945531194356L;

	/**
	 * Starts empty, and setCategory never clears it, so a keyword carries across category changes.
	 */
	private String keyword = "";
	private String category = "Any";
	/**
	 * Every list starts empty; resetFilter rebuilds them the same way, so these defaults and that
	 * method must stay in step.
	 */
	private List<String> productType = new ArrayList<String>();
	private List<String> trapType = new ArrayList<String>();
	private List<String> inletType = new ArrayList<String>();
	private List<String> colour = new ArrayList<String>();
	private List<String> shape = new ArrayList<String>();
	private List<String> wastePosition = new ArrayList<String>();
	private List<String> tapholes = new ArrayList<String>();
	private List<String> locationInHouse = new ArrayList<String>();
	private List<String> sprayFunction = new ArrayList<String>();
	private List<String> boxed = new ArrayList<String>();
	private List<String> bypass = new ArrayList<String>();
	private List<String> doorType = new ArrayList<String>();
	/**
	 * Zero is both the starting value and the value resetFilter restores for each of these seven
	 * ints.
	 */
	private int priceMin = 0;
	private int priceMax = 0;
	private int pTrapMin = 0;
	private int pTrapMax = 0;
	private int sTrapMin = 0;
	private int sTrapMax = 0;
	private int bathSize = 0;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Resets all other criteria even when the same category is set again.
	 */
	public void setCategory(String category) {
		this.category = category;
		this.resetFilter();
	}

	public int getPriceMin() {
		return priceMin;
	}

	public void setPriceMin(int priceMin) {
		this.priceMin = priceMin;
	}

	public int getPriceMax() {
		return priceMax;
	}

	public void setPriceMax(int priceMax) {
		this.priceMax = priceMax;
	}

	/**
	 * Returns the live list, so a caller's add or remove changes the filter directly; this and the
	 * other list getters work the same way.
	 */
	public List<String> getProductType() {
		return productType;
	}

	public List<String> getTrapType() {
		return trapType;
	}

	public List<String> getInletType() {
		return inletType;
	}

	public List<String> getColour() {
		return colour;
	}

	public List<String> getShape() {
		return shape;
	}

	public List<String> getWastePosition() {
		return wastePosition;
	}

	public List<String> getTapholes() {
		return tapholes;
	}

	public List<String> getLocationInHouse() {
		return locationInHouse;
	}

	public List<String> getSprayFunction() {
		return sprayFunction;
	}

	public List<String> getBoxed() {
		return boxed;
	}

	public List<String> getBypass() {
		return bypass;
	}

	public List<String> getDoorType() {
		return doorType;
	}

	public int getPTrapMin() {
		return pTrapMin;
	}

	public void setPTrapMin(int pTrapMin) {
		this.pTrapMin = pTrapMin;
	}

	public int getPTrapMax() {
		return pTrapMax;
	}

	public void setPTrapMax(int pTrapMax) {
		this.pTrapMax = pTrapMax;
	}

	public int getSTrapMin() {
		return sTrapMin;
	}

	public void setSTrapMin(int sTrapMin) {
		this.sTrapMin = sTrapMin;
	}

	public int getSTrapMax() {
		return sTrapMax;
	}

	public void setSTrapMax(int sTrapMax) {
		this.sTrapMax = sTrapMax;
	}

	public int getBathSize() {
		return bathSize;
	}

	public void setBathSize(int bathSize) {
		this.bathSize = bathSize;
	}

	/**
	 * Assigns new lists instead of clearing the old ones, so a list a caller fetched before the
	 * reset keeps its items but no longer belongs to this filter and must be fetched again.
	 */
	private void resetFilter() {
		this.productType = new ArrayList<String>();
		this.trapType = new ArrayList<String>();
		this.inletType = new ArrayList<String>();
		this.colour = new ArrayList<String>();
		this.shape = new ArrayList<String>();
		this.wastePosition = new ArrayList<String>();
		this.tapholes = new ArrayList<String>();
		this.locationInHouse = new ArrayList<String>();
		this.sprayFunction = new ArrayList<String>();
		this.boxed = new ArrayList<String>();
		this.bypass = new ArrayList<String>();
		this.doorType = new ArrayList<String>();
		this.priceMin = 0;
		this.priceMax = 0;
		this.pTrapMin = 0;
		this.pTrapMax = 0;
		this.sTrapMin = 0;
		this.sTrapMax = 0;
		this.bathSize = 0;
	}
}

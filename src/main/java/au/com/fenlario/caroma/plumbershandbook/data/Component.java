/*
 * Holds one product component row read from a database cursor, copying seven columns into final
 * fields that the getters return unchanged.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;

public class Component {
	
	/**
	 * Columns are read by position, not by name, so the query feeding this constructor must select
	 * product ref, item ref, code, type, name, level and link ref in exactly this order, starting
	 * at column 0.
	 */
	private static final int PRODUCT_REF = 0;
	private static final int PRODUCT_ITEM_REF = 1;
	private static final int CODE = 2;
	private static final int TYPE = 3;
	private static final int NAME = 4;
	private static final int LEVEL = 5;
	private static final int PRODUCT_LINK_REF = 6;
	
	private final int productRef;
	private final int productItemRef;
	private final String code;
	private final String type;
	private final String name;
	private final int level;
	private final int productLinkRef;
	
	/**
	 * Reads from the cursor's current row; the caller must have moved the cursor onto a valid row
	 * first.
	 */
	public Component(Cursor c) {
		this.productRef = c.getInt(PRODUCT_REF);
		this.productItemRef = c.getInt(PRODUCT_ITEM_REF);
		this.code = c.getString(CODE);
		this.type = c.getString(TYPE);
		this.name = c.getString(NAME);
		this.level = c.getInt(LEVEL);
		this.productLinkRef = c.getInt(PRODUCT_LINK_REF);
	}
	
	public int getProductRef() { return this.productRef; }
	public int getProductItemRef() { return this.productItemRef; }
	public String getCode() { return this.code; }
	public String getType() { return this.type; }
	public String getName() { return this.name; }
	public int getLevel() { return this.level; }
	public int getProductLinkRef() { return this.productLinkRef; }

}

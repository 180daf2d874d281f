/*
 * Reads and writes the app's SQLite data through one shared database helper. The data covers
 * product groups, products, items and their components, search filter options and price ranges,
 * and also the user's favourites, recently viewed items, jobs with item quantities, and preferred
 * merchants. Each read runs one query, walks the cursor to build one model object per row, closes
 * the cursor and returns a list or a single object. Single-object reads return null when no row
 * matches, and the barcode and QR lookups return -1. Each write runs one statement on the writable
 * database, and the filtered product search builds its WHERE clause step by step from a
 * SearchFilter.
 */
package au.com.fenlario.caroma.plumbershandbook.data.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.data.Component;
import au.com.fenlario.caroma.plumbershandbook.data.Job;
import au.com.fenlario.caroma.plumbershandbook.data.JobProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.Merchant;
import au.com.fenlario.caroma.plumbershandbook.data.PriceRange;
import au.com.fenlario.caroma.plumbershandbook.data.Product;
import au.com.fenlario.caroma.plumbershandbook.data.ProductGroup;
import au.com.fenlario.caroma.plumbershandbook.data.ProductItem;
import au.com.fenlario.caroma.plumbershandbook.data.SearchFilterItem;
import au.com.fenlario.caroma.plumbershandbook.util.SearchFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All members are static, and the only state they share is the helper below.
 */
public class DataFactory {
	
	/**
	 * Created once, when the class is first used, so PlumbersHandbook.getContext() must already
	 * return a usable context at that point; every method reaches the database through this one
	 * instance.
	 */
	private static DataBaseHelper helper = new DataBaseHelper(PlumbersHandbook.getContext());
	
	/**
	 * Returns the groups of one category in ProductGroupSequence order, or an empty list if none
	 * match. A null PDF comes back as an empty string, so ProductGroup never sees null in that
	 * column.
	 */
	static public List<ProductGroup> getGroups(int cat_ref){
		
		List<ProductGroup> list = new ArrayList<ProductGroup>();
		
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select _id,ProductCategoryRef,ProductGroupName,Thumbnail,ifnull(PDF,'') AS PDF from ProductGroups where ProductCategoryRef = ?  order by ProductGroupSequence",
				new String[]{Integer.toString(cat_ref)}); 

		while (c.moveToNext()) { 
			ProductGroup obj = new ProductGroup(c);
			list.add(obj);

		}
		
		c.close();
		return list;
		
	} // getGroups
	
	/**
	 * Selects the same columns as getGroups, so ProductGroup is built the same way from both; if
	 * several rows matched, only the first would be used, and null is returned when none match.
	 */
	static public ProductGroup getGroup(int group_id)
	{
		
		ProductGroup data = null;
		
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select _id,ProductCategoryRef,ProductGroupName,Thumbnail,ifnull(PDF,'') AS PDF from ProductGroups where _id = ?",
				new String[] { Integer.toString(group_id) });
		
		if(c.moveToFirst())
		{
			data = new ProductGroup(c);
		}
		
		c.close();
		
		return data;
		
	} // getGroup

	/**
	 * The column list here is the same one used by getFavourites, getProduct and the filtered
	 * getProducts, and all four build Product from the cursor, so a column change must be made in
	 * every one of them. The left join keeps products that are not favourites: IsFavourite is then
	 * 0, and for a favourite it is the product's own ref.
	 */
	static public List<Product> getProducts(int group_id){
		
		List<Product> list = new ArrayList<Product>();
		
		String sql = 	"select" +
				" Products._id" +
				",ProductGroups.ProductCategoryRef" +
				",Products.Catalogue_Id" +
				",ProductGroups.ProductGroupName" +
				",Products.ProductName" +
				",Products.ImageSmall" +
				",Products.ImageLarge" +
				",Products.TechDrawingSmall" +
				",Products.TechDrawingLarge" +
				",ifnull(Products.Features,'') as Features" +
				",Products.PDF_PlumbersHandbook" +
				",Products.PDF_InstallationInstructions" + 
				", ifnull(Products.Type,'') as Type " +
				", ifnull(Products.YouTube_Video,'') as YouTube_Video" +
				", Products.SetOutS_Trap_Min" +
				", Products.SetOutS_Trap_Max" +
				", Products.SetOutP_Trap_Min" +
				", Products.SetOutP_Trap_Max" +
				", Products.Price" +
				", ifnull(Favourites.ProductRef,0) as IsFavourite" +
				", Products.HasDetailView" +
				" from ProductGroups inner join Products on ProductGroups._id = Products.ProductGroupRef" +
				" left join Favourites on Products._id = Favourites.ProductRef where ProductGroupRef = ? order by ProductName";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { Integer.toString(group_id) });  
		

		while (c.moveToNext()) { 
			Product obj = new Product(c);
			list.add(obj);

		}
		
		c.close();
		return list;
		
		
		
	} // getProducts
	
	/**
	 * The inner join on Favourites keeps only favourited products, so IsFavourite always equals
	 * the product ref here. The rows are sorted by group name and then by product name, and the
	 * list is empty when there are no favourites.
	 */
	static public List<Product> getFavourites(){

		List<Product> list = new ArrayList<Product>();
		
		String sql = 	"select" +
				" Products._id" +
				",ProductGroups.ProductCategoryRef" +
				",Products.Catalogue_Id" +
				",ProductGroups.ProductGroupName" +
				",Products.ProductName" +
				",Products.ImageSmall" +
				",Products.ImageLarge" +
				",Products.TechDrawingSmall" +
				",Products.TechDrawingLarge" +
				",ifnull(Products.Features,'') as Features" +
				",Products.PDF_PlumbersHandbook" +
				",Products.PDF_InstallationInstructions" + 
				", ifnull(Products.Type,'') as Type " +
				", ifnull(Products.YouTube_Video,'') as YouTube_Video" +
				", Products.SetOutS_Trap_Min" +
				", Products.SetOutS_Trap_Max" +
				", Products.SetOutP_Trap_Min" +
				", Products.SetOutP_Trap_Max" +
				", Products.Price" +
				", ifnull(Favourites.ProductRef,0) as IsFavourite" +
				", Products.HasDetailView" +
				" from ProductGroups inner join Products on ProductGroups._id = Products.ProductGroupRef" +
				" inner join Favourites on Products._id = Favourites.ProductRef order by ProductGroups.ProductGroupName,Products.ProductName";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,null);  
		
		
		while (c.moveToNext()) { 
			Product obj = new Product(c);
			list.add(obj);

		}
		
		c.close();
		return list;
	
	} // getFavourites
	
	/**
	 * A true flag stores the product ref with insert or replace, so a row that clashes with an
	 * existing key is replaced rather than raising an error. A false flag deletes every Favourites
	 * row for that ref, and deleting a ref that is not present changes nothing.
	 */
	static public void setProductAsFavourite(int prod_ref, boolean flag){
		
		if(flag)
		{
			helper.getWritableDatabase().execSQL("insert or replace into Favourites (ProductRef) values (?)",new String[] { Integer.toString(prod_ref) });
		}
		else
		{
			helper.getWritableDatabase().execSQL("delete from Favourites where ProductRef = ?",new String[] { Integer.toString(prod_ref) });
		}
		
	} // setProductAsFavourite
	
	
	/**
	 * Builds one query from the filter. The base "where 1=1" lets every later clause start with
	 * AND whether or not an earlier one was added. The inner join on ProductItems lets the keyword
	 * match item codes, and it also drops products that have no items. Each "?" appended to sql
	 * has its value appended to args at the same step and in the same order, so placeholder count
	 * and position always match.
	 */
	static public List<Product> getProducts(SearchFilter filter){
		
		List<Product> list = new ArrayList<Product>();
		
		String sql = 	"select" +
				" Products._id" +
				",ProductGroups.ProductCategoryRef" +
				",Products.Catalogue_Id" +
				",ProductGroups.ProductGroupName" +
				",Products.ProductName" +
				",Products.ImageSmall" +
				",Products.ImageLarge" +
				",Products.TechDrawingSmall" +
				",Products.TechDrawingLarge" +
				",ifnull(Products.Features,'') as Features" +
				",Products.PDF_PlumbersHandbook" +
				",Products.PDF_InstallationInstructions" + 
				", ifnull(Products.Type,'') as Type " +
				", ifnull(Products.YouTube_Video,'') as YouTube_Video" +
				", Products.SetOutS_Trap_Min" +
				", Products.SetOutS_Trap_Max" +
				", Products.SetOutP_Trap_Min" +
				", Products.SetOutP_Trap_Max" +
				", Products.Price" +
				", ifnull(Favourites.ProductRef,0) as IsFavourite" +
				", Products.HasDetailView" +
				 " from ProductGroups inner join Products on ProductGroups._id = Products.ProductGroupRef" +
				 " inner join ProductItems on Products._id = ProductItems.ProductRef left join Favourites on Products._id = Favourites.ProductRef" +
				 " where 1=1 ";
		
		// the free-text keyword is bound as a parameter
		List<String> args = new ArrayList<String>();
		
		// An empty keyword adds no clause. A keyword such as "pan" binds "%pan%" for a substring
		// match on ProductName and "PAN" for an exact match on ProductItemCode.
		if(filter.getKeyword().length() > 0)
		{
			sql += " AND (ProductName like ? OR ProductItemCode = ?) ";
			args.add("%" + filter.getKeyword() + "%");
			args.add(filter.getKeyword().toUpperCase());
		}
		// Every filter below, including type and price, applies only when a specific group is
		// chosen. With "Any" selected, only the keyword clause can narrow the results.
		if(filter.getCategory().equalsIgnoreCase("Any")==false)
		{
			sql += " AND ProductGroupName = ?";
			args.add(filter.getCategory());
			
			// Each selected type adds one LIKE term, and the terms are OR-ed inside a single
			// parenthesised group. For example, two types give " AND (Type LIKE ? OR Type LIKE ?)
			// " with each value wrapped in %, and an empty list adds nothing.
			if(filter.getProductType().size() > 0)
			{
				sql += " AND (";
			}
			for(int index=0; index < filter.getProductType().size(); index++)
			{
				if(index > 0)
				{
					sql += " OR ";
				}
				sql += "Type LIKE ?";
				args.add("%" + String.valueOf(filter.getProductType().get(index)) + "%");
			}
			if(filter.getProductType().size() > 0)
			{
				sql += ") ";
			}
			
			// A price bound of 0 means that side is unbounded, and the bounds are written into the
			// SQL text rather than bound as args. A minimum of 200 with a maximum of 0 gives
			// "Price >= 200". Setting both to 200 and 500 gives "(Price >= 200 AND Price <= 500)".
			if(filter.getPriceMin() != 0 || filter.getPriceMax() != 0)
			{
				if(filter.getPriceMin() != 0 && filter.getPriceMax() == 0)
				{
					sql += " AND Price >= " + filter.getPriceMin();
				}
				else if(filter.getPriceMin() == 0 && filter.getPriceMax() != 0)
				{
					sql += " AND Price <= " + filter.getPriceMax();
				}
				else if(filter.getPriceMin() != 0 && filter.getPriceMax() != 0)
				{
					sql += " AND (Price >= " + filter.getPriceMin() + " AND Price <= " + filter.getPriceMax() + ")";
				}
			}
			
			if(filter.getCategory().equalsIgnoreCase("Toilet Suites"))
			{
				// A set-out bound of 0 means no constraint on that side. A bound given alone keeps
				// the ranges that reach it, as the overlap test below does: a minimum of 150 keeps
				// a product at 100 to 150, and a maximum of 150 keeps one at 150 to 200.
				if(filter.getSTrapMin() != 0 || filter.getSTrapMax() != 0)
				{
					if(filter.getSTrapMin() != 0 && filter.getSTrapMax() == 0)
					{
						sql += " AND SetOutS_Trap_Max >= " + filter.getSTrapMin() + " AND SetOutS_Trap_Min <= SetOutS_Trap_Max";
					}
					else if(filter.getSTrapMin() == 0 && filter.getSTrapMax() != 0)
					{
						sql += " AND SetOutS_Trap_Min <= " + filter.getSTrapMax() + " AND SetOutS_Trap_Min <= SetOutS_Trap_Max";
					}
					else if(filter.getSTrapMin() != 0 && filter.getSTrapMax() != 0)
					{
						// With both bounds set, a product is kept when its set-out range overlaps
						// the filter range. For a filter of 150 to 250, a product at 100 to 160
						// stays, because 160 is not below 150 and 100 is not above 250, while a
						// product at 260 to 300 is dropped. Rows whose minimum exceeds their
						// maximum are excluded in every branch.
						sql += " AND SetOutS_Trap_Min <= SetOutS_Trap_Max AND NOT (SetOutS_Trap_Max < " + filter.getSTrapMin() + ") AND NOT (SetOutS_Trap_Min > " + filter.getSTrapMax() + ")";
					}
					else
					{
						sql += " AND SetOutS_Trap_Min > 0 AND SetOutS_Trap_Max > 0";					
					}
				}

				// The P-trap set-out follows the same rules as the S-trap block above, using the
				// SetOutP_Trap columns, and both blocks can apply together.
				if(filter.getPTrapMin() != 0 || filter.getPTrapMax() != 0)
				{
					if(filter.getPTrapMin() != 0 && filter.getPTrapMax() == 0)
					{
						sql += " AND SetOutP_Trap_Max >= " + filter.getPTrapMin() + " AND SetOutP_Trap_Min <= SetOutP_Trap_Max";
					}
					else if(filter.getPTrapMin() == 0 && filter.getPTrapMax() != 0)
					{
						sql += " AND SetOutP_Trap_Min <= " + filter.getPTrapMax() + " AND SetOutP_Trap_Min <= SetOutP_Trap_Max";
					}
					else if(filter.getPTrapMin() != 0 && filter.getPTrapMax() != 0)
					{
						sql += " AND SetOutP_Trap_Min <= SetOutP_Trap_Max AND NOT (SetOutP_Trap_Max < " + filter.getPTrapMin() + ") AND NOT (SetOutP_Trap_Min > " + filter.getPTrapMax() + ")";
					}
					else
					{
						sql += " AND SetOutP_Trap_Min > 0 AND SetOutP_Trap_Max > 0";					
					}
				}
				
				// Trap types are OR-ed inside one group, and each adds one bound arg.
				if(filter.getTrapType().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getTrapType().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "TrapType = ?";
					args.add(String.valueOf(filter.getTrapType().get(index)));
					
					// Choosing "P Trap" or "S Trap" (in any case) also matches Universal trap
					// products. For example, ["S Trap"] gives " AND (TrapType = ? OR TrapType =
					// 'Universal') ", and this extra term is a literal, so it adds no arg.
					if(filter.getTrapType().get(index).equalsIgnoreCase("P Trap") || filter.getTrapType().get(index).equalsIgnoreCase("S Trap"))
					{
						sql += " OR TrapType = 'Universal'";
					}
				}
				if(filter.getTrapType().size() > 0)
				{
					sql += ") ";
				}	
				// Inlet types are OR-ed inside one group with exact matches, and this group is
				// AND-ed with the trap group.
				if(filter.getInletType().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getInletType().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "InletType = ?";
					args.add(String.valueOf(filter.getInletType().get(index)));
				}
				if(filter.getInletType().size() > 0)
				{
					sql += ") ";
				}			
			}
			else if(filter.getCategory().equalsIgnoreCase("Baths"))
			{
				// Only a positive bath size filters, and it keeps baths at least that size. For
				// example, 1500 keeps BathSize 1675 and drops 1525 only if that is below 1500.
				if(filter.getBathSize() > 0)
				{
					sql += " AND BathSize >= " + filter.getBathSize(); 
				}
				// Colour, shape and waste position each form their own OR group of exact matches,
				// and the groups are AND-ed together, so a bath must match one choice from every
				// non-empty list.
				if(filter.getColour().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getColour().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "Color = ?";
					args.add(String.valueOf(filter.getColour().get(index)));
				}
				if(filter.getColour().size() > 0)
				{
					sql += ") ";
				}
				if(filter.getShape().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getShape().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "Shape = ?";
					args.add(String.valueOf(filter.getShape().get(index)));
				}
				if(filter.getShape().size() > 0)
				{
					sql += ") ";
				}
				if(filter.getWastePosition().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getWastePosition().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "WastePosition = ?";
					args.add(String.valueOf(filter.getWastePosition().get(index)));
				}
				if(filter.getWastePosition().size() > 0)
				{
					sql += ") ";
				}
				
			}
			else if(filter.getCategory().equalsIgnoreCase("Basins"))
			{
				// For basins, tap holes and shape are matched the same way: an OR within each list
				// and an AND between the lists.
				if(filter.getTapholes().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getTapholes().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "TapHoles = ?";
					args.add(String.valueOf(filter.getTapholes().get(index)));
				}
				if(filter.getTapholes().size() > 0)
				{
					sql += ") ";
				}				
				if(filter.getShape().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getShape().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "Shape = ?";
					args.add(String.valueOf(filter.getShape().get(index)));
				}
				if(filter.getShape().size() > 0)
				{
					sql += ") ";
				}
			}
			else if(filter.getCategory().equalsIgnoreCase("Mixer Taps"))
			{
				// Mixer taps filter on colour and location in the house, each as an OR group of
				// exact matches.
				if(filter.getColour().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getColour().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "Color = ?";
					args.add(String.valueOf(filter.getColour().get(index)));
				}
				if(filter.getColour().size() > 0)
				{
					sql += ") ";
				}
				
				if(filter.getLocationInHouse().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getLocationInHouse().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "LocationInHouse = ?";
					args.add(String.valueOf(filter.getLocationInHouse().get(index)));
				}
				if(filter.getLocationInHouse().size() > 0)
				{
					sql += ") ";
				}
			}
			else if(filter.getCategory().equalsIgnoreCase("Taps"))
			{
				// Plain taps filter on location in the house only.
				if(filter.getLocationInHouse().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getLocationInHouse().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "LocationInHouse = ?";
					args.add(String.valueOf(filter.getLocationInHouse().get(index)));
				}
				if(filter.getLocationInHouse().size() > 0)
				{
					sql += ") ";
				}				
			}
			else if(filter.getCategory().equalsIgnoreCase("Showers"))
			{
				// Spray function choices are compared exactly against the SprayFunctions column,
				// and the colour group is AND-ed after them.
				if(filter.getSprayFunction().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getSprayFunction().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "SprayFunctions = ?";
					args.add(String.valueOf(filter.getSprayFunction().get(index)));
				}
				if(filter.getSprayFunction().size() > 0)
				{
					sql += ") ";
				}				

				if(filter.getColour().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getColour().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "Color = ?";
					args.add(String.valueOf(filter.getColour().get(index)));
				}
				if(filter.getColour().size() > 0)
				{
					sql += ") ";
				}				
			}
			else if(filter.getCategory().equalsIgnoreCase("Thermostatic Mixing Valve"))
			{
				// The thermostatic mixing valve filters on inlet type, then boxed, bypass and door
				// type, each as its own OR group AND-ed with the others.
				if(filter.getInletType().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getInletType().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "InletType = ?";
					args.add(String.valueOf(filter.getInletType().get(index)));
				}
				if(filter.getInletType().size() > 0)
				{
					sql += ") ";
				}
				
				if(filter.getBoxed().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getBoxed().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					
					// "Yes" becomes '1' and any other choice becomes '0', as for Bypass below. These
					// are literals, so no args are added.
					if(filter.getBoxed().get(index).equalsIgnoreCase("Yes"))
						sql +=  "Boxed = '1'";
					else
						sql +=  "Boxed = '0'";
				}
				if(filter.getBoxed().size() > 0)
				{
					sql += ") ";
				}
				
				if(filter.getBypass().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getBypass().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					
					if(filter.getBypass().get(index).equalsIgnoreCase("Yes"))
						sql +=  "Bypass = '1'";
					else
						sql +=  "Bypass = '0'";
				}
				if(filter.getBypass().size() > 0)
				{
					sql += ") ";
				}
				
				// Door type is the only group in this branch that binds args, because the boxed
				// and bypass groups before it use literals.
				if(filter.getDoorType().size() > 0)
				{
					sql += " AND (";
				}
				for(int index=0; index < filter.getDoorType().size(); index++)
				{
					if(index > 0)
					{
						sql += " OR ";
					}
					sql +=  "DoorType = ?";
					args.add(String.valueOf(filter.getDoorType().get(index)));
				}
				if(filter.getDoorType().size() > 0)
				{
					sql += ") ";
				}				
				
			}
			else if(filter.getCategory().equalsIgnoreCase("Bathroom Accessories"))
			{
				
			}			
		}
		
		// The ProductItems join yields one row per matching item, so this grouping folds those
		// rows back to one row per product. Without it, a product with three matching items would
		// appear three times.
		sql += " GROUP BY Products._id,ProductGroups.ProductCategoryRef,Products.Catalogue_Id,ProductGroups.ProductGroupName,Products.ProductName,Products.ImageSmall,Products.ImageLarge,Products.TechDrawingSmall,Products.TechDrawingLarge,Features,Products.PDF_PlumbersHandbook,Products.PDF_InstallationInstructions,Type,YouTube_Video,Products.SetOutS_Trap_Min,Products.SetOutS_Trap_Max,Products.SetOutP_Trap_Min,Products.SetOutP_Trap_Max,Products.Price,Favourites.ProductRef,Products.HasDetailView";
		// Sorting is by group name and then by product name, the same order getFavourites uses.
		sql += " ORDER BY ProductGroupName, ProductName";

		// The args array is built in the order the placeholders were appended, and its length must
		// equal the number of "?" in sql.
		Cursor c = helper.getReadableDatabase().rawQuery(sql,args.toArray(new String[args.size()]));  
		
		while (c.moveToNext()) { 
			Product obj = new Product(c);
			list.add(obj);
		}
		
		c.close();
		return list;
		
		
		
	} // getProducts
	
	/**
	 * Finds the product whose item carries the barcode, and returns -1 when no item matches.
	 * Grouping on Products._id gives one row per product when several of its items share the code.
	 */
	static public int getProductIDForBarcode(String barcode){
		
		int productID = -1;
		
		String sql = "SELECT Products._id FROM Products inner join ProductItems on Products._id = ProductItems.ProductRef WHERE Barcode = ?";
		sql += " GROUP BY Products._id";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { String.valueOf(barcode) });  
		
		// When more than one product matches, the last row read wins.
		while (c.moveToNext()) { 
			productID = c.getInt(0);
		}
		
		c.close();
		return productID;
		
	} // getProductIDForBarcode
	
	/**
	 * Matches the QR code against Products directly, returning -1 if none match and the last row's
	 * id if several match.
	 */
	static public int getProductIDForQR(String qr){
		
		int productID = -1;
		
		String sql = "SELECT Products._id FROM Products WHERE QRCode = ?";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { String.valueOf(qr) });  
		
		while (c.moveToNext()) { 
			productID = c.getInt(0);
		}
		
		c.close();
		return productID;
		
	} // getProductIDForQR

	/**
	 * Uses the same columns and Favourites left join as getProducts, filtered to one product id,
	 * and returns null when the id is unknown.
	 */
	static public Product getProduct(int productId)
	{
		Product data = null;
		
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select Products._id" +
				",ProductGroups.ProductCategoryRef" +
				",Products.Catalogue_Id" +
				",ProductGroups.ProductGroupName" +
				",Products.ProductName" +
				",Products.ImageSmall" +
				",Products.ImageLarge" +
				",Products.TechDrawingSmall" +
				",Products.TechDrawingLarge" +
				",ifnull(Products.Features,'') as Features" +
				",Products.PDF_PlumbersHandbook" +
				",Products.PDF_InstallationInstructions" + 
				", ifnull(Products.Type,'') as Type" +
				", ifnull(Products.YouTube_Video,'') as YouTube_Video" +
				", Products.SetOutS_Trap_Min" +
				", Products.SetOutS_Trap_Max" +
				", Products.SetOutP_Trap_Min" +
				", Products.SetOutP_Trap_Max" +
				", Products.Price" +
				", ifnull(Favourites.ProductRef,0) as IsFavourite" +
				", Products.HasDetailView" +
				" from ProductGroups inner join Products on ProductGroups._id = Products.ProductGroupRef" +
				" left join Favourites on Products._id = Favourites.ProductRef where Products._id = ?",
				new String[] { Integer.toString(productId) });
		
		if(c.moveToFirst())
		{
			data = new Product(c);
		}
		
		c.close();
		
		return data;
		
	} // getProduct
	
	/**
	 * Items with the code 'Required' are left out. The rest come in ProductItemSequence order, and
	 * each row also carries its group name and category from the joins.
	 */
	static public List<ProductItem> getItems(int product_id){
		
		List<ProductItem> list = new ArrayList<ProductItem>();
		
		String sql = "select ProductItems._id,ProductItems.ProductItemCode,ProductItems.ProductItemName,ProductGroups.ProductGroupName,ProductItems.RRP,ProductItems.ProductRef,ProductGroups.ProductCategoryRef" + 
				" from ProductItems inner join Products on ProductItems.ProductRef = Products._id inner join ProductGroups on Products.ProductGroupRef = ProductGroups._id" +
				" where ProductItems.ProductRef = ? and ProductItems.ProductItemCode  <> 'Required'  order by ProductItems.ProductItemSequence";

		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { Integer.toString(product_id) });

		while (c.moveToNext()) { 
			ProductItem obj = new ProductItem(c);
			list.add(obj);

		}
		
		c.close();
		return list;
		
	} // getItems
	
	/**
	 * Looks an item up by its exact code and returns null when no item matches; when codes repeat,
	 * the first row returned is used.
	 */
	static public ProductItem getItem(String code)
	{
		
		ProductItem item = null;
		
		String sql = "select ProductItems._id,ProductItems.ProductItemCode,ProductItems.ProductItemName,ProductGroups.ProductGroupName,ProductItems.RRP,ProductItems.ProductRef,ProductGroups.ProductCategoryRef" + 
				" from ProductItems inner join Products on ProductItems.ProductRef = Products._id inner join ProductGroups on Products.ProductGroupRef = ProductGroups._id" +
				" where ProductItems.ProductItemCode = ? ";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { code });

		// A fresh cursor starts before the first row, so this moveToNext reads the first match
		// just as moveToFirst would.
		if(c.moveToNext())
		{
			item = new ProductItem(c);
		}

		c.close();
		
		return item;
		
	} // getItem
	
	/**
	 * Suggests up to 75 items for typed text. The text may appear anywhere in the group name
	 * joined to the item name by a space, or at the start of the item code. Quantity is the
	 * constant 1, so the rows build JobProductItem in the same form as job line items.
	 */
	static public List<JobProductItem> getSuggestedItems(String token){
		
		List<JobProductItem> list = new ArrayList<JobProductItem>();
		
		// Empty text returns an empty list without running a query.
		if(token.length() > 0)
		{
			String sql = "select ProductItems.ProductRef,ProductItems._id,ProductGroups.ProductCategoryRef,Products.Catalogue_Id,ProductGroups.ProductGroupName,ProductItems.ProductItemName,ProductItems.ProductItemCode,Products.ImageSmall,Products.PDF_PlumbersHandbook,ProductItems.RRP,ifnull(Favourites.ProductRef,0) as IsFavourite,Products.HasDetailView, 1 AS Quantity" + 
					" from ProductItems inner join Products on ProductItems.ProductRef = Products._id inner join ProductGroups on Products.ProductGroupRef = ProductGroups._id" +
					" left join Favourites on Products._id = Favourites.ProductRef where ProductGroups.ProductGroupName || ' ' || ProductItems.ProductItemName LIKE ?  OR ProductItems.ProductItemCode Like ? order by Products.ProductName,ProductItems.ProductItemCode limit 75";
			
			// For the text "bas", the name test binds "%bas%", a substring match, and the code
			// test binds "bas%", a prefix match.
			Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { "%" + token + "%","" + token + "%" });
			while (c.moveToNext()) { 
				JobProductItem obj = new JobProductItem(c);
				list.add(obj);
			}

			c.close();			
		}
		
		return list;
		
	} // getSuggestedItems
	
	/**
	 * Returns the four most recently viewed items, newest first by ItemsRecent.Timestamp. The join
	 * needs both the item id and the product ref to match, and the columns match
	 * getSuggestedItems, including a Quantity of 1.
	 */
	static public List<JobProductItem> getRecentItems(){
		
		List<JobProductItem> list = new ArrayList<JobProductItem>();
		
		String sql = "select ProductItems.ProductRef,ProductItems._id,ProductGroups.ProductCategoryRef,Products.Catalogue_Id,ProductGroups.ProductGroupName,ProductItems.ProductItemName,ProductItems.ProductItemCode,Products.ImageSmall,Products.PDF_PlumbersHandbook,ProductItems.RRP,ifnull(Favourites.ProductRef,0) as IsFavourite,Products.HasDetailView, 1 AS Quantity" + 
				" from ProductItems inner join Products on ProductItems.ProductRef = Products._id inner join ProductGroups on Products.ProductGroupRef = ProductGroups._id" +
				" inner join ItemsRecent on ProductItems._id = ItemsRecent._id and ProductItems.ProductRef = ItemsRecent.ProductRef left join Favourites on Products._id = Favourites.ProductRef order by ItemsRecent.Timestamp DESC limit 4";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,null);
		while (c.moveToNext()) { 
			JobProductItem obj = new JobProductItem(c);
			list.add(obj);
		}

		c.close();			
		return list;
		
	} // getRecentItems
	
	/**
	 * Stores the current time in milliseconds since the epoch. Insert or replace means that
	 * viewing an item whose row already exists under the table's key replaces that row, which
	 * moves the item back to the top of getRecentItems.
	 */
	static public void setItemAsRecent(int itemID, int productID){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "insert or replace into  ItemsRecent ( _id,ProductRef,Timestamp) values (?,?,?)";
		db.execSQL(sql,new String[]{Integer.toString(itemID), Integer.toString(productID), Long.toString(new Date().getTime())});
	}
	
	/**
	 * Returns one item's components in Sequence order, leaving out rows whose code is 'Required',
	 * as getItems does.
	 */
	static public List<Component> getComponents(int product_id, int product_item_id){
		
		List<Component> list = new ArrayList<Component>();
		
		String sql = "select ProductRef,ProductItemRef,ProductItemCode,ComponentType,ProductItemName,Level,ProductLinkRef from ProductComponents where ProductRef = ? and ProductItemRef = ? and ProductItemCode  <> 'Required'  order by Sequence";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { Integer.toString(product_id),Integer.toString(product_item_id) });

		while (c.moveToNext()) { 
			Component obj = new Component(c);
			list.add(obj);

		}
		
		c.close();
		return list;
		
	} // getComponents
	
	/**
	 * Loads the selectable options for one group and filter type in Sequence order. Each option is
	 * built by SearchFilterItem.fromCursor, and the list is empty when the pair has no options.
	 */
	static public List<SearchFilterItem> getSearchFilterItems(String groupName, String filterType)
	{
		List<SearchFilterItem> list = new ArrayList<SearchFilterItem>();
		
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select Title,Icon from ProductTypes where GroupName= ? and FilterType= ? order by Sequence",
				new String[] { groupName , filterType });  

		while (c.moveToNext()) { 
			SearchFilterItem obj = SearchFilterItem.fromCursor(c);
			list.add(obj);
		}
		
		c.close();

		return list;
		
	} // getSearchFilterItems
	
	/**
	 * The left joins keep jobs that have no items. For those jobs SUM has no values, so TotalPrice
	 * and TotalQty come back as SQL NULL. For one job with 2 of an item at RRP 100 and 1 at 50,
	 * TotalPrice is 250 and TotalQty is 3. Rows are sorted by DateCreated, ascending.
	 */
	static public List<Job> getJobs(){
		
		List<Job> list = new ArrayList<Job>();

		String sql = "select Jobs._id,Title,Suburb,DateCreated,SUM(RRP*Quantity) AS TotalPrice,SUM(Quantity) AS TotalQty from Jobs" +
				" left join JobProductItems on Jobs._id = JobProductItems.JobId" +
				" left join ProductItems on JobProductItems.ProductId = ProductItems.ProductRef and JobProductItems.ItemId = ProductItems._id" +
				" group by Jobs._id,Title,Suburb,DateCreated order by DateCreated";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,null);

		while (c.moveToNext()) { 
			Job obj = new Job(c);
			list.add(obj);
		}
		
		c.close();
		return list;
		
	} // getJobs
	
	static public Job getJob(int job_id){
		
		Job obj = null;
		
		// This query uses the same totals query as getJobs. Filtering with HAVING on the grouped
		// _id returns just the one job's row, and null is returned if the id does not exist.
		String sql = "select Jobs._id,Title,Suburb,DateCreated,SUM(RRP*Quantity) AS TotalPrice,SUM(Quantity) AS TotalQty from Jobs" +
				" left join JobProductItems on Jobs._id = JobProductItems.JobId" +
				" left join ProductItems on JobProductItems.ProductId = ProductItems.ProductRef and JobProductItems.ItemId = ProductItems._id" +
				" group by Jobs._id,Title,Suburb,DateCreated having Jobs._id = ?";

		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { Integer.toString(job_id) });

		if(c.moveToFirst())
		{
			obj = new Job(c);
		}
		
		c.close();
		return obj;
		
	} // getJob
	
	/**
	 * DateCreated is the current time in milliseconds since the epoch, bound as text. The _id is
	 * not given here, so it comes from the table.
	 */
	static public void createJob(String name, String suburb){
		helper.getWritableDatabase().execSQL("insert into Jobs (Title,Suburb,DateCreated) values (?,?,?)",new String[] { name,suburb,Long.toString(new Date().getTime()) }); 
	} // createJob

	static public void deleteJob(int id){
		helper.getWritableDatabase().execSQL("delete from Jobs where _id = ?",new String[] { Integer.toString(id) }); 
	} // deleteJob

	/**
	 * Both title and suburb are overwritten together, and an unknown id updates no rows.
	 */
	static public void updateJob(int id, String title, String suburb){
		helper.getWritableDatabase().execSQL("update Jobs set Title = ?,Suburb = ? where _id = ?",new String[] { title,suburb,Integer.toString(id) }); 
	} // updateJob
	
	/**
	 * The key is the triple of job, product and item, so each item appears at most once per job
	 * and its quantity accumulates.
	 */
	static public void addProductToJob(int jobId, int productId, int itemId, int qty){
		
		ContentValues cv = new ContentValues();
		cv.put("JobId",jobId);
		cv.put("ProductId",productId);
		cv.put("ItemId",itemId);
		cv.put("Quantity",qty);

		// the row already exists, so add to its quantity instead
		if(helper.getWritableDatabase().insert("JobProductItems", null, cv) == -1)
		{
			// Adding 3 of an item already held at 2 leaves Quantity at 5. qty is an int written
			// into the SQL text, while the three key values are bound.
			helper.getWritableDatabase().execSQL("update JobProductItems set Quantity = Quantity + " + qty + " where JobId = ? AND ProductId = ? AND ItemId = ?",new String[] { Integer.toString(jobId),Integer.toString(productId),Integer.toString(itemId) }); 
		}
		
	} // addProductToJob
	
	/**
	 * Returns a job's items sorted by product name, with the quantity stored for the job. The
	 * inner joins drop any job line whose product or item is not found in the catalogue tables.
	 */
	static public List<JobProductItem> getJobProducts(int job_id){
		
		List<JobProductItem> list = new ArrayList<JobProductItem>();
		
		String sql = 	"select ProductItems.ProductRef,ProductItems._id,ProductGroups.ProductCategoryRef,Products.Catalogue_Id,ProductGroups.ProductGroupName,ProductItems.ProductItemName,ProductItems.ProductItemCode" +
						",Products.ImageSmall,Products.PDF_PlumbersHandbook,ProductItems.RRP,ifnull(Favourites.ProductRef,0) as IsFavourite,Products.HasDetailView,JobProductItems.Quantity" + 
						" from ProductGroups inner join Products on ProductGroups._id = Products.ProductGroupRef" +
						" inner join ProductItems on Products._id = ProductItems.ProductRef" +
						" inner join JobProductItems on ProductItems.ProductRef = JobProductItems.ProductId and ProductItems._id = JobProductItems.ItemId" +
						" left join Favourites on Products._id = Favourites.ProductRef where JobId = ? order by ProductName";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { Integer.toString(job_id) });

		while (c.moveToNext()) { 
			JobProductItem obj = new JobProductItem(c);
			list.add(obj);
		}
		
		c.close();
		return list;
		
	} // getJobProducts
	
	/**
	 * Removes one item from one job. All three keys are required, so the same item in other jobs
	 * is untouched.
	 */
	static public void deleteJobProduct(int job_id, int product_id, int item_id){
		helper.getWritableDatabase().delete("JobProductItems","JobId = ? AND ProductId = ? AND ItemId = ?",new String[] { Integer.toString(job_id),Integer.toString(product_id),Integer.toString(item_id) });
	} // deleteJobProduct
	
	/**
	 * Sets the quantity outright, unlike addProductToJob, which adds to it; an unmatched key
	 * triple updates nothing.
	 */
	static public void setJobProductQty(int job_id, int product_id, int item_id, int qty){
		helper.getWritableDatabase().execSQL("update JobProductItems set Quantity = ?  where JobId = ? and ProductId = ? AND ItemId = ?",new String[] { Integer.toString(qty), Integer.toString(job_id),Integer.toString(product_id),Integer.toString(item_id) }); 
	} // setJobProductQty
	
	/**
	 * Returns the price slider bounds and step for one group, or null when the group has no
	 * PriceRanges row.
	 */
	static public PriceRange getPriceRange(String groupName)
	{
		PriceRange obj = null;
		
		String sql = "select GroupName,PriceMin,PriceMax,Increment from PriceRanges where GroupName = ?";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { groupName });

		if(c.moveToFirst())
		{
			obj = new PriceRange(c);
		}

		c.close();
		
		return obj;
		
	} // getPriceRange
	
	/**
	 * Lists the stored merchants sorted by name, and the list is empty when none have been added.
	 */
	static public List<Merchant> getPreferredMerchants(){
		
		List<Merchant> list = new ArrayList<Merchant>();
		
		String sql = "select Account,Name,Name2,State,Postcode,Distance from Merchants order by Name";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,null);

		while (c.moveToNext()) { 
			Merchant obj = new Merchant(c);
			list.add(obj);
		}
		
		c.close();
		return list;
		
	} // getPreferredMerchants
	
	/**
	 * Returns the merchant with the account, or null if none; if accounts repeat, the first row
	 * read is used.
	 */
	static public Merchant getPreferredMerchant(String account){
		
		Merchant obj = null;
		
		String sql = "select Account,Name,Name2,State,Postcode,Distance from Merchants where Account = ?";
		
		Cursor c = helper.getReadableDatabase().rawQuery(sql,new String[] { account });

		if(c.moveToNext())
		{
			obj = new Merchant(c);
		}
		
		c.close();
		return obj;
		
	} // getPreferredMerchant
	
	/**
	 * The result of the insert is not checked, so if the insert is rejected the table is left
	 * unchanged and the caller is not told.
	 */
	static public void addPreferredMerchant(String account, String name, String name2, String state, String postcode, double distance){
		
		ContentValues cv = new ContentValues();
		cv.put("Account",account);
		cv.put("Name",name);
		cv.put("Name2",name2);
		cv.put("State",state);
		cv.put("Postcode",postcode);
		cv.put("Distance",distance);
		
		helper.getWritableDatabase().insert("Merchants", null, cv);
		
	} // addPreferredMerchant
	
	/**
	 * Deletes every stored merchant row with this account, and an unknown account changes nothing.
	 */
	static public void removePreferredMerchant(String account){
		
		helper.getWritableDatabase().execSQL("delete from Merchants where Account = ?",new String[] { account });
		
	} // removePreferredMerchant

} // DataFactory

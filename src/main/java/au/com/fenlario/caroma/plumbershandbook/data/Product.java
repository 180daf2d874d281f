/*
 * Each instance holds one product row read from a Cursor: fixed catalogue fields, plus two flags
 * that can change while the app runs (favourite and selected). The brand id drives the logo,
 * background colour and text colour lookups, and the colours are read through the app-wide static
 * context. The S-trap and P-trap getters turn the stored minimum and maximum set-out values into
 * display text in millimetres. The only way to build one is from a cursor that is already
 * positioned on a row.
 */
package au.com.fenlario.caroma.plumbershandbook.data;

import android.database.Cursor;

import au.com.fenlario.caroma.plumbershandbook.PlumbersHandbook;
import au.com.fenlario.caroma.plumbershandbook.R;

public class Product {

    /**
     * brand_id holds the ProductCategoryRef column, and the three brand switches below use it as
     * their key.
     */
    private final int id, brand_id, catalogue_id;
    /**
     * Every string is copied from its column as it is, so a NULL column leaves the field null. The
     * set-out minimum and maximum stay as text and are only joined into a range when read.
     */
    private final String group_name, name, heroImageSmall, techDrawingSmall, heroImageLarge, techDrawingLarge, features, pdf_plumbers_handbook, pdf_installation_instructions, type, video, setOutSTrapMin, setOutSTrapMax, setOutPTrapMin, setOutPTrapMax;
    private final float price;
    /**
     * isFavourite starts from the IsFavourite column and can change after that. isSelected is
     * never read from the cursor, so it starts false.
     */
    private boolean isFavourite, isSelected;
    private final boolean hasDetailsView;

    /**
     * The cursor must be positioned on a row and must carry every column named below.
     * getColumnIndex gives -1 for a column that is missing.
     */
    public Product(Cursor c) {
        this.id = c.getInt(c.getColumnIndex("_id"));
        this.brand_id = c.getInt(c.getColumnIndex("ProductCategoryRef"));
        this.catalogue_id = c.getInt(c.getColumnIndex("Catalogue_Id"));
        this.group_name = c.getString(c.getColumnIndex("ProductGroupName"));
        this.name = c.getString(c.getColumnIndex("ProductName"));
        this.heroImageSmall = c.getString(c.getColumnIndex("ImageSmall"));
        this.techDrawingSmall = c.getString(c.getColumnIndex("TechDrawingSmall"));
        this.heroImageLarge = c.getString(c.getColumnIndex("ImageLarge"));
        this.techDrawingLarge = c.getString(c.getColumnIndex("TechDrawingLarge"));
        this.features = c.getString(c.getColumnIndex("Features"));
        this.pdf_plumbers_handbook = c.getString(c.getColumnIndex("PDF_PlumbersHandbook"));
        this.pdf_installation_instructions = c.getString(c.getColumnIndex("PDF_InstallationInstructions"));
        this.type = c.getString(c.getColumnIndex("Type"));
        this.video = c.getString(c.getColumnIndex("YouTube_Video"));
        this.setOutSTrapMin = c.getString(c.getColumnIndex("SetOutS_Trap_Min"));
        this.setOutSTrapMax = c.getString(c.getColumnIndex("SetOutS_Trap_Max"));
        this.setOutPTrapMin = c.getString(c.getColumnIndex("SetOutP_Trap_Min"));
        this.setOutPTrapMax = c.getString(c.getColumnIndex("SetOutP_Trap_Max"));
        this.price = c.getFloat(c.getColumnIndex("Price"));
        // Any positive value counts as true, so 0 and negative values give false. HasDetailView
        // below follows the same rule.
        this.isFavourite = (c.getInt(c.getColumnIndex("IsFavourite")) > 0);
        this.hasDetailsView = (c.getInt(c.getColumnIndex("HasDetailView")) > 0);
    }

    public int getID() {
        return id;
    }

    public int getBrandId() {
        return brand_id;
    }

    public int getCatalogueId() {
        return catalogue_id;
    }

    /**
     * Only brand ids 1, 2, 3, 4 and 8 have a logo. Any other id returns 0, which is never a valid
     * resource id, so callers should check for it before showing the image.
     */
    public int getBrandLogoResource() {
        switch (brand_id) {
            case 1:
                return R.drawable.logo_caroma_small;
            case 2:
                return R.drawable.logo_dorf_small;
            case 3:
                return R.drawable.logo_fowler_small;
            case 4:
                return R.drawable.logo_stylus_small;
            case 8:
                return R.drawable.logo_cristina_small;
            default:
                return 0;
        }
    }

    /**
     * The colour is looked up on each call, not cached. An unknown brand gives 0, which as an ARGB
     * value is fully transparent.
     */
    public int getBrandColor() {
        switch (brand_id) {
            case 1:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.caroma);
            case 2:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.dorf);
            case 3:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.fowler);
            case 4:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.stylus);
            case 8:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.cristina);
            default:
                return 0;
        }
    }

    /**
     * Uses the same brand ids as getBrandLogoResource and getBrandColor, so a new brand has to be
     * added to all three switches.
     */
    public int getTextColor() {
        switch (brand_id) {
            case 1:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.caroma_text);
            case 2:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.dorf_text);
            case 3:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.fowler_text);
            case 4:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.stylus_text);
            case 8:
                return PlumbersHandbook.getContext().getResources().getColor(R.color.cristina_text);
            default:
                return 0;
        }
    }

    public String getGroupName() {
        return group_name;
    }

    public String getName() {
        return name;
    }

    public String getHeroImageSmall() {
        return heroImageSmall;
    }

    public String getTechnicalDrawingSmall() {
        return techDrawingSmall;
    }

    public String getHeroImageLarge() {
        return heroImageLarge;
    }

    public String getTechnicalDrawingLarge() {
        return techDrawingLarge;
    }

    public String getFeatures() {
        return features;
    }

    public String getPDF_PlumbersHandbook() {
        return pdf_plumbers_handbook;
    }

    public String getPDF_InstallationInstructions() {
        return pdf_installation_instructions;
    }

    public String getType() {
        return type;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Equal bounds give a single value: min "90" and max "90" give "90mm", while min "90" and max
     * "230" give "90mm to 230mm". If either bound is null the result is "". The check is a text
     * comparison, so "90" and "90.0" count as different.
     */
    public String getSetOutSTrap() {
        String value = "";

        if (setOutSTrapMin != null && setOutSTrapMax != null) {
            if (setOutSTrapMin.equalsIgnoreCase(setOutSTrapMax))
                value = String.format("%smm", setOutSTrapMin);
            else
                value = String.format("%smm to %smm", setOutSTrapMin, setOutSTrapMax);
        }

        return value;
    }

    /**
     * Follows the same rules as getSetOutSTrap, applied to the P-trap bounds.
     */
    public String getSetOutPTrap() {
        String value = "";

        if (setOutPTrapMin != null && setOutPTrapMax != null) {
            if (setOutPTrapMin.equalsIgnoreCase(setOutPTrapMax))
                value = String.format("%smm", setOutPTrapMin);
            else
                value = String.format("%smm to %smm", setOutPTrapMin, setOutPTrapMax);
        }

        return value;
    }

    public float getPrice() {
        return price;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    /**
     * Changes only this in-memory object. Nothing here writes the change back to the database.
     */
    public void setFavourite(boolean favourite) {
        this.isFavourite = favourite;
    }

    public boolean hasDetailsView() {
        return hasDetailsView;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selection exists only in memory and starts false for every new instance.
     */
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}

package au.com.fenlario.caroma.plumbershandbook.data;

import au.com.fenlario.caroma.plumbershandbook.data.helpers.DataFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One requested part in an ETA answer. Its name and brand come from the catalogue item with the
 * same code; the date stays null until the answer gives one.
 */
public class ETAItem {

	private final String code;
	private final String name;
	private final int brand_id;
	private Date date = null;

	public ETAItem(String code) {
		this.code = code;
		ProductItem item = DataFactory.getItem(code);
		this.name = item != null ? item.getName() : "";
		this.brand_id = item != null ? item.getBrandID() : 0;
	}

	/**
	 * Takes the CODZ value of the answer, a date as yyyyMMdd. A value that is not a date leaves
	 * the date unknown.
	 */
	public void setDate(String codz) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			format.setLenient(false);
			this.date = format.parse(codz);
		} catch (ParseException e) {
			this.date = null;
		}
	}

	public String getCode() { return this.code; }
	public String getName() { return this.name; }
	public int getBrandID() { return this.brand_id; }
	public Date getDate() { return this.date; }
}

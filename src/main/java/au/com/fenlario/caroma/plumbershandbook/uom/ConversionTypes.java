/*
 * Lists the kinds of quantity the converters cover, one converter class per kind.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public enum ConversionTypes {

	LENGTH,
	AREA,
	VOLUME,
	MASS,
	TEMPERATURE;

}

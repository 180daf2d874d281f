/*
 * Volume units. VolumeUnitConverter looks them up by ordinal, so their order matters.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public enum UnitsVolume {
	MILLIMETER_CUBE,
	CENTIMETER_CUBE,
	METER_CUBE,
	MILLILITRE,
	LITRE,
	INCH_CUBE,
	FOOT_CUBE,
	GALLON,
	TEA_SPOON,
	TABLE_SPOON,
	PINT,
	QUART;
}

/*
 * Area units. AreaUnitConverter looks them up by ordinal, so their order matters.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public enum UnitsArea {
	METER_SQ,
	KILOMETER_SQ,
	INCH_SQ,
	FOOT_SQ,
	YARD_SQ,
	MILE_SQ,
	ACRE,
	HECTARE;
}

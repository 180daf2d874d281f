/*
 * Length units. LengthUnitConverter looks them up by ordinal, so their order matters.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public enum UnitsLength {
	MILLIMETER,
	CENTIMETER,
	METER,
	KILOMETER,
	INCH,
	FOOT,
	YARD,
	MILE;
}

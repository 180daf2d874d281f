/*
 * Mass units. MassUnitConverter looks them up by ordinal, so their order matters.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public enum UnitsMass {

	MILLIGRAM,
	GRAM,
	KILOGRAM,
	OUNCE,
	POUND,
	STONE,
	TONNE;

}

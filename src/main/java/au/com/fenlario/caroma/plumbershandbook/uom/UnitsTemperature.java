/*
 * Temperature scales. TemperatureUnitConverter looks them up by ordinal.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public enum UnitsTemperature {
	CELSIUS,
	FAHRENHEIT,
	KELVIN;
}

/*
 * Converts temperatures, which need offsets rather than a single factor, by overriding
 * ConvertNumber so that every conversion goes through Celsius. getMultiplier returns 0 and is not
 * called by this override.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public final class TemperatureUnitConverter extends UnitConverter {
	
	private double FIVE_NINTHS = 0.555555555555;
	private final double NINE_FIFTHS = 9.0 / 5.0;

	@Override
	double getMultiplier(int unit) {
		return 0;
	}
	
	@Override
	public double ConvertNumber(double number, int fromUnit, int toUnit) {
		double convertedNumber = number;
		
		if (fromUnit != toUnit) {
			//convert it to Celsius first
			double numberInCelsius = convertedNumber;
			// For example, 212 °F becomes (212 − 32) × 5/9 = 100 °C, and converting that to KELVIN
			// adds 273.15 to give 373.15. CELSIUS falls to the default case in both switches and
			// is left unchanged.
			switch (UnitsTemperature.values()[fromUnit]) {
			case FAHRENHEIT:
				numberInCelsius = numberInCelsius - 32.0;
				numberInCelsius = numberInCelsius * FIVE_NINTHS;
				break;
				
			case KELVIN:
				numberInCelsius = numberInCelsius - 273.15;
				break;
				
			default:
				break;
			}
			
			//now convert it from Celsius to the required units
			convertedNumber = numberInCelsius;
			switch (UnitsTemperature.values()[toUnit]) {
			case FAHRENHEIT:
				convertedNumber = convertedNumber * NINE_FIFTHS + 32.0;
				break;
				
			case KELVIN:
				convertedNumber = convertedNumber + 273.15;
				break;
				
			default:
				break;
			}
			
		}
		
		return convertedNumber;
	}

}

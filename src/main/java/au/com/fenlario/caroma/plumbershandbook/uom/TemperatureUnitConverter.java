package au.com.fenlario.caroma.plumbershandbook.uom;

public final class TemperatureUnitConverter extends UnitConverter {
	
	private double FIVE_NINTHS = 0.555555555555;
	private final double NINE_FIVTHS = 9.0 / 5.0;

	/**
	 * Unused, because ConvertNumber is overridden; temperature scales need an offset, not only a
	 * factor.
	 */
	@Override
	double getMultiplier(int unit) {
		return 0;
	}
	
	@Override
	public double ConvertNumber(double number, int fromUnit, int toUnit) {
		double convertedNumber = number;
		
		if (fromUnit != toUnit) {
			//convert it to Celsius first
			double numberInCelcius = convertedNumber;
			switch (UnitsTemperature.values()[fromUnit]) {
			case FAHRENHEIT:
				numberInCelcius = numberInCelcius - 32.0;
				numberInCelcius = numberInCelcius * FIVE_NINTHS;
				break;
				
			case KELVIN:
				numberInCelcius = numberInCelcius - 273.15;
				break;
				
			default:
				break;
			}
			
			//now convert it from Celsius to the required units
			convertedNumber = numberInCelcius;
			switch (UnitsTemperature.values()[toUnit]) {
			case FAHRENHEIT:
				convertedNumber = convertedNumber * 1.8 + 32.0;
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

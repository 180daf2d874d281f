/*
 * Maps each UnitsVolume ordinal to cubic metres for UnitConverter. METER_CUBE takes the default of
 * 1, and MILLILITRE and CENTIMETER_CUBE share 1e-6. For example, 1 litre in millilitres is 1e-3 /
 * 1e-6 = 1000.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public final class VolumeUnitConverter extends UnitConverter {

	@Override
	double getMultiplier(int unit) {
		
		double multiplier = 1;
		
		// An ordinal outside 0 to 11 throws ArrayIndexOutOfBoundsException here.
		switch (UnitsVolume.values()[unit]) {
		case MILLIMETER_CUBE:
			multiplier = 1e-9;
			break;
			
		case CENTIMETER_CUBE:
			multiplier = 1e-6;
			break;
			
		case MILLILITRE:
			multiplier = 1e-6;
			break;
			
		case LITRE:
			multiplier = 1e-3;
			break;
			
		case INCH_CUBE:
			multiplier = 16.387064e-6;
			break;
			
		case FOOT_CUBE:
			multiplier = 28.316846e-3;
			break;
			
		case GALLON:
			multiplier = 3.785411784e-3;
			break;
			
		case TEA_SPOON:
			multiplier = 4.92892159375e-6;
			break;
			
		case TABLE_SPOON:
			multiplier = 1.47867647813e-5;
			break;
			
		case PINT:
			multiplier = 568.261e-6;
			break;
			
		case QUART:
			multiplier = 1136.5225e-6;
			break;
			
		default:
			multiplier = 1;
			break;
		}
		
		return multiplier;
		
	}

}

/*
 * Maps each UnitsMass ordinal to kilograms for UnitConverter, with KILOGRAM taking the default
 * factor of 1. For example, 1 stone in pounds is 6.35029 / 0.45359237 ≈ 14.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public final class MassUnitConverter extends UnitConverter {

	@Override
	double getMultiplier(int unit) {
		
		double multiplier = 1;
		
		switch (UnitsMass.values()[unit]) {
		case MILLIGRAM:
			multiplier = 1e-6;
			break;
			
		case GRAM:
			multiplier = 1e-3;
			break;
			
		case OUNCE:
			multiplier = 0.0283495;
			break;
			
		case POUND:
			multiplier = 0.45359237;
			break;
			
		case STONE:
			multiplier = 6.35029;
			break;
			
		case TONNE:
			multiplier = 1000.0;
			break;
			
		default:
			multiplier = 1;
			break;
		}
		
		return multiplier;
	}

}

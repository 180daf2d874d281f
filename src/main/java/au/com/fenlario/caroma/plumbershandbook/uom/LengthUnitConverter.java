/*
 * Maps each UnitsLength ordinal to its size in metres for the base class's two-step conversion,
 * with METER taking the default of 1. For example, 2 feet in inches is 2 × 0.3048 / 0.0254 = 24.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public final class LengthUnitConverter extends UnitConverter {

	@Override
	double getMultiplier(int unit) {
		double multiplier = 1;
		
		// An ordinal outside 0 to 7 throws ArrayIndexOutOfBoundsException here.
		switch (UnitsLength.values()[unit]) {
		case MILLIMETER:
			multiplier = 0.001;
			break;
			
		case CENTIMETER:
			multiplier = 0.01;
			break;
			
		case KILOMETER:
			multiplier = 1000.0;
			break;
			
		case INCH:
			multiplier = 0.0254;
			break;
			
		case FOOT:
			multiplier = 0.3048;
			break;
			
		case YARD:
			multiplier = 0.9144;
			break;
			
		case MILE:
			multiplier = 1609.344;
			break;
			
		default:
			multiplier = 1;
			break;
		}
		
		return multiplier;
	}

}

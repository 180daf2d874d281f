/*
 * Gives the factor that turns one unit of each UnitsArea constant into square metres, where the
 * int is the constant's ordinal. METER_SQ falls to the default factor of 1. For example, ACRE to
 * HECTARE is 4046.8564224 / 10000 ≈ 0.405.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public final class AreaUnitConverter extends UnitConverter {

	@Override
	double getMultiplier(int unit) {
		
		double multiplier = 1;
		
		switch (UnitsArea.values()[unit]) {
		case KILOMETER_SQ:
			multiplier = 1e+6;
			break;
			
		case INCH_SQ:
			multiplier = 0.00064516;
			break;
			
		case FOOT_SQ:
			multiplier = 0.09290304;
			break;
			
		case YARD_SQ:
			multiplier = 0.83612736;
			break;
			
		case MILE_SQ:
			multiplier = 2.58998811e+6;
			break;
			
		case ACRE:
			multiplier = 4046.8564224;
			break;
			
		case HECTARE:
			multiplier = 10000.0;
			break;
			
		default:
			multiplier = 1;
			break;
		}

		return multiplier;
	}

}

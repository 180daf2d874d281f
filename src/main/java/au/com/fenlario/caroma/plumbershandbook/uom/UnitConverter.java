/*
 * Converts between units of one quantity by scaling the value into a base unit with the source
 * factor and out of it with the target factor, both supplied by subclasses. Equal units return the
 * input unchanged.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

public abstract class UnitConverter {
	
	public double ConvertNumber(double number, int fromUnit, int toUnit) {
			
		double convertedNumber = number;
		
		if (fromUnit != toUnit) {
			//convert it to the base unit first
			convertedNumber = (number * getMultiplier(fromUnit)) / getMultiplier(toUnit);
		}
		
		return convertedNumber;
	}
	
	abstract double getMultiplier(int unit);
	

}

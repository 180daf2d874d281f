/*
 * Checks each unit converter against known factors and the temperature converter against fixed
 * points. Units are passed as enum ordinals, so these cases depend on the enum order staying as it
 * is.
 */
package au.com.fenlario.caroma.plumbershandbook.uom;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The converters' rules: each unit's factor, through the enum order that the screen indexes. */
public class ConvertersTest {

    /**
     * Passes the enums' ordinals, so reordering an enum changes which units these cases name.
     */
    private static double convert(UnitConverter converter, double value, Enum<?> from, Enum<?> to) {
        return converter.ConvertNumber(value, from.ordinal(), to.ordinal());
    }

    @Test
    public void factorsAgainstTheBaseUnit() {
        assertEquals(1.609344, convert(new LengthUnitConverter(), 1, UnitsLength.MILE, UnitsLength.KILOMETER), 1e-9);
        assertEquals(2.4710538, convert(new AreaUnitConverter(), 1, UnitsArea.HECTARE, UnitsArea.ACRE), 1e-6);
        assertEquals(14, convert(new MassUnitConverter(), 1, UnitsMass.STONE, UnitsMass.POUND), 1e-3);
        assertEquals(3.785411784, convert(new VolumeUnitConverter(), 1, UnitsVolume.GALLON, UnitsVolume.LITRE), 1e-9);
        assertEquals(568.261, convert(new VolumeUnitConverter(), 1, UnitsVolume.PINT, UnitsVolume.MILLILITRE), 1e-6);
        assertEquals(2, convert(new VolumeUnitConverter(), 1, UnitsVolume.QUART, UnitsVolume.PINT), 1e-5);
        // The same unit on both sides leaves the value as it is.
        assertEquals(7, convert(new MassUnitConverter(), 7, UnitsMass.GRAM, UnitsMass.GRAM), 0);
    }

    @Test
    public void temperaturesGoThroughCelsius() {
        TemperatureUnitConverter converter = new TemperatureUnitConverter();
        // 100 × 9 / 5 + 32 = 212.
        assertEquals(212, convert(converter, 100, UnitsTemperature.CELSIUS, UnitsTemperature.FAHRENHEIT), 1e-9);
        // 0 K is −273.15 °C, and −273.15 × 9 / 5 + 32 = −459.67 °F.
        assertEquals(-459.67, convert(converter, 0, UnitsTemperature.KELVIN, UnitsTemperature.FAHRENHEIT), 1e-9);
        // 0 °F is −17.7777... °C, and adding 273.15 gives 255.3722... K.
        assertEquals(255.3722222, convert(converter, 0, UnitsTemperature.FAHRENHEIT, UnitsTemperature.KELVIN), 1e-6);
    }
}

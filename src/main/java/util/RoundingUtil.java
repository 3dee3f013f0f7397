package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds half up to a number of decimal places.
 */
public class RoundingUtil {

    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static float round(float value, int places) {
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }
}

/*
 * Real trigonometric and hyperbolic helpers that follow the global MainActivity.angleType. Forward
 * functions convert degree input to radians, and inverse functions convert radian output to
 * degrees. Results pass through round15, and sin, cos and tan add 1 before rounding and subtract
 * it afterwards, so cos(90°) = 6.1e-17 becomes exactly 0.
 */
package com.apps.king.calcen;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Functions {

    static final int DEG=0;
    static final int RAD=1;

    public static double sin(double x) {
        if (MainActivity.angleType == DEG) {
            x = Math.toRadians(x);
        }
        x = Math.sin(x) + 1;
        x = round15(x) - 1;
        return x;
    }

    /**
     * Also converts its argument in degree mode, the same way Complex.sin uses it for imaginary
     * parts, and does not round.
     */
    public static double sinh(double x) {
        if (MainActivity.angleType == DEG) {
            x = Math.toRadians(x);
        }
        x = Math.sinh(x);
        return x;
    }

    /**
     * Math.asin gives NaN outside [-1, 1]; Complex.asin sends those inputs down its complex path.
     */
    public static double asin(double x) {
        x = Math.asin(x);
        if (MainActivity.angleType == DEG) {
            x = Math.toDegrees(x);
        }
        x = round15(x);
        return x;
    }
    public static double cos(double x) {
        if (MainActivity.angleType == DEG) {
            x = Math.toRadians(x);
        }
        x = Math.cos(x) + 1;
        x = round15(x) - 1;
        return x;
    }

    public static double cosh(double x) {
        if (MainActivity.angleType == DEG) {
            x = Math.toRadians(x);
        }
        x = Math.cosh(x);
        return x;
    }

    public static double acos(double x) {
        x = Math.acos(x);
        if (MainActivity.angleType == DEG) {
            x = Math.toDegrees(x);
        }
        x = round15(x);
        return x;
    }
    public static double tan(double x) {
        if (MainActivity.angleType == DEG) {
            x = Math.toRadians(x);
        }
        // tan is undefined at odd multiples of pi/2
        if ((x + Math.PI/2) % Math.PI == 0) {
            return Double.POSITIVE_INFINITY;
        }else{
            x = Math.tan(x) + 1;
            x = round15(x) - 1;
            return x;
        }
    }
    public static double atan(double x) {
        x = Math.atan(x);
        if (MainActivity.angleType == DEG) {
            x = Math.toDegrees(x);
        }
        x = round15(x);
        return x;
    }
    public static double round15(double x){
        // Rounds to at most 15 significant digits through scientific notation; the US symbols keep
        // a "." that Double.valueOf parses back whatever the device's locale.
        DecimalFormat scientificForm = new DecimalFormat("0.##############E0", DecimalFormatSymbols.getInstance(Locale.US));
        String s = scientificForm.format(x);
        return Double.valueOf(s);
    }
    /**
     * Same as round15 with 14 significant digits: 0.30000000000000004 formats as "3E-1" and comes
     * back as 0.3.
     */
    public static double round14(double x){
        DecimalFormat scientificForm = new DecimalFormat("0.#############E0", DecimalFormatSymbols.getInstance(Locale.US));
        String s = scientificForm.format(x);
        return Double.valueOf(s);
    }
}

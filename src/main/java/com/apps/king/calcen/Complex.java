/*
 * Complex arithmetic and elementary functions on two-element arrays {re, im}, returning new arrays
 * without changing their inputs. Angles follow the global MainActivity.angleType. ln, log and exp
 * switch it to RAD while they run and then restore it, so that phase, and the trig in Functions,
 * work in radians inside them. Trigonometric results pass through the rounding in Functions, and
 * some inverse results through round15.
 */
package com.apps.king.calcen;

import java.util.Locale;

public class Complex {

    static final int DEG=0;
    /**
     * RAD is the value that ln, log and exp set temporarily; DEG selects degree conversion.
     */
    static final int RAD=1;

    double mag(double[] z){
        // |3+4i| = √(9+16) = 5.
        double mag = Math.sqrt(Math.pow(z[0],2)+Math.pow(z[1],2));
        return mag;
    }

    double phase(double[] z){
        // atan2 gives (-π, π], converted to degrees in degree mode: phase of {-1, 0} is 180.
        double arg = Math.atan2(z[1], z[0]);
        if(MainActivity.angleType==DEG) arg=Math.toDegrees(arg);
        return arg;
    }

    /**
     * phase is in the current unit because Functions.cos and sin convert it. Rounding to 14
     * significant digits makes rect(1, 90) in degrees exactly {0, 1}.
     */
    double[] rect(double mag, double phase){
        double a= (mag*Functions.cos(phase));
        double b= (mag*Functions.sin(phase));
        double[] z = {Functions.round14(a),Functions.round14(b)};
        return z;
    }

    double[] add(double[] z1, double[] z2){
        double[] z = {z1[0]+z2[0], z1[1]+z2[1]};
        return z;
    }

    double[] subtract(double[] z1, double[] z2){
        double[] z = {z1[0]-z2[0], z1[1]-z2[1]};
        return z;
    }

    double[] multiply(double[] z1, double[] z2){
        // (a+bi)(c+di) = (ac−bd) + (ad+bc)i, e.g. (1+2i)(3+4i) = -5+10i.
        double[] z = {z1[0]*z2[0]-z1[1]*z2[1], z1[0]*z2[1]+z1[1]*z2[0]};
        return z;
    }

    double[] divide(double[] z1, double[] z2){
        // Multiplies by the conjugate of z2 and divides by |z2|², e.g. (1+2i)/(1+i) = 1.5+0.5i. A
        // zero divisor yields NaN or Infinity.
        double[] z = {(z1[0]*z2[0]+z1[1]*z2[1])/(Math.pow(z2[0],2)+Math.pow(z2[1],2)), (z2[0]*z1[1]-z1[0]*z2[1])/(Math.pow(z2[0],2)+Math.pow(z2[1],2))};
        return z;
    }

    double[] sin(double[] z){
        // sin(x+iy) = sin x·cosh y + i·cos x·sinh y. In degree mode, Functions converts y to
        // radians as well.
        double[] z1 = {Functions.sin(z[0])*Functions.cosh(z[1]),Functions.cos(z[0])*Functions.sinh(z[1])};
        return z1;
    }

    double[] asin(double[] z){
        // Real inputs in [-1, 1] use the real asin. Others use -i·ln(iz + √(1−z²)), and in degree
        // mode both parts are converted to degrees.
        if(Math.abs(z[0])<=1 && z[1]==0){
            double[] a = new double[]{Functions.asin(z[0]), 0};
            return a;
        }else {
            double[] i = {0,1};
            double[] minusI = {0, -1};
            z = add(multiply(i,z),sqrt(subtract(new double[]{1, 0},multiply(z,z))));
            double[] a = multiply(minusI,ln(z));
            if(MainActivity.angleType == DEG){
                a = new double[]{Math.toDegrees(a[0]), Math.toDegrees(a[1])};
            }else{
                a=round15(a);
            }
            return a;
        }

    }

    double[] cos(double[] z){
        double[] z1 = {Functions.cos(z[0])*Functions.cosh(z[1]),-1*Functions.sin(z[0])*Functions.sinh(z[1])};
        return z1;
    }

    double[] acos(double[] z){
        if(Math.abs(z[0])<=1 && z[1]==0){
            double[] a = new double[]{Functions.acos(z[0]), 0};
            return a;
        }else {
            double[] i = {0,1};
            double[] minusI = {0, -1};
            // acos(z) = -i·ln(z + i·√(1−z²)); the angle conversion matches asin.
            double[] a = multiply(minusI,ln(add(z,multiply(i,sqrt(subtract(new double[]{1, 0},multiply(z,z)))))));
            if(MainActivity.angleType == DEG){
                a = new double[]{Math.toDegrees(a[0]), Math.toDegrees(a[1])};
            }
            return a;
        }
    }

    double[] tan(double[] z){
        // Poles are not checked here; the parser checks them before calling.
        double[] a = divide(sin(z),cos(z));
        return a;
    }

    double[] atan(double[] z){
        double[] i = {0,1};
        double[] halfI =  {0, 0.5};
        // atan(z) = (i/2)·ln((i+z)/(i−z)), rounded to 15 decimal places before any degree
        // conversion.
        double[] a = round15(multiply(halfI,ln(divide(add(i,z),subtract(i,z)))));
        if(MainActivity.angleType == DEG){
            a = new double[]{Math.toDegrees(a[0]), Math.toDegrees(a[1])};
        }
        return a;
    }

    double[] ln(double[] z){
        double[] a;
        // Positive reals take the real log. Others give ln|z| + i·arg, e.g. ln(-1) = {0, π}.
        if(z[0]>0&&z[1]==0){
            a = new double[]{Math.log(z[0]),0};
        }else {
            // Saves the user's mode so that it is restored after phase has been forced to radians.
            int temp = MainActivity.angleType;
            MainActivity.angleType = RAD;
            a = new double[]{Math.log(mag(z)), (phase(z))};
            MainActivity.angleType = temp;
        }
        return a;
    }

    double[] log(double[] z){
        double[] a;
        if(z[0]>0&&z[1]==0){
            a = new double[]{Math.log10(z[0]),0};
        }else {
            int temp = MainActivity.angleType;
            MainActivity.angleType = RAD;
            // log10(z) = ln(z)/ln 10, applied to both parts.
            a = new double[]{Math.log(mag(z))/Math.log(10), phase(z)/Math.log(10)};
            MainActivity.angleType = temp;
        }
        return a;
    }

    /**
     * z1^z2 in polar form: |z1|^a·e^(-b·θ)·cis(b·ln|z1| + aθ) with z2 = a+bi; a real exponent
     * drops the b·ln|z1| term, so 0^2 = 0, and a zero base gives NaN in the angle when b ≠ 0.
     */
    double[] exp(double[] z1, double[] z2){
        // Radians here keep phase1 and the Functions.cos/sin arguments from being converted.
        int temp = MainActivity.angleType;
        MainActivity.angleType = RAD;
        double mag1 = mag(z1);
        double phase1 = phase(z1);
        double a = (Math.pow(mag1,z2[0])*Math.exp((-1 * z2[1]+0)*phase1));
        double r = a*Functions.cos(((z2[1] == 0) ? 0 : z2[1]*Math.log(mag1))+z2[0]*phase1);
        double i = a*Functions.sin(((z2[1] == 0) ? 0 : z2[1]*Math.log(mag1))+z2[0]*phase1);
        MainActivity.angleType = temp;
        double[] z = {r,i};
        return z;
    }

    double[] sqrt(double[] z){
        // Principal root by halving the phase: √(-4) has magnitude 2 and phase 180° → 90°, giving
        // {0, 2}. phase and rect read the same angle mode, so the units match.
        double zmag = mag(z);
        double zph = phase(z);
        zmag = Math.sqrt(zmag);
        zph /=2;
        z = rect(zmag, zph);
        return z;
    }

    /**
     * Rounds to 15 decimal places, not significant digits; the US locale keeps a "." that
     * Double.valueOf can parse.
     */
    public static double[] round15(double[] x){
        return new double[]{Double.valueOf(String.format(Locale.US, "%.15f", x[0])),  Double.valueOf(String.format(Locale.US, "%.15f", x[1]))};
    }
}

/*
 * Evaluates a calculator expression string into a complex number held as a two-element array
 * {real, imaginary}, using recursive descent. An anonymous object holds the cursor (pos and ch),
 * which every parse method shares and moves forward. parse reads the first character, descends
 * through parseExpression, parseTerm and parseFactor, then rejects any input left over.
 * parseSymbols applies the postfix i, ∠, ^ and ! after each factor and after a bracket that
 * follows a value. Arithmetic and functions go to a Complex instance, and every error surfaces as
 * a RuntimeException whose message is meant for display.
 */
package com.apps.king.calcen;

import java.util.Locale;

public class CalculateComplex {

    /**
     * The angle-mode value that MainActivity.angleType is compared with, so that tan picks a right
     * angle of 90 rather than π/2.
     */
    static final int DEG = 0;

    //Function to calculate the value from the expression string
    public static double[] eval(final String expression){
        return new Object() {

            // pos starts at -1 so that the first nextChar lands on index 0; ch holds the current
            // character as an int.
            int pos = -1, ch;
            boolean isImaginary= false;
            Complex complex = new Complex();

            void nextChar() {
                // Past the end, ch becomes -1, which matches no token, so every scanning loop
                // stops there.
                ch = (++pos < expression.length()) ? expression.charAt(pos) : -1;
            }

            // Skips spaces first, then consumes the character only on a match; otherwise ch stays
            // put so the caller can try another token.
            boolean eat(int charToEat) {
                while (ch == ' ') nextChar();
                if (ch == charToEat) {
                    nextChar();
                    return true;
                }
                return false;
            }

            double[] parse() {
                nextChar();
                double[] z = parseExpression();
                // The parse can stop early on a character no rule accepts, e.g. "2)" stops at ')'
                // with pos 1 < 2.
                if (pos < expression.length()) throw new RuntimeException("Incorrect Expression");
                return z;
            }

            // Grammar:
            // expression = term | expression `+` term | expression `-` term
            // term = factor | term `*` factor | term `/` factor
            // factor = `+` factor | `-` factor | `(` expression `)`
            //        | number | functionName factor | factor `^` factor

            double[] parseExpression() {
                double[] z = parseTerm();
                // Operators fold left to right, so "1-2-3" gives (1-2)-3 = -4.
                for (;;) {
                    if      (eat('+')) {
                        double[] z1 = {z[0], z[1]};
                        double[] z2 =parseTerm();
                        z = complex.add(z1, z2);
                    }
                    else if (eat('-')) {
                        double[] z1 = {z[0], z[1]};
                        double[] z2 = parseTerm();
                        z = complex.subtract(z1, z2);
                    }
                    else return z;
                }
            }

            double[] parseTerm() {
                double[] z = parseFactor();
                for (;;) {
                    if (eat('*')) {
                        double[] z1 = {z[0], z[1]};
                        double[] z2 =parseFactor();
                        z = complex.multiply(z1, z2);
                    }
                    else if (eat('(')) {
                        double[] z1 = {z[0], z[1]};
                        double[] z2 = parseExpression();
                        eat(')');
                        z2 = parseSymbols(z2);
                        z = complex.multiply(z1, z2);
                    }
                    else if (eat('/')) {
                        double[] z1 = {z[0], z[1]};
                        double[] z2 = parseFactor();
                        // An exactly zero divisor is rejected here, before divide's |z2|²
                        // denominator becomes 0.
                        if(z2[0] == 0 && z2[1] == 0) {throw new RuntimeException("Division by zero is not allowed");}
                        else {
                            z = complex.divide(z1, z2);
                        }
                    }
                    else return z;
                }
            }

            double[] parseFactor() {
                double[] z;

                if (eat('+')) {     //unary plus
                    z = parseFactor();
                }
                else if (eat('-')) {     //unary minus
                    z = parseFactor();
                    // Adding 0 turns -0.0 into 0.0. The operand already includes its postfix
                    // symbols, so "-2^2" gives -4.
                    z[0] = -1 * z[0] + 0;
                    z[1] = -1 * z[1] + 0;
                }
                else {
                    z = new double[2];
                    // The eat calls above have already skipped spaces, so startPos is the first
                    // character of a number or name.
                    int startPos = this.pos;
                    if (eat('(')) { // parentheses

                        z = parseExpression();
                        eat(')');
                    }
                    else if ((ch >= '0' && ch <= '9') || ch == '.') { // Number
                        while ((ch >= '0' && ch <= '9') || ch == '.') nextChar();
                        if(isImaginary) {
                            z[1] = Double.parseDouble(expression.substring(startPos, this.pos));
                        }else{
                            z[0] = Double.parseDouble(expression.substring(startPos, this.pos));
                        }
                    } else if ((ch >= 'a' && ch <= 'z') || ch == '√') { // functions

                        while ((ch >= 'a' && ch <= 'z') || ch == '√') nextChar();
                        String func = expression.substring(startPos, this.pos);
                        // The argument is one whole factor: "sin 30+1" is sin(30)+1, "sin 2^2" is
                        // sin(4), and "sin -30" works through unary minus.
                        z = parseFactor();
                        switch (func) {
                            case "√":
                                z = complex.sqrt(z);
                                break;
                            case "sin":
                                z = complex.sin(z);
                                break;
                            case "asin":
                                z = complex.asin(z);
                                break;
                            case "cos":
                                z = complex.cos(z);
                                break;
                            case "acos":
                                z = complex.acos(z);
                                break;
                            case "tan":
                                double a;
                                // a is a right angle in the current unit, so that poles at 90,
                                // 270… (or π/2…) are detected.
                                if(MainActivity.angleType==DEG){
                                    a = 90;
                                }else{
                                    a=Math.PI/2;
                                }
                                // tan is undefined at odd multiples of a right angle
                                if ((z[0]+a) % (2*a) == 0) {
                                    if ((z[1]) == 0) {
                                        // The sign of the infinity follows sin at the pole:
                                        // sin(90) = 1 gives "∞", and sin(270) = -1 gives "-∞".
                                        String sign= (Functions.sin(z[0])>0)?"":"-";
                                        throw new RuntimeException(String.format(Locale.US, "tan(%s) → %s∞", MainActivity.mathForm(z[0], true), sign));
                                    }
                                }
                                z = complex.tan(z);
                                break;
                            case "atan":
                                z = complex.atan(z);
                                break;

                            case "ln":
                                // A zero argument is reported here instead of letting ln(mag)
                                // produce -Infinity.
                                if(z[0] == 0 && z[1]==0){
                                    throw new RuntimeException("ln(0) → -∞");
                                }
                                z = complex.ln(z);
                                break;
                            case "log":
                                if(z[0] == 0 && z[1]==0){
                                    throw new RuntimeException("log(0) → -∞");
                                }
                                z = complex.log(z);
                                break;
                            // Any other run of lowercase letters, e.g. "foo", ends up here.
                            default:
                                throw new RuntimeException("Incorrect Expression");
                        }
                    } else {
                        throw new RuntimeException("Incorrect Expression");
                    }
                    // Postfix symbols also apply to numbers, brackets and function results, e.g.
                    // "(1+2)!" gives 6.
                    z = parseSymbols(z);

                }
                return z;
            }

            // Each postfix symbol is tried once, in the fixed order i, ∠, ^, !. A symbol out of
            // that order is left unconsumed: "3!^2" stops at '^' and parse rejects it, while
            // "3^2!" gives 3^(2!) = 9.
            double[] parseSymbols(double[] z){

                // 'i' multiplies by i: "3i" gives {0, 3} and "(1+2i)i" gives {-2, 1}.
                if(eat('i')) {
                    double re = z[0];
                    z[0]=-z[1];
                    z[1]=re;
                }

                if(eat('∠')){
                    // The angle is a whole term in the current unit, so "2∠90/2" means 2∠45. In
                    // degrees, "2∠90" gives {0, 2}.
                    double[] z2 = parseTerm();
                    if(z[1] != 0 || z2[1] != 0){
                        throw new RuntimeException("Incorrect Expression");
                    }
                    else{
                        z = complex.rect(z[0], z2[0]);
                    }
                }

                // Exponentiation
                if (eat('^')) {
                    // The exponent is parsed as a factor that takes its own postfix symbols, so ^
                    // is right-associative: "2^3^2" gives 2^9 = 512.
                    z = complex.exp(z, parseFactor());

                }

                // Factorial
                if (eat('!')) {
                    if(z[1] != 0) {throw new RuntimeException("Factorial is undefined for complex numbers");}
                    // Mutates z in place; z is the array this method received or built.
                    z[0] = fact(z[0]);
                }



                return z;
            }

        }.parse();
    }
    /**
     * Recursive; any integral n ≤ 1, including 0 and negatives, gives 1. The (int) cast makes
     * values beyond the int range fail the integer check, and a large n such as 171 overflows to
     * Infinity.
     */
    static double fact(double n){
        if(n != (int) n){
            throw new RuntimeException("Factorial can only be applied to INTEGERS");
        }
        else {
            return (n<=1)?1:(fact(n-1)*n);
        }

    }
}

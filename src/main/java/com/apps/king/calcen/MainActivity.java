/*
 * Runs a complex-number calculator screen: button handlers build an expression in expressionET,
 * either inserting at the cursor or, once focus has moved to the answer, starting a new expression
 * that may chain from the previous result through Ans. calculate substitutes Ans, pi, e and i into
 * a form for CalculateComplex.eval, keeps the real/imaginary result, formats it via setExp and
 * mathForm, and records the expression/answer pair in history lists that back and forward walk.
 * Digit and angle settings sit in static fields reloaded from shared preferences in every
 * onResume, so changes made in Settings apply on return.
 */
package com.apps.king.calcen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Greek pi sign that the pi button inserts; calculate later replaces each one with Math.PI
     * wrapped in parentheses.
     */
    static final String PI = "\u03C0";
    /**
     * Codes stored under Settings.ANGLE_TYPE; onResume shows 0 as DEG and anything else as RAD.
     */
    static final int RAD=1, DEG=0;
    private static final int MAX_EXPRESSIONS = 40;
    /**
     * Static so the static mathForm can read it; it is the power of ten used for rounding, e.g. 4
     * rounds to 1/10000.
     */
    static int significantDigits = 4;
    static int angleType = DEG;

    TextView deleteTV;
    int default_background = Color.WHITE, pressed_background;
    SharedPreferences preferences;
    Resources resources;
    TextView angleTypeTV, sigDigitsTV;
    /**
     * Index into allExpressions/allAnswers of the entry shown; addExp sets it to the newest, back
     * and forward move it.
     */
    private int pos = 0;
    /**
     * pressed is written by the delete key's touch listener and read by the repeat-delete thread,
     * whose loop ends when it turns false.
     */
    boolean pressed = false, isPolar, functionComplex;
    EditText expressionET;
    TextView answerET, powTV;
    /**
     * Last successful value, [0] real and [1] imaginary; it is what Ans expands to and what polar
     * converts.
     */
    double[] result = new double[2];
    /**
     * Rectangular text of result built by setExp; rect puts it back after a polar view.
     */
    String exp = "0";
    /**
     * Parallel lists: the answer at index k belongs to the expression at index k.
     */
    ArrayList<String> allExpressions = new ArrayList<>(), allAnswers = new ArrayList<>();
    private GoogleApiClient client;

    @Override
    protected void onResume () {
        super.onResume();

        // Read on every resume rather than once in onCreate, so values saved while Settings was
        // open are picked up when this screen returns.
        preferences = getSharedPreferences(Settings.SETTINGS_PREFERENCES, Context.MODE_PRIVATE);

        if(preferences.contains(Settings.SIGNIFICANT_DIGITS)) {
            // The 0 default is never used because contains was checked first; without a saved
            // value the static default of 4 stays.
            significantDigits = preferences.getInt(Settings.SIGNIFICANT_DIGITS, 0);
        }

        if(preferences.contains(Settings.ANGLE_TYPE)) {
            angleType = preferences.getInt(Settings.ANGLE_TYPE, DEG);
        }

        // Guarded because the labels are only assigned in onCreate through initializeTVs.
        if(angleTypeTV != null && sigDigitsTV != null) {
            angleTypeTV.setText(angleType == DEG ? "DEG" : "RAD");
            sigDigitsTV.setText(String.valueOf(significantDigits));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        resources = getResources();
        // Color used while the delete key is held; the touch listener swaps between it and
        // default_background.
        pressed_background = resources.getColor(R.color.light_blue);

        initializeTVs();

        setOnTouchListeners();
        // The client is connected and disconnected in onStart and onStop, which the framework
        // calls after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initializeTVs () {
        //...............TextViews........................................................................

        angleTypeTV = (TextView) findViewById(R.id.angle_type);

        sigDigitsTV = (TextView) findViewById(R.id.significant_digits);

        expressionET = (EditText) findViewById(R.id.expressionET);

        answerET = (EditText) findViewById(R.id.answerET);

        powTV = (TextView)findViewById(R.id.pow);
        // Renders the power key label as x with a superscript n.
        powTV.setText(Html.fromHtml("x<sup>n</sup>"));

        deleteTV = (TextView) findViewById(R.id.delete);
    }

    private void setOnTouchListeners () {
        //Hide soft keyboard when pressed
        expressionET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is passed to the view first so the cursor still moves to the touched
                // spot; the keyboard is then hidden and the event consumed, leaving the on-screen
                // keys as the only input.
                v.onTouchEvent(event);
                final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),  0);
                }
                return true;
            }
        });

        //Hide soft keyboard when pressed
        answerET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),  0);
                }
                return true;
            }
        });

        // Press-and-hold delete: ACTION_DOWN deletes at once and starts the repeat thread,
        // ACTION_UP or ACTION_CANCEL clears pressed to stop it.
        deleteTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressed = true;
                    delete(expressionET);
                    deleteTV.setBackgroundColor(pressed_background);
                } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pressed = false;
                    deleteTV.setBackgroundColor(default_background);
                }
                // Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture,
                // including the ACTION_UP or ACTION_CANCEL that ends the repeat.
                return pressed;
            }
        });
    }

    /**
     * Inserts text at the cursor and moves the cursor past it, e.g. "sin(" at cursor 2 leaves it
     * at 6.
     */
    private void enter (EditText editText, String text) {
        int selectionStart = editText.getSelectionStart();
        editText.getText().insert(selectionStart, text);
        editText.setSelection(selectionStart + text.length());
    }

    /**
     * Repeats deleteText while the key is held, posting each deletion to the view so the edit runs
     * on the UI thread. The pause starts at 160 ms and drops by 20 per repeat down to a floor of
     * 20 ms (160, 140, … 40, 20, 20…), so holding the key speeds up the deletion.
     */
    private void delete (final EditText edit) {
        Thread delete = new Thread(new Runnable() {
            long pause = 160;

            @Override
            public void run() {
                while (pressed) {
                    edit.post(new Runnable() {
                        @Override
                        public void run() {
                            deleteText(edit);
                        }
                    });

                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (pause > 20) {
                        pause -= 20;
                    }
                }
            }
        });

        delete.start();
    }

    /**
     * Deletes one character before the cursor, or a whole run of lowercase letters so function
     * names go in one step: with "2+sin" and the cursor at the end, s, i and n are removed,
     * leaving "2+"; the A before "ns" goes too, so Ans also goes whole. The text is read once
     * into s and charPos walks back through that copy while each DEL key event removes the live
     * character before the cursor. Nothing happens when the cursor is at the start.
     */
    private void deleteText (EditText ed) {
        String s = ed.getText().toString();
        int charPos = ed.getSelectionStart() - 1;
        char c;

        if (charPos > -1) {
            c = s.charAt(charPos);

            if (c >= 'a' && c <= 'z') {
                while (c >= 'a' && c <= 'z') {
                    ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    charPos--;

                    // Stops when the run of letters reaches the start of the text.
                    if (charPos < 0) {
                        return;
                    }

                    c = s.charAt(charPos);
                }

                if (c == 'A') {
                    ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            } else {
                ed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        }
    }

    // Case inputs ..............................................................................................................................

    public void set0 (View view) {
        // Same pattern in every input handler: with focus in the expression, insert at the cursor;
        // otherwise the last action was calculate, which moved focus away, so a fresh expression
        // is begun.
        if (expressionET.hasFocus()) {
            enter(expressionET, "0");
        } else {
            resetExp("0");
        }
    }

    public void set1 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "1");
        } else {
            resetExp("1");
        }
    }

    public void set2 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "2");
        } else {
            resetExp("2");
        }
    }

    public void set3 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "3");
        } else {
            resetExp("3");
        }
    }

    public void set4 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "4");
        } else {
            resetExp("4");
        }
    }

    public void set5 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "5");
        } else {
            resetExp("5");
        }
    }

    public void set6 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "6");
        } else {
            resetExp("6");
        }
    }

    public void set7 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "7");
        } else {
            resetExp("7");
        }
    }

    public void set8 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "8");
        } else {
            resetExp("8");
        }
    }

    public void set9 (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "9");
        } else {
            resetExp("9");
        }
    }

    public void sin (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "sin(");
        } else {
            resetExp("sin(");
        }
    }

    public void cos (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "cos(");
        } else {
            resetExp("cos(");
        }
    }

    public void tan (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "tan(");
        } else {
            resetExp("tan(");
        }
    }

    public void asin (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "asin(");
        } else {
            resetExp("asin(");
        }
    }

    public void acos (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "acos(");
        } else {
            resetExp("acos(");
        }
    }

    public void atan (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "atan(");
        } else {
            resetExp("atan(");
        }
    }

    public void sqrt (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "\u221A(");
        } else {
            resetExp("\u221A(");
        }
    }

    /**
     * Postfix operators and binary operators below start a fresh expression with Ans, so pressing
     * ! after a result yields "Ans!" and applies it to the previous answer.
     */
    public void factorial (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "!");
        } else {
            resetExp("Ans!");
        }
    }

    public void ln (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "ln(");
        } else {
            resetExp("ln(");
        }
    }

    public void log (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "log(");
        } else {
            resetExp("log(");
        }
    }

    public void exp (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "e^(");
        } else {
            resetExp("e^(");
        }
    }

    public void pi (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, PI);
        } else {
            resetExp(PI);
        }
    }

    public void plus (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "+");
        } else {
            // After a result, + yields "Ans+" so the next number is added to the previous answer.
            resetExp("Ans+");
        }
    }

    public void minus (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "-");
        } else {
            resetExp("Ans-");
        }
    }

    public void times (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "*");
        } else {
            resetExp("Ans*");
        }
    }

    public void pow (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "^");
        } else {
            resetExp("Ans^");
        }
    }

    public void divide (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "/");
        } else {
            resetExp("Ans/");
        }
    }

    public void setOpen (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "(");
        } else {
            resetExp("(");
        }
    }

    public void setClose (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, ")");
        } else {
            resetExp(")");
        }
    }

    public void angle (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, resources.getString(R.string.angle));
        } else {
            resetExp("Ans\u2220");
        }
    }

    public void dot (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, ".");
        } else {
            resetExp(".");
        }
    }

    public void imaginary (View view) {
        if (expressionET.hasFocus()) {
            enter(expressionET, "i");
        } else {
            resetExp("i");
        }
    }

    /**
     * Shows the current result as magnitude∠phase using Complex.mag and Complex.phase on result.
     * Skipped when there is no answer text or the answer is already polar, so repeated presses do
     * not convert the text again.
     */
    public void polar (View view) {
        Complex pol = new Complex();

        if(!answerET.getText().toString().equals("") && !isPolar) {
            double[] resultPolar = {pol.mag(result), pol.phase(result)};
            answerET.setText(String.format("%s\u2220%s", mathForm(resultPolar[0], true), mathForm(resultPolar[1], true)));
            isPolar = true;
        }
    }

    /**
     * Restores the rectangular text kept in exp; this also writes exp when no answer is shown.
     */
    public void rect (View view) {
        answerET.setText(exp);
        isPolar = false;
    }

    public void ans (View view) {
        enter(expressionET, "Ans");
    }

    /**
     * Steps to the older entry, clamped at index 0; the guard keeps an empty history from being
     * read.
     */
    public void back (View view) {
        pos--;
        pos = pos < 0 ? 0 : pos;

        if(allExpressions.size() > 0) {
            expressionET.setText(allExpressions.get(pos));
            answerET.setText(allAnswers.get(pos));
        }
    }

    /**
     * Steps to the newer entry, clamped at the last index. With empty history size is -1, so pos
     * becomes -1 and the guard skips the lookup.
     */
    public void forward (View view) {
        int size = allExpressions.size() - 1;
        pos++;
        pos = (pos < size) ? pos : size;

        if(allExpressions.size() > 0) {
            expressionET.setText(allExpressions.get(pos));
            answerET.setText(allAnswers.get(pos));
        }
    }

    /**
     * Appends a history pair and points pos at it. Once more than 40 pairs are kept, each add
     * drops index 0 first, wherever pos was browsing, so up to 41 pairs are kept.
     */
    public void addExp (String exp, String ans) {
        if(allExpressions.size() > MAX_EXPRESSIONS) {
            pos--;
            allExpressions.remove(0);
            allAnswers.remove(0);
        }

        allExpressions.add(exp);
        allAnswers.add(ans);
        pos = allExpressions.size() - 1;
    }

    /**
     * Clears the expression and gives it focus before inserting, so later key presses take the
     * insert-at-cursor branch.
     */
    public void resetExp (String text) {
        expressionET.setText("");
        expressionET.requestFocus();
        enter(expressionET, text);
    }

    /**
     * Evaluates the expression and shows the answer, moving focus to the answer so the next key
     * starts a new expression. On failure result is rolled back to its prior value, the answer is
     * cleared and a toast shows why. The pair is added to history either way, with an empty answer
     * on failure.
     */
    public void calculate (View view) {
        isPolar = false;
        functionComplex = false;

        expressionET.clearFocus();
        answerET.requestFocus();

        double[] prev_result = new double[2];
        String expression = expressionET.getText().toString();

        if (!expression.isEmpty()) {
            // Ans becomes the unrounded previous result as a sum, e.g. {2, -3} gives "(2+-3i)"; pi
            // and e become their numeric values in parentheses.
            String expr = expression.replaceAll("Ans", String.format("(%s+%si)", mathForm(result[0], false), mathForm(result[1], false))).replaceAll(PI, "(" + Math.PI + ")").replaceAll("e", "(" + Math.E + ")");

            // Kept so a failed evaluation can put result back as it was.
            prev_result[0] = result[0];
            prev_result[1] = result[1];

            try {
                // Every i becomes "(1)i" so a bare i reads as one times i, e.g. "3i" gives
                // "3(1)i". That also turns the i in sin and asin into "s(1)in", which the second
                // replace turns back.
                result = CalculateComplex.eval(expr.replaceAll("i", "(1)i").replace("s(1)in", "sin"));
                setExp();
                answerET.setText(exp);
            } catch (RuntimeException e) {
                result = new double[] {prev_result[0], prev_result[1]};
                answerET.setText("");

                // Runtime errors from the evaluator carry a message that is shown directly; any
                // other exception gets a generic prompt.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                result = new double[] {prev_result[0], prev_result[1]};
                answerET.setText("");
                Toast.makeText(getApplicationContext(), "Check Expression", Toast.LENGTH_LONG).show();
            }

            addExp(expression, answerET.getText().toString());
        }
    }

    /**
     * Builds the answer text from result: {3, 0} gives "3", {0, 2} gives "2i", and {1, -2} gives
     * "1-2i", the sign taken from the imaginary part and its absolute value printed after it. A
     * NaN imaginary part takes the + form.
     */
    public void setExp () {
        if (result[1] == 0) {
            exp = mathForm(result[0], true);
        } else if (result[0] == 0) {
            exp = String.format("%si", mathForm(result[1], true));
        } else {
            exp = String.format((result[1] >= 0 || Double.isNaN(result[1])) ? "%s+%si" : "%s-%si", mathForm(result[0], true), mathForm(Math.abs(result[1]), true));
        }
    }

    /**
     * Formats a double with significantDigits decimal places when shouldRound is set (with 4:
     * 3.14159 × 10000 = 31415.9, rounds to 31416, giving 3.1416) and prints whole values without
     * ".0". Values that Java prints in E notation have the mantissa rounded the same way and the
     * exponent rewritten, e.g. 1.5E10 gives "1.5*10^10" and 1.0E-5 gives "1*10^-5"; infinity
     * prints as "Infinity". calculate passes false when expanding Ans, so no precision is lost in
     * chained work.
     */
    public static String mathForm (double input, boolean shouldRound) {
        String text;
        double roundingFactor = Math.pow(10, significantDigits);

        // Checked first because split on E separates mantissa and exponent; mantissa goes back
        // through mathForm so it is rounded (when shouldRound is set) and trimmed.
        if (String.valueOf(input).contains("E")) {
            String[] elements = String.valueOf(input).split("E");
            text = String.format(Locale.US, "%s*10^%d", mathForm(shouldRound ? Math.round(Double.parseDouble(elements[0]) * roundingFactor) / roundingFactor : Double.parseDouble(elements[0]), shouldRound), Integer.parseInt(elements[1]));
        } else if (Double.isNaN(input) || Double.isInfinite(input)) {
            text = String.valueOf(input);
        } else {
            input = shouldRound ? Math.round(input * roundingFactor) / roundingFactor : input;

            // The int cast truncates, so a whole value prints as "2" instead of "2.0".
            if (input == (int) input) {
                text = String.valueOf((int) input);
            } else {
                text = String.valueOf(input);
            }
        }

        return text;
    }

    public void clear (View view) {
        answerET.setText("");
        expressionET.setText("");
        expressionET.requestFocus();
    }

    private void contact () {
        AlertDialog.Builder dialogAbout = new AlertDialog.Builder(MainActivity.this);
        dialogAbout.setTitle("Contact details");
        dialogAbout.setMessage(String.format("%s\n\n%s\n\n%s", "Developer: Jane Doe", "Telephone: +10000000000", "E-mail: developer@example.com"));
        final AlertDialog dialog = dialogAbout.create();
        dialog.show();
    }

// ...................ActionBar Options............................................................................................................................................................................................

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // About opens the contact dialog and settings opens Settings, whose saved values this
        // activity reloads in onResume; other items go to the default handling.
        boolean toRtn;
        int id = item.getItemId();

        if (id == R.id.about) {
            contact();
            toRtn = true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, Settings.class));
            toRtn = true;
        } else {
            toRtn = super.onOptionsItemSelected(item);
        }

        return toRtn;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is connected before the view action starts, and in onStop the action ends
        // before disconnecting; both build the same action so start and end match.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://calculator.example/main"),
                Uri.parse("android-app://com.apps.king.calcen/http/calculator.example/main")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://calculator.example/main"),
                Uri.parse("android-app://com.apps.king.calcen/http/calculator.example/main")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}

/*
 * Drives the calculator screen under Robolectric through the keys its layout binds, found by their
 * labels as a user finds them, and checks the fields, toasts, dialogs and history they lead to.
 */
package com.apps.king.calcen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its own screen, while start, press and answer are static so that SettingsTest
 * can drive a calculator with them too.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    /**
     * Runs before every test, so each one starts in degrees with 4 digits, the values that
     * startShowsDefaultsOrSavedSettings expects when nothing is saved.
     */
    @Before
    public void resetSettings () {
        // The settings live in static fields, which outlast one test.
        MainActivity.significantDigits = 4;
        MainActivity.angleType = MainActivity.DEG;
    }

    /**
     * setup() takes the activity through create, start and resume, and each call makes a new
     * activity that reads the saved preferences again.
     */
    static MainActivity start () {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks each key whose label is given, in order.
     */
    static void press (MainActivity activity, String... labels) {
        // The search starts again from the decor view for every label, so it also finds keys that
        // an earlier click changed; a label with no match fails with that label in the message.
        for (String label : labels) {
            View key = find(activity.getWindow().getDecorView(), label);
            assertNotNull("no key " + label, key);
            key.performClick();
        }
    }

    /**
     * Depth-first search that returns the first match in child order, or null. It counts only text
     * views that have a click listener and exactly this label, so a display field that happens to
     * show "2" is never taken for a key.
     */
    private static View find (View view, String label) {
        if (view instanceof TextView && view.hasOnClickListeners()
                && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String answer (MainActivity activity) {
        return activity.answerET.getText().toString();
    }

    private String expression () {
        return activity.expressionET.getText().toString();
    }

    /**
     * commit() writes the preferences before the second start, which therefore reads RAD and 7
     * instead of the defaults.
     */
    @Test
    public void startShowsDefaultsOrSavedSettings () {
        activity = start();
        assertEquals("DEG", activity.angleTypeTV.getText().toString());
        assertEquals("4", activity.sigDigitsTV.getText().toString());

        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SETTINGS_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt(Settings.ANGLE_TYPE, MainActivity.RAD).putInt(Settings.SIGNIFICANT_DIGITS, 7).commit();
        activity = start();
        assertEquals("RAD", activity.angleTypeTV.getText().toString());
        assertEquals("7", activity.sigDigitsTV.getText().toString());
    }

    /**
     * With the cursor between 1 and 2, the keys are inserted there: "12" becomes "1+sin(π2", since
     * sin brings its open parenthesis. An operator right after a result begins with Ans and shows
     * × as *, while a digit after a result replaces the expression.
     */
    @Test
    public void keysInsertAtCursorAndStartAfterResult () {
        activity = start();
        press(activity, "1", "2");
        activity.expressionET.setSelection(1);
        press(activity, "+", "sin", "\u03C0");
        assertEquals("1+sin(\u03C02", expression());

        press(activity, "C", "2", "=", "\u00D7");
        assertEquals("Ans*", expression());
        press(activity, "3", "=");
        assertEquals("6", answer(activity));
        press(activity, "7");
        assertEquals("7", expression());
    }

    /**
     * Each row holds the expected answer and then the keys. For example (1+2i)(3-i) = 3-i+6i+2 =
     * 5+5i, 2∠30 = 2cos30 + 2sin30·i = 1.7321+1i, and √(-4) = 2i. The loop starts at index 1 so
     * that the answer is never pressed.
     */
    @Test
    public void equalsEvaluatesComplexExpressions () {
        activity = start();
        String[][] cases = {
                {"5+5i", "(", "1", "+", "2", "i", ")", "(", "3", "-", "i", ")"},
                {"0.5", "sin", "3", "0", ")"},
                {"1.7321+1i", "2", "\u2220", "3", "0"},
                {"2i", "\u221A", "-", "4", ")"},
                {"120", "5", "!"},
                {"0", "0", "xn", "2"},
        };
        for (String[] keys : cases) {
            press(activity, "C");
            for (int k = 1; k < keys.length; k++) {
                press(activity, keys[k]);
            }
            press(activity, "=");
            assertEquals(keys[0], answer(activity));
        }

        // A comma decimal separator must not stop the trig functions.
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, and the finally block puts the old
        // locale back so that later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            press(activity, "C", "sin", "3", "0", ")", "=");
            assertEquals("0.5", answer(activity));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * The failed 1÷0 leaves the answer field empty, but Ans still holds 3+4i from the last good
     * result, and the last line checks this.
     */
    @Test
    public void errorShowsToastAndKeepsPreviousResult () {
        activity = start();
        press(activity, "3", "+", "4", "i", "=");
        press(activity, "1", "\u00F7", "0", "=");
        assertEquals("Division by zero is not allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("", answer(activity));

        press(activity, "2", ".", "5", "!", "=");
        assertEquals("Factorial can only be applied to INTEGERS", ShadowToast.getTextOfLatestToast());
        press(activity, "C", "Ans", "=");
        assertEquals("3+4i", answer(activity));
    }

    /**
     * "+" right after a result becomes "Ans+2", so 3+4i plus 2 gives 5+4i.
     */
    @Test
    public void chainedOperatorUsesPreviousResult () {
        activity = start();
        press(activity, "3", "+", "4", "i", "=");
        press(activity, "+", "2", "=");
        assertEquals("Ans+2", expression());
        assertEquals("5+4i", answer(activity));

        // Ans keeps every digit of a result shown in E notation.
        press(activity, "1", "2", "3", "4", "5", "6", "7", "8", "=");
        // Only the full value of Ans gives exactly 0 here; an Ans rounded to the shown digits
        // would leave a difference that is not zero.
        press(activity, "-", "1", "2", "3", "4", "5", "6", "7", "8", "=");
        assertEquals("0", answer(activity));
    }

    /**
     * |3+4i| = 5 and atan2(4,3) = 53.1301 degrees. Pressing Pol a second time leaves the polar
     * form as it is, and Rect turns it back into 3+4i.
     */
    @Test
    public void polarAndRectSwitchTheAnswer () {
        activity = start();
        press(activity, "3", "+", "4", "i", "=", "Pol");
        assertEquals("5\u222053.1301", answer(activity));
        press(activity, "Pol");
        assertEquals("5\u222053.1301", answer(activity));
        press(activity, "Rect");
        assertEquals("3+4i", answer(activity));
    }

    /**
     * Two entries are in history. The second ◀ is already at the oldest entry and stays on "1+1",
     * and two ▶ presses return to the newest entry.
     */
    @Test
    public void backAndForwardWalkHistory () {
        activity = start();
        press(activity, "1", "+", "1", "=", "5", "\u00D7", "3", "=");
        press(activity, "\u25C0");
        assertEquals("1+1", expression());
        assertEquals("2", answer(activity));
        press(activity, "\u25C0");
        assertEquals("1+1", expression());
        press(activity, "\u25B6", "\u25B6");
        assertEquals("5*3", expression());
        assertEquals("15", answer(activity));
    }

    /**
     * Holds the DEL key down until its first deletion is posted, then for the given time more,
     * and ends the gesture with the given action.
     */
    private void holdDelete (long millis, int endAction) throws InterruptedException {
        View delete = activity.findViewById(R.id.delete);
        // Runs all pending work first, so that the wait below notices only what the touch itself
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long deadline = System.currentTimeMillis() + 2000;
        // Polls every 5 ms until the main looper holds work from the key, with a limit of 2
        // seconds so that the test cannot hang.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        Thread.sleep(millis);
        // The end event is dated millis after the down event, to match the length of the hold.
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, endAction, 0, 0, 0));
        // Gives the posted deletions time to come due, and then runs them all.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Trace: "12+sin(" becomes "12+sin" after a short hold, which removes only the parenthesis. A
     * cancelled hold then removes "sin" as a whole, and an 800 ms hold keeps deleting until the
     * field is empty.
     */
    @Test
    public void deleteRemovesCharacterOrFunctionAndRepeatsWhileHeld () throws InterruptedException {
        activity = start();
        press(activity, "1", "2", "+", "sin");
        holdDelete(0, MotionEvent.ACTION_UP);
        assertEquals("12+sin", expression());
        holdDelete(0, MotionEvent.ACTION_CANCEL);
        assertEquals("12+", expression());
        holdDelete(800, MotionEvent.ACTION_UP);
        assertEquals("", expression());

        // C empties both the expression and the answer, even right after a result.
        press(activity, "7", "=", "C");
        assertEquals("", expression());
        assertEquals("", answer(activity));
    }

    @Test
    public void menuShowsContactAndOpensSettings () {
        activity = start();
        // The PopupMenu is used only to obtain a Menu that the activity can fill.
        Menu menu = new PopupMenu(activity, activity.answerET).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.about)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Contact details", shadowOf(dialog).getTitle().toString());

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());
    }

    /**
     * The Action is built from the same four values the activity uses, because isInView finds an
     * action by equality of those values. The client is read from the private field through
     * reflection.
     */
    @Test
    public void screenStartsAndEndsItsIndexedView () throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Field field = MainActivity.class.getDeclaredField("client");
        field.setAccessible(true);
        GoogleApiClient client = (GoogleApiClient) field.get(controller.get());
        Action view = Action.newAction(Action.TYPE_VIEW, "Main Page",
                Uri.parse("http://calculator.example/main"),
                Uri.parse("android-app://com.apps.king.calcen/http/calculator.example/main"));
        assertTrue(client.isConnected());
        assertTrue(AppIndex.AppIndexApi.isInView(client, view));

        controller.pause().stop();
        assertFalse(client.isConnected());
        assertFalse(AppIndex.AppIndexApi.isInView(client, view));
    }

    // The rules the keys rest on.

    @Test
    public void parserFollowsPrecedenceAndPostfixSymbols () {
        // Each pair is the expected real and imaginary part. 2^3^2 gives 512, so powers group from
        // the right, 2(3) multiplies, and 2∠90 is 2i because the test runs in degrees.
        double[][] expected = {{14, 0}, {6, 0}, {512, 0}, {0, 3}, {0, 2}, {24, 0}, {-1, 0}};
        String[] input = {"2+3*4", "2(3)", "2^3^2", "3i", "2\u222090", "4!", "-(1)"};
        for (int k = 0; k < input.length; k++) {
            double[] z = CalculateComplex.eval(input[k]);
            assertEquals(input[k], expected[k][0], z[0], 1e-9);
            assertEquals(input[k], expected[k][1], z[1], 1e-9);
        }
    }

    @Test
    public void parserRejectsBadInputWithItsReason () {
        String[][] cases = {
                {"2)3", "Incorrect Expression"},
                {"foo(1)", "Incorrect Expression"},
                {"*2", "Incorrect Expression"},
                {"(1)i\u22202", "Incorrect Expression"},
                {"(1)i!", "Factorial is undefined for complex numbers"},
                {"ln(0)", "ln(0) \u2192 -\u221E"},
                {"log(0)", "log(0) \u2192 -\u221E"},
                {"tan(270)", "tan(270) \u2192 -\u221E"},
        };
        for (String[] c : cases) {
            try {
                CalculateComplex.eval(c[0]);
                // AssertionError is not a RuntimeException, so the catch below does not take it
                // and the test fails.
                throw new AssertionError(c[0] + " was accepted");
            } catch (RuntimeException e) {
                assertEquals(c[0], c[1], e.getMessage());
            }
        }
    }

    @Test
    public void mathFormRoundsTrimsAndRewritesENotation () {
        // true rounds to the current setting of 4 places and false keeps every digit. A trailing
        // ".0" is dropped, E notation becomes *10^, and NaN passes through as it is.
        assertEquals("3.1416", MainActivity.mathForm(3.14159, true));
        assertEquals("3.14159", MainActivity.mathForm(3.14159, false));
        assertEquals("2", MainActivity.mathForm(2.0, true));
        assertEquals("1.5*10^10", MainActivity.mathForm(1.5E10, true));
        assertEquals("1*10^-5", MainActivity.mathForm(1.0E-5, true));
        assertEquals("NaN", MainActivity.mathForm(Double.NaN, true));
    }

    @Test
    public void historyKeepsTheNewest41Pairs () {
        activity = start();
        // 45 pairs are added, so the oldest four (e0 to e3) are dropped: index 0 is e4 and index
        // 40 is a44, with expressions and answers kept in step.
        for (int k = 0; k < 45; k++) {
            activity.addExp("e" + k, "a" + k);
        }
        assertEquals(41, activity.allExpressions.size());
        assertEquals("e4", activity.allExpressions.get(0));
        assertEquals("a44", activity.allAnswers.get(40));
    }
}

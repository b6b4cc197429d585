/*
 * Drives the settings screen under Robolectric by tapping its rows and its dialog's buttons, then
 * checks that the calculator shows and uses what was saved.
 */
package com.apps.king.calcen;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test opens a new settings screen and then uses MainActivityTest's static helpers to check
 * that a new calculator reads what was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Settings settings;

    /**
     * MainActivityTest resets the same static fields, and both classes can run in one JVM.
     */
    @Before
    public void resetSettings () {
        MainActivity.significantDigits = 4;
        MainActivity.angleType = MainActivity.DEG;
    }

    private void open () {
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    private ListView list () {
        return (ListView) settings.findViewById(R.id.settings_list_view);
    }

    private String row (int position, int id) {
        // Runs pending work so that the list has laid out its rows first; getChildAt counts the
        // rows on screen, and both rows fit.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list().getChildAt(position).findViewById(id)).getText().toString();
    }

    private void tap (int position) {
        // Calls the list's item click listener as a tap on that row would.
        shadowOf(list()).performItemClick(position);
    }

    /**
     * The count field, first in the layout that the dialog shows as its custom view.
     */
    private static EditText field (AlertDialog dialog) {
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.R.id.custom);
        // The hint text view follows the field as its sibling at index 1, and the digits test
        // reads it from there.
        return (EditText) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void screenOpensWithTwoRows () {
        open();
        assertEquals(2, list().getCount());
        assertEquals("Significant Digits", row(0, R.id.settings_title));
        assertEquals("Angle Type", row(1, R.id.settings_title));
        assertEquals("Click to change to Radians", row(1, R.id.details));
    }

    @Test
    public void significantDigitsAreCheckedSavedAndUsed () {
        open();
        tap(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText count = field(dialog);
        // The field is filled with 4, the value from resetSettings.
        assertEquals("4", count.getText().toString());

        TextView hint = (TextView) ((ViewGroup) count.getParent()).getChildAt(1);
        // 3 and 16 lie outside the allowed range and an empty field holds no number. Each is
        // rejected with the dialog left open, and clearing the hint first proves that every bad
        // value sets the limit message again.
        for (String bad : new String[] {"3", "16", ""}) {
            hint.setText("");
            count.setText(bad);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(dialog.isShowing());
            assertEquals(settings.getString(R.string.sig_digits_limit), hint.getText().toString());
        }
        // No bad value reached the preferences.
        assertFalse(settings.preferences.contains(Settings.SIGNIFICANT_DIGITS));

        count.setText("6");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An accepted value closes the dialog, and the new calculator then shows 6 and gives 1÷3
        // as 0.333333.
        assertFalse(dialog.isShowing());

        MainActivity calculator = MainActivityTest.start();
        assertEquals("6", calculator.sigDigitsTV.getText().toString());
        MainActivityTest.press(calculator, "1", "\u00F7", "3", "=");
        assertEquals("0.333333", MainActivityTest.answer(calculator));
    }

    @Test
    public void angleTypeFlipsAndTrigonometryFollows () {
        open();
        // A tap on the angle row flips the type at once, with a toast and no dialog.
        tap(1);
        assertEquals("Angle Type changed to Radians", ShadowToast.getTextOfLatestToast());
        assertEquals("Click to change to Degrees", row(1, R.id.details));

        MainActivity calculator = MainActivityTest.start();
        assertEquals("RAD", calculator.angleTypeTV.getText().toString());
        // In radians sin(π÷2) = 1; in degrees the result would not be 1.
        MainActivityTest.press(calculator, "sin", "\u03C0", "\u00F7", "2", ")", "=");
        assertEquals("1", MainActivityTest.answer(calculator));

        // A second tap goes back to degrees, and a new calculator shows DEG.
        tap(1);
        assertEquals("Click to change to Radians", row(1, R.id.details));
        calculator = MainActivityTest.start();
        assertEquals("DEG", calculator.angleTypeTV.getText().toString());
    }

    @Test
    public void savedValuesDecideRowAndPrefill () {
        // commit() writes the values before the screen opens, so the row already offers Degrees
        // and the dialog is filled with 9.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.SETTINGS_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt(Settings.ANGLE_TYPE, MainActivity.RAD).putInt(Settings.SIGNIFICANT_DIGITS, 9).commit();
        open();
        assertEquals("Click to change to Degrees", row(1, R.id.details));
        tap(0);
        EditText count = field(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("9", count.getText().toString());
    }
}

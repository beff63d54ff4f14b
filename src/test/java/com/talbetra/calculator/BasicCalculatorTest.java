/*
 * Drives the basic calculator activity under Robolectric by clicking its buttons, then reads the
 * expression field and the live result view. tap turns a string of key characters into button
 * clicks. The tests cover operator precedence, percent handling, division by zero, delete, a
 * leading dot, clearing and the menu button's navigation.
 */
package com.talbetra.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicCalculatorTest {
    /**
     * JUnit creates one test instance per method, so each test gets a freshly built activity.
     */
    private BasicCalculatorActivity a = Robolectric.buildActivity(BasicCalculatorActivity.class).setup().get();
    private static final int[] DIGITS = {R.id.bzero, R.id.bone, R.id.btwo, R.id.bthree, R.id.bfour,
            R.id.bfive, R.id.bsix, R.id.bseven, R.id.beight, R.id.bnine};
    /**
     * OPS and OP_IDS are parallel arrays: a character's index in OPS picks the id at the same
     * index in OP_IDS. A character found in neither array throws.
     */
    private static final String OPS = "+-×÷%.=CD";
    private static final int[] OP_IDS = {R.id.plus, R.id.minus, R.id.multiply, R.id.ddivide, R.id.bpercent,
            R.id.bdot, R.id.equal, R.id.bac, R.id.bdelete};

    /** Clicks the keys for each character; C is AC, D is delete. */
    private void tap(String keys) {
        for (char c : keys.toCharArray()) {
            // Digits index DIGITS by c - '0'; for example, '7' picks index 7, R.id.bseven.
            a.findViewById(Character.isDigit(c) ? DIGITS[c - '0'] : OP_IDS[OPS.indexOf(c)]).performClick();
        }
    }

    private String field() {
        return ((TextView) a.findViewById(R.id.expression_field)).getText().toString();
    }

    private String result() {
        return ((TextView) a.findViewById(R.id.result_view)).getText().toString();
    }

    @Test
    public void typedExpressionsAreEvaluated() {
        // Multiplication binds first, so 12+3×2 shows 18 while typing. Pressing = moves 18 into
        // the field and clears the result.
        tap("12+3×2");
        assertEquals("18", result());
        tap("=");
        assertEquals("18", field());
        assertEquals("", result());

        // Percent after + or - is taken of the left operand: 50+10% gives 55 and 200-10% gives
        // 180. A lone 50% is 0.5, so ×2 gives 1.
        tap("C50+10%");
        assertEquals("55", result());
        tap("C200-10%");
        assertEquals("180", result());
        tap("C50%×2");
        assertEquals("1", result());
        tap("C7÷0");
        assertEquals("Bad Expression :(", result());

        tap("C12+34");
        assertEquals("46", result());
        // Delete removes the last character, turning 12+34 into 12+3, and the result updates to
        // 15.
        tap("D");
        assertEquals("12+3", field());
        assertEquals("15", result());

        tap("C5+.5");
        assertEquals("5+0.5", field());
        assertEquals("5.5", result());
        tap("C");
        assertEquals("", field());
        assertEquals("", result());
    }

    @Test
    public void menuButtonOpensMainAndAppStaysUnpaid() {
        a.findViewById(R.id.menu_button).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(a.getSharedPreferences("engross_bill_calc_app_shared_prefs", 0)
                .getBoolean("pro_upgrade", false));
    }
}

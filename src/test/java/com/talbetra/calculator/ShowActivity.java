/*
 * Prints the visible view tree of one activity instead of asserting anything. main copies its
 * first argument into the activity system property and runs this class through JUnitCore, so
 * Robolectric still prepares the Android environment. show reads that property (defaulting to
 * MainActivity), builds the activity, drains the main looper and walks the decor view. The process
 * exits with 0 only when the run had no failures.
 */
package com.talbetra.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts one activity under Robolectric and prints its visible views.
 * mvn -q test-compile exec:exec@show -Dactivity=com.talbetra.calculator.BasicCalculatorActivity
 */
@RunWith(RobolectricTestRunner.class)
public class ShowActivity {

    public static void main(String[] args) {
        // The property must be set before runClasses, because show reads it inside the test run.
        if (args.length > 0) System.setProperty("activity", args[0]);
        Result r = JUnitCore.runClasses(ShowActivity.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void show() throws Exception {
        String name = System.getProperty("activity", MainActivity.class.getName());
        // An unknown class name makes Class.forName throw, and the run reports that as a failure.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Idling the main looper runs posted work before printing, so the printed tree reflects
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + " title=\"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), 0);
    }

    private static void print(View v, int depth) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : "#" + idName(v);
        String text = "";
        // EditText extends TextView, so it must be checked before TextView to print its hint as
        // well.
        if (v instanceof Toolbar) text = " title=\"" + ((Toolbar) v).getTitle() + "\"";
        else if (v instanceof EditText) text = " text=\"" + ((EditText) v).getText() + "\" hint=\"" + ((EditText) v).getHint() + "\"";
        else if (v instanceof TextView) text = " text=\"" + ((TextView) v).getText() + "\"";
        // A view with neither an id nor text is not printed, but its children still are, indented
        // one level deeper.
        if (!text.isEmpty() || !id.isEmpty()) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // An id without a resource entry prints as hex instead of a name.
            return Integer.toHexString(v.getId());
        }
    }
}

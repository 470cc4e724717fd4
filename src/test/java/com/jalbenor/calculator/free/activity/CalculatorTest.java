/*
 * Drives MainActivity under Robolectric by clicking its keys and reading its two display fields,
 * checking the input rules, evaluation, saved history and tab switching. Each test starts with
 * StartApp.launch, which builds the activity from the manifest's launch intent, and keeps the
 * result in the activity field that the press, input and expression helpers read. Shared
 * preferences survive every launch inside one test, and the history tests rely on that when they
 * launch a second time and read back what the first launch saved.
 */
package com.jalbenor.calculator.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalbenor.calculator.free.activity.StartApp.launch;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenor.calculator.free.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Each test must set this before calling any helper, because every helper looks up its views
     * through it.
     */
    private MainActivity activity;

    /**
     * Clicks each view id in order, then returns the input field, so one call both enters a
     * sequence and reads the outcome; with no ids it only reads the field.
     */
    private String press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        return input();
    }

    private String input() {
        return ((TextView) activity.findViewById(R.id.edit_input)).getText().toString();
    }

    /**
     * After equals, this field holds the evaluated expression above the input; a fresh digit after
     * a result empties it again.
     */
    private String expression() {
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void launcherStartsTheFullScreenCalculatorAndCountsTheLaunch() {
        activity = launch();
        // Resolving the launch intent the way the launcher does proves that the manifest names
        // MainActivity as the entry point.
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.findViewById(R.id.result) instanceof TypefaceEditText);
        assertTrue(activity.findViewById(R.id.edit_input) instanceof TypefaceEditText);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.historybg).getVisibility());
        // The first line logged under the client tag is the init line carrying the package name.
        assertTrue(ShadowLog.getLogsForTag("client").get(0).msg.startsWith("init com.jalbenor.calculator.free"));
        // One launch leaves the counter in the calculator preferences at 1; the rate prompt in the
        // dialog tests depends on this count.
        assertEquals(1, activity.getSharedPreferences("calculator", Context.MODE_PRIVATE).getInt("isComment", 0));
    }

    @Test
    public void digitsFollowTheZeroRulesAndStopAtFifteen() {
        activity = launch();
        // On empty input, 0, 0 and 00 collapse to a single 0. A 5 is then appended rather than
        // replacing that zero, and 00 after it adds both zeros, giving 0500.
        assertEquals("0", press(R.id.iv_0, R.id.iv_0, R.id.iv_00));
        assertEquals("05", press(R.id.iv_5));
        assertEquals("0500", press(R.id.iv_00));

        press(R.id.iv_c);
        // Sixteen presses of 9 leave fifteen digits because the sixteenth is dropped; the operator
        // key that the next assertion shows adding + starts a new number, so 1 is accepted.
        for (int i = 0; i < 16; i++) {
            press(R.id.iv_9);
        }
        assertEquals("999999999999999", input());
        assertEquals("999999999999999+1", press(R.id.iv_jia, R.id.iv_1));
    }

    @Test
    public void operatorsAreIgnoredOnEmptyInputAndReplaceATrailingOne() {
        activity = launch();
        // Operators are ignored while the input is empty. After 5, a second operator replaces the
        // trailing one, giving 5× rather than 5+×.
        assertEquals("", press(R.id.iv_jia, R.id.iv_chu));
        assertEquals("5×", press(R.id.iv_5, R.id.iv_jia, R.id.iv_cheng));
        // ÷ replaces ×; a digit then ends the run, so the following minus is appended.
        assertEquals("5÷2-", press(R.id.iv_chu, R.id.iv_2, R.id.iv_jian));
    }

    @Test
    public void signWrapsAndUnwrapsTheLastNumberAndSwapsPlusAndMinus() {
        activity = launch();
        // The sign key wraps the last number as (-12), and a second press unwraps it back to 12.
        assertEquals("(-12)", press(R.id.iv_1, R.id.iv_2, R.id.iv_fu));
        assertEquals("12", press(R.id.iv_fu));
        assertEquals("12+(-5)", press(R.id.iv_jia, R.id.iv_5, R.id.iv_fu));
        // When the input ends in an operator, the sign key flips + to - and back, and leaves a
        // trailing × unchanged.
        assertEquals("12+(-5)-", press(R.id.iv_jia, R.id.iv_fu));
        assertEquals("12+(-5)+", press(R.id.iv_fu));
        assertEquals("12+(-5)×", press(R.id.iv_cheng, R.id.iv_fu));
    }

    @Test
    public void dotOnlyFollowsADigitOncePerNumber() {
        activity = launch();
        assertEquals("", press(R.id.iv_dian));
        // A second dot in 1.5 is ignored, as is a dot straight after an operator; a dot after 2 is
        // kept even with no digit after it.
        assertEquals("1.5", press(R.id.iv_1, R.id.iv_dian, R.id.iv_5, R.id.iv_dian));
        assertEquals("1.5+", press(R.id.iv_jia, R.id.iv_dian));
        assertEquals("1.5+2.", press(R.id.iv_2, R.id.iv_dian));
    }

    @Test
    public void percentFollowsADigitAndCountsAsAHundredth() {
        activity = launch();
        assertEquals("", press(R.id.iv_baifen));
        // A second percent is ignored, and 50% evaluates as 50 divided by 100, so equals shows
        // =0.5.
        assertEquals("50%", press(R.id.iv_5, R.id.iv_0, R.id.iv_baifen, R.id.iv_baifen));
        assertEquals("=0.5", press(R.id.iv_deng));
    }

    @Test
    public void deleteRemovesTheLastCharacterOrTheWholeSignWrap() {
        activity = launch();
        // Delete right after a sign wrap removes the whole (-5) but keeps 5 as plain text, leaving
        // 3+5. Later deletes remove one character each, and deletes on empty input do nothing.
        assertEquals("3+5", press(R.id.iv_3, R.id.iv_jia, R.id.iv_5, R.id.iv_fu, R.id.iv_delete));
        assertEquals("3+", press(R.id.iv_delete));
        assertEquals("", press(R.id.iv_delete, R.id.iv_delete, R.id.iv_delete));
    }

    @Test
    public void clearEmptiesBothFields() {
        activity = launch();
        press(R.id.iv_7, R.id.iv_jia, R.id.iv_2, R.id.iv_deng);
        // Clear after a result empties both fields, and the next digit starts a plain number.
        assertEquals("", press(R.id.iv_c));
        assertEquals("", expression());
        assertEquals("3", press(R.id.iv_3));
    }

    @Test
    public void equalsMovesTheExpressionUpAndShowsTheValue() {
        activity = launch();
        // 12+3×2 gives 18, so × binds before +; the value appears after an equals sign in the
        // input field.
        assertEquals("=18", press(R.id.iv_1, R.id.iv_2, R.id.iv_jia, R.id.iv_3, R.id.iv_cheng, R.id.iv_2,
                R.id.iv_deng));
        assertEquals("12+3×2", expression());
        // Lets the animation finish, after which the result field sits d60 pixels higher, so its
        // translationY ends at the negative of that size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View result = activity.findViewById(R.id.result);
        assertEquals(-activity.getResources().getDimensionPixelSize(R.dimen.d60), result.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_input).getVisibility());

        // A second equals on a shown result keeps =18 and saves no second history entry.
        assertEquals("=18", press(R.id.iv_deng));
        assertEquals(1, activity.getSharedPreferences("ingoreList", 0).getInt("Status_size", 0));
    }

    @Test
    public void equalsCompletesADanglingOperatorAndMultipliesAfterAParenthesis() {
        activity = launch();
        // A dangling operator is dropped before evaluation, so 7+ and 7÷ both give 7, and the
        // expression field shows just 7.
        assertEquals("=7", press(R.id.iv_7, R.id.iv_jia, R.id.iv_deng));
        assertEquals("7", expression());
        press(R.id.iv_c);
        assertEquals("=7", press(R.id.iv_7, R.id.iv_chu, R.id.iv_deng));
        press(R.id.iv_c);
        // 5, sign, 3 forms (-5) followed by 3, which is read as (-5)×3 = -15.
        assertEquals("=-15", press(R.id.iv_5, R.id.iv_fu, R.id.iv_3, R.id.iv_deng));
        press(R.id.iv_c);
        // A quotient that never terminates is cut to a fixed run of digits rather than failing.
        assertEquals("=0.33333333333333333333333333333333", press(R.id.iv_1, R.id.iv_chu, R.id.iv_3, R.id.iv_deng));
    }

    @Test
    public void divisionByZeroShowsError() {
        activity = launch();
        // Division by zero shows =ERROR in the input while the expression stays above it.
        assertEquals("=ERROR", press(R.id.iv_8, R.id.iv_chu, R.id.iv_0, R.id.iv_deng));
        assertEquals("8÷0", expression());
    }

    @Test
    public void afterAResultADigitStartsAfreshAndAnOperatorGoesOn() {
        activity = launch();
        // A digit after a result replaces it and empties the expression field. An operator instead
        // continues from the value, so 2+3= then + gives 5+, and 1 then = gives =6.
        assertEquals("4", press(R.id.iv_2, R.id.iv_jia, R.id.iv_3, R.id.iv_deng, R.id.iv_4));
        assertEquals("", expression());
        press(R.id.iv_c);
        assertEquals("5+", press(R.id.iv_2, R.id.iv_jia, R.id.iv_3, R.id.iv_deng, R.id.iv_jia));
        assertEquals("=6", press(R.id.iv_1, R.id.iv_deng));
        assertEquals("0", press(R.id.iv_0));
        // 00 typed right after a result is kept as 00, unlike 00 on empty input, which collapses
        // to 0.
        assertEquals("00", press(R.id.iv_jia, R.id.iv_1, R.id.iv_deng, R.id.iv_00));
    }

    @Test
    public void historyIsSavedLoadedOnTheNextStartAndARowReusesItsValue() {
        activity = launch();
        press(R.id.iv_1, R.id.iv_2, R.id.iv_jia, R.id.iv_3, R.id.iv_cheng, R.id.iv_2, R.id.iv_deng);
        SharedPreferences saved = activity.getSharedPreferences("ingoreList", 0);
        // Each result is saved as expression=value under a Status_ key in the ingoreList
        // preferences, and Status_size counts the entries.
        assertEquals("12+3×2=18", saved.getString("Status_0", null));

        activity = launch();
        press(R.id.history);
        View row = firstRow();
        assertEquals("12+3×2", ((TextView) row.findViewById(R.id.process)).getText().toString());
        assertEquals("=18", ((TextView) row.findViewById(R.id.result)).getText().toString());

        // Tapping a row while the input ends in a digit replaces the input with the row's value,
        // so 9 becomes 18. After an operator the value is appended, giving 18+18.
        press(R.id.iv_9);
        row.performClick();
        assertEquals("18", input());
        press(R.id.iv_jia);
        row.performClick();
        assertEquals("18+18", input());
    }

    private View firstRow() {
        // Idling the main looper lets the RecyclerView lay out its rows; without this step child 0
        // may not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycleview);
        return list.getChildAt(0).findViewById(R.id.root);
    }

    @Test
    public void clearHistoryEmptiesTheListAndTheSavedCount() {
        activity = launch();
        press(R.id.iv_1, R.id.iv_jia, R.id.iv_1, R.id.iv_deng, R.id.history, R.id.clear);
        RecyclerView list = activity.findViewById(R.id.recycleview);
        assertEquals(0, list.getAdapter().getItemCount());
        // The -1 default makes a missing key fail, so the clear must store an explicit 0.
        assertEquals(0, activity.getSharedPreferences("ingoreList", 0).getInt("Status_size", -1));

        // A result made after the clear is saved on its own, so the next launch lists exactly that
        // one entry.
        press(R.id.iv_2, R.id.iv_jia, R.id.iv_2, R.id.iv_deng);
        activity = launch();
        list = activity.findViewById(R.id.recycleview);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void tabsSwitchImagesColoursAndTheHistoryPanel() {
        activity = launch();
        // Opening history swaps both tab images to their yes and no variants, sets the tab
        // backgrounds to E3 and E4, and shows the history background and the clear button; the
        // calculator tab reverses all of it.
        press(R.id.history);
        assertTab(R.id.history, R.mipmap.history_yes, R.id.lin_history, R.color.E3);
        assertTab(R.id.calculator, R.mipmap.calculator_no, R.id.lin_calcuator, R.color.E4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.historybg).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear).getVisibility());

        press(R.id.calculator);
        assertTab(R.id.history, R.mipmap.history_no, R.id.lin_history, R.color.E4);
        assertTab(R.id.calculator, R.mipmap.calculator_yes, R.id.lin_calcuator, R.color.E3);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.historybg).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clear).getVisibility());
    }

    private void assertTab(int image, int mipmap, int layout, int colour) {
        ImageView tab = activity.findViewById(image);
        // Drawables are compared by constant state rather than by identity, since each getDrawable
        // call returns a new object.
        assertEquals(activity.getDrawable(mipmap).getConstantState(), tab.getDrawable().getConstantState());
        ColorDrawable background = (ColorDrawable) activity.findViewById(layout).getBackground();
        assertEquals(activity.getColor(colour), background.getColor());
    }
}

/*
 * Checks the three dialogs that MainActivity shows: an update prompt chosen by the version in the
 * client.config JSON property, a rate prompt chosen by the launch counter in the calculator
 * preferences, and a confirmation on back. The property is cleared after each test so that it
 * cannot carry over into later tests, while preferences persist across every launch within one
 * test. The shown helper picks the latest dialog that is still visible.
 */
package com.jalbenor.calculator.free.activity;

import static com.jalbenor.calculator.free.activity.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalbenor.calculator.free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * This is the market details link for the app's own package, which every yes button in these
     * tests opens.
     */
    private static final String STORE_PAGE = "market://details?id=com.jalbenor.calculator.free";

    @After
    public void forgetConfig() {
        System.clearProperty("client.config");
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still on screen counts, so a dismissed one reads as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("calculator", Context.MODE_PRIVATE);
    }

    @Test
    public void aNewerOnlineVersionShowsTheUpdatePromptWhoseYesOpensTheStorePage() {
        // With version 2, launch shows the update prompt with a no button, and the launch counter
        // stays at 0.
        System.setProperty("client.config", "{\"version\":2}");
        MainActivity activity = launch();
        Dialog update = shown();
        assertNotNull(update.findViewById(R.id.no));
        assertEquals(0, preferences().getInt("isComment", 0));

        update.findViewById(R.id.yes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        assertNull(shown());

        // Each launch shows the prompt again until the version drops to 1; no and cancel both
        // dismiss it without opening anything.
        launch();
        shown().findViewById(R.id.no).performClick();
        assertNull(shown());
        launch();
        shown().findViewById(R.id.cancel).performClick();
        assertNull(shown());

        System.setProperty("client.config", "{\"version\":1}");
        launch();
        assertNull(shown());
    }

    @Test
    public void theRatePromptShowsFromTheSecondToTheFourthLaunchUntilAnswered() {
        // The first launch shows nothing, and the second shows the rate prompt, which has no no
        // button.
        launch();
        assertNull(shown());
        MainActivity activity = launch();
        Dialog rate = shown();
        assertNull(rate.findViewById(R.id.no));

        // Yes dismisses the prompt, sets isHasComment and opens the store page; after that, later
        // launches do not prompt.
        rate.findViewById(R.id.yes).performClick();
        assertNull(shown());
        assertTrue(preferences().getBoolean("isHasComment", false));
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
        launch();
        assertNull(shown());

        // With the counter forced to 3, the next launch counts as the fourth and still prompts,
        // and cancel also marks the prompt answered. With the mark cleared again, the fifth launch
        // does not prompt.
        preferences().edit().putBoolean("isHasComment", false).putInt("isComment", 3).commit();
        launch();
        shown().findViewById(R.id.cancel).performClick();
        assertNull(shown());
        assertTrue(preferences().getBoolean("isHasComment", false));

        preferences().edit().putBoolean("isHasComment", false).commit();
        launch();
        assertNull(shown());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity activity = launch();
        // No and cancel close the exit prompt and keep the activity running; only yes finishes it.
        activity.onBackPressed();
        shown().findViewById(R.id.no).performClick();
        assertNull(shown());
        activity.onBackPressed();
        shown().findViewById(R.id.cancel).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shown().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }
}

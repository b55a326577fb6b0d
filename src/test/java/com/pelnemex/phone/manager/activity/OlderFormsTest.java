/*
 * Drives three older screens through Robolectric. Each test builds the activity to the resumed
 * state with setup(), clicks a view by id and checks one visible result: a view's visibility, the
 * intent the activity started, a text view's content or the latest toast. The tests share no
 * state. Toasts and started intents are read from Robolectric's shadows, so only the most recent
 * toast or the next queued intent is checked.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;
import com.pelnemex.phone.manager.util.IntentActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older help, settings and feedback forms. */
@RunWith(RobolectricTestRunner.class)
public class OlderFormsTest {

    @Test
    public void helpArrowShowsTheTextAndTheLinkOpensTheForum() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help text's visibility is checked only after the arrow click, so this asserts that
        // the toggle shows it, not how the screen starts.
        help.findViewById(R.id.arrow_toggle).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.help_content).getVisibility());
        help.findViewById(R.id.help_link).performClick();
        // getNextStartedActivity pops the oldest queued start, so the link's view intent must be
        // the first activity start since setup; an arrow click that started an activity would make
        // this read the wrong intent.
        Intent view = shadowOf(help).getNextStartedActivity();
        assertEquals("http://www.forum.example/phone-manager-f12.html", view.getDataString());
    }

    @Test
    public void settingsShowTheVersionAndAbout() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version text must be the two constants joined with nothing between them.
        assertEquals(IntentActions.VERSION_NAME + IntentActions.VERSION_SUFFIX,
                ((TextView) setting.findViewById(R.id.version_text)).getText().toString());
        setting.findViewById(R.id.about_row).performClick();
        assertEquals(setting.getString(R.string.about_detail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsAMessageAndAContact() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.input_message)).setText("It crashes");
        // Only the message is filled in and the contact stays empty, so confirming must be refused
        // with the tip toast.
        feedback.findViewById(R.id.confirm_button).performClick();
        assertEquals(feedback.getString(R.string.feedback_tip), ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the form open.
        assertEquals(false, feedback.isFinishing());
    }
}

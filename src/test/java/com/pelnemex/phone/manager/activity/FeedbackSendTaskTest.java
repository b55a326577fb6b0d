/*
 * Runs the feedback screen against a local FeedbackServer. StandIn.start is given port 0, and the
 * server's URL reaches the app through the pm.feedback.url system property. The test fills the
 * form, confirms it, then reads the posted fields from the server's submissions queue. The
 * property is cleared and the server stopped in finally, so later tests never see a leftover URL.
 */
package com.pelnemex.phone.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.pelnemex.phone.manager.R;

import org.eclipse.jetty.server.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.FeedbackServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTaskTest {

    @Test
    public void theOlderFormSendsSubjectAndMessageAnonymouslyAndIsCleared() throws Exception {
        FeedbackServer feedback = new FeedbackServer();
        Server server = StandIn.start(feedback, 0);
        System.setProperty("pm.feedback.url", StandIn.url(server, "http") + "/feedback");
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            EditText message = activity.findViewById(R.id.input_message);
            message.setText("Closes on start");
            ((EditText) activity.findViewById(R.id.input_subject)).setText("Crash");
            ((EditText) activity.findViewById(R.id.input_contact)).setText("me@example.com");
            activity.findViewById(R.id.confirm_button).performClick();
            assertTrue(activity.isFinishing());

            // poll waits up to 10 s; if nothing was posted it returns null and the next line fails
            // with a NullPointerException instead of an assertion.
            Map<String, String> form = feedback.submissions.poll(10, TimeUnit.SECONDS);
            // Subject and message are joined into the single content field with three spaces
            // between them, for example "Crash" and "Closes on start".
            assertEquals("Crash   Closes on start", form.get("content"));
            assertEquals("me@example.com", form.get("contact"));
            assertEquals("1", form.get("anonymous"));
            // The message box is emptied later through the main looper, so the loop idles it every
            // 20 ms, for at most 250 rounds (about 5 s), until the text is gone.
            for (int i = 0; i < 250 && message.getText().length() > 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("", message.getText().toString());
        } finally {
            System.clearProperty("pm.feedback.url");
            server.stop();
        }
    }
}

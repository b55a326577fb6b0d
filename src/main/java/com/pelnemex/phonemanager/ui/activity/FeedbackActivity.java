/*
 * Collects an e-mail address, subject and message and passes them to FeedbackSender.send when the
 * send view is clicked. The send view stays disabled from that call until the callback runs. The
 * inputs are cleared only when the callback reports success, so a failed send keeps the text for
 * another try.
 */
package com.pelnemex.phonemanager.ui.activity;

import android.text.TextUtils;

import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.phone.manager.R;
import com.pelnemex.phonemanager.data.FeedbackSender;

/**
 * Feedback: e-mail, subject and text; send hands them to FeedbackSender and clears the form once
 * they were sent.
 */
public class FeedbackActivity extends PresenterActivity<com.pelnemex.phonemanager.ui.delegate.FeedbackDelegate> {

    @Override
    protected Class<com.pelnemex.phonemanager.ui.delegate.FeedbackDelegate> getDelegateClass() {
        return com.pelnemex.phonemanager.ui.delegate.FeedbackDelegate.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        viewDelegate.backView.setOnClickListener(v -> finish());
        viewDelegate.sendView.setOnClickListener(v -> {
            String email = viewDelegate.emailInput.getText().toString().trim();
            String subject = viewDelegate.subjectInput.getText().toString().trim();
            String content = viewDelegate.contentInput.getText().toString().trim();
            // Only the e-mail and the message are required and the subject may be empty; because
            // each value is trimmed, input of only spaces counts as empty.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(content)) {
                viewDelegate.showMessage(getString(R.string.feedback_required));
                return;
            }
            // Disabling before the call keeps a second click from sending the same feedback again
            // while the first send is pending.
            viewDelegate.sendView.setEnabled(false);
            FeedbackSender.send(email, subject, content, sent -> {
                viewDelegate.sendView.setEnabled(true);
                viewDelegate.showMessage(getString(sent ? R.string.feedback_sent : R.string.feedback_failed));
                if (sent) {
                    viewDelegate.emailInput.setText("");
                    viewDelegate.subjectInput.setText("");
                    viewDelegate.contentInput.setText("");
                }
            });
        });
    }
}

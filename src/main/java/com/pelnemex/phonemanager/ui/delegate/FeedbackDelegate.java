/*
 * Binds the feedback screen's back and send controls and its email, subject and content inputs
 * from activity_feedback, so the owning screen can read the entered text and handle sending.
 */
package com.pelnemex.phonemanager.ui.delegate;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

public class FeedbackDelegate extends ScreenDelegate {

    public TextView backView;
    public TextView sendView;
    public EditText emailInput;
    public EditText subjectInput;
    public EditText contentInput;

    private Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initViews() {
        super.initViews();

        activity = this.getActivity();

        // The fields stay null until this runs after the inherited status bar setup.
        backView = (TextView) findView(R.id.tv_back);
        sendView = (TextView) findView(R.id.tv_send);
        emailInput = (EditText) findView(R.id.et_email);
        subjectInput = (EditText) findView(R.id.et_subject);
        contentInput = (EditText) findView(R.id.et_content);
    }

}

/*
 * Feedback form that collects a message, an optional subject, a contact and an anonymous flag, and
 * passes them to FeedbackSendTask on a background thread. Submitting closes the screen at once.
 * feedbackHandler, bound to the main looper, clears the inputs when it receives the success code;
 * the other codes do nothing.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnemex.phone.manager.R;

public class FeedbackActivity extends Activity implements OnClickListener{

	EditText subjectInput;
	EditText messageInput;
	EditText contactInput;
	ImageView anonymousToggle;
	RelativeLayout submitButton;
	TextView forumLink;

	/**
	 * Message codes that feedbackHandler switches on; msgSuccess is the only one with an action.
	 */
	final int msgSuccess = 1;
	final int msgFailure = 2;
	final int msgNetworkError = 3;
	final int msgRetry = 4;
	final int msgCancel = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		initViews();
	}

	private void initViews() {
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(getString(R.string.feedback));
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		messageInput = (EditText) findViewById(R.id.input_message);
		subjectInput = (EditText) findViewById(R.id.input_subject);
		contactInput = (EditText) findViewById(R.id.input_contact);
		anonymousToggle = (ImageView) findViewById(R.id.anonymous_toggle);
		// The anonymous toggle starts selected. Each tap flips it, and its state at submit time is
		// passed as isAnonymous.
		anonymousToggle.setSelected(true);
		submitButton = (RelativeLayout) findViewById(R.id.confirm_button);
		forumLink = (TextView) findViewById(R.id.report_forum);
		anonymousToggle.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		forumLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_bar_back) {
			finish();
		} else if (id == R.id.anonymous_toggle) {
			if(anonymousToggle.isSelected()){
				anonymousToggle.setSelected(false);
			}else{
				anonymousToggle.setSelected(true);
			}
		} else if (id == R.id.confirm_button) {
			String old_message = messageInput.getText().toString().trim();
			String old_subject = subjectInput.getText().toString().trim();
			String old_contact = contactInput.getText().toString().trim();
			
			// Message and contact are required after trimming; the subject is optional. With
			// subject "Crash" and message "On start", the sent text is "Crash   On start", joined
			// by three spaces. An empty subject sends the message alone.
			if(old_message.equals("") || old_contact.equals("")){
				Toast.makeText(this, getString(R.string.feedback_tip), Toast.LENGTH_LONG).show();
			}else{
				String content = old_subject.equals("") ? old_message : old_subject+"   "+old_message;
				sendFeedback(old_contact, content,anonymousToggle.isSelected());
				finish();
			}
		} else if (id == R.id.report_forum) {
			// Opens the forum page with ACTION_VIEW in whatever app handles the link.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.forum.example/phone-manager-f12.html")));
		}
	}
	
	/**
	 * Returns immediately. The task runs on a new thread and receives this activity, the anonymous
	 * flag, the contact and the combined text.
	 */
	private void sendFeedback(final String contact, final String message, final boolean  isAnonymous) {
		new Thread(new FeedbackSendTask(this, isAnonymous, contact, message)).start();
	}
	
	Handler feedbackHandler = new Handler(Looper.getMainLooper()) {
		 @Override  
         public void handleMessage(Message msg) {  
            switch(msg.what){ 
            case msgSuccess:
                
                		messageInput.setText("");
                		subjectInput.setText("");
                		contactInput.setText("");
                break;
            case msgFailure:
                	break;
            case msgCancel:
                	break;
            case msgNetworkError:
            		break;
            case msgRetry:
            		break;
            }
		 }
	};
}

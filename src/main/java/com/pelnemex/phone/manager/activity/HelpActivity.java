/*
 * Shows a help page whose text can be collapsed with an arrow, and opens the underlined link text
 * in a browser. The arrow's selected state tracks whether the content is visible. The close button
 * and the back bar both finish the activity.
 */
package com.pelnemex.phone.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnemex.phone.manager.R;

public class HelpActivity extends Activity implements OnClickListener {

	private LinearLayout backLayout;
	private ImageView toggleArrow;
	private TextView helpContent;
	private Button closeButton;
	private TextView linkView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.help_back_layout);
		backLayout.setOnClickListener(this);
		linkView = (TextView) findViewById(R.id.help_link);
		linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		linkView.setOnClickListener(this);
		helpContent = (TextView) findViewById(R.id.help_content);
		toggleArrow = (ImageView) findViewById(R.id.arrow_toggle);
		// Selected means expanded; onClick flips this state together with the content's
		// visibility.
		toggleArrow.setSelected(true);
		toggleArrow.setOnClickListener(this);
		closeButton = (Button) findViewById(R.id.help_close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.arrow_toggle:
			int visibility = helpContent.getVisibility();
			// Only GONE and VISIBLE are handled, so content that is INVISIBLE leaves both the
			// content and the arrow unchanged.
			if (visibility == View.GONE) {
				helpContent.setVisibility(View.VISIBLE);
				toggleArrow.setSelected(true);
			}else if(visibility == View.VISIBLE){
				helpContent.setVisibility(View.GONE);
				toggleArrow.setSelected(false);
			}
			break;
		case R.id.help_close:
		case R.id.help_back_layout:
			finish();
			break;
		case R.id.help_link:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse("http://" + linkView.getText().toString().trim());   
			intent.setData(content_url);  
			startActivity(intent);
			break;

		}
	}

}

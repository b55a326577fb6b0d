/*
 * Stacks two inflated notification layouts in one frame with only the visible one shown at first,
 * and hands clicks on the whole view to a NotificationClickListener that receives this view. The
 * change listener set here is stored in a package-visible field and is not called in this class.
 */
package com.pelnemex.phone.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnemex.phone.manager.R;

public class MyShowNotifiView extends FrameLayout{
	private Context context;

	OnChangeNotificationListener changeListener;

	public View visibleView;
	public View hiddenView;

	public MyShowNotifiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateViews(context);
		setupClickListener(context);
	}

	private void setupClickListener(Context context) {
		setOnClickListener(new NotificationClickListener(this));
	}

	public MyShowNotifiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateViews(context);
		setupClickListener(context);
	}
	private void inflateViews(Context context) {
		LayoutInflater infalter = LayoutInflater.from(context);
		hiddenView = infalter.inflate(R.layout.hidden_notification, null);
		visibleView = infalter.inflate(R.layout.visible_notification, null);
		addView(visibleView);
		addView(hiddenView);
		// Both children are added before the hidden one is set to GONE, so it stays attached but
		// takes no space until shown.
		hiddenView.setVisibility(View.GONE);

	}

	public void setOnChangeNotificationListener(OnChangeNotificationListener listener) {
		changeListener = listener;
	}

}

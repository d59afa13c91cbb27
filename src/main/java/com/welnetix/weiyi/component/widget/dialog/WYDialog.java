/*
 * Shows a confirm dialog with a title, a message and left/right buttons. Each button calls the
 * matching Callback method if one is set, then dismisses. The setters write straight into views
 * inflated in the constructor, so they can be called before or after show(). setSingle turns it
 * into a one-button dialog by hiding the left button and the divider.
 */
package com.welnetix.weiyi.component.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnetix.weiyi.R;

public class WYDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private TextView tvTitle,tvContent,tvLeft,tvRight;
	private View line;
	private Callback callback;

	public WYDialog(Context context) {
		super(context,R.style.WYDialog);
		this.context = context;
		init();
	}
	
	private void init() {
		View view = View.inflate(context, R.layout.dialog_wy, null);
		tvTitle = (TextView) view.findViewById(R.id.title);
		tvContent = (TextView) view.findViewById(R.id.content);
		tvLeft = (TextView) view.findViewById(R.id.left);
		tvRight = (TextView) view.findViewById(R.id.right);
		line = view.findViewById(R.id.line);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		this.setContentView(view);
	};
	
	/**
	 * This String overload is chosen over Dialog.setTitle(CharSequence) for String arguments and
	 * writes the layout's title view, not the window title.
	 */
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	public void setContent(String content){
		tvContent.setText(content);
	}

	/**
	 * Hides the left button and the line, then relabels the right button, which becomes the only
	 * action.
	 */
	public void setSingle(String right){
		tvLeft.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		tvRight.setText(right);
	}
	
	public void setSingle(){
		tvLeft.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}
	
	/**
	 * Only sets labels; it does not make a button hidden by setSingle visible again.
	 */
	public void setLeftRight(String left,String right){
		tvLeft.setText(left);
		tvRight.setText(right);
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback{
		public void onLeft();
		public void onRight();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			if(callback != null){
				callback.onLeft();
			}
			dismiss();
			break;
		case R.id.right:
			if(callback != null){
				callback.onRight();
			}
			dismiss();
			break;
		}
	}

}

/*
 * Shows a styled dialog with a title, a body text and two text-view buttons. Its setters return
 * the dialog so calls can be chained. The constructor wires both buttons to onClick, which hands
 * the click to the caller's listener. The package-private constructor lets subclasses supply their
 * own layout.
 */
package com.elnolin.pho1;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnolin.rutrace.R;

/** A dialog with a title, a content text and Ensure / Cancel buttons. */
public class DialogCommonTitleContent extends Dialog implements View.OnClickListener {

	public interface OnClickListener {
		void onEnsureClick(Dialog dialog);

		void onCancelClick(Dialog dialog);
	}

	TextView mTitle;
	TextView mContent;
	TextView mBtnEnsure;
	TextView mBtnCancel;
	private OnClickListener mListener;

	public DialogCommonTitleContent(Context context) {
		this(context, R.layout.dialog_common_title_content_tip);
	}

	/**
	 * The layout must hold dialog_title, dialog_content, dialog_ensure and dialog_cancel. If a
	 * button id is missing, its field is null and the setOnClickListener calls below throw.
	 */
	DialogCommonTitleContent(Context context, int layout) {
		super(context, R.style.CommonDialogStyle);
		// setContentView has to come before the lookups, because findViewById searches the content
		// that was just set.
		setContentView(layout);
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mContent = (TextView) findViewById(R.id.dialog_content);
		mBtnEnsure = (TextView) findViewById(R.id.dialog_ensure);
		mBtnCancel = (TextView) findViewById(R.id.dialog_cancel);
		mBtnEnsure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	public DialogCommonTitleContent setTitle(String title) {
		mTitle.setText(title);
		return this;
	}

	public DialogCommonTitleContent setContent(String content) {
		mContent.setText(content);
		return this;
	}

	public DialogCommonTitleContent setBtnEnsureStr(String text) {
		mBtnEnsure.setText(text);
		return this;
	}

	public DialogCommonTitleContent setBtnCancelStr(String text) {
		mBtnCancel.setText(text);
		return this;
	}

	public DialogCommonTitleContent setOnClickListener(OnClickListener listener) {
		mListener = listener;
		return this;
	}

	/** Without a listener, either button just closes the dialog. */
	@Override
	public void onClick(View v) {
		if (mListener == null) {
			dismiss();
		} else if (v == mBtnEnsure) {
			mListener.onEnsureClick(this);
		} else {
			mListener.onCancelClick(this);
		}
	}
}

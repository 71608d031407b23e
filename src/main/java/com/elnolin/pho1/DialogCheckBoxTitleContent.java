/*
 * Reuses the parent's title, content and two-button dialog on a layout that adds a checkbox. Each
 * button click is reported to this class's own listener type along with the checkbox's state at
 * that moment.
 */
package com.elnolin.pho1;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.elnolin.rutrace.R;

/** DialogCommonTitleContent with a checkbox whose state goes to the listener. */
public class DialogCheckBoxTitleContent extends DialogCommonTitleContent {

	public interface OnClickListener {
		void onEnsureClick(Dialog dialog, boolean isChecked);

		void onCancelClick(Dialog dialog, boolean isChecked);
	}

	CheckBox mCheckBox;
	private OnClickListener mListener;

	public DialogCheckBoxTitleContent(Context context) {
		super(context, R.layout.dialog_checkbox_title_content_tip);
		// This lookup runs after super() has set the layout, so that layout must contain
		// dialog_common_checkbox.
		mCheckBox = (CheckBox) findViewById(R.id.dialog_common_checkbox);
	}

	public DialogCheckBoxTitleContent setOnClickListener(OnClickListener listener) {
		mListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// This override replaces the parent's onClick, so a listener set through the inherited
		// setOnClickListener is never called. The dialog is not dismissed when a listener is set,
		// and any view other than mBtnEnsure counts as cancel.
		if (mListener == null) {
			dismiss();
		} else if (v == mBtnEnsure) {
			mListener.onEnsureClick(this, mCheckBox.isChecked());
		} else {
			mListener.onCancelClick(this, mCheckBox.isChecked());
		}
	}
}

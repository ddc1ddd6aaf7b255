/*
 * Sends the text typed in the feedback box to the news app service when the right nav button is
 * tapped, and reports the outcome in a dialog. The callback shows a loading dialog on start, reads
 * Result.updateState from the response and posts an alert to mHandler. Only updateState 1 counts
 * as success, and pressing OK on that success dialog runs the back listener to leave the screen.
 * Empty input shows a toast and sends nothing.
 */
package com.bellatro.client.android.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.util.JsonUtils;
import com.bellatro.client.android.service.DataCallback;
import com.bellatro.client.android.service.DataCallback.DataFlag;
import com.bellatro.client.android.service.SimpleDataCallback;

import org.json.JSONObject;

/**
 * 反馈意见
 */
public class FeedbackActivity extends AbstractBaseActivity {

	private EditText et_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sqt_feedback);
		super.onCreate(savedInstanceState);
		mLabelTitle.setText(R.string.feedback_title);
		mNavRightControl.setImageResource(R.drawable.top_r_send_2x);
		mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
		mNavRightControl.setOnClickListener(mRightControlListener);
		et_feedback = findViewById(R.id.et_feedback);
	}

	private OnClickListener mRightControlListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the exact empty string is rejected; text made only of spaces is still sent.
			if(!"".equals(et_feedback.getText().toString())){
				getNewsAppService().doFeedback(et_feedback.getText().toString(), callback);
			}else{
				Toast.makeText(getMainActivity(), R.string.please_input_feedback, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private DataCallback<JSONObject> callback = new SimpleDataCallback<JSONObject>() {
		
		// Starts at -1 and is kept as a field so the dialog's button handler, which runs later,
		// reads the value set in onFinish.
		int updateState = -1;
		
		@Override
		public void onStart() {
			showSimpleLoadDialog("正在发送...");
		}

		@Override
		public void onError(Exception e) {
			showServiceError(e);
		}

		@Override
		public void onFinish(final JSONObject responseJson, DataFlag flag) throws Exception {
			// A missing Result object or updateState key both yield -1, which shows the failure
			// message.
			updateState = JsonUtils.optInt(JsonUtils.optJSONObject(responseJson, "Result", JsonUtils.emptyObject), "updateState", -1);
			dismissSimpleLoadDialog();
			// The dialog is built inside a Runnable posted to mHandler rather than directly in the
			// callback.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog mDialog = new AlertDialog.Builder(FeedbackActivity.this).setMessage(updateState == 1 ? R.string.send_feedback_success : R.string.send_feedback_fail
							).setPositiveButton(R.string.text_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											if(updateState == 1){
												// Reuses the back listener to close the screen after
												// a successful send; after a failure the typed text
												// stays in place for another try.
												BACK_CLICK_LISTENER.onClick(mNavLeftControl);
											}
										}
									}).show();
					// Not cancelable by back or outside touch, so OK is the only way out, which
					// the success path relies on to close the screen.
					mDialog.setCancelable(false);
					mDialog.setCanceledOnTouchOutside(false);
				}
			});
		}
	};
}

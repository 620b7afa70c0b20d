/*
 * Drives one of two steps of a phone sign-up screen: entering a phone number, or entering the code
 * sent to it. The step is chosen by the enum passed to getInstance and read back in onCreateView.
 * The submit area checks the input and passes it to the PhoneRegistOnclick listener given to
 * setOnclick. In code mode, timerHandler counts countdownSeconds down once a second and then turns
 * the request text into a clickable link for a new code. The host activity must be a
 * PhoneRegistActivity, because its phone number and server time are read through a cast.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.activity.PhoneRegistActivity;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.sdk.util.Logger;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PhoneRegistFrament extends BaseFragment implements View.OnClickListener {

	public static enum PhoneRegistType {

		TYPE_PHONE, TYPE_CODE;
	}

	private static final String TAG = PhoneRegistFrament.class.getName();

	private View rootView;

	private PhoneRegistType type;

	private TextView tipText;

	private TextView requestCodeText;
	
	private TextView actionText;

	private EditText inputEdit;

	private RelativeLayout submitLayout;

	/**
	 * Seconds left before the code-request link is clickable again; set by initCountdown, reset to
	 * 60 by requestCodeSuccess, decremented by timerHandler, and 0 once the link has been
	 * re-armed.
	 */
	private int countdownSeconds;

	/**
	 * Must be set through setOnclick before any click reaches onClick, which calls it without a
	 * check.
	 */
	private PhoneRegistOnclick listener;

	@Override
	public String getFragmentTagName() {

		return TAG;
	}

	/**
	 * The type goes into the arguments bundle under "type", so onCreateView can read it back even
	 * after the system recreates the fragment.
	 */
	public static PhoneRegistFrament getInstance(PhoneRegistType type) {

		PhoneRegistFrament frag = new PhoneRegistFrament();
		Bundle bun = new Bundle();
		bun.putSerializable("type", type);
		frag.setArguments(bun);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_phone_regiest, null);
		type = (PhoneRegistType) getArguments().getSerializable("type");
		initViews();
		return rootView;
	}
	
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Stops the countdown chain so that no tick is queued for views that no longer exist.
		timerHandler.removeMessages(1);
	}

	private void initViews() {

		this.tipText = (TextView) rootView.findViewById(R.id.tv_phone_regist_tip);
		this.requestCodeText = (TextView) rootView.findViewById(R.id.tv_phone_regist_request);
		this.actionText = (TextView) rootView.findViewById(R.id.tv_phone_regist_text);
		this.inputEdit = (EditText) rootView.findViewById(R.id.et_phone_regist_content);
		this.submitLayout = (RelativeLayout) rootView.findViewById(R.id.rl_phone_regist_btn);
		this.submitLayout.setOnClickListener(this);

		this.inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Red marks an error tip set by onClick, and typing any text hides it; the grey
				// code-sent tip stays visible.
				if (!TextUtils.isEmpty(s.toString()) && tipText.getTextColors().getDefaultColor() == Color.RED) {

					tipText.setVisibility(View.INVISIBLE);
				}
			}
		});

		switch (type) {
		case TYPE_PHONE:

			this.inputEdit.setHint(R.string.phone_regist_content_phone_hint);
			this.actionText.setText(R.string.phone_regist_next);
			break;
		case TYPE_CODE:

			// In code mode a code has just been requested, so the underlined request text appears
			// and the countdown starts at once.
			this.requestCodeText.setVisibility(View.VISIBLE);
			this.requestCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			this.requestCodeText.setText(R.string.phone_regist_request);
			
			initCountdown();
			timerHandler.sendEmptyMessage(1);
			
			this.tipText.setTextColor(Color.GRAY);
			this.tipText.setText(getString(R.string.phone_regist_code_tip, ((PhoneRegistActivity) getActivity()).getPhoneNum()));
			this.tipText.setVisibility(View.VISIBLE);

			this.inputEdit.setHint(R.string.phone_regist_content_code_hint);
			this.actionText.setText(R.string.phone_regist_finish);
			break;
		default:
			break;
		}
	}

	// 根据服务器时间与本地时间的差值初始化倒计时秒数，默认60秒
	private void initCountdown() {

		long localTime = GregorianCalendar.getInstance().getTimeInMillis();
		// Server time in epoch millis minus local millis. For example, a server value 30 s ahead of
		// the clock gives dif = 30000, so 30 seconds remain.
		long dif = ((PhoneRegistActivity) getActivity()).getUTCTT() - localTime;
		// A negative difference falls back to 60 seconds; otherwise the integer division
		// truncates, so dif = 45500 gives 45 seconds.
		if (dif >= 0L) {

			int temp = (int) (dif / 1000L);
			countdownSeconds = temp <= -1 ? 60 : temp;
		} else
			countdownSeconds = 60;
	}

	public void setOnclick(PhoneRegistOnclick listener) {

		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

		// The request text only gets this listener after the countdown ends, so it is greyed and
		// detached first to prevent a second press; it then asks for a code for the stored number,
		// using TYPE_PHONE.
		if (v.getId() == R.id.tv_phone_regist_request) {

			requestCodeText.setTextColor(Color.GRAY);
			requestCodeText.setOnClickListener(null);
			listener.onBtnClick(PhoneRegistType.TYPE_PHONE, ((PhoneRegistActivity) getActivity()).getPhoneNum());
		} else {

			String content = inputEdit.getEditableText().toString();
			switch (type) {
			case TYPE_PHONE:

				// An empty or invalid number shows a red tip, which afterTextChanged hides once
				// the user types again.
				if (TextUtils.isEmpty(content) || !EditTextUtil.isPhoneNum(content)) {

					tipText.setTextColor(Color.RED);
					tipText.setText(R.string.phone_regist_phone_tip);
					tipText.setVisibility(View.VISIBLE);
				} else {

					tipText.setVisibility(View.INVISIBLE);
					listener.onBtnClick(type, content);
				}
				break;
			case TYPE_CODE:

				if (TextUtils.isEmpty(content) || !EditTextUtil.isNumeric(content)) {

					tipText.setTextColor(Color.RED);
					tipText.setText(R.string.phone_regist_code_error_tip);
					tipText.setVisibility(View.VISIBLE);
				} else {

					// The form is locked before the listener runs, so the code cannot be submitted
					// twice; the caller unlocks it with setViewEnable(true).
					setViewEnable(false);
					EditTextUtil.hideSoftInput(getActivity(), inputEdit);
					listener.onBtnClick(type, content);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Message 1 is one countdown tick and message 2 re-arms the link. With countdownSeconds = 2,
	 * ticks show 2s, 1s and 0s one second apart, and message 2 follows a second later.
	 */
	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				// Returning without rescheduling ends the tick chain while the fragment is not
				// visible.
				if (!isVisible()) {

					Logger.LOGD(TAG + "frag is invisible");
					return;
				}

				requestCodeText.setText(getString(R.string.phone_regist_time, countdownSeconds + "s"));
				requestCodeText.setTextColor(Color.GRAY);
				if (countdownSeconds > 0) {

					countdownSeconds--;
					timerHandler.sendEmptyMessageDelayed(1, 1000L);
				} else {

					timerHandler.sendEmptyMessageDelayed(2, 1000L);
				}
				break;
			case 2:

				if (!isVisible()) {

					Logger.LOGD(TAG + "frag is invisible");
					return;
				}

				requestCodeText.setTextColor(Color.BLUE);
				// An empty time argument leaves only the template text, shown in blue as a
				// clickable link.
				requestCodeText.setText(getString(R.string.phone_regist_time, ""));
				requestCodeText.setOnClickListener(PhoneRegistFrament.this);
				break;
			}
		}

	};

	public void requestCodeSuccess() {

		countdownSeconds = 60;
		this.tipText.setTextColor(Color.GRAY);
		this.tipText.setText(getString(R.string.phone_regist_code_tip, ((PhoneRegistActivity) getActivity()).getPhoneNum()));
		this.tipText.setVisibility(View.VISIBLE);

		// Any pending tick is removed before the new one is sent; otherwise two chains would each
		// decrement countdownSeconds every second.
		timerHandler.removeMessages(1);
		timerHandler.sendEmptyMessage(1);
	}

	/**
	 * Locks or unlocks the input, submit area and request link together, and swaps the button
	 * label between loading and finish.
	 */
	public void setViewEnable(boolean enable) {

		inputEdit.setEnabled(enable);
		submitLayout.setEnabled(enable);
		requestCodeText.setEnabled(enable);
		if (enable) {

			submitLayout.setOnClickListener(this);
			// The link gets its listener back only when the countdown has finished; during a
			// countdown, message 2 attaches it later.
			if (countdownSeconds == 0)
				requestCodeText.setOnClickListener(this);
			actionText.setText(R.string.phone_regist_finish);
		} else {
			submitLayout.setOnClickListener(null);
			requestCodeText.setOnClickListener(null);
			actionText.setText(R.string.phone_regist_loading);
		}
	}

	public interface PhoneRegistOnclick {
		void onBtnClick(PhoneRegistType type, String content);
	}

}

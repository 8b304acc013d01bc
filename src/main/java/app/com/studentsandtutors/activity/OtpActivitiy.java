/*
 * Verifies a one-time code. The expected code and phone number arrive as intent extras, and the
 * user types a code. A match forwards the phone number to ConfirmPasswordActivity and closes this
 * screen. Resend calls sendSms for the same number, and a mismatch only shows a toast.
 */
package app.com.studentsandtutors.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.com.studentsandtutors.R;

public class OtpActivitiy extends AbstractActivity implements View.OnClickListener{

	private EditText             mEnteredOtp;
	private String               mPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otp_screen);

		initializeToolbar("", false);
		initViews();
		// Both extras are read only when "bundle_data" is present; without it, mOtp and
		// mPhoneNumber keep whatever values they already had.
		if(getIntent().hasExtra("bundle_data"))
		{
			Bundle bundle = getIntent().getExtras();
			mOtp = bundle.getString("bundle_data");
			mPhoneNumber = bundle.getString("phone_number");
		}

	}

	public void initViews()
	{
		findViewById(R.id.resend_otp).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		mEnteredOtp = (EditText) findViewById(R.id.enter_otp);
		TextView textView = (TextView) findViewById(R.id.enter_tv_otp);
		Spannable wordtoSpan = new SpannableString(getString(R.string.otp_text));
		// Colours characters 17 to 19 of otp_text, since the end index 20 is exclusive; the string
		// must be at least 20 characters long or setSpan throws.
		wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 17, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(wordtoSpan);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.resend_otp:
				sendSms(mPhoneNumber, false);
				break;

			case R.id.submit:
				// The empty test uses the untrimmed text, so an entry of only spaces passes it and
				// then fails the trimmed comparison below.
				if(TextUtils.isEmpty(mEnteredOtp.getText().toString()))
				{
					((EditText) findViewById(R.id.enter_otp)).setError(getString(R.string.otp_sent));
				}
				else if(mOtp.equals(mEnteredOtp.getText().toString().trim()))
				{
					Bundle b = new Bundle();
					b.putString("phone", mPhoneNumber);
					switchActivity(ConfirmPasswordActivity.class, b);
					// Finishing here means pressing back on the next screen does not return to
					// code entry.
					finish();
				}
				else
				{
					displayToast(R.string.otp_not_correct);
				}
				break;
		}
	}
}

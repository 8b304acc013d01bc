/*
 * Collects the sign-up fields, checks them in a fixed order that stops at the first problem, and
 * posts them as a RegistrationRequest without a token. Gender comes from a list dialog. The
 * birthday comes from a date picker capped at today and is written as yyyy-MM-dd. The role comes
 * from a radio group and is held in mGroup. A 201 reply sets RESULT_OK and closes the screen so
 * the caller can react, while other replies only show toasts.
 */
package app.com.studentsandtutors.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.chat.utils.DataValidations;
import app.com.studentsandtutors.models.requestModels.RegistrationRequest;
import app.com.studentsandtutors.models.responseModels.BaseResponseModel;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener{
	private EditText                 mEmail;
	private EditText                 mMobile;
	private EditText                 mPassword;
	private EditText                 mGender;
	private EditText                 mBirthday;
	private EditText                 mFirstName;
	private EditText                 mLastName;
	private String mGroup;
    /**
     * Holds the last picked date. It starts at the current time and the picker opens on it, so
     * reopening the picker shows the previous choice.
     */
    private Calendar myCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		initViews();
		// The radio listener fires only on a change, so if the user never changes the selection,
		// the request sends student.
		mGroup = "student";
	}

	/**
	 * init views
	 **/
	public void initViews()
	{
		findViewById(R.id.drop_down_iv).setOnClickListener(this);
		findViewById(R.id.birth_day).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.sign_up).setOnClickListener(this);
		mFirstName = (EditText) findViewById(R.id.first_name);
		mLastName = (EditText) findViewById(R.id.last_name);
		mEmail = (EditText) findViewById(R.id.email_id);
		mMobile = (EditText) findViewById(R.id.mobile_number);
		mPassword = (EditText) findViewById(R.id.password);
		mGender = (EditText) findViewById(R.id.gender);
		mBirthday =(EditText) findViewById(R.id.birthday);
		((RadioGroup)findViewById(R.id.rd_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Any checked id other than R.id.student is treated as tutor.
				if(R.id.student == checkedId)
				{
					mGroup = "student";
				}
				else
				{
					mGroup = "tutor";
				}
			}
		});

		TextView tv_termsOfuse  = (TextView)findViewById(R.id.termsOfuse);
		TextView tv_privacyPolicy  = (TextView)findViewById(R.id.privacyPolicy);
		tv_termsOfuse.setOnClickListener(this);
		tv_privacyPolicy.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.drop_down_iv:
				showDialog();
				break;

			case R.id.birth_day:
				showDatePickerDialog();
				break;

			case R.id.sign_up:
				if(validateForm())
					userRegistration();
				break;

			case R.id.termsOfuse:
				switchActivity(TermsConditionsActivity.class);

				break;
			case R.id.privacyPolicy:
				  switchActivity(PrivacyPoliciesActivity.class);
				break;

			// The only other registered view, back_button, reaches this branch and finishes the
			// screen.
			default:
				finish();
				break;
		}
	}

	/**
	 * gender selection dialog
	 */
	public void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The tapped index is used to read the same gender array again, and that text is put into
		// the gender field.
		builder.setItems(getResources().getStringArray(R.array.gender), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((EditText) findViewById(R.id.gender)).setText(getResources().getStringArray(R.array.gender)[which]);
				dialog.dismiss();
			}
		}).show();
	}


	/**
	 * date picker dialog
	 */
	public void showDatePickerDialog()
	{
		DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,this, myCalendar
				.get(Calendar.YEAR),
				myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DAY_OF_MONTH));
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Capping the picker at the current time prevents future birthdays from being chosen.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
	}

	/**
	 * date update
	 */
	private void updateLabel()
	{

		// Locale.US keeps the digits ASCII whatever the device locale is, so a pick of 7 March
		// 2001 is sent as 2001-03-07.
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		((EditText) findViewById(R.id.birthday)).setText( sdf.format(myCalendar.getTime()));
	}

	/**
	 * api call registration
	 */
	public void userRegistration()
	{

		showProgressDialog(getString(R.string.please_wait_sometime));
		RegistrationRequest registrationRequest = new RegistrationRequest();
		registrationRequest.setFirst_name(mFirstName.getText().toString().trim());
		registrationRequest.setLast_name(mLastName.getText().toString().trim());
		registrationRequest.setEmail(mEmail.getText().toString().trim());
		registrationRequest.setPassword(mPassword.getText().toString().trim());
		registrationRequest.setDob(mBirthday.getText().toString().trim());
		registrationRequest.setGender(mGender.getText().toString().trim());
		registrationRequest.setMobile(mMobile.getText().toString().trim());
		registrationRequest.setGroup(mGroup);
		// An empty token is passed because there is no session before registration.
		ApiInterface apiInterface = ServiceGenerator.createRequestApi(ApiInterface.class, "");
		Call<BaseResponseModel> call = apiInterface.registrationUser(registrationRequest);
		call.enqueue(new Callback<BaseResponseModel>()
		{
			@Override
			public void onResponse(Call<BaseResponseModel> call, Response<BaseResponseModel> response)
			{
				hideProgressDialog();
				// Only 201 counts as success. A 400 with an error body shows the generic check
				// message, and every other code, including 200, shows the fallback toast.
				if (response.code() == 201)
				{
					setResult(RESULT_OK);
					finish();

				}
				else if (response.code() == 400 && response.errorBody() != null)
				{
					displayToast(getString(R.string.please_check));
				}
				else
					displayToast(R.string.some_thing_wrong);
			}

			@Override
			public void onFailure(Call<BaseResponseModel> call, Throwable t)
			{
				hideProgressDialog();
               displayToast(R.string.some_thing_wrong);
				t.printStackTrace();
			}
		});
	}


	/**
	 *
	 * isValid fields
	 */
	public boolean validateForm()
	{

		boolean isValid = false;
		// Each branch flags one field and skips the rest, so one tap marks only the first failing
		// field. First name is tested untrimmed, unlike the later fields, so a name of only spaces
		// passes.
		if (TextUtils.isEmpty(mFirstName.getText().toString()))
			mFirstName.setError(getString(R.string.required));
		else if (TextUtils.isEmpty(mLastName.getText().toString().trim()))
			mLastName.setError(getString(R.string.required));
		else if(TextUtils.isEmpty(mEmail.getText().toString().trim()))
			mEmail.setError(getString(R.string.required));
		else if(!DataValidations.validateEmail(this,mEmail))
			mEmail.setError(getString(R.string.enter_valid_email_id));
		else if (TextUtils.isEmpty(mMobile.getText().toString().trim()))
			mMobile.setError(getString(R.string.required));
		else if (!isValid(mMobile.getText().toString().trim()))
			mMobile.setError(getString(R.string.please_enter_valid_number));
		else if (TextUtils.isEmpty(mPassword.getText().toString().trim()))
			mPassword.setError(getString(R.string.required));
		else if (!TextUtils.isEmpty(mPassword.getText().toString().trim()) && (mPassword.getText().toString().length()<6||mPassword.getText().toString().length()>
				12))
		{
			mPassword.setError(getString(R.string.pass_validation));
		}
		else if(TextUtils.isEmpty(mBirthday.getText().toString().trim()))
			mBirthday.setError(getString(R.string.required));
		else if(TextUtils.isEmpty(mGender.getText().toString().trim()))
			mGender.setError(getString(R.string.required));
		else
			isValid = true;

		return isValid;

	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
	{
		// The month comes zero-based from DatePicker, which matches Calendar.MONTH, so it is
		// stored unchanged before the label is rewritten.
		myCalendar.set(Calendar.YEAR, year);
		myCalendar.set(Calendar.MONTH, month);
		myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		updateLabel();
	}


	public void showError(BaseResponseModel baseResponseModel)
	{
		// The mobile error is shown if present, otherwise the email error; nothing is shown when
		// both are empty.
		if(baseResponseModel!=null && (!TextUtils.isEmpty(baseResponseModel.getErrors().getMobile())))
			displayToast(baseResponseModel.getErrors().getMobile());
		else if(baseResponseModel!=null && !TextUtils.isEmpty(baseResponseModel.getErrors().getEmail()))
			displayToast(baseResponseModel.getErrors().getEmail());
	}
}

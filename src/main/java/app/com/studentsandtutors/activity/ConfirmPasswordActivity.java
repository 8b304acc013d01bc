/*
 * Sets a new password for the phone number passed in the "phone" extra. A click checks that both
 * fields hold non-blank text and that DataValidations.comparePassword accepts them, then
 * updatePassword sends the trimmed new password. The HTTP status alone decides the outcome, and on
 * success the stored session is cleared and the login screen opens.
 */
package app.com.studentsandtutors.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.chat.utils.DataValidations;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.requestModels.ChangePasswordRequest;
import app.com.studentsandtutors.models.responseModels.BaseResponseModel;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmPasswordActivity extends BaseActivity implements View.OnClickListener
{
    private String mPhoneNumber;
    private EditText mNewpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_password_screen);
        initializeToolbar("", false);
        initViews();

        // getExtras() is used without a null check, so this screen must be started with a bundle
        // carrying "phone".
        mPhoneNumber = getIntent().getExtras().getString("phone");
    }

    public void initViews()
    {
        findViewById(R.id.confirm_submit).setOnClickListener(this);
        mNewpassword = (EditText) findViewById(R.id.new_password);
    }

    @Override
    public void onClick(View v)
    {
        String confirm_password = ((EditText) findViewById(R.id.confirm_password)).getText().toString().trim();

        // Both values are trimmed first, so a field of spaces only counts as empty and shows
        // enter_pass.
        if (TextUtils.isEmpty(mNewpassword.getText().toString().trim()) || TextUtils.isEmpty(confirm_password))
        {
            displayToast(R.string.enter_pass);
        }
        else
        {
            // The password is sent only when comparePassword returns true; on false nothing more
            // happens here.
            if (DataValidations.comparePassword(
                    this,
                    mNewpassword.getText().toString().trim(),
                    confirm_password))
            {
                updatePassword();
            }
        }
    }


    public void updatePassword()
    {
        showProgressDialog(getString(R.string.please_wait_sometime));

        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();

        changePasswordRequest.setMobile_no(mPhoneNumber);
        // The trimmed value is sent, so leading or trailing spaces typed in the field are never
        // part of the password.
        changePasswordRequest.setNew_password(mNewpassword.getText().toString().trim());

        ApiInterface apiInterface = ServiceGenerator.createRequestApi(ApiInterface.class, "");
        Call<BaseResponseModel> call = apiInterface.changePassword(changePasswordRequest);

        call.enqueue(new Callback<BaseResponseModel>()
        {
            @Override
            public void onResponse(Call<BaseResponseModel> call, Response<BaseResponseModel> response)
            {
                hideProgressDialog();

                // The outcome is read from the status code, not the body. 200 succeeds, 400 shows
                // pass_combination as a long toast, and 500 or any other code shows the generic
                // error.
                switch (response.code())
                {
                    case 200:
                        switchActivity(LoginActivity.class);
                        displayToast(R.string.change_password);
                        // The stored login is cleared after the switch to LoginActivity, so the
                        // user must sign in again with the new password.
                        AppPreferences.logout(ConfirmPasswordActivity.this);
                        break;
                    case 400:
                        Toast.makeText(ConfirmPasswordActivity.this, getString(R.string.pass_combination), Toast.LENGTH_LONG).show();
                        break;
                    case 500:
                    default:
                        displayToast(R.string.some_thing_wrong);
                        break;
                }
            }

            @Override
            public void onFailure(Call<BaseResponseModel> call, Throwable t)
            {
                hideProgressDialog();
                displayToast(getString(R.string.some_thing_wrong));
            }
        });
    }
}

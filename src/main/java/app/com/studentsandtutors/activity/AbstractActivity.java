/*
 * Sends a one-time login code by SMS and, once the gateway confirms it, hands the code to the OTP
 * screen. sendSms builds the gateway query and calls generateRandomNumber while doing so, so mOtp
 * holds the code before the request leaves. The asynchronous callback later checks the gateway's
 * echoed message against that same mOtp. Subclasses inherit both the field and the flow, and a
 * progress dialog is shown for the whole request.
 */
package app.com.studentsandtutors.activity;

import android.os.Bundle;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.models.responseModels.SmsResponse;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbstractActivity extends BaseActivity
{
    /**
     * Holds the latest code from generateRandomNumber; a second sendSms before the first reply
     * arrives replaces it, and the callback then compares against the newer value.
     */
    public String mOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void sendSms(String phoneNumber, boolean openOtpScreen)
    {
        // %26 is the URL-encoded ampersand, so the brand name is not split into a new query
        // parameter.
        String message = "&message=" + "Use this " + generateRandomNumber() + " code as your login One Time Password (OTP). Students%26Tutors " +
                "never calls you asking for OTP. Don't share this OTP with anyone.&sender=STUTTR";

        String data = "apikey=YOUR_API_KEY&numbers=" + phoneNumber + message;

        showProgressDialog(getString(R.string.please_wait_sometime));

        ApiInterface apiInterface = ServiceGenerator.createRequestApi(ApiInterface.class, "");

        Call<SmsResponse> call = apiInterface.getOtp("https://api.textlocal.in/send/?" + data);

        call.enqueue(new Callback<SmsResponse>()
        {
            @Override
            public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response)
            {
                hideProgressDialog();

                // A gateway error (invalid number, no credit) has no message, and an HTTP error no
                // body: both are reported as a failed request is.
                if (response.body() != null && response.body().getMessage() != null)
                {
                    SmsResponse smsResponse = response.body();

                    // Success is judged by the gateway echoing the code in its message content; if
                    // it does not, no toast is shown and the screen stays.
                    if(smsResponse.getMessage().getContent().contains(mOtp))
                    {
                        displayToast(R.string.otp_text);

                        Bundle bundle = new Bundle();
                        bundle.putString("phone_number", phoneNumber);
                        bundle.putString("bundle_data", mOtp);

                        // With openOtpScreen false the code is still confirmed by toast, but the
                        // current screen stays open and no bundle is passed on.
                        if(openOtpScreen)
                        {
                            switchActivity(OtpActivitiy.class, bundle);
                            finish();
                        }
                    }
                }
                else
                {
                    displayToast(getString(R.string.some_thing_wrong));
                }
            }

            @Override
            public void onFailure(Call<SmsResponse> call, Throwable t)
            {
                hideProgressDialog();
                displayToast(getString(R.string.some_thing_wrong));
            }
        });
    }

    public String generateRandomNumber()
    {
        SecureRandom r = new SecureRandom();

        // nextInt(900000) gives 0 to 899999, so the code is always six digits: 0 becomes 100000
        // and 899999 becomes 999999.
        int number = (100000 + r.nextInt(900000));

        mOtp = String.valueOf(number);

        return mOtp;
    }
}

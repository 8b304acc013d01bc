/*
 * Login screen. validateForm checks the identifier as either a digits-only phone number or an
 * email, and checks that the password is non-empty; userLogin then posts the trimmed values. A
 * successful login shrinks the button to fab size, fades its label into a white spinner, saves the
 * user details and fetches the friend list with the new token. When that second call ends, whether
 * it succeeds or not, the spinner fades for 800 ms and the screen moves to ChatHome_Activity.
 * SocketIOService starts only when the friend list was saved. The forgot-password and register
 * buttons open their screens, the latter for a result.
 */
package app.com.studentsandtutors.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.chat.utils.DataValidations;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.requestModels.BaseRequestModel;
import app.com.studentsandtutors.models.requestModels.FriendListResponse;
import app.com.studentsandtutors.models.requestModels.LoginRequestModel;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.models.responseModels.LoginResponse;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description : Login Screen will be managed here , like validating login crendentials ,forgot password
 * navigate to Registration Screen navigation and Home Screen Navigation etc.
 **/

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmailId;
    private EditText mPassword;
    private FrameLayout button;
    private TextView text;
    private ProgressBar progressBar;
    /**
     * Request code for the registration screen; onActivityResult does not check it.
     */
    private int REQUEST_CODE = 1000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result shows the alert, whatever requestCode is.
        if (resultCode == RESULT_OK) {
            showAlert(this, "Student&Tutors", "Please Visit", "Ok", "", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Initializing views
     */
    public void initViews() {
        mEmailId = (EditText) findViewById(R.id.email_id);
        mPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.forgot_pass).setOnClickListener(this);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        findViewById(R.id.rl_anim).setAnimation(animation);

        findViewById(R.id.logo_image).setAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_top));
        findViewById(R.id.register_button).setOnClickListener(this);
        button = (FrameLayout) findViewById(R.id.login_bt);
        text = (TextView) findViewById(R.id.text_log);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the three registered views.
        switch (v.getId()) {
            case R.id.forgot_pass:
                switchActivity(ForgotPassActivity.class);
                break;

            case R.id.login_bt:
                // validateForm shows its own message when it fails, so nothing more is done here.
                if (validateForm()) {
                    userLogin();
                }
                break;

            case R.id.register_button:
                switchActivity(RegistrationActivity.class, null, REQUEST_CODE);
                break;
        }
    }

    /**
     * Fades the label out over 250 ms and only then shows the spinner, so the two never appear
     * together.
     */
    private void fadeOutTextAndShowProgressDialog() {
        text.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showProgressDialog();
            }
        }).start();
    }

    private void animateButtonWidth() {
        // Animates from the button's current measured width to the fab_size dimension, which
        // getDimension converts to pixels and the cast truncates to an int.
        ValueAnimator anim = ValueAnimator.ofInt(button.getMeasuredWidth(), getFabWidth());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the new width into the layout params; requestLayout is needed
                // for the change to be measured and drawn.
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                layoutParams.width = val;
                button.requestLayout();
            }
        });
        anim.setDuration(250);
        anim.start();
    }

    private void showProgressDialog() {
        progressBar.setAlpha(1f);
        // The indeterminate drawable is tinted white with SRC_IN, which keeps its shape but
        // replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void fadeOutProgressDialog() {
        // Navigation waits for the 800 ms fade to end; the login activity then finishes, so back
        // does not return to it.
        progressBar.animate().alpha(0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                switchActivity(ChatHome_Activity.class);
                finish();
            }
        }).start();
    }

    private int getFabWidth() {
        return (int) getResources().getDimension(R.dimen.fab_size);
    }

    public void userLogin() {
        LoginRequestModel loginRequestModel = new LoginRequestModel();
        loginRequestModel.setUsername(mEmailId.getText().toString().trim());
        loginRequestModel.setPassword(mPassword.getText().toString().trim());

        ApiInterface apiInterface = ServiceGenerator.createLoginRequest(ApiInterface.class);
        Call<LoginResponse> call = apiInterface.loginUser(loginRequestModel);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // hideProgressDialog is inherited; the button spinner is handled separately by the
                // animation helpers.
                hideProgressDialog();
                // For Retrofit, a non-null body means a successful HTTP status; error responses
                // leave it null and fall through to the code checks.
                if (response.body() != null) {
                    Log.d("log", "Login data received");
                    animateButtonWidth();
                    fadeOutTextAndShowProgressDialog();
                    AppPreferences.saveUserDetails(LoginActivity.this,
                            new Gson().toJson(response.body().getData()));
                    getFriendsList(response.body().getData());
                } else if (response.code() == 401) {
                    // A 401 shows the HTTP status message followed by "user"; every other error,
                    // and any network failure, shows some_thing_wrong.
                    displayToast(String.format("%s  %s", response.message(), "user"));
                } else {
                    displayToast(R.string.some_thing_wrong);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                hideProgressDialog();
                displayToast(R.string.some_thing_wrong);
            }
        });
    }

    public void getFriendsList(final Data data) {
        // userLogin has already started this fade, so calling it again here fades the label and
        // shows the spinner once more.
        fadeOutTextAndShowProgressDialog();
        BaseRequestModel baseRequestModel = new BaseRequestModel();
        ApiInterface apiInterface = ServiceGenerator.createRequestApi(ApiInterface.class, data.getToken());
        Call<FriendListResponse> call = apiInterface.getFriendsList(baseRequestModel);
        call.enqueue(new Callback<FriendListResponse>() {
            @Override
            public void onResponse(Call<FriendListResponse> call, Response<FriendListResponse> response) {
                // The fade-out, and with it the move to the chat home, runs on every outcome.
                fadeOutProgressDialog();
                if (response.body() != null) {
                    FriendListResponse friendListResponse = response.body();
                    AppPreferences.saveUserFriends(LoginActivity.this,
                            new Gson().toJson(friendListResponse.getData()));
                    startService(new Intent(LoginActivity.this, SocketIOService.class));
                } else {
                    displayToast(R.string.some_thing_wrong);
                }
            }

            @Override
            public void onFailure(Call<FriendListResponse> call, Throwable t) {
                fadeOutProgressDialog();
                displayToast(R.string.some_thing_wrong);
            }
        });
    }

    /**
     * Validating the login Credentails
     *
     * @return boolean value
     */
    public boolean validateForm() {
        // The identifier is checked untrimmed while the password is trimmed, so a password of only
        // spaces is rejected. The first two failures set a message and fall through to return
        // false.
        if (TextUtils.isEmpty(mEmailId.getText().toString())) {
            displayToast(getString(R.string.enter_valid_details));
        } else if (TextUtils.isEmpty(mPassword.getText().toString().trim())) {
            mPassword.setError(getString(R.string.enter_pass));
        } else if (TextUtils.isDigitsOnly(mEmailId.getText().toString()) && isValid(mEmailId.getText().toString()))
            return true;
        else if (!TextUtils.isDigitsOnly(mEmailId.getText().toString()) && DataValidations.validateEmail(this, mEmailId))
            return true;

        return false;
    }
}

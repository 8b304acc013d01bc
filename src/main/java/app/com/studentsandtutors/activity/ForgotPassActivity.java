/*
 * Password recovery screen that animates its lock image, heading, input and submit button into
 * place. It then checks the entered phone number and hands a valid one to the inherited sendSms,
 * with true as the second argument. The field's error is cleared on every edit, so a message shown
 * after a failed submit disappears as soon as the user types.
 */
package app.com.studentsandtutors.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import app.com.studentsandtutors.R;

public class ForgotPassActivity extends AbstractActivity implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        initializeToolbar("", false);
        initViews();
    }

    /**
     * initalize views using this function
     */
    public void initViews() {
        // The image and heading slide in with top_bottom, and the field and button with
        // bottom_top.
        findViewById(R.id.lock_image).setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_bottom));
        findViewById(R.id.forgot_tv).setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_bottom));
        findViewById(R.id.email_l).setAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_top));
        findViewById(R.id.submit_tv).setAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_top));
        findViewById(R.id.submit_tv).setOnClickListener(this);


        ((EditText) findViewById(R.id.phone_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((EditText) findViewById(R.id.phone_et)).setError(null);
            }
        });
    }

    @Override
    public void onClick(View v) {

        String phone_number = ((EditText) findViewById(R.id.phone_et)).getText().toString();


        // An empty field gets the please_enter_number error; a non-empty number goes to the
        // inherited isValid check, and nothing happens here when that check fails.
        if (TextUtils.isEmpty(phone_number)) {

            ((EditText) findViewById(R.id.phone_et)).setError(getString(R.string.please_enter_number));

        } else if (isValid(phone_number)) {

            sendSms(phone_number, true);

        }

    }

}

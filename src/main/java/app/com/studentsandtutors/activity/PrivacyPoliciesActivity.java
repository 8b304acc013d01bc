/*
 * Shows the static privacy layout under a toolbar titled with the privacy string, passing true
 * where OtpActivitiy passes false.
 */
package app.com.studentsandtutors.activity;

import android.os.Bundle;

import app.com.studentsandtutors.R;

public class PrivacyPoliciesActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initializeToolbar(getString(R.string.privacy),true);
    }
}

/*
 * Static screen that shows the terms of use layout under a titled toolbar whose back arrow closes
 * the screen.
 */
package app.com.studentsandtutors.activity;

import android.os.Bundle;

import app.com.studentsandtutors.R;

public class TermsConditionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        initializeToolbar(getString(R.string.terms_of_use), true);
    }
}

/*
 * Shared base for the app's screens, giving subclasses helpers for moving between screens, one
 * reusable progress dialog, short toasts, two-button alerts, toolbar setup and a phone number
 * check. The progress dialog is the only state: showProgressDialog creates and shows it,
 * setProgressUpdate rewrites its text while it is open, and hideProgressDialog dismisses it.
 * onDestroy always hides it, so a subclass that overrides onDestroy should still call super.
 */
package app.com.studentsandtutors.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.com.studentsandtutors.R;

/**
 * Common screen helpers: navigation, progress dialog, toasts, alerts, toolbar and phone check.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created lazily on the first showProgressDialog and then reused for the life of the screen,
     * so repeated show and hide calls never stack dialogs.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The last base message is kept so that setProgressUpdate can rebuild the text from it instead
     * of appending to the previous percentage each time.
     */
    private String mProgressMessage;

    /**
     * Starts the target screen with no extras. This screen stays on the back stack.
     */
    public void switchActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * A null bundle simply starts the screen with no extras.
     */
    public void switchActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The result comes back to onActivityResult with this requestCode, for example the send or
     * cancel result of ImageActivity.
     */
    public void switchActivity(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    public void showProgressDialog(String message) {
        // A screen that is already finishing gets no dialog, so none is attached to a window that
        // is being torn down.
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Back cannot close it, so the dialog stays up until hideProgressDialog is called.
            mProgressDialog.setCancelable(false);
        }
        mProgressMessage = message;
        mProgressDialog.setMessage(message);
        // Calling again while the dialog is open only changes its text, so callers can switch
        // messages without a hide first.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the upload percentage in the open progress dialog.
     */
    public void setProgressUpdate(int percentage) {
        // If the dialog is closed or was never created, the update is dropped.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // For example, a base message "Uploading" with percentage 42 shows "Uploading 42%";
            // the next call rebuilds from "Uploading" again.
            mProgressDialog.setMessage(String.format("%s %d%%", mProgressMessage, percentage));
        }
    }

    public void displayToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void displayToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A button is added only when its text is not empty.
     */
    public void showAlert(Context context, String title, String message, String positiveText, String negativeText,
                          DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // If both texts are empty, the dialog has no buttons and the listeners are never used.
        builder.show();
    }

    /**
     * Titles the layout's R.id.toolbar; with back enabled its arrow closes the screen. The toolbar
     * is set up directly, so it works whatever action bar the theme has.
     */
    public void initializeToolbar(String title, boolean backEnabled) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A layout without R.id.toolbar is left as it is, with no error.
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(title);
        if (backEnabled) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * A valid phone number is exactly ten digits; anything else shows an error and returns false.
     */
    public boolean isValid(String phone) {
        // The number is trimmed first, so " 0123456789 " passes; "012-345-6789", nine digits and
        // null all fail.
        if (phone != null && phone.trim().matches("\\d{10}")) {
            return true;
        }
        displayToast(R.string.please_enter_valid_number);
        return false;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so it is not left attached to a
        // destroyed screen.
        hideProgressDialog();
        super.onDestroy();
    }
}

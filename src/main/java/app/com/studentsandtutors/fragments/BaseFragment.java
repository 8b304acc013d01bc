/*
 * Base fragment with small helpers. findView needs the fragment's view to exist already, and
 * switchActivity needs the host activity to be a BaseActivity.
 */
package app.com.studentsandtutors.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import app.com.studentsandtutors.activity.BaseActivity;

public class BaseFragment extends Fragment {

    public View findView(int id) {
        return getView().findViewById(id);
    }


    public void switchActivity(Class<?> cls, Bundle bundle) {
        ((BaseActivity) getActivity()).switchActivity(cls, bundle);
    }

}

/*
 * Onboarding page whose content comes from the fragment's arguments. setData packs the image
 * resource id and the two texts into a Bundle, and onViewCreated reads them back each time the
 * view is built.
 */
package app.com.studentsandtutors.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.studentsandtutors.R;

/**
 * One onboarding page: image, heading and subheading. The data is kept in the arguments, so a page
 * the pager restores from saved state still shows it.
 */
public class InfoFragment extends BaseFragment {

    /**
     * The argument keys that setData and onViewCreated both use, so the two must stay in step.
     */
    private static final String ARG_IMAGE = "image";
    private static final String ARG_HEADING = "heading";
    private static final String ARG_SUBHEADING = "subheading";

    /**
     * Call it before the page's view is built. It replaces any earlier arguments with a new
     * Bundle.
     */
    public void setData(int image, String heading, String subHeading) {
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, image);
        args.putString(ARG_HEADING, heading);
        args.putString(ARG_SUBHEADING, subHeading);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only inflated here; the content is filled in later, in onViewCreated.
        return inflater.inflate(R.layout.info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without setData the page keeps whatever the layout defines.
        if (getArguments() != null) {
            ((ImageView) findView(R.id.iv_info)).setImageResource(getArguments().getInt(ARG_IMAGE));
            ((TextView) findView(R.id.tv_info_heading)).setText(getArguments().getString(ARG_HEADING));
            ((TextView) findView(R.id.tv_info_subheading)).setText(getArguments().getString(ARG_SUBHEADING));
        }
    }
}

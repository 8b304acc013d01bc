/*
 * Supplies the three intro pages to a pager, building a new InfoFragment for each position. Each
 * fragment gets the image, heading and subheading at the same index. The headlist and subheadlist
 * arrays therefore need at least three entries each.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.fragments.InfoFragment;

public class InfoScreenAdapter extends FragmentStatePagerAdapter {

    /**
     * The image order sets the page order: index 0 pairs with the first heading and the first
     * subheading.
     */
    private int[] ImagesList = {R.drawable.intro_first, R.drawable.intro_second, R.drawable.intro_third};
    private String[] mHeadingText;
    private String[] mSubHeadingText;

    public InfoScreenAdapter(FragmentManager fm, Context context) {
        super(fm);
        mHeadingText = context.getResources().getStringArray(R.array.headlist);
        mSubHeadingText = context.getResources().getStringArray(R.array.subheadlist);
    }

    @Override
    public Fragment getItem(int position) {
        InfoFragment f = new InfoFragment();
        f.setData(ImagesList[position], mHeadingText[position], mSubHeadingText[position]);
        return f;
    }

    @Override
    public int getCount() {
        // The page count is fixed to match the three images, whatever the length of the string
        // arrays.
        return 3;
    }
}

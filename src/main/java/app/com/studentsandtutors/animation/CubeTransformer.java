package app.com.studentsandtutors.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CubeTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

            // Rotate the fragment on the left or right edge
            view.setPivotX(position <= 0f ? view.getWidth() : 0f);
            view.setPivotY(view.getHeight() / 2f);
            // Position runs from -1 to 1: -0.5 rotates the page by -45°, and ±1 turns it edge-on
            // at ±90°.
            view.setRotationY(90f * position);

    }
}

/*
 * Declares how a list row view at a position is deactivated, activated, and measured for percent
 * visible.
 */
package app.com.studentsandtutors.interfaces;

import android.view.View;

public interface ListItem {

    void deactivate(View v, int pos);
    void setActive(View v, int pos);
    int getVisibilityPercents(View v);
}

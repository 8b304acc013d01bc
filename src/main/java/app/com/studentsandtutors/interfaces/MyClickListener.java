/*
 * Callbacks for list clicks: a tag with a position, or a user row with its ChatObject and
 * ImageView.
 */
package app.com.studentsandtutors.interfaces;

import android.widget.ImageView;

import app.com.studentsandtutors.chat.model.ChatObject;

public interface MyClickListener {

    void myOnClick(String tag,int position);
    void onUserItemClick( int position, ChatObject chatObject, ImageView userDp);
}

package app.com.studentsandtutors.interfaces;

import android.widget.ImageView;

import app.com.studentsandtutors.chat.model.ChatObject;

public interface MyClickListener {

    void myOnClick(String roomId,int pos);
    /**
     * myString is a ChatObject despite its name, not a String.
     */
    void onUserItemClick( int myInt, ChatObject myString, ImageView images);
}

/*
 * Lists chat rooms, and each row shows the room avatar, a two-line label with the room name and
 * the capitalised owner name, and a leave icon. The leave icon is shown only when the local
 * database maps the room to the current user. Tapping a row calls ChatRoomClickListener with the
 * adapter's privacy string, an empty string and the position. Choosing the leave item in the
 * icon's popup menu calls it with "leave_room", the privacy string and the position. The adapter
 * has a single view type, so onCreateViewHolder and onBindViewHolder always take the same branch.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.interfaces.ChatRoomClickListener;
import app.com.studentsandtutors.models.responseModels.Data;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ChatRooms_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<Room> data;
    private ChatRoomClickListener listener;
    private Context mContext;
    /**
     * Set once by the constructor and passed back in every click callback, so the listener can
     * tell which list of rooms the click came from.
     */
    private String privacy = "";

    /**
     * getItemViewType returns this for every position, so it is the only case that
     * onBindViewHolder and onCreateViewHolder handle.
     */
    private int VIEW_TYPE_CELL = 2;

    public ChatRooms_Adapter(Context context, ChatRoomClickListener listener, List<Room> data, String privacy) {
        this.data = data;
        this.mContext = context;
        this.listener = listener;
        this.privacy = privacy;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {

            case 2:

                if (holder instanceof MyViewHolder) {
                    MyViewHolder myViewHolder = (MyViewHolder) holder;

                    // The avatar path is joined to a fixed base address; a failed load shows
                    // default_chatroom, but no placeholder is set while the image loads.
                    String profileImageUrl = "https://www.learnhub.example/" + data.get(position).getAvatar();

                    Glide.with(mContext).load(profileImageUrl).centerCrop()
                            .error(R.drawable.default_chatroom)
                            .into(myViewHolder.civ_chat_room_image);

                    // The format resource takes the room name and then the owner name;
                    // WordUtils.capitalize uppercases the first letter of each word, so "jane doe"
                    // becomes "Jane Doe".
                    String msgWithName = String.format(mContext.getString(R.string.p_name_with_messages), data.get(position).getName(), WordUtils.capitalize(data.get(position).getOwnerName()));

                    SpannableString ss1 = new SpannableString(msgWithName);
                    // Both spans run from the first newline to the end, so only the second line of
                    // the label is enlarged 1.2 times and tinted, while the room name keeps the
                    // default style.
                    ss1.setSpan(new RelativeSizeSpan(1.2f), msgWithName.indexOf("\n"), msgWithName.length(), 0);
                    ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_tv_bg)), msgWithName.indexOf("\n"), msgWithName.length(), 0);

                    myViewHolder.tv_chat_room_name.setText(ss1);


                    // A database helper is opened for each bound row and closed after the lookup
                    // below, and the current user is parsed from the JSON saved in AppPreferences
                    // each time.
                    DBHelper db = new DBHelper(mContext);
                    Data userData = new Gson().fromJson(AppPreferences.getUserDetails(mContext), Data.class);
                    // checkMapping receives the room id as a string and the user id; when it finds
                    // no mapping, the leave icon is hidden, and the else branch makes it visible
                    // again on recycled rows.
                    if (!db.checkMapping(Integer.toString(data.get(position).getId()), userData.getUser_id())) {
                        myViewHolder.iv_leave_group.setVisibility(View.GONE);
                    } else {
                        myViewHolder.iv_leave_group.setVisibility(View.VISIBLE);
                    }
                    db.close();


                }

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_CELL;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater layoutInflaterAndroid = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder viewHolder = null;

        // The null that is returned for any other view type is never reached, because
        // getItemViewType yields only VIEW_TYPE_CELL.
        if (viewType == VIEW_TYPE_CELL) {

            View view = null;
            if (layoutInflaterAndroid != null) {
                view = layoutInflaterAndroid.inflate(R.layout.layout_chat_room_item, parent, false);
            }
            viewHolder = new MyViewHolder(view, listener);
        }

        return viewHolder;
    }


    private class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_leave_group;
        ImageView civ_chat_room_image;
        TextView tv_chat_room_name;
        LinearLayout ll_parent;

        MyViewHolder(View itemView, final ChatRoomClickListener listener) {
            super(itemView);
            iv_leave_group = itemView.findViewById(R.id.menu_leave_group);
            civ_chat_room_image = itemView.findViewById(R.id.civ_chat_room_image);
            tv_chat_room_name = itemView.findViewById(R.id.tv_chat_room_name);
            ll_parent = itemView.findViewById(R.id.ll_parent);


            ll_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it follows later inserts or
                    // removals in the list.
                    listener.myOnClick(ChatRooms_Adapter.this.privacy, "", getAdapterPosition());
                }
            });


            iv_leave_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is anchored to the leave icon and built from chat_room_pop_up; its
                    // menu-item id is the same as the icon's own view id.
                    PopupMenu popup = new PopupMenu(mContext, iv_leave_group);
                    popup.inflate(R.menu.chat_room_pop_up);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_leave_group:

                                    // The arguments are ordered differently from the row click:
                                    // the action name comes first and the privacy string second.
                                    listener.myOnClick("leave_room", ChatRooms_Adapter.this.privacy, getAdapterPosition());
                                    break;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });


        }
    }


}

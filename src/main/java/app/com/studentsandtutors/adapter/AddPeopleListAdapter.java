/*
 * Shows a list of friends that the user can tick, with a full name, a profile image and a checkbox
 * on each row. Ticking or unticking a box writes the new state into that FriendsData item in the
 * shared list. It then reports the change to the hosting screen through getselectedData, so the
 * Context passed to the constructor must be an Addpeople activity. The checked state lives in the
 * data rather than in the views, so recycled rows redraw it correctly.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.activity.Addpeople;
import app.com.studentsandtutors.interfaces.MyClickListener;
import app.com.studentsandtutors.models.responseModels.FriendsData;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AddPeopleListAdapter extends RecyclerView.Adapter<AddPeopleListAdapter.MyViewHolder> {

    private Context context;
    /**
     * The same list the caller holds; rows both read it and write each item's checked flag, so the
     * caller sees the selection through its own reference.
     */
    private ArrayList<FriendsData> mFriendsdata;
    private MyClickListener listener;

    public AddPeopleListAdapter(Context context, ArrayList<FriendsData> friendsData, MyClickListener listener) {
        this.context = context;
        mFriendsdata = friendsData;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (layoutInflaterAndroid != null) {
            view = layoutInflaterAndroid.inflate(R.layout.add_people_list, parent, false);
        }
        return new MyViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (mFriendsdata != null) {
            if (mFriendsdata.size() > 0) {
                holder.tv_userName.setText(String.format("%s %s", mFriendsdata.get(position).getFirst_name(), mFriendsdata.get(position).getLast_name()));


                // The old listener is removed before setChecked so that a recycled checkbox does
                // not fire its previous row's listener and change another item's flag while it
                // shows this item's stored state.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(mFriendsdata.get(position).isChecked());
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The row's current adapter position is read at click time, so the flag
                        // lands on the item the row shows now, not the one it showed when it was
                        // bound.
                        mFriendsdata.get(holder.getAdapterPosition()).setChecked(b);
                        ((Addpeople) context).getselectedData(b, mFriendsdata.get(position));

                    }
                });

                try {
                    // The item's image path is joined to a fixed base address; Glide shows
                    // ic_default_user while it loads and if the load fails.
                    String profileImageUrl = "https://www.learnhub.example/" + mFriendsdata.get(position).getDp_url();
                    Glide.with(context).load(profileImageUrl)
                            .centerCrop()
                            .placeholder(R.drawable.ic_default_user)
                            .error(R.drawable.ic_default_user)
                            .into(holder.iv_userImage);
                } catch (Exception ignored) {

                }

            }

        }
    }


    @Override
    public int getItemCount() {
        // One row per list item, with no header or footer rows.
        return mFriendsdata.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_userName;
        CircleImageView iv_userImage;
        CheckBox checkBox;


        MyViewHolder(View view, MyClickListener listener) {
            super(view);
            tv_userName = view.findViewById(R.id.tv_userName);
            iv_userImage = view.findViewById(R.id.iv_userdp);
            checkBox = view.findViewById(R.id.checkbox);
        }

    }

}

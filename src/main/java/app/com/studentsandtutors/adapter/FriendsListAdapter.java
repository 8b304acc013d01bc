/*
 * Shows a read-only list of friends in the recent-chats row layout, with the date field hidden.
 * Each row shows the capitalised full name, a profile image and a ring coloured by user type.
 * Items come from the list passed to the constructor, and no clicks are handled.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.models.responseModels.FriendsData;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<FriendsData> mFriendsdata;

    public FriendsListAdapter(Context context, ArrayList<FriendsData> friendsData) {
        this.context = context;
        mFriendsdata = friendsData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (layoutInflaterAndroid != null) {
            view = layoutInflaterAndroid.inflate(R.layout.fragment_recentchats, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (mFriendsdata != null) {
            if (mFriendsdata.size() > 0) {
                // The layout's date field is not used here, so it is hidden on every bind.
                holder.tv_date.setVisibility(View.GONE);
                // First and last name are joined with a space, and then each word is capitalised,
                // so "jane doe" becomes "Jane Doe".
                holder.tv_userName_with_msg.setText(WordUtils.capitalize(String.format("%s %s", mFriendsdata.get(position).getFirst_name(), mFriendsdata.get(position).getLast_name())));

                try {
                    // The image path is joined to a fixed base address; a failed load falls back
                    // to ic_default_user.
                    String profileImageUrl = "https://www.learnhub.example/" + mFriendsdata.get(position).getDp_url();

                    Glide.with(context).load(profileImageUrl)
                            .centerCrop()
                            .error(R.drawable.ic_default_user)
                            .into(holder.iv_userImage);

                } catch (Exception ignored) {

                }


                // Only an exact "Student" gets the student ring, and any other user type gets the
                // tutor ring; both branches set the background, so recycled rows are always
                // redrawn.
                if (mFriendsdata.get(position).getUser_type().contentEquals("Student")) {

                    holder.layout_circle.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_transparent_stroke_student));
                } else {
                    holder.layout_circle.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_transparent_stroke_tutor));

                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return mFriendsdata.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_userName_with_msg;
        TextView tv_date;
        FrameLayout layout_circle;
        CircleImageView iv_userImage;

        MyViewHolder(View view) {
            super(view);
            tv_userName_with_msg = view.findViewById(R.id.tv_userName_with_msg);
            tv_date = view.findViewById(R.id.tv_date);
            layout_circle = view.findViewById(R.id.layout_circle);
            iv_userImage = view.findViewById(R.id.iv_userImage);
        }
    }
}

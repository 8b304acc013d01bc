/*
 * Shows a room's members behind a header row that holds the member count and an add-member button.
 * Position 0 is always the header, and position n shows data.get(n - 1). getItemCount returns
 * data.size() + 1, so an empty member list still shows a header that reads zero. The header button
 * reports "header" and position 0 to MyClickListener. Member rows have no click handling.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.interfaces.MyClickListener;
import app.com.studentsandtutors.models.Members;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class Details_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int VIEW_TYPE_HEADER = 1;
    private int VIEW_TYPE_CELL = 2;
    private Context mContext;
    private List<Members> data;
    private MyClickListener listener;


    public Details_Adapter(Context context, MyClickListener listener, List<Members> data) {
        this.data = data;
        mContext = context;
        this.listener = listener;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                if (holder instanceof MyViewHolderHeader) {

                    MyViewHolderHeader myViewHolderHeader = (MyViewHolderHeader) holder;
                    // getQuantityString picks the plural form for the count and fills it in, so 1
                    // member uses the "one" form and 3 members uses the "other" form with 3.
                    myViewHolderHeader.tv_member_number.setText(mContext.getResources().getQuantityString(R.plurals.numberOfMembers, data.size(), data.size()));

                }
                break;

            case 2:

                if (holder instanceof MyViewHolder) {
                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                    Members member;

                    // row 0 is the header, so members start one position later
                    member = getMember(position - 1);


                    if (member != null) {
                        // An isAdmin value of exactly 1 puts the label "Admin" in the date field
                        // in the right_bubble colour.
                        if (member.getIsAdmin() == 1) {
                            myViewHolder.tv_date.setText("Admin");
                            myViewHolder.tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.right_bubble));
                        } else {
                            // The text is cleared for non-admins so that a recycled row does not
                            // keep another member's "Admin" label.
                            myViewHolder.tv_date.setText("");
                        }

                        myViewHolder.tv_userName_with_msg.setText(WordUtils.capitalize(member.getName()));

                        try {
                            String profileImageUrl = "https://www.learnhub.example/" + member.getAvatar();
                            Glide.with(mContext).load(profileImageUrl).centerCrop().error(R.drawable.ic_default_user).into(myViewHolder.iv_userImage);
                        } catch (Exception ignored) {
                        }


                        // The comparison is exact and case-sensitive: only "Student" gets the
                        // student ring, and every other value gets the tutor ring.
                        if (member.getUserType().contentEquals("Student")) {

                            myViewHolder.layout_circle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_circle_transparent_stroke_student));
                        } else {
                            myViewHolder.layout_circle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_circle_transparent_stroke_tutor));
                        }
                    }
                }

                break;
        }

    }


    private Members getMember(int pos) {
        return data.get(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets the header type and every later position gets the member type;
        // onBindViewHolder uses the same rule to choose its case.
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CELL;
    }


    @Override
    public int getItemCount() {
        // The extra row is the header, which keeps the member index n - 1 inside the list for n
        // from 1 to data.size().
        return data.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;


        View view = null;
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any view type other than VIEW_TYPE_CELL gets the header layout.
        if (viewType == VIEW_TYPE_CELL) {

            if (layoutInflaterAndroid != null) {
                view = layoutInflaterAndroid.inflate(R.layout.fragment_recentchats, parent, false);
            }


            viewHolder = new MyViewHolder(view, listener);
        } else {

            if (layoutInflaterAndroid != null) {
                view = layoutInflaterAndroid.inflate(R.layout.layout_room_details_header, parent, false);
            }

            viewHolder = new MyViewHolderHeader(view, listener);
        }
        return viewHolder;
    }


    private class MyViewHolderHeader extends RecyclerView.ViewHolder {
        ImageView iv_add_member;
        TextView tv_member_number;

        MyViewHolderHeader(View itemView, final MyClickListener listener) {
            super(itemView);
            iv_add_member = itemView.findViewById(R.id.iv_add_member);
            tv_member_number = itemView.findViewById(R.id.tv_member_number);
            iv_add_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.myOnClick("header", 0);
                }
            });
        }
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_userName_with_msg, tv_date;
        CircleImageView iv_userImage;
        FrameLayout layout_circle;

        MyViewHolder(View view, final MyClickListener listener) {
            super(view);
            tv_userName_with_msg = view.findViewById(R.id.tv_userName_with_msg);
            tv_date = view.findViewById(R.id.tv_date);
            iv_userImage = view.findViewById(R.id.iv_userImage);
            // Member rows reuse the recent-chats row layout, so its bottom view is hidden and the
            // row background is set to color_tv_bg to fit this screen.
            view.findViewById(R.id.view_bottom).setVisibility(View.GONE);
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_tv_bg));
            layout_circle = itemView.findViewById(R.id.layout_circle);


        }
    }


}

/*
 * Lists search results that mix direct-chat users and group rooms, each shown with an avatar and
 * formatted text. A ChatObject whose getRoom() is null is drawn as a user: the capitalised name,
 * then the last message on the next line. Otherwise it is drawn as a room with only its name. The
 * first line is enlarged, and for users it is also coloured. A click reports "room_data" or
 * "chat_data" with the row's position to the supplied MyClickListener.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.interfaces.MyClickListener;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class SearchedAdapter extends RecyclerView.Adapter<SearchedAdapter.MyViewHolder> {
    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list appear after a notify call.
     */
    private List<ChatObject> mValues = Collections.emptyList();
    private MyClickListener mListener;
    private Context context;

    public SearchedAdapter(Context context, List<ChatObject> items, MyClickListener listener) {
        mValues = items;
        mListener = listener;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the system inflater is unavailable, the view stays null.
        if (inflater != null) {
            view = inflater.inflate(R.layout.fragment_recentchats, parent, false);
        }

        return new MyViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        if (mValues.get(position).getRoom() == null) {
            // For example, "john smith" with last message "hi" becomes "John Smith", a newline,
            // then "hi" if the string resource places a newline between its two arguments. A null
            // last message becomes "".
            String str = String.format(context.getString(R.string.p_name_with_messages), WordUtils.capitalize(mValues.get(position).getUserName()), mValues.get(position).getUserLastMessage() != null ? mValues.get(position).getUserLastMessage() : "");
            SpannableString spannableString = new SpannableString(str);
            // The span runs from 0 to the first newline, so only the name line is scaled by 1.2.
            // This requires the formatted text to contain a newline.
            spannableString.setSpan(new RelativeSizeSpan(1.2f),
                    0, str.indexOf("\n"), 0);
            spannableString.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.color_tv)), 0,
                    str.indexOf("\n"), 0);

            holder.tv_userName_with_msg.setText(spannableString);
            // Image load failures are swallowed so the row still shows its text. A failed URL
            // falls back to the default user icon.
            try {
                Glide.with(context).load("https://www.app-host.example/" + mValues.get(position).getUserAvatar()).centerCrop().error(R.drawable.ic_default_user).
                        into(holder.iv_userImage);
            } catch (Exception ignored) {
            }

        } else {
            // Rooms pass an empty message, so the second line is blank and only the size span is
            // applied.
            String str = String.format(context.getString(R.string.p_name_with_messages), WordUtils.capitalize(mValues.get(position).getRoom().getName()), "");
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new RelativeSizeSpan(1.2f),
                    0, str.indexOf("\n"), 0);
            holder.tv_userName_with_msg.setText(spannableString);
            try {
                Glide.with(context).load("https://www.app-host.example/" + mValues.get(position).getRoom().getAvatar()).centerCrop().error(R.drawable.ic_default_user).
                        into(holder.iv_userImage);

            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView iv_userImage;
        final TextView tv_userName_with_msg;
        final TextView tv_date;
        LinearLayout ll_parent;

        MyViewHolder(View view, final MyClickListener mListener) {
            super(view);

            tv_userName_with_msg = (TextView) view.findViewById(R.id.tv_userName_with_msg);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            iv_userImage = (CircleImageView) view.findViewById(R.id.iv_userImage);
            ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
            // Search results never show a date.
            tv_date.setVisibility(View.GONE);
            ll_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tag depends on whether the clicked entry has a room. The listener
                    // receives the adapter position to look the item up in the same list.
                    if (mValues.get(getAdapterPosition()).getRoom() != null) {
                        mListener.myOnClick("room_data", getAdapterPosition());
                    } else {
                        mListener.myOnClick("chat_data", getAdapterPosition());
                    }
                }
            });
        }
    }
}

/*
 * Shows one row per recent chat: the capitalised contact name above a preview of the last message,
 * the time of that message, the contact's avatar, and a ring whose drawable depends on whether the
 * contact is a Student. Media messages are recognised through DBHelper and replaced with a fixed
 * symbol string, and DBHelper also extracts the time that is displayed. A tap reports the row's
 * current position to the FragmentInteractionListener under the key chat_data.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.chat.enums.MessageType;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.listeners.FragmentInteractionListener;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class MyChatsAdapter extends RecyclerView.Adapter<MyChatsAdapter.MyViewHolder> {
    /**
     * Holds the caller's list by reference; each bound row reads its entry by position.
     */
    private List<ChatObject> mValues = Collections.emptyList();
    List<ChatObject> chatList = new ArrayList<>();
    private FragmentInteractionListener mListener;
    private Context context;


    public MyChatsAdapter(Context context, List<ChatObject> items, FragmentInteractionListener listener) {
        this.mValues = items;
        this.mListener = listener;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // If the system service returns null, the holder is built with a null view, which
        // RecyclerView.ViewHolder rejects with IllegalArgumentException.
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (mInflater != null) {
            view = mInflater.inflate(R.layout.fragment_recentchats, parent, false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String userName = mValues.get(position).getUserName();
        String messages = "";

        DBHelper dbHelper;
        // With no last message the preview stays empty and no helper is opened for this step.
        if (mValues.get(position).getUserLastMessage() != null) {
            dbHelper = new DBHelper(context);
            // getMessageType is called once per comparison, up to three times, on the last message
            // text. Plain text messages keep their own content as the preview.
            messages = mValues.get(position).getUserLastMessage();
            // Media messages are shown as an emoji instead of their content
            if (dbHelper.getMessageType(mValues.get(position).getUserLastMessage()).contentEquals(Integer.toString(MessageType.PICTURE.getValue()))) {
                messages = "\uD83D\uDCF7";
            } else if (dbHelper.getMessageType(mValues.get(position).getUserLastMessage()).contentEquals(Integer.toString(MessageType.VIDEO.getValue()))) {
                messages = "\uD83D\uDCF9";
            } else if (dbHelper.getMessageType(mValues.get(position).getUserLastMessage()).contentEquals(Integer.toString(MessageType.DOC.getValue()))) {
                messages = "\uD83D\uDCC2";
            }
            dbHelper.close();
        }

        // The formatted text must contain a newline, because both spans run from 0 to the first
        // newline. For example, if the text is "Ann", a newline, then "hi", characters 0 to 3 are
        // enlarged by 1.2 and recoloured. Without a newline, indexOf returns -1 and setSpan
        // throws.
        String nameWithMessage = String.format(context.getString(R.string.p_name_with_messages), WordUtils.capitalize(mValues.get(position).getUserName()), messages);
        SpannableString spannableString = new SpannableString(nameWithMessage);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, nameWithMessage.indexOf("\n"), 0);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_tv)), 0, nameWithMessage.indexOf("\n"), 0);
        holder.tv_userName_with_msg.setText(spannableString);
        // A second helper is opened for the time even when the date is null, and it is closed
        // after the date is set.
        dbHelper = new DBHelper(context);
        if (mValues.get(position).getUserLastMessageDate() != null) {
            // DBHelper.getTime extracts the time part of the stored date, and
            // AppPreferences.setTime formats it for display.
            holder.tv_date.setText(AppPreferences.setTime(dbHelper.getTime(mValues.get(position).getUserLastMessageDate())));
        }

        dbHelper.close();
        // Any failure in this block is ignored. The transition name lets the avatar take part in a
        // shared-element transition keyed by the user name.
        try {
            Glide.with(context)
                    .load("https://www.app-host.example/" + mValues.get(position).getUserAvatar())
                    .centerCrop()
                    .error(R.drawable.ic_default_user)
                    .into(holder.iv_userImage);
            ViewCompat.setTransitionName(holder.iv_userImage, userName);
        } catch (Exception e) {

        }

        // The comparison is exact, so any user type other than "Student", including a different
        // letter case, gets the tutor ring. A null user type throws.
        if (mValues.get(position).getUserType().contentEquals("Student")) {
            holder.layout_circle.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_transparent_stroke_student));
        } else {
            holder.layout_circle.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_transparent_stroke_tutor));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's position at the moment of the tap rather than
                // the position it was bound with.
                mListener.onListFragmentInteraction("chat_data", holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();

    }

    class MyViewHolder extends RecyclerView.ViewHolder  {

        final TextView tv_userName_with_msg, tv_date;
        CircleImageView iv_userImage;
        FrameLayout layout_circle;

        MyViewHolder(View view) {
            super(view);
            tv_userName_with_msg = view.findViewById(R.id.tv_userName_with_msg);
            tv_date = view.findViewById(R.id.tv_date);
            iv_userImage = view.findViewById(R.id.iv_userImage);
            layout_circle = view.findViewById(R.id.layout_circle);
        }
    }
}

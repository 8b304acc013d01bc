/*
 * Shows a profile screen as a list: position 0 is a header with the user's avatar, poster image,
 * full name and a back button, and every later position is an info row. Row n reads its heading,
 * value and icon from index n-1 of the two string lists and the icon array. Rows 6 and 7 carry a
 * switch bound to the notification and sound preferences. Tapping row 8, 9 or 10 opens privacy
 * policies, opens terms or logs out. Tapping any other row toggles a detail view inside it. The
 * context must be a ProfileActivity, which is also used as a BaseActivity.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.activity.BaseActivity;
import app.com.studentsandtutors.activity.PrivacyPoliciesActivity;
import app.com.studentsandtutors.activity.ProfileActivity;
import app.com.studentsandtutors.activity.TermsConditionsActivity;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.responseModels.ProfileData;
import app.com.studentsandtutors.util.SwitchButton;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parallel lists for the info rows. Both are read at the same index, so mDataInfo must have at
     * least as many entries as mDataList.
     */
    private ArrayList<String> mDataList, mDataInfo;
    /**
     * One icon per info row, read at index position-1. Its ten entries cap the number of info rows
     * at ten.
     */
    private int[] imageList = new int[]{R.drawable.ic_message_mail, R.drawable.ic_mobile, R.drawable.ic_brief, R.drawable.ic_cap,
            R.drawable.ic_globe, R.drawable.ic_bell, R.drawable.ic_music, R.drawable.ic_privacy, R.drawable.ic_warning, R.drawable.ic_logout};
    private Context mContext;
    private ProfileData mData;

    public ProfileAdapter(Context context, ArrayList<String> mDataHeading, ArrayList<String> dataInfo, ProfileData data) {
        mDataList = mDataHeading;
        mDataInfo = dataInfo;
        mContext = context;
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only view type 0 gets the header layout. Every other type gets the info-row layout.
        return viewType == 0 ? new Viewholder(inflater.inflate(R.layout.item_header_profile, parent, false)) : new ViewholderItem(inflater.inflate(R.layout.item_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewholderItem) {
            ViewholderItem viewholderItem = (ViewholderItem) holder;
            // Info rows are shifted by one for the header. For example, position 3 reads index 2
            // of both lists and imageList[2]. TextUtils.isEmpty treats null and "" alike, so both
            // show the dashed filler.
            if (!TextUtils.isEmpty(mDataInfo.get(position - 1))) {
                viewholderItem.info_text.setText(mDataInfo.get(position - 1));
            } else {
                viewholderItem.info_text.setText("------------------------------------------------");
            }

            viewholderItem.info_heading.setText(mDataList.get(position - 1));
            viewholderItem.info_image.setImageResource(imageList[position - 1]);
            // The switch is made visible here and never hidden again. That works because each
            // position has its own view type, so a holder is only ever reused at the same
            // position.
            if (position == 6 || position == 7) {
                viewholderItem.switchCompat.setVisibility(View.VISIBLE);
            }

            if (position == 6) {
                // Row 6 reflects the stored notification flag, and row 7 reflects the stored sound
                // flag.
                viewholderItem.switchCompat.setChecked(AppPreferences.getNotifStatus(mContext));
            }

            if (position == 7) {
                viewholderItem.switchCompat.setChecked(AppPreferences.getSoundStatus(mContext));
            }
        } else if (holder instanceof Viewholder) {
            Viewholder viewholder = (Viewholder) holder;
            // The avatar path is appended to a fixed host and loaded twice: once into the round
            // picture with a default-user fallback and no cross-fade (CircleImageView shows only a
            // plain drawable), and once into the poster image.
            Glide.with(mContext).load("https://www.app-host.example/" + mData.getAvatar_url()).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).dontAnimate().into(viewholder.profile_pic);
            Glide.with(mContext).load("https://www.app-host.example/" + mData.getAvatar_url()).into(viewholder.poster_image);
            // Joins first and last name with a space, for example "Ann" and "Lee" become "Ann
            // Lee".
            viewholder.userName.setText(String.format("%s %s", mData.getFirst_name(), mData.getLast_name()));
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header at position 0.
        return mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView never hands a holder from one row
        // to another.
        return position;
    }

    public class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView profile_pic;
        private ImageView poster_image;
        private TextView userName;

        public Viewholder(View itemView) {
            super(itemView);
            profile_pic = (CircleImageView) itemView.findViewById(R.id.profile_pic);
            poster_image = (ImageView) itemView.findViewById(R.id.poster_image);
            userName = (TextView) itemView.findViewById(R.id.user_name);

            ImageView back_button = (ImageView) itemView.findViewById(R.id.back_button);
            back_button.setOnClickListener(this);
        }

        /**
         * The back arrow finishes the hosting activity, which must be a ProfileActivity or the
         * cast fails.
         */
        @Override
        public void onClick(View v) {
            //go to back screen
            ((ProfileActivity) mContext).finish();
        }
    }

    public class ViewholderItem extends RecyclerView.ViewHolder implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
        private TextView info_heading, info_text;
        private ImageView info_image;
        private SwitchButton switchCompat;

        public ViewholderItem(View itemView) {
            super(itemView);

            info_heading = (TextView) itemView.findViewById(R.id.text_heading);
            info_text = (TextView) itemView.findViewById(R.id.info_text);
            info_image = (ImageView) itemView.findViewById(R.id.info_image);
            switchCompat = (SwitchButton) itemView.findViewById(R.id.switch_button);
            switchCompat.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on the switch rows are ignored here because their switch handles input.
            if (getAdapterPosition() != 6 && getAdapterPosition() != 7) {
                // Rows 8 to 10 need the context to be a BaseActivity, or a ProfileActivity for
                // logout.
                if (getAdapterPosition() == 8) {
                    ((BaseActivity) mContext).switchActivity(PrivacyPoliciesActivity.class);
                } else if (getAdapterPosition() == 9) {
                    ((BaseActivity) mContext).switchActivity(TermsConditionsActivity.class);
                } else if (getAdapterPosition() == 10) {
                    ((ProfileActivity) mContext).userLogout();
                } else {
                    // Any other row expands or collapses its own info_text_l section by flipping
                    // between VISIBLE and GONE.
                    if (v.findViewById(R.id.info_text_l).getVisibility() == View.VISIBLE) {
                        v.findViewById(R.id.info_text_l).setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.info_text_l).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            // Only rows 6 and 7 show a switch, so any position other than 6 is treated as the
            // sound row.
            if (getAdapterPosition() == 6) {
                AppPreferences.setNotificationOn(mContext, isChecked);
            } else {
                AppPreferences.setSoundOn(mContext, isChecked);
            }
        }
    }
}

/*
 * Turns a list of chat messages into RecyclerView rows. Each message's isMe flag picks a
 * right-hand layout for the device user's own messages and a left-hand one for everyone else's.
 * Before a row is bound, onBindViewHolder stores the date part of the previous list item in the
 * shared oldDate field, and the holder's bind reads it to decide whether to show the row's date
 * header. Each bind fills the body by message type (text, a picture loaded through Glide, or video
 * with text and image hidden) and shows the time part of createdAt. createdAt must contain a space
 * between date and time; without one, indexOf gives -1 and substring throws.
 */
package app.com.studentsandtutors.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.chat.enums.MessageType;
import app.com.studentsandtutors.chat.model.MessageObjectString;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

/**
 * Binds a chat list of sent and received rows, each showing an optional date header when its day
 * differs from the row before it in the list.
 */
public class MessagesAdapter extends RecyclerView.Adapter {
    /**
     * Used only by the picture branches, as the context Glide loads images with.
     */
    private Context mContext;
    /**
     * The constructor stores the caller's list itself rather than a copy, so the caller's later
     * edits show up once notifyAdapter is called. A null list would make getItemCount throw.
     */
    private List<MessageObjectString> mMessageList = Collections.emptyList();

    /**
     * Values returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_DATE = 3;

    /**
     * Shared by both holder types: the day of the row before the one being bound. The initial value
     * only has to differ from any real date part, so the first row shows its header.
     */
    private String oldDate = "qwerty";
    private String currentPlusDate = "currentPlus";



    public MessagesAdapter(Context context, List<MessageObjectString> messageList) {
        mContext = context;
        mMessageList = messageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;



        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_chat_right, parent, false);

            viewHolder = new SentMessageHolder(view);
        }
        else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_chat_left, parent, false);

            viewHolder = new ReceivedMessageHolder(view);
        }




        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageObjectString message = mMessageList.get(position);
        // Rows bind in any order as the list scrolls, so each compares with its previous list item.
        oldDate = position > 0 ? mMessageList.get(position - 1).getCreatedAt()
                .substring(0, mMessageList.get(position - 1).getCreatedAt().indexOf(" ")) : "qwerty";

        // The holder was created for the type getItemViewType gave this position, so the cast
        // matches. oldDate has to be assigned before bind runs, because bind reads it.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message,position);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message,position);
                break;
        }
    }

    /**
     * Rebinds every row. Headers come from each row's previous list item, so they follow list
     * order.
     */
    public void notifyAdapter() {
        // Uses a full rebind because a header depends on the neighbouring item as well as its own
        // row. Inserting one message can therefore change the header of the row after it.
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {


        // RecyclerView calls this per position before it creates or reuses a holder. isMe alone
        // decides the side, so a message always gets the same layout.
        MessageObjectString message = mMessageList.get(position);

        if (message.isMe()) {
                /* If sender of the current message is current device user */
            return VIEW_TYPE_MESSAGE_SENT;
        }
        else {
                  /* If sender of the current message is i.e. not current user */
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }

    }


    private boolean isSameDayToPreviousPosition(MessageObjectString message,int pos){

        boolean isSameDay = false;

        if(pos >= 0 && pos < mMessageList.size()){

            MessageObjectString messagePlus = mMessageList.get(pos+1);


            isSameDay = message.getCreatedAt().substring(0,message.getCreatedAt().indexOf(" "))
                    .contentEquals(messagePlus.getCreatedAt().substring(0,messagePlus.getCreatedAt()
                            .indexOf(" ")));


        }
        return isSameDay;
    }

    private String getCurrentPlusDate(int pos,MessageObjectString message){
        String currentPlusDate ="";
        if(pos+1 != mMessageList.size()-1){
            MessageObjectString messagePlus = mMessageList.get(pos+1);
            currentPlusDate = messagePlus.getCreatedAt().substring(0,message.getCreatedAt()
                    .indexOf(" "));
        }

        return currentPlusDate;
    }


    private boolean checkDate(int pos , MessageObjectString message , String newDate){

        boolean newDateShow = true;
        if(newDate.contentEquals(oldDate)){
            // Old date and new date are same then we should check next element
            // to check whether same or not

            if(newDate.contentEquals(currentPlusDate)){
                newDateShow = true;
            }else{
                newDateShow = false;
            }

        }else{
            // New date and Old date are not same and we should check with next
            // element if same then show

            if(newDate.contentEquals(currentPlusDate)){
                newDateShow = false;

            }else{
                newDateShow = true;
            }
        }

        return newDateShow;
    }

    /**
     * Holder for the device user's own messages, inflated from layout_chat_right. It looks up its
     * four views once so bind can reuse them each time the row is recycled.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView tv_chat_text, tv_chat_date,tv_date;
        ImageView iv_image;

        SentMessageHolder(View itemView) {
            super(itemView);

            tv_chat_text = itemView.findViewById(R.id.tv_chat_text);
            tv_chat_date = itemView.findViewById(R.id.tv_chat_date);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_date = itemView.findViewById(R.id.tv_date);


        }

        void bind(MessageObjectString message, int position) {


            // getType is a String, so the enum value is turned into its decimal text before
            // comparing. Any type that is neither video nor picture falls through to the text
            // branch.
            if(message.getType().contentEquals(Integer.toString(MessageType.VIDEO.getValue()))){
                // Video rows show neither text nor image, only the time.
                tv_chat_text.setVisibility(View.GONE);
                tv_chat_date.setText(message.getCreatedAt()
                        .substring(message.getCreatedAt().indexOf(" "),message.getCreatedAt()
                                .length()));

                iv_image.setVisibility(View.GONE);
            }else if(message.getType().contentEquals(Integer.toString(MessageType.PICTURE.getValue()))){
                tv_chat_text.setVisibility(View.GONE);
                 iv_image.setVisibility(View.VISIBLE);
                 try {
                     // The image path comes from getMessage, appended to a fixed base address. The
                     // logo drawable shows while the image loads and also if the load fails.
                     Glide.with(mContext).
                             load("https://www.chat-host.example/" + message.getMessage())
                             .placeholder(R.drawable.ic_logo)
                             .error(R.drawable.ic_logo)
                             .into(iv_image);
                     // The time part keeps its leading space: createdAt "X Y" gives " Y".
                     tv_chat_date.setText(message.getCreatedAt()
                             .substring(message.getCreatedAt().indexOf(" "),message.getCreatedAt()
                                     .length()));
                 }
                 catch (Exception e){

                 }

            }else {
                // Holders are recycled across message types, so this branch sets each view back to
                // visible or gone instead of relying on layout defaults.
                tv_chat_text.setText(message.getMessage());
                tv_chat_date.setText(message.getCreatedAt()
                        .substring(message.getCreatedAt().indexOf(" "),message.getCreatedAt()
                                .length()));
                iv_image.setVisibility(View.GONE);
                tv_chat_date.setVisibility(View.VISIBLE);
                tv_chat_text.setVisibility(View.VISIBLE);
            }




            // The date part is everything before the first space, so "X Y" gives "X".
            String currentDate = message.getCreatedAt()
                    .substring(0,message.getCreatedAt().indexOf(" "));

            // Trimmed, case-insensitive match against the previous item's date. With items dated
            // X, X, Z, headers show on the first and third rows only. The first row always shows
            // one, because oldDate is then the "qwerty" marker.
            if(oldDate.trim().equalsIgnoreCase(currentDate.trim())){
                tv_date.setVisibility(View.GONE);
            }
            else {
                tv_date.setText(currentDate);
                tv_date.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Mirror of SentMessageHolder for other users' messages, inflated from layout_chat_left, with
     * debug logging around the date check.
     */
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder  {
        TextView tv_chat_text, tv_chat_date,tv_date;
        ImageView iv_image;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            tv_chat_text = itemView.findViewById(R.id.tv_chat_text);
            tv_chat_date = itemView.findViewById(R.id.tv_chat_date);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_date = itemView.findViewById(R.id.tv_date);

        }

        void bind(MessageObjectString message, int position) {


            // Same type tests as the sent holder. Here the picture branch sets the time before it
            // starts the Glide load.
            if(message.getType().contentEquals(Integer.toString(MessageType.VIDEO.getValue()))){
                tv_chat_text.setVisibility(View.GONE);
                tv_chat_date.setText(message.getCreatedAt()
                        .substring(message.getCreatedAt().indexOf(" "),message.getCreatedAt()
                                .length()));

                iv_image.setVisibility(View.GONE);
            }else if(message.getType().contentEquals(Integer.toString(MessageType.PICTURE.getValue()))){
                 tv_chat_text.setVisibility(View.GONE);
                 tv_chat_date.setText(message.getCreatedAt()
                        .substring(message.getCreatedAt().indexOf(" "),message.getCreatedAt()
                                .length()));
                iv_image.setVisibility(View.VISIBLE);
                try {
                    Glide.with(mContext).
                            load("https://www.chat-host.example/" + message.getMessage())
                            .placeholder(R.drawable.ic_logo)
                            .error(R.drawable.ic_logo)
                            .into(iv_image);
                }
                catch (Exception e){

                }

            }
            else {
                tv_chat_text.setText(message.getMessage());
                tv_chat_date.setText(message.getCreatedAt()
                        .substring(message.getCreatedAt().indexOf(" "),message.getCreatedAt()
                                .length()));
                iv_image.setVisibility(View.GONE);
                tv_chat_date.setVisibility(View.VISIBLE);
                tv_chat_text.setVisibility(View.VISIBLE);
            }




            // Same date split as in SentMessageHolder.bind.
            String currentDate = message.getCreatedAt()
                    .substring(0,message.getCreatedAt().indexOf(" "));

            // Debug trace of the inputs to this position's header decision.
            Log.d("log","Position:"+
                    position
                    +":Current Date:"+
                    currentDate +":Old date:"+
                    oldDate+":");
            // Reads the same oldDate as sent rows, so a header is hidden when the previous row of
            // either side had the same day.
            if(oldDate.trim().equalsIgnoreCase(currentDate.trim())){
                tv_date.setVisibility(View.GONE);
            }
            else {
                tv_date.setText(currentDate);
                tv_date.setVisibility(View.VISIBLE);
            }

            // Logs "true" when the header was hidden and "false" when it was shown.
            Log.d("log",oldDate.trim().equalsIgnoreCase(currentDate.trim()) ? "true":"false");

        }

    }

}

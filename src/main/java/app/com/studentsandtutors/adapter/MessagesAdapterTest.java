/*
 * Renders a chat conversation in a RecyclerView from one mixed list of date separators, messages
 * and, for chat rooms, a room header, picking each row's layout from the item's own type. A
 * message row is drawn on the right when isMe() is true and on the left otherwise. The stored
 * message type then decides whether the row shows text, a fixed thumbnail or a picture loaded from
 * the server. Tapping a video or picture opens a viewer activity. Tapping a document, or choosing
 * Delete after a long press on an own message, reports back through the ChatDeleteListener given
 * to the constructor. addList replaces the whole list.
 */
package app.com.studentsandtutors.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.activity.Image_Video_ViewActivity;
import app.com.studentsandtutors.chat.enums.MessageType;
import app.com.studentsandtutors.chat.model.ChatDeleteRequest;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.interfaces.ChatDeleteListener;
import app.com.studentsandtutors.models.DateItem;
import app.com.studentsandtutors.models.GeneralItem;
import app.com.studentsandtutors.models.HeaderItem;
import app.com.studentsandtutors.models.ListItem;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapterTest extends RecyclerView.Adapter {
    /**
     * Holds the caller's list by reference, not a copy. Each item's getType() must be 0, 1 or 2 to
     * match the layouts in onCreateViewHolder.
     */
    private List<ListItem> consolidatedList = new ArrayList<>();
    private Context mContext;
    /**
     * When true the list belongs to a chat room. Position 0 is then bound as the room header,
     * incoming messages show the sender's name, and delete requests are tagged as chatroom.
     */
    private boolean isRoom = false;
    /**
     * Receives document taps through myOnClick under the key Tutor, and delete choices under the
     * key bundle_data with the request as JSON.
     */
    private ChatDeleteListener listener;


    public MessagesAdapterTest(Context mContext, List<ListItem> chatList, boolean roomData, ChatDeleteListener listener) {
        this.mContext = mContext;
        this.consolidatedList = chatList;
        this.isRoom = roomData;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0, 1 or 2, so getItemViewType must only return
        // those values.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // 0 = date separator, 1 = chat message, 2 = chat room header
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.layout_chat_date, parent, false);
                viewHolder = new DateViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.layout_chat_test, parent, false);
                viewHolder = new GeneralViewHolder(view, listener);
                break;
            case 2:
                view = inflater.inflate(R.layout.layout_chat_room_top, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // In a room the first row is the header. Only view type 2 is bound here, so in a room a
        // position-0 row of another type gets no data.
        if (position == 0 && isRoom) {
            switch (holder.getItemViewType()) {
                case 2: {
                    HeaderItem items = (HeaderItem) consolidatedList.get(position);
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    // The avatar path is appended to the server base address, and the default room
                    // icon is shown if loading fails.
                    Glide.with(mContext)
                            .load("https://www.app-host.example/" + items.getRoom().getAvatar())
                            .centerCrop()
                            .error(R.drawable.ic_chat_room_default_users)
                            .into(headerViewHolder.civ_chat_room_image);
                    // Name, member names and last-active text all come from the room object
                    // carried by the header item.
                    headerViewHolder.tv_chat_room_name.setText(items.getRoom().getName());
                    headerViewHolder.tv_chat_room_users_list.setText(items.getRoom().getMembersNameList());
                    headerViewHolder.tv_chat_room_last_active_time.setText(items.getRoom().getLastActive());
                    break;
                }
            }
        } else {
            switch (holder.getItemViewType()) {
                case 0:
                    DateItem dateItem = (DateItem) consolidatedList.get(position);
                    DateViewHolder dateViewHolder = (DateViewHolder) holder;
                    // AppPreferences.getDate turns the item's date into the separator label.
                    dateViewHolder.tv_date.setText(AppPreferences.getDate(mContext, dateItem.getDate()));
                    break;
                case 1:
                    final GeneralItem generalItem = (GeneralItem) consolidatedList.get(position);
                    final GeneralViewHolder elements = (GeneralViewHolder) holder;
                    // Both bubbles live in one inflated layout. Every bind must therefore show one
                    // side and hide the other, because a recycled holder may have shown the
                    // opposite side.
                    if (generalItem.getPojoOfJsonArray().isMe()) {
                        elements.rl_right.setVisibility(View.VISIBLE);
                        elements.rl_left.setVisibility(View.GONE);
                        // The stored type is a string, so it is compared with the enum's numeric
                        // value rendered as text. Anything that is not video, document or picture
                        // falls through to plain text.
                        if (generalItem.getPojoOfJsonArray().getType().contentEquals(Integer.toString(MessageType.VIDEO.getValue()))) {
                            elements.tv_chat_text_right.setVisibility(View.GONE);
                            // The time is the part of createdAt from its first space to the end,
                            // leading space included. For example, "abc 10:15:00" passes "
                            // 10:15:00" to setTime. With no space, indexOf returns -1 and
                            // substring throws StringIndexOutOfBoundsException, which this branch
                            // does not catch.
                            elements.tv_chat_date_right.setText(AppPreferences.setTime(generalItem.getPojoOfJsonArray().getCreatedAt().substring(generalItem.getPojoOfJsonArray().getCreatedAt().indexOf(" "), generalItem.getPojoOfJsonArray().getCreatedAt().length())));
                            elements.iv_image_right.setVisibility(View.VISIBLE);
                            // Videos show a fixed thumbnail drawable rather than a frame from the
                            // file. The message field holds the file's path on the server.
                            Glide.with(mContext)
                                    .load(R.drawable.default_video_thumb)
                                    .error(R.drawable.ic_logo)
                                    .into(elements.iv_image_right);
                            elements.iv_image_right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The viewer gets the message path appended to the server base
                                    // address.
                                    openView("video", "https://www.app-host.example/" + generalItem.getPojoOfJsonArray().getMessage());
                                }
                            });
                        } else if (generalItem.getPojoOfJsonArray().getType().contentEquals(Integer.toString(MessageType.DOC.getValue()))) {
                            elements.tv_chat_text_right.setVisibility(View.GONE);
                            elements.tv_chat_date_right.setText(AppPreferences.setTime(generalItem.getPojoOfJsonArray().getCreatedAt().substring(generalItem.getPojoOfJsonArray().getCreatedAt().indexOf(" "), generalItem.getPojoOfJsonArray().getCreatedAt().length())));
                            elements.iv_image_right.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(R.drawable.default_doc)
                                    .error(R.drawable.ic_logo)
                                    .into(elements.iv_image_right);
                            elements.iv_image_right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Documents are not opened here; the raw message path goes to
                                    // the listener under the key Tutor.
                                    listener.myOnClick("Tutor", generalItem.getPojoOfJsonArray().getMessage());
                                }
                            });
                        } else if (generalItem.getPojoOfJsonArray().getType().contentEquals(Integer.toString(MessageType.PICTURE.getValue()))) {
                            elements.tv_chat_text_right.setVisibility(View.GONE);
                            elements.iv_image_right.setVisibility(View.VISIBLE);
                            // Only the picture branches wrap loading and time formatting in try. A
                            // createdAt without a space is therefore printed instead of thrown,
                            // and the date text keeps whatever the recycled holder showed before.
                            try {
                                Glide.with(mContext)
                                        .load("https://www.app-host.example/" + generalItem.getPojoOfJsonArray().getMessage())
                                        .error(R.drawable.ic_logo)
                                        .into(elements.iv_image_right);
                                elements.tv_chat_date_right.setText(AppPreferences.setTime(generalItem.getPojoOfJsonArray().getCreatedAt().substring(generalItem.getPojoOfJsonArray().getCreatedAt().indexOf(" "), generalItem.getPojoOfJsonArray().getCreatedAt().length())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            elements.iv_image_right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openView("image", "https://www.app-host.example/" + generalItem.getPojoOfJsonArray().getMessage());
                                }
                            });
                        } else {
                            // The text branch sets the image, text and date visibility explicitly,
                            // because the holder may last have displayed a media message.
                            elements.tv_chat_text_right.setText(generalItem.getPojoOfJsonArray().getMessage());
                            elements.tv_chat_date_right.setText(AppPreferences.setTime(generalItem.getPojoOfJsonArray().getCreatedAt().substring(generalItem.getPojoOfJsonArray().getCreatedAt().indexOf(" "), generalItem.getPojoOfJsonArray().getCreatedAt().length())));
                            elements.iv_image_right.setVisibility(View.GONE);
                            elements.tv_chat_date_right.setVisibility(View.VISIBLE);
                            elements.tv_chat_text_right.setVisibility(View.VISIBLE);
                        }
                        // Only own messages get a long-press delete. The listener is attached
                        // after the type branches, so it covers every message type.
                        elements.rl_right.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The request carries the server id, the date from
                                // DBHelper.getDate, the local id and the adapter position. The
                                // server id becomes "0" when the message has none yet.
                                ChatDeleteRequest request = new ChatDeleteRequest();
                                DBHelper dbHelper = new DBHelper(mContext);
                                // Only rooms set the chat type, to chatroom; the direct-chat
                                // branch leaves it unset and otherwise fills the same fields.
                                if (isRoom) {
                                    request.setChat_type("chatroom");
                                    String id = "0";
                                    if (generalItem.getPojoOfJsonArray().getServerId() != null) {
                                        id = Integer.toString(generalItem.getPojoOfJsonArray().getServerId());
                                    }
                                    request.setId(id);
                                    request.setChatDate(dbHelper.getDate(generalItem.getPojoOfJsonArray().getCreatedAt()));
                                } else {
                                    String id = "0";
                                    if (generalItem.getPojoOfJsonArray().getServerId() != null) {
                                        id = Integer.toString(generalItem.getPojoOfJsonArray().getServerId());
                                    }
                                    request.setId(id);
                                    request.setChatDate(dbHelper.getDate(generalItem.getPojoOfJsonArray().getCreatedAt()));
                                }
                                request.setLocalId(generalItem.getPojoOfJsonArray().getId());
                                // The position is the final parameter from this bind, not
                                // holder.getAdapterPosition() at the moment of the long press.
                                request.setPosition(position);
                                // The helper is needed only for getDate, so it is closed before
                                // the dialog opens.
                                dbHelper.close();
                                openDialog(listener, request);
                                // Returning false leaves the long-press event unconsumed.
                                return false;
                            }
                        });
                    } else {
                        // Messages from others use the left bubble and hide the right one,
                        // mirroring the own-message branch above.
                        elements.rl_left.setVisibility(View.VISIBLE);
                        elements.rl_right.setVisibility(View.GONE);
                        // Sender names are set only in rooms, because direct chats have a single
                        // other party.
                        if (isRoom) {
                            elements.tv_sender_name_left.setVisibility(View.VISIBLE);
                            elements.tv_sender_name_left.setText(generalItem.getPojoOfJsonArray().getSenderName());
                        }
                        if (generalItem.getPojoOfJsonArray().getType().contentEquals(Integer.toString(MessageType.VIDEO.getValue()))) {
                            elements.tv_chat_text_left.setVisibility(View.GONE);
                            elements.tv_chat_date_left.setText(AppPreferences.setTime(generalItem.getPojoOfJsonArray().getCreatedAt().substring(generalItem.getPojoOfJsonArray().getCreatedAt().indexOf(" "), generalItem.getPojoOfJsonArray().getCreatedAt().length())));
                            elements.iv_image_left.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(R.drawable.default_video_thumb)
                                    .error(R.drawable.ic_logo)
                                    .into(elements.iv_image_left);
                            elements.iv_image_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openView("video", "https://www.app-host.example/" + generalItem.getPojoOfJsonArray().getMessage());
                                }
                            });
                        } else if (generalItem.getPojoOfJsonArray().getType().contentEquals(Integer.toString(MessageType.DOC.getValue()))) {
                            elements.tv_chat_text_left.setVisibility(View.GONE);
                            elements.tv_chat_date_left.setText(AppPreferences.setTime(generalItem.getPojoOfJsonArray().getCreatedAt().substring(generalItem.getPojoOfJsonArray().getCreatedAt().indexOf(" "), generalItem.getPojoOfJsonArray().getCreatedAt().length())));
                            elements.iv_image_left.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(R.drawable.default_doc)
                                    .error(R.drawable.ic_logo)
                                    .into(elements.iv_image_left);
                            elements.iv_image_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.myOnClick("Tutor", generalItem.getPojoOfJsonArray().getMessage());
                                }
                            });
                        } else if (generalItem.getPojoOfJsonArray().getType().contentEquals(Integer.toString(MessageType.PICTURE.getValue()))) {
                            elements.tv_chat_text_left.setVisibility(View.GONE);
                            elements.iv_image_left.setVisibility(View.VISIBLE);
                            try {
                                // Unlike own pictures, incoming pictures show the logo as a
                                // placeholder while loading, as well as on error.
                                Glide.with(mContext)
                                        .load("https://www.app-host.example/" + generalItem.getPojoOfJsonArray().getMessage())
                                        .placeholder(R.drawable.ic_logo)
                                        .error(R.drawable.ic_logo)
                                        .into(elements.iv_image_left);
                                elements.tv_chat_date_left.setText(AppPreferences.setTime(generalItem.getPojoOfJsonArray().getCreatedAt().substring(generalItem.getPojoOfJsonArray().getCreatedAt().indexOf(" "), generalItem.getPojoOfJsonArray().getCreatedAt().length())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            elements.iv_image_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openView("image", "https://www.app-host.example/" + generalItem.getPojoOfJsonArray().getMessage());
                                }
                            });
                        } else {
                            elements.tv_chat_text_left.setText(generalItem.getPojoOfJsonArray().getMessage());
                            elements.tv_chat_date_left.setText(AppPreferences.setTime(generalItem.getPojoOfJsonArray().getCreatedAt().substring(generalItem.getPojoOfJsonArray().getCreatedAt().indexOf(" "), generalItem.getPojoOfJsonArray().getCreatedAt().length())));
                            elements.iv_image_left.setVisibility(View.GONE);
                            elements.tv_chat_date_left.setVisibility(View.VISIBLE);
                            elements.tv_chat_text_left.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return consolidatedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type selects both the layout in onCreateViewHolder and the branch taken
        // in onBindViewHolder.
        return consolidatedList.get(position).getType();
    }


    /**
     * Holds the single label of a date separator row.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;

        DateViewHolder(View v) {
            super(v);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
        }
    }

    /**
     * Holds the views of the room header row: avatar, name, member list and last-active time.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_chat_room_users_list;
        CircleImageView civ_chat_room_image;
        TextView tv_chat_room_name;
        TextView tv_chat_room_last_active_time;

        HeaderViewHolder(View v) {
            super(v);
            tv_chat_room_users_list = (TextView) v.findViewById(R.id.tv_chat_room_users_list);
            civ_chat_room_image = (CircleImageView) v.findViewById(R.id.civ_chat_room_image);
            tv_chat_room_name = (TextView) v.findViewById(R.id.tv_chat_room_name);
            tv_chat_room_last_active_time = (TextView) v.findViewById(R.id.tv_chat_room_last_active_time);
        }
    }

    /**
     * Holds both sides of a message row. Binding shows one side and hides the other, and
     * tv_sender_name_left is filled only for rooms.
     */
    class GeneralViewHolder extends RecyclerView.ViewHolder {

        TextView tv_sender_name_left;

        TextView tv_chat_text_right;
        TextView tv_chat_date_right;
        ImageView iv_image_right;
        RelativeLayout rl_right;


        TextView tv_chat_text_left;
        TextView tv_chat_date_left;
        ImageView iv_image_left;
        RelativeLayout rl_left;


        GeneralViewHolder(View v, ChatDeleteListener listener) {
            super(v);

            tv_sender_name_left = (TextView) v.findViewById(R.id.tv_sender_name_left);

            tv_chat_text_right = (TextView) v.findViewById(R.id.tv_chat_text_right);
            tv_chat_date_right = (TextView) v.findViewById(R.id.tv_chat_date_right);
            iv_image_right = (ImageView) v.findViewById(R.id.iv_image_right);
            rl_right = (RelativeLayout) v.findViewById(R.id.rl_right);

            tv_chat_text_left = (TextView) v.findViewById(R.id.tv_chat_text_left);
            tv_chat_date_left = (TextView) v.findViewById(R.id.tv_chat_date_left);
            iv_image_left = (ImageView) v.findViewById(R.id.iv_image_left);
            rl_left = (RelativeLayout) v.findViewById(R.id.rl_left);
        }
    }

    /**
     * Starts the viewer activity with the media kind, "video" or "image", under type and the full
     * URL under bundle_data.
     */
    private void openView(String type, String path) {
        Intent intent = new Intent(mContext, Image_Video_ViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("bundle_data", path);
        mContext.startActivity(intent);
    }

    /**
     * Shows a list dialog with the single entry Delete. Choosing it serialises the request with
     * Gson and hands the JSON to the listener under bundle_data. Dismissing the dialog sends
     * nothing.
     */
    private void openDialog(final ChatDeleteListener listener, final ChatDeleteRequest request) {

        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);
        arrayAdapter.add("Delete");

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.myOnClick("bundle_data", new Gson().toJson(request));
            }
        });
        builderSingle.show();
    }

    /**
     * Swaps in the new list by reference and redraws every row, since no per-item change
     * information is available.
     */
    public void addList(List<ListItem> chatlist) {
        this.consolidatedList = chatlist;
        notifyDataSetChanged();
    }
}

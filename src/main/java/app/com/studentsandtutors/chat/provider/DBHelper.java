/*
 * Keeps a local SQLite cache for the chat feature: one-to-one contacts and their messages, group
 * chat rooms and their messages, room members, and a mapping table that links members to rooms
 * with admin, approval and block flags. Contacts, rooms and members are inserted once per server
 * id, while a contact's last-message columns and a member's room flags are refreshed on each sync.
 * A sent message is first inserted with server id 0 and later found by the local row id carried in
 * its extra data, which then receives the server id and formatted timestamp; saving or confirming
 * a direct message also rewrites the other participant's last-message columns in contacts. Reads
 * rebuild model objects from cursors, and conversation reads group messages into insertion-ordered
 * maps keyed by the date part of created_at. User, room and member ids are stored as text and
 * matched with LIKE, and the current user's id is parsed from the JSON user details held by
 * AppPreferences.
 */
package app.com.studentsandtutors.chat.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.com.studentsandtutors.chat.enums.MessageType;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.model.MessageObject;
import app.com.studentsandtutors.chat.model.MessageObjectString;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.model.User_Object;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.Members;
import app.com.studentsandtutors.models.responseModels.Data;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class to manage messages/chats
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper and to Context.deleteDatabase, so deleteDatabase
     * removes exactly this cache.
     */
    private static final String DATABASE_NAME = "snt.db";
    /**
     * SQLiteOpenHelper compares this with the stored version; raising it runs onUpgrade, which
     * drops every table and recreates it, discarding all cached chats.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_MESSAGES = "messages";
    private static final String TABLE_MESSAGES_CHAT_ROOM = "messages_chat_room";
    private static final String TABLE_CHAT_ROOMS = "chat_rooms";
    private static final String TABLE_MEMBERS = "members";
    private static final String TABLE_MAPPING = "mapping";
    /**
     * Every table uses _id as an integer primary key that SQLite assigns on insert; the insert
     * methods return it, and the updateMessage variants and the delete-local helpers find rows by
     * it.
     */
    private static final String COLUMN_ID = "_id";
    /**
     * The contacts table stores the user's creation time under this name, while
     * MESSAGES_COLUMN_CREATE_DATE reuses the same column name for a message's full timestamp.
     */
    private static final String COLUMN_CREATE_DATE = "created_at";
    private static final String COLUMN_UPDATE_DATE = "updated_at";
    /**
     * Present in both contacts and members, so a user's type can be read from whichever table a
     * query starts from.
     */
    private static final String COLUMN_USER_TYPE = "user_type";

    private static final String CONTACTS_COLUMN_USER_NAME = "user_name";
    private static final String CONTACTS_COLUMN_AVATAR = "avatar";
    private static final String CONTACTS_COLUMN_USER_ID = "user_id";
    private static final String CONTACTS_COLUMN_AUTH_TOKEN = "auth_token";
    private static final String CONTACTS_COLUMN_EMAIL = "email";
    /**
     * Holds the latest message text for this contact; getUserChatsNew lists only contacts whose
     * value is not null, so a contact with no message yet stays hidden from the chat list.
     */
    private static final String CONTACTS_COLUMN_LAST_MESSAGE_ = "lat_message";
    private static final String CONTACTS_COLUMN_LAST_MESSAGE_SENDER_ID = "last_message_sender_id";
    private static final String CONTACTS_COLUMN_LAST_MESSAGE_RECEIVER_ID = "last_message_receiver";
    private static final String CONTACTS_COLUMN_LAST_MESSAGE_DATE = "last_message_date";
    private static final String CONTACTS_COLUMN_LAST_MESSAGE_TYPE = "last_message_type";

    /**
     * Declared INTEGER DEFAULT 0 in both message tables; 0 marks a row saved before the server
     * assigned an id, and the readers copy the value into the model only when it is non-zero.
     */
    private static final String MESSAGES_COLUMN_SERVER_ID = "server_id";
    private static final String MESSAGES_COLUMN_MESSAGE = "message";
    private static final String MESSAGES_COLUMN_SENDER_ID = "sender_id";
    private static final String MESSAGES_COLUMN_SENDER_NAME = "sender_name";
    private static final String MESSAGES_COLUMN_RECEIVER_ID = "receiver_id";
    private static final String MESSAGES_COLUMN_TYPE = "type";
    /**
     * Same column name as COLUMN_CREATE_DATE; in the message tables it holds the full timestamp
     * from which getDate and getTime are split.
     */
    private static final String MESSAGES_COLUMN_CREATE_DATE = "created_at";
    /**
     * Filled with getDate of the timestamp; the per-day queries select and filter on this column
     * to build date-keyed groups.
     */
    private static final String MESSAGES_COLUMN_CREATE_DATE_ONLY = "created_at_date";
    /**
     * Filled with getTime of the timestamp; getRoomLastActiveTime returns it for the newest room
     * message.
     */
    private static final String MESSAGES_COLUMN_CREATE_TIME_ONLY = "created_at_time";

    /**
     * Same column name as MESSAGES_COLUMN_SERVER_ID, so queries on the room message table may use
     * either constant and hit the same column.
     */
    private static final String CHAT_ROOM_MESSAGES_COLUMN_SERVER_ID = "server_id";
    private static final String CHAT_ROOM_MESSAGES_COLUMN_USER_ID = "user_id";
    private static final String CHAT_ROOM_MESSAGES_COLUMN_CHAT_ROOM_ID = "chatroom_id";
    private static final String CHAT_ROOM_MESSAGES_COLUMN_SENDER_NAME = "sender_name";

    /**
     * The three flags are INTEGER columns in the mapping table; isAdmin treats only the value 1 as
     * admin.
     */
    private static final String CHAT_ROOMS_MEMBERS_COLUMN_IS_ADMIN = "is_admin";
    private static final String CHAT_ROOMS_MEMBERS_COLUMN_IS_APPROVED = "is_approved";
    private static final String CHAT_ROOMS_MEMBERS_COLUMN_IS_BLOCKED = "is_blocked";

    /**
     * Used in both chat_rooms and mapping, so it is the key that links a room to its mapping rows;
     * in getRoomDetails only mapping carries it, which keeps the unqualified where clause
     * unambiguous.
     */
    private static final String CHAT_ROOMS_COLUMN_SERVER_ID = "chat_room_server_id";
    private static final String CHAT_ROOMS_COLUMN_NAME = "chat_room_name";
    private static final String CHAT_ROOMS_COLUMN_SLUG = "slug";
    private static final String CHAT_ROOMS_COLUMN_AVATAR = "avatar";
    private static final String CHAT_ROOMS_COLUMN_PRIVACY = "privacy";
    private static final String CHAT_ROOMS_COLUMN_CATEGORY = "chat_room_category";
    private static final String CHAT_ROOMS_COLUMN_LOCATION = "location";
    private static final String CHAT_ROOMS_COLUMN_ORGANIZATION = "organization";
    private static final String CHAT_ROOMS_COLUMN_OWNER_ID = "owner_id";

    /**
     * Used in both members and mapping, joining a member row to the rooms it belongs to.
     */
    private static final String MEMBERS_COLUMN_SERVER_ID = "member_server_id";
    private static final String MEMBERS_COLUMN_FULL_NAME = "fullname";
    private static final String MEMBERS_COLUMN_AVATAR = "avatar";
    private static final String MEMBERS_COLUMN_USERNAME = "username";
    private static final String MEMBERS_COLUMN_EMAIL = "email";

    private Context context;

    /**
     * Class constructor
     */
    public DBHelper(Context context) {
        // SQLiteOpenHelper opens or creates the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call; the null factory selects the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs once when the database file is first created, and again from onUpgrade after every
     * table has been dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All contact columns other than _id are text, including user_id, so lookups compare the
        // decimal string of an id rather than a number.
        String contacts = "create table " + TABLE_CONTACTS + "(" + COLUMN_ID + " integer primary key, "
                + CONTACTS_COLUMN_USER_NAME + " text, " + CONTACTS_COLUMN_AVATAR + " text, " + CONTACTS_COLUMN_USER_ID
                + " text, " + CONTACTS_COLUMN_AUTH_TOKEN + " text, " + CONTACTS_COLUMN_EMAIL + " text, "
                + COLUMN_CREATE_DATE + " text, " + COLUMN_UPDATE_DATE + " text, " + CONTACTS_COLUMN_LAST_MESSAGE_
                + " text, " + COLUMN_USER_TYPE + " text, " + CONTACTS_COLUMN_LAST_MESSAGE_SENDER_ID + " text, "
                + CONTACTS_COLUMN_LAST_MESSAGE_RECEIVER_ID + " text, " + CONTACTS_COLUMN_LAST_MESSAGE_DATE + " text, "
                + CONTACTS_COLUMN_LAST_MESSAGE_TYPE + " text " + ") ";

        // Rooms are keyed by their server id text; slug and privacy are also queried directly by
        // getChatRoomSlug, isChatRoomSlugAvailable and getRooms.
        String chatRooms = "create table " + TABLE_CHAT_ROOMS + "(" + COLUMN_ID + " integer primary key, "
                + CHAT_ROOMS_COLUMN_SERVER_ID + " text, " + CHAT_ROOMS_COLUMN_NAME + " text, "
                + CHAT_ROOMS_COLUMN_SLUG + " text, " + CHAT_ROOMS_COLUMN_AVATAR + " text, "
                + CHAT_ROOMS_COLUMN_PRIVACY + " text, " + CHAT_ROOMS_COLUMN_LOCATION + " text, "
                + CHAT_ROOMS_COLUMN_ORGANIZATION + " text, "
                + CHAT_ROOMS_COLUMN_CATEGORY + " text, " + CHAT_ROOMS_COLUMN_OWNER_ID + " text " + ") ";

        // One row per member server id across all rooms; which room a member is in lives only in
        // the mapping table.
        String members = "create table " + TABLE_MEMBERS + "(" + COLUMN_ID + " integer primary key, "
                + MEMBERS_COLUMN_SERVER_ID + " text, " + MEMBERS_COLUMN_FULL_NAME + " text, "
                + MEMBERS_COLUMN_USERNAME + " text, " + MEMBERS_COLUMN_AVATAR + " text, "
                + COLUMN_USER_TYPE + " text, " + MEMBERS_COLUMN_EMAIL + " text" + ") ";

        // The table carries no unique constraint on the room and member pair; insertMapping calls
        // checkMapping first so a pair is inserted once and updated afterwards.
        String mappings = "create table " + TABLE_MAPPING + "(" + COLUMN_ID + " integer primary key, "
                + CHAT_ROOMS_COLUMN_SERVER_ID + " text, " + MEMBERS_COLUMN_SERVER_ID + " text, "
                + CHAT_ROOMS_MEMBERS_COLUMN_IS_ADMIN + " INTEGER, "
                + CHAT_ROOMS_MEMBERS_COLUMN_IS_APPROVED + " INTEGER, "
                + CHAT_ROOMS_MEMBERS_COLUMN_IS_BLOCKED + " INTEGER" + ") ";

        // Direct messages store sender and receiver ids as text; the date and time are stored both
        // whole and split so grouping by day needs no date parsing in SQL.
        String messages = "create table " + TABLE_MESSAGES + "(" + COLUMN_ID + " integer primary key, "
                + MESSAGES_COLUMN_SERVER_ID + " INTEGER DEFAULT 0, " + MESSAGES_COLUMN_SENDER_ID + " text, "
                + MESSAGES_COLUMN_RECEIVER_ID + " text, " + MESSAGES_COLUMN_SENDER_NAME + " text, "
                + MESSAGES_COLUMN_MESSAGE + " text, "
                + MESSAGES_COLUMN_TYPE + " text, " + MESSAGES_COLUMN_CREATE_DATE_ONLY + " text, "
                + MESSAGES_COLUMN_CREATE_TIME_ONLY + " text, " + MESSAGES_COLUMN_CREATE_DATE + " text " + ")";

        // Same shape as the direct message table, except user_id and chatroom_id take the place of
        // sender and receiver ids.
        String messageChatRoom = "create table " + TABLE_MESSAGES_CHAT_ROOM + "(" + COLUMN_ID + " integer primary key, "
                + CHAT_ROOM_MESSAGES_COLUMN_SERVER_ID + " INTEGER DEFAULT 0, "
                + CHAT_ROOM_MESSAGES_COLUMN_USER_ID + " text, "
                + CHAT_ROOM_MESSAGES_COLUMN_CHAT_ROOM_ID + " text, "
                + CHAT_ROOM_MESSAGES_COLUMN_SENDER_NAME + " text, " + MESSAGES_COLUMN_MESSAGE + " text, "
                + MESSAGES_COLUMN_TYPE + " text, " + MESSAGES_COLUMN_CREATE_DATE_ONLY + " text, "
                + MESSAGES_COLUMN_CREATE_TIME_ONLY + " text, " + MESSAGES_COLUMN_CREATE_DATE + " text " + ")";

        // The six tables have no foreign keys between them, so creation order has no effect.
        db.execSQL(contacts);
        db.execSQL(chatRooms);
        db.execSQL(members);
        db.execSQL(mappings);
        db.execSQL(messages);
        db.execSQL(messageChatRoom);
    }

    /**
     * Any version change wipes the cache: all six tables are dropped, then onCreate builds them
     * empty again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_ROOMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEMBERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAPPING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES_CHAT_ROOM);
        onCreate(db);
    }

    /* User related functions */

    /**
     * function to insert contacts in db
     *
     * @param context
     * @param contacts List of contacts to be saved
     */
    public void insertContacts(Context context, List<User_Object> contacts) {
        // Each contact is inserted only if no row has its user id, so later syncs do not change a
        // stored name, avatar or email; the last message is handled separately.
        SQLiteDatabase db = this.getWritableDatabase();
        for (User_Object contact : contacts) {
            // Check if contact already exists or not
            if (!checkUser(Integer.toString(contact.getId()))) {
                // Create content values
                ContentValues values = new ContentValues();
                // The stored name is built by getContactName from the first, middle and last name
                // parts.
                values.put(CONTACTS_COLUMN_USER_NAME, getContactName(contact));
                values.put(CONTACTS_COLUMN_USER_ID, Integer.toString(contact.getId()));
                // A null avatar leaves the column unset, so it reads back as null.
                if (contact.getAvatar() != null)
                    values.put(CONTACTS_COLUMN_AVATAR, contact.getAvatar());
                values.put(CONTACTS_COLUMN_EMAIL, contact.getEmail());
                values.put(COLUMN_CREATE_DATE, contact.getCreatedAt());
                values.put(COLUMN_UPDATE_DATE, contact.getUpdatedAt());
                values.put(COLUMN_USER_TYPE, contact.getUserType());
                // Insert row
                db.insert(TABLE_CONTACTS, null, values);
            }

            // Runs for new and existing contacts alike, so each sync that carries a last message
            // overwrites the contact's last-message columns.
            if (contact.getLastMessage() != null) {
                updateUserLastChatMessage(Integer.toString(contact.getId()), contact.getLastMessage());
            }
        }
    }

    /**
     * Builds the contact's full name from first, middle and last name
     */
    private String getContactName(User_Object contact) {
        // Missing parts are skipped but the space before a middle or last part is always added;
        // first "A", middle null, last "C" gives "A C", while first null and last "C" gives " C".
        StringBuilder name = new StringBuilder();
        if (contact.getFirst_name() != null)
            name.append(contact.getFirst_name());
        if (contact.getMiddle_name() != null)
            name.append(" ").append(contact.getMiddle_name());
        if (contact.getLast_name() != null)
            name.append(" ").append(contact.getLast_name());
        return name.toString();
    }

    /**
     * function to save message in db
     *
     * @param context
     * @param user_name
     * @param message   Message to be saved
     * @return row id of the inserted message
     */
    public long saveMessage(Context context, String user_name, MessageObjectString message) {
        // Inserts one direct message, then decides whether the contact row's last message should
        // change; the rowId returned is the local _id, or -1 when SQLite rejects the insert.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        // With no server id the column keeps its default 0, marking the row as pending until
        // updateMessage fills it in.
        if (message.getId() != null && message.getId() != 0)
            cv.put(MESSAGES_COLUMN_SERVER_ID, message.getId());

        cv.put(MESSAGES_COLUMN_SENDER_ID, message.getFrom());
        cv.put(MESSAGES_COLUMN_SENDER_NAME, user_name);
        cv.put(MESSAGES_COLUMN_RECEIVER_ID, message.getTo());
        cv.put(MESSAGES_COLUMN_MESSAGE, message.getMessage());
        // getMessageType needs a non-null message text, since it calls contains on it.
        cv.put(MESSAGES_COLUMN_TYPE, getMessageType(message.getMessage()));

        // A missing timestamp leaves all three date columns null; such rows then cannot be grouped
        // by day.
        if (message.getCreatedAt() != null) {
            // A timestamp containing "T" goes through AppPreferences.formatDate first; any other
            // value is stored as given and split at its first space, so "A B" gives date "A" and
            // time "B".
            if (message.getCreatedAt().contains("T")) {
                String date = AppPreferences.formatDate(message.getCreatedAt());
                cv.put(MESSAGES_COLUMN_CREATE_DATE, date);
                cv.put(MESSAGES_COLUMN_CREATE_DATE_ONLY, getDate(date));
                cv.put(MESSAGES_COLUMN_CREATE_TIME_ONLY, getTime(date));
            } else {
                cv.put(MESSAGES_COLUMN_CREATE_DATE, message.getCreatedAt());
                cv.put(MESSAGES_COLUMN_CREATE_DATE_ONLY, getDate(message.getCreatedAt()));
                cv.put(MESSAGES_COLUMN_CREATE_TIME_ONLY, getTime(message.getCreatedAt()));
            }
        }

        // The row goes in before the newer-message check, so an older message is still saved even
        // when the contact's last message is kept.
        long rowId = db.insert(TABLE_MESSAGES, null, cv);
        // A message older than one already stored for the same conversation (history pages come
        // newest first) leaves the contact's last message in place.
        String from = Integer.toString(message.getFrom()), to = Integer.toString(message.getTo());
        // Counts stored messages between the same two users, in either direction, with a larger
        // server id; any hit means the contact already shows a newer message, so the method
        // returns early. Messages without a server id skip this check.
        if (message.getId() != null && message.getId() != 0 && DatabaseUtils.queryNumEntries(db, TABLE_MESSAGES,
                MESSAGES_COLUMN_SERVER_ID + " > ? AND (( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND "
                        + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? ) OR ( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND "
                        + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? ))",
                new String[]{Integer.toString(message.getId()), from, to, to, from}) > 0) {
            return rowId;
        }
        // The contact row to update is the other participant's: with current user 7, a message
        // from 7 to 9 and a message from 9 to 7 both update the row for user 9.
        Data userData = new Gson().fromJson(AppPreferences.getUserDetails(context), Data.class);
        if (userData.getUser_id().contentEquals(Integer.toString(message.getFrom()))) {
            updateUserLastChatMessage(Integer.toString(message.getTo()), message);
        } else {
            updateUserLastChatMessage(Integer.toString(message.getFrom()), message);
        }

        return rowId;
    }

    /**
     * Maps a local _id to its server id; returns "0" both when no row matches and when the row is
     * still pending.
     */
    public String getMessagesServerId(String id) {
        String serverId = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MESSAGES, new String[]{MESSAGES_COLUMN_SERVER_ID}, COLUMN_ID + " LIKE ? ",
                new String[]{id}, null, null, null);

        if (c != null && c.moveToFirst()) {
            serverId = Integer.toString(c.getInt(0));
        }
        c.close();

        return serverId;
    }

    /**
     * Same lookup against the room message table; the shared "server_id" column name lets the
     * direct-message constant select it.
     */
    public String getChatRoomMessagesServerId(String id) {
        String serverId = "0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MESSAGES_CHAT_ROOM, new String[]{MESSAGES_COLUMN_SERVER_ID}, COLUMN_ID + " LIKE ? ",
                new String[]{id}, null, null, null);

        if (c != null && c.moveToFirst()) {
            serverId = Integer.toString(c.getInt(0));
        }
        c.close();
        return serverId;
    }


    /**
     * Update user's message when confirmed from server
     */
    public void updateMessage(MessageObjectString message) {
        // The row is found by its local _id, which must arrive in the message's extra data; the
        // server timestamp is always passed through formatDate here, with no check for "T".
        SQLiteDatabase db = this.getWritableDatabase();
        String date = AppPreferences.formatDate(message.getCreatedAt());
        ContentValues cv = new ContentValues();
        cv.put(MESSAGES_COLUMN_SERVER_ID, message.getId());
        cv.put(MESSAGES_COLUMN_CREATE_DATE, date);
        cv.put(MESSAGES_COLUMN_CREATE_DATE_ONLY, getDate(date));
        cv.put(MESSAGES_COLUMN_CREATE_TIME_ONLY, getTime(date));

        db.update(TABLE_MESSAGES, cv, COLUMN_ID + " LIKE ?",
                new String[]{message.getExtraData()});

        // The confirmed message is the user's own, so the contact row is the receiver's.
        updateUserLastChatMessage(Integer.toString(message.getTo()), message);
    }

    /**
     * Update user's last chat message
     */
    private <T> void updateUserLastChatMessage(String userId, T message) {
        // Only the exact class MessageObject takes the first branch; any other argument is cast to
        // MessageObjectString and fails with ClassCastException if it is not one.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        if (message.getClass().equals(MessageObject.class)) {
            MessageObject messageObject = (MessageObject) message;
            // The MessageObject branch always formats the date and sets the sender and receiver
            // from the user-id getters.
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_DATE, AppPreferences.formatDate(messageObject.getCreatedAt()));
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_, messageObject.getMessage());
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_RECEIVER_ID, messageObject.getToUserId());
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_SENDER_ID, messageObject.getFromUserId());
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_TYPE, getMessageType(messageObject.getMessage()));
        } else {
            MessageObjectString messageObjectString = (MessageObjectString) message;
            // The date is written only for server-style timestamps containing "T"; otherwise the
            // contact keeps its previous last-message date while text, ids and type are replaced.
            if(messageObjectString.getCreatedAt() != null && messageObjectString.getCreatedAt().contains("T"))
                cv.put(CONTACTS_COLUMN_LAST_MESSAGE_DATE, AppPreferences.formatDate(messageObjectString.getCreatedAt()));
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_, messageObjectString.getMessage());
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_RECEIVER_ID, messageObjectString.getTo());
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_SENDER_ID, messageObjectString.getFrom());
            cv.put(CONTACTS_COLUMN_LAST_MESSAGE_TYPE, getMessageType(messageObjectString.getMessage()));
        }
        // Updates an existing contact row only; when no contact has this user id nothing is
        // written and no row is created.
        db.update(TABLE_CONTACTS, cv, CONTACTS_COLUMN_USER_ID + " LIKE ?",
                new String[]{userId});
    }

    /**
     * Update a stored message found by its server id
     */
    private void updateMessage(String senderName, MessageObject message) {
        // Rewrites every field of the row whose server id matches, leaving its local _id
        // unchanged.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(MESSAGES_COLUMN_SENDER_ID, Integer.toString(message.getFromUserId()));
        cv.put(MESSAGES_COLUMN_SENDER_NAME, senderName);
        cv.put(MESSAGES_COLUMN_RECEIVER_ID, Integer.toString(message.getToUserId()));
        cv.put(MESSAGES_COLUMN_MESSAGE, message.getMessage());
        cv.put(MESSAGES_COLUMN_TYPE, getMessageType(message.getMessage()));
        // The full timestamp is stored raw, while the date-only and time-only columns are split
        // from the formatted form.
        cv.put(MESSAGES_COLUMN_CREATE_DATE, message.getCreatedAt());
        cv.put(MESSAGES_COLUMN_CREATE_DATE_ONLY, getDate(AppPreferences.formatDate(message.getCreatedAt())));
        cv.put(MESSAGES_COLUMN_CREATE_TIME_ONLY, getTime(AppPreferences.formatDate(message.getCreatedAt())));

        db.update(TABLE_MESSAGES, cv, MESSAGES_COLUMN_SERVER_ID + " LIKE ?",
                new String[]{Integer.toString(message.getId())});
    }

    /**
     * Function to check if a message is already in table or not
     */
    public boolean checkMessage(String id) {
        // Matches on server id, so a pending row whose server id is still 0 is found only by
        // passing "0".
        boolean found = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_MESSAGES, new String[]{COLUMN_ID}, MESSAGES_COLUMN_SERVER_ID + " LIKE ?",
                new String[]{id}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            found = true;
        }
        cursor.close();

        return found;
    }

    /**
     * Function to check if a message is already in table or not by using local id
     */
    public boolean checkLocalMessage(String id) {
        // Matches on the local _id, the key that pending messages are known by before the server
        // confirms them.
        boolean found = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_MESSAGES, new String[]{COLUMN_ID}, COLUMN_ID + " LIKE ?",
                new String[]{id}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            found = true;
        }
        cursor.close();

        return found;
    }

    /**
     * Function to delete all user messages along with their last chat message
     */
    public void deleteAllUserMessages(String from, String to) {
        // Removes every message between the two users in both directions, then blanks the
        // last-message columns of the contact row keyed by from.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_MESSAGES, "( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND "
                + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? ) OR ( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND "
                + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? )", new String[]{from, to, to, from});

        // The blank message has text "" and no timestamp, so the update clears text and ids but
        // keeps the old date; the text is not null, so getUserChatsNew still lists this contact.
        MessageObjectString messageObjectString = new MessageObjectString();
        messageObjectString.setMessage("");
        messageObjectString.setTo(0);
        messageObjectString.setFrom(0);
        updateUserLastChatMessage(from, messageObjectString);
    }

    /**
     * Delete a particular message
     */
    public void deleteMessage(String id) {
        // Deletes by server id; a pending row cannot be reached this way except through its
        // default 0, which would match every pending row.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGES, MESSAGES_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{id});
    }

    /**
     * Delete a particular message by using local id
     */
    public void deleteLocalMessage(String id) {
        // Deletes a single row by its local _id, the way to drop a message that never got a server
        // id.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGES, COLUMN_ID + " LIKE ? ",
                new String[]{id});
    }

    /**
     * Return message type according to message
     */
    public String getMessageType(String message) {
        // Only text containing "/media/chats/" counts as a file, judged by substrings anywhere in
        // it: ".../media/chats/a.png" gives PICTURE, ".../media/chats/a.pdf" gives DOC,
        // ".../media/chats/a.mp4" gives VIDEO, and plain text gives TEXT. The result is the enum's
        // integer value as a string.
        return (message.contains("/media/chats/"))
                ? ((message.contains("jpeg") || message.contains("jpg") || message.contains("png"))
                ? Integer.toString(MessageType.PICTURE.getValue())
                : ((message.contains("doc") || message.contains("docx") || message.contains("pdf"))
                ? Integer.toString(MessageType.DOC.getValue()) : Integer.toString(MessageType.VIDEO.getValue())))
                : Integer.toString(MessageType.TEXT.getValue());
    }

    /**
     * Function to get a list of all user messages
     */
    public List<MessageObjectString> getUserMessages(Context context, String toToken, String id) {
        // The current user's id comes from the JSON user details; if those details are absent,
        // userData is null and the next line throws.
        Data userData = new Gson().fromJson(AppPreferences.getUserDetails(context), Data.class);
        String fromToken = userData.getUser_id();
        List<MessageObjectString> messageObjects = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Selects the conversation in both directions with local _id greater than id, ordered by
        // server id ascending and capped at 300 rows; pending rows at server id 0 sort ahead of
        // confirmed ones.
        Cursor c = db.query(TABLE_MESSAGES, new String[]{COLUMN_ID, MESSAGES_COLUMN_MESSAGE, MESSAGES_COLUMN_CREATE_DATE,
                        MESSAGES_COLUMN_TYPE, MESSAGES_COLUMN_SERVER_ID, MESSAGES_COLUMN_SENDER_ID},
                "(( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND " + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? "
                        + ") OR ( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND "
                        + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? )) AND " + COLUMN_ID + " > ?",
                new String[]{fromToken, toToken, toToken, fromToken, id}, null,
                null, MESSAGES_COLUMN_SERVER_ID, "300");

        if (c != null) {
            while (c.moveToNext()) {
                MessageObjectString messageObject = new MessageObjectString();
                // The model's id is the local _id; the server id is set separately and only when
                // non-zero.
                messageObject.setId(Integer.parseInt(c.getString(0)));
                messageObject.setMessage(c.getString(1));
                messageObject.setCreatedAt(c.getString(2));

                if (c.getString(3) != null)
                    messageObject.setType(c.getString(3));

                if (c.getInt(4) != 0)
                    messageObject.setServerId(c.getInt(4));

                // A message counts as the current user's own when its sender id text equals the
                // current user's id.
                messageObject.setMe(c.getString(5).contentEquals(fromToken));

                messageObjects.add(messageObject);
            }
            c.close();
            // Closing here closes the helper's shared connection; the next getReadableDatabase or
            // getWritableDatabase call opens it again.
            db.close();
        } else {
            db.close();
            // Null is returned only when the query yields no cursor; an empty conversation gives
            // an empty list.
            messageObjects = null;
        }

        return messageObjects;
    }

    /**
     * Groups up to 300 conversation messages, newest server id first, into a LinkedHashMap keyed
     * by date, so keys follow the order in which each date is first met.
     */
    public HashMap<String, List<MessageObjectString>> getUserMessagesNew(Context context, String toToken, String id) {
        Data userData = new Gson().fromJson(AppPreferences.getUserDetails(context), Data.class);
        String fromToken = userData.getUser_id();
        HashMap<String, List<MessageObjectString>> messageObjects = new LinkedHashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // Projection order must match what getMessages reads: _id, message, created_at, type,
        // server_id, sender_id.
        Cursor cursorMain = db.query(TABLE_MESSAGES, new String[]{COLUMN_ID, MESSAGES_COLUMN_MESSAGE, MESSAGES_COLUMN_CREATE_DATE,
                        MESSAGES_COLUMN_TYPE, MESSAGES_COLUMN_SERVER_ID, MESSAGES_COLUMN_SENDER_ID},
                "(( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND " + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? "
                        + ") OR ( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND "
                        + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? )) AND " + COLUMN_ID + " > ?",
                new String[]{fromToken, toToken, toToken, fromToken, id}, null,
                null, MESSAGES_COLUMN_SERVER_ID + " DESC", "300");

        String oldDate = "12345";
        if (cursorMain != null) {

            while (cursorMain.moveToNext()) {
                // The key is the date part of the full created_at text, not the date-only column.
                String date = getDate(cursorMain.getString(2));
                // getMessages reads the whole cursor for this day, then the loop goes on from here.
                int position = cursorMain.getPosition();
                // Rewinding to before the first row lets getMessages scan the cursor from the
                // start and collect every row of this date, wherever it sits.
                cursorMain.moveToPosition(-1);
                if (!date.contentEquals(oldDate)) {
                    // Both branches rebuild the same list, so a repeated date replaces its entry
                    // with an identical list and keeps its original key position.
                    messageObjects.put(date, getMessages(fromToken, date, cursorMain));
                } else {
                    messageObjects.put(date, getMessages(fromToken, date, cursorMain));
                }
                // Restoring the saved position lets the outer loop continue with the next row
                // after the full scan done for this one.
                cursorMain.moveToPosition(position);
                oldDate = date;
            }
            cursorMain.close();
            db.close();
        } else {
            db.close();
            messageObjects = null;
        }

        return messageObjects;
    }

    /**
     * Builds the same date-keyed map in two stages: first the distinct dates, then one query per
     * date for that date's messages.
     */
    public HashMap<String, List<MessageObjectString>> getUserMessagesTest(Context context, String toToken, String id) {
        Data userData = new Gson().fromJson(AppPreferences.getUserDetails(context), Data.class);
        String fromToken = userData.getUser_id();
        HashMap<String, List<MessageObjectString>> messageObjects = new LinkedHashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // The first true argument makes the query DISTINCT, so the 300 limit applies to dates
        // rather than messages; dates follow server id ascending.
        Cursor cursorMain = db.query(true, TABLE_MESSAGES, new String[]{MESSAGES_COLUMN_CREATE_DATE_ONLY},
                "(( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND " + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? "
                        + ") OR ( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND "
                        + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? )) AND " + COLUMN_ID + " > ?",
                new String[]{fromToken, toToken, toToken, fromToken, id}, null,
                null, MESSAGES_COLUMN_SERVER_ID + " ASC", "300");

        if (cursorMain != null) {
            while (cursorMain.moveToNext()) {
                String date = cursorMain.getString(0);
                // Each per-day cursor keeps the conversation and _id filters and adds a date
                // match, so a day holds only this conversation's rows above id.
                Cursor cursorDay = getMessageCursor(date, fromToken, toToken, id);
                // getMessages still checks the date of each row's full timestamp, so a row whose
                // created_at part disagrees with its date-only column is dropped.
                messageObjects.put(date, getMessages(fromToken, date, cursorDay));
                // Each per-day cursor is closed before the next date is queried.
                cursorDay.close();
            }
            cursorMain.close();
            db.close();
        } else {
            db.close();
            messageObjects = null;
        }

        return messageObjects;
    }


    /**
     * Returns the date-only value for a local _id, or "" when no row matches.
     */
    public String getMessageDate(String id) {
        String date = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MESSAGES, new String[]{MESSAGES_COLUMN_CREATE_DATE_ONLY}, COLUMN_ID + " LIKE ? ",
                new String[]{id}, null, null, null);

        if (c != null && c.moveToFirst()) {
            date = c.getString(0);
            c.close();
        }

        return date;
    }

    /**
     * Same as getMessageDate but for a room message's local _id.
     */
    public String getMessageChatRoomDate(String id) {
        String date = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MESSAGES_CHAT_ROOM, new String[]{MESSAGES_COLUMN_CREATE_DATE_ONLY}, COLUMN_ID + " LIKE ? ",
                new String[]{id}, null, null, null);

        if (c != null && c.moveToFirst()) {
            date = c.getString(0);
            c.close();
        }

        return date;
    }

    /**
     * Looks a room up by its server id and returns its slug, or "" when the room is not cached.
     */
    public String getChatRoomSlug(String id) {
        String slug = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CHAT_ROOMS, new String[]{CHAT_ROOMS_COLUMN_SLUG}, CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{id}, null, null, null);

        if (c != null && c.moveToFirst()) {
            slug = c.getString(0);
            c.close();
        }

        return slug;
    }

    /**
     * True when a room with this server id is cached.
     */
    public boolean isChatRoomAvailable(String id) {
        boolean found = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CHAT_ROOMS, new String[]{COLUMN_ID}, CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{id}, null, null, null);

        if (c != null && c.moveToFirst()) {
            found = true;
            c.close();
        }

        return found;
    }

    /**
     * The argument is matched against the slug column, not the server id.
     */
    public boolean isChatRoomSlugAvailable(String id) {
        boolean found = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CHAT_ROOMS, new String[]{COLUMN_ID}, CHAT_ROOMS_COLUMN_SLUG + " LIKE ? ",
                new String[]{id}, null, null, null);

        if (c != null && c.moveToFirst()) {
            found = true;
            c.close();
        }

        return found;
    }

    /**
     * The caller owns the returned cursor and must close it; the column order is the one
     * getMessages expects.
     */
    private Cursor getMessageCursor(String date, String fromToken, String toToken, String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_MESSAGES, new String[]{COLUMN_ID, MESSAGES_COLUMN_MESSAGE, MESSAGES_COLUMN_CREATE_DATE,
                        MESSAGES_COLUMN_TYPE, MESSAGES_COLUMN_SERVER_ID, MESSAGES_COLUMN_SENDER_ID},
                "(( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND " + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? "
                        + ") OR ( " + MESSAGES_COLUMN_SENDER_ID + " LIKE ? AND "
                        + MESSAGES_COLUMN_RECEIVER_ID + " LIKE ? )) AND " + COLUMN_ID + " > ? AND "
                        + MESSAGES_COLUMN_CREATE_DATE_ONLY + " LIKE ? ",
                new String[]{fromToken, toToken, toToken, fromToken, id, date}, null,
                null, MESSAGES_COLUMN_SERVER_ID + " ASC");
    }

    /**
     * Reads forward from the cursor's current position, so callers position it before the first
     * row; it keeps only rows whose timestamp's date part equals date, and an empty list results
     * when none match.
     */
    private List<MessageObjectString> getMessages(String fromToken, String date, Cursor cursorMain) {
        List<MessageObjectString> messageObjects = new ArrayList<>();
        if (cursorMain != null) {
            while (cursorMain.moveToNext()) {
                String newDate = getDate(cursorMain.getString(2));
                if (date.contentEquals(newDate)) {
                    MessageObjectString messageObject = new MessageObjectString();
                    messageObject.setId(cursorMain.getInt(0));
                    messageObject.setMessage(cursorMain.getString(1));
                    messageObject.setCreatedAt(cursorMain.getString(2));

                    if (cursorMain.getString(3) != null)
                        messageObject.setType(cursorMain.getString(3));

                    if (cursorMain.getInt(4) != 0)
                        messageObject.setServerId(cursorMain.getInt(4));

                    // Column 5 must be the sender id; a cursor built with another column order
                    // gives wrong ownership flags.
                    messageObject.setMe(cursorMain.getString(5).contentEquals(fromToken));
                    messageObjects.add(messageObject);
                }
            }
        }
        return messageObjects;
    }

    /**
     * Function to get a list of all user's chats
     */
    public List<ChatObject> getUserChatsNew() {
        // Lists contacts that have a last message, newest first; the date is compared as text, so
        // the order is chronological only if the stored date text sorts that way.
        List<ChatObject> chatObjects = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CONTACTS, new String[]{COLUMN_ID, CONTACTS_COLUMN_USER_ID,
                        CONTACTS_COLUMN_USER_NAME, CONTACTS_COLUMN_AVATAR, CONTACTS_COLUMN_AUTH_TOKEN,
                        CONTACTS_COLUMN_LAST_MESSAGE_, CONTACTS_COLUMN_LAST_MESSAGE_TYPE,
                        CONTACTS_COLUMN_LAST_MESSAGE_DATE, COLUMN_USER_TYPE}, CONTACTS_COLUMN_LAST_MESSAGE_ + " IS NOT NULL",
                null, null, null, CONTACTS_COLUMN_LAST_MESSAGE_DATE + " DESC");

        if (c != null) {
            while (c.moveToNext()) {
                // The constructor takes local _id, user id parsed from text, name, avatar, auth
                // token, last message, its type, its date and user type, in that order.
                ChatObject chatObject = new ChatObject(c.getInt(0), Integer.parseInt(c.getString(1)),
                        c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8));
                chatObjects.add(chatObject);
            }
            c.close();
        } else {
            // Null is returned only when no cursor comes back; no matching contacts give an empty
            // list.
            chatObjects = null;
        }

        return chatObjects;
    }

    /**
     * Matches any name containing the keyword, newest inserted first; an empty keyword matches
     * every non-null name, and % or _ in the keyword act as wildcards.
     */
    public List<ChatObject> searchContacts(String keyword) {
        List<ChatObject> chatObjects = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CONTACTS, new String[]{CONTACTS_COLUMN_USER_ID, CONTACTS_COLUMN_USER_NAME,
                        CONTACTS_COLUMN_AVATAR, COLUMN_USER_TYPE}, CONTACTS_COLUMN_USER_NAME + " LIKE ?",
                new String[]{"%" + keyword + "%"}, null, null, COLUMN_ID + " DESC");

        if (c != null) {
            while (c.moveToNext()) {
                ChatObject chatObject = new ChatObject();
                chatObject.setUser_id(Integer.parseInt(c.getString(0)));
                chatObject.setUserName(c.getString(1));
                chatObject.setUserAvatar(c.getString(2));
                chatObject.setUserType(c.getString(3));
                chatObjects.add(chatObject);
            }
            c.close();
        }

        return chatObjects;
    }

    /**
     * Same substring search over room names; the room id is parsed back from the server id text.
     */
    public List<ChatObject> searchChatRooms(String keyword) {
        List<ChatObject> chatObjects = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CHAT_ROOMS, new String[]{CHAT_ROOMS_COLUMN_SERVER_ID, CHAT_ROOMS_COLUMN_NAME,
                        CHAT_ROOMS_COLUMN_AVATAR}, CHAT_ROOMS_COLUMN_NAME + " LIKE ?",
                new String[]{"%" + keyword + "%"}, null, null, COLUMN_ID + " DESC");

        if (c != null) {
            while (c.moveToNext()) {
                ChatObject chatObject = new ChatObject();
                Room room = new Room();
                room.setId(Integer.parseInt(c.getString(0)));
                room.setName(c.getString(1));
                room.setAvatar(c.getString(2));
                chatObject.setRoom(room);
                chatObjects.add(chatObject);
            }
            c.close();
        }

        return chatObjects;
    }

    /**
     * Searches text messages containing the keyword and maps each to the other participant
     */
    public List<ChatObject> getSearchedMessages(String user_id, String keyword) {
        // Searches only TEXT messages; the type is stored as text and LIKE compares it with the
        // enum value's digits.
        List<ChatObject> chatObjects = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Each matching message becomes its own entry, so one contact can appear several times,
        // newest message first.
        Cursor c = db.query(TABLE_MESSAGES, new String[]{MESSAGES_COLUMN_SENDER_ID, MESSAGES_COLUMN_RECEIVER_ID,
                        MESSAGES_COLUMN_MESSAGE}, MESSAGES_COLUMN_MESSAGE + " LIKE ? AND " + MESSAGES_COLUMN_TYPE
                        + " LIKE " + MessageType.TEXT.getValue(),
                new String[]{"%" + keyword + "%"}, null, null, COLUMN_ID + " DESC");

        if (c != null) {
            while (c.moveToNext()) {
                ChatObject chatObject = new ChatObject();
                // The other participant is whichever side is not user_id: with user 7, both a
                // message 7 to 9 and one 9 to 7 map to contact 9.
                if (c.getString(0).contentEquals(user_id)) {
                    User_Object userObject = getUser(c.getString(1));
                    chatObject.setUser_id(Integer.parseInt(c.getString(1)));
                    // When the contact is not cached, the entry keeps the id but gets an empty
                    // name and no avatar.
                    chatObject.setUserName(userObject != null ? userObject.getFull_name() : "");
                    chatObject.setUserAvatar(userObject != null ? userObject.getAvatar() : null);
                } else {
                    User_Object userObject = getUser(c.getString(0));
                    chatObject.setUser_id(Integer.parseInt(c.getString(0)));
                    chatObject.setUserName(userObject != null ? userObject.getFull_name() : "");
                    chatObject.setUserAvatar(userObject != null ? userObject.getAvatar() : null);
                }
                chatObject.setUserLastMessage(c.getString(2));
                chatObject.setIsChat(1);
                chatObjects.add(chatObject);
            }
            c.close();
        } else {
            chatObjects = null;
        }

        return chatObjects;
    }

    /**
     * Returns null when no contact row has this user id, which getSearchedMessages checks before
     * reading name and avatar.
     */
    private User_Object getUser(String id) {
        User_Object userObject = new User_Object();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CONTACTS, new String[]{CONTACTS_COLUMN_USER_NAME,
                        CONTACTS_COLUMN_AVATAR, CONTACTS_COLUMN_AUTH_TOKEN, COLUMN_USER_TYPE},
                CONTACTS_COLUMN_USER_ID + " LIKE ? ", new String[]{id}, null,
                null, null);

        if (c != null && c.moveToFirst()) {
            userObject.setFull_name(c.getString(c.getColumnIndex(CONTACTS_COLUMN_USER_NAME)));
            userObject.setAvatar(c.getString(c.getColumnIndex(CONTACTS_COLUMN_AVATAR)));
            userObject.setUserType(c.getString(3));
            c.close();
        } else {
            userObject = null;
        }

        return userObject;
    }

    /**
     * True when a contact with this user id text is already stored; insertContacts uses it to skip
     * duplicates.
     */
    private boolean checkUser(String id) {
        boolean found = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CONTACTS, new String[]{COLUMN_ID},
                CONTACTS_COLUMN_USER_ID + " LIKE ? ", new String[]{id}, null,
                null, null);

        if (c != null && c.moveToFirst()) {
            found = true;
        }
        c.close();

        return found;
    }

    /**
     * Returns the contact's stored name, or "" when the id is not cached.
     */
    public String getUsername(int id) {
        String name = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CONTACTS, new String[]{CONTACTS_COLUMN_USER_NAME},
                CONTACTS_COLUMN_USER_ID + " LIKE ? ", new String[]{Integer.toString(id)}, null,
                null, null);

        if (c != null && c.moveToFirst()) {
            name = c.getString(0);
            c.close();
            db.close();
        } else
            db.close();
        return name;
    }

    /**
     * Never returns null: when the contact is missing the ChatObject comes back empty, without
     * even the user id set.
     */
    public ChatObject getUser(int id) {
        ChatObject chatObject = new ChatObject();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CONTACTS, new String[]{CONTACTS_COLUMN_USER_NAME, CONTACTS_COLUMN_AVATAR,
                        COLUMN_USER_TYPE}, CONTACTS_COLUMN_USER_ID + " LIKE ? ",
                new String[]{Integer.toString(id)}, null, null, null);

        if (c != null && c.moveToFirst()) {
            chatObject.setUserName(c.getString(0));
            chatObject.setUserAvatar(c.getString(1));
            chatObject.setUser_id(id);
            chatObject.setUserType(c.getString(2));
            c.close();
            db.close();
        } else
            db.close();
        return chatObject;
    }

    /**
     * Never returns null: a missing room gives an empty Room with no id, avatar or name.
     */
    public Room getRoom(int id) {
        Room room = new Room();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CHAT_ROOMS, new String[]{CHAT_ROOMS_COLUMN_AVATAR, CHAT_ROOMS_COLUMN_NAME}, CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{Integer.toString(id)}, null, null, null);

        if (c != null && c.moveToFirst()) {
            room.setId(id);
            room.setAvatar(c.getString(0));
            room.setName(c.getString(1));
            c.close();
            db.close();
        } else
            db.close();
        return room;
    }

    /**
     * Left-joins mapping to members, so every mapping row of the room appears; a member with no
     * members row yields null name, avatar and type, with is_admin still read from mapping. Rows
     * are ordered by full name.
     */
    public List<Members> getRoomDetails(int id) {
        List<Members> members = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + TABLE_MEMBERS + "." + MEMBERS_COLUMN_FULL_NAME + ", " + TABLE_MEMBERS + "." + MEMBERS_COLUMN_AVATAR + ", "
                + TABLE_MAPPING + "." + CHAT_ROOMS_MEMBERS_COLUMN_IS_ADMIN + ", " + TABLE_MEMBERS + "." + COLUMN_USER_TYPE + " from " + TABLE_MAPPING + " left join "
                + TABLE_MEMBERS + " on " + TABLE_MEMBERS + "." + MEMBERS_COLUMN_SERVER_ID + " = " + TABLE_MAPPING + "." + MEMBERS_COLUMN_SERVER_ID
                + " where " + CHAT_ROOMS_COLUMN_SERVER_ID + " like ?"
                + " order by " + TABLE_MEMBERS + "." + MEMBERS_COLUMN_FULL_NAME;
        // The room id is bound as its decimal string, matching how insertMapping stores it.
        Cursor c = db.rawQuery(query, new String[]{Integer.toString(id)});

        if (c != null) {
            while (c.moveToNext()) {
                Members member = new Members();
                member.setIsAdmin(c.getInt(2));
                member.setAvatar(c.getString(1));
                member.setName(c.getString(0));
                member.setUserType(c.getString(3));
                members.add(member);
            }
            c.close();
            db.close();
        } else
            db.close();
        return members;
    }

    private List<Members> getMembers(int id) {
        List<Members> members = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MAPPING, new String[]{MEMBERS_COLUMN_SERVER_ID, CHAT_ROOMS_MEMBERS_COLUMN_IS_ADMIN}, CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{Integer.toString(id)}, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                Members member = new Members();
                member.setIsAdmin(c.getInt(1));
                Cursor cursorMemberName = db.query(TABLE_MEMBERS, new String[]{MEMBERS_COLUMN_FULL_NAME, MEMBERS_COLUMN_AVATAR}, MEMBERS_COLUMN_SERVER_ID + " LIKE ? ",
                        new String[]{c.getString(0)}, null, null, null);

                if (cursorMemberName != null && cursorMemberName.moveToFirst()) {
                    cursorMemberName.close();
                }
            }
            c.close();
        }
        return members;
    }

    private MessageObject getMessage(String lastMessageId) {
        MessageObject messageObject = new MessageObject();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MESSAGES, new String[]{MESSAGES_COLUMN_MESSAGE}, MESSAGES_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{lastMessageId}, null, null, null);

        if (c != null && c.moveToFirst()) {
            messageObject.setMessage(c.getString(c.getColumnIndex(MESSAGES_COLUMN_MESSAGE)));
            c.close();
        } else {
            messageObject = null;
        }

        return messageObject;
    }

    /**
     * Returns date
     */
    public String getDate(String str) {
        // Returns the text before the first space, trimmed, or the whole string when there is no
        // space: "A B" gives "A", "A" gives "A". A null argument throws.
        return (str.contains(" ")) ? str.substring(0, str.indexOf(" ")).trim() : str;
    }

    /**
     * Returns time
     */
    public String getTime(String str) {
        // Returns the text after the first space, trimmed: "A B" gives "B"; with no space the
        // whole string comes back, the same as getDate.
        return (str.contains(" ")) ? str.substring(str.indexOf(" "), str.length()).trim() : str;
    }

    /**
     * function to insert rooms and their members in db
     */
    public void insertRoom(Context context, List<Room> rooms) {
        // Each room is inserted once per server id, but its member list is processed every time,
        // so membership flags stay current on each sync.
        SQLiteDatabase db = this.getWritableDatabase();
        for (Room room : rooms) {
            // Check if room already exists or not
            if (!checkRoom(Integer.toString(room.getId()))) {
                // Create content values
                ContentValues values = new ContentValues();
                values.put(CHAT_ROOMS_COLUMN_SERVER_ID, Integer.toString(room.getId()));
                values.put(CHAT_ROOMS_COLUMN_NAME, room.getName());
                if (room.getAvatar() != null)
                    values.put(CHAT_ROOMS_COLUMN_AVATAR, room.getAvatar());
                values.put(CHAT_ROOMS_COLUMN_LOCATION, room.getLocation());
                values.put(CHAT_ROOMS_COLUMN_SLUG, room.getSlug());
                // Privacy is stored lower-case; getRooms then matches it with LIKE.
                values.put(CHAT_ROOMS_COLUMN_PRIVACY, room.getPrivacy().toLowerCase());
                values.put(CHAT_ROOMS_COLUMN_ORGANIZATION, room.getOrganization());
                // The owner id is stored as text; getUsersRooms and getRooms parse it with
                // Integer.parseInt, so it must be numeric.
                if (TextUtils.isEmpty(room.getUserId().toString())) {
                    values.put(CHAT_ROOMS_COLUMN_OWNER_ID, 0);
                } else {
                    values.put(CHAT_ROOMS_COLUMN_OWNER_ID, Integer.toString(room.getUserId()));
                }
                // Insert row
                db.insert(TABLE_CHAT_ROOMS, null, values);
            }
            // Members are processed even for rooms already stored, which adds new members and
            // refreshes mapping flags.
            insertMember(context, room.getMemberList());
        }
        // Closing happens once after all rooms and members, since insertMember and insertMapping
        // reuse the same writable connection.
        db.close();
    }

    /**
     * Members are stored once per server id across all rooms; their link to a room comes from the
     * ChatRoomUser carried by each member.
     */
    private void insertMember(Context context, List<User_Object> contacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (User_Object contact : contacts) {
            // Check if member already exists or not
            if (!checkMember(Integer.toString(contact.getId()))) {
                // Create content values
                ContentValues values = new ContentValues();
                values.put(MEMBERS_COLUMN_SERVER_ID, Integer.toString(contact.getId()));
                values.put(MEMBERS_COLUMN_FULL_NAME, getContactName(contact));
                if (contact.getAvatar() != null)
                    values.put(MEMBERS_COLUMN_AVATAR, contact.getAvatar());
                values.put(MEMBERS_COLUMN_EMAIL, contact.getEmail());
                values.put(MEMBERS_COLUMN_USERNAME, contact.getUsername());
                values.put(COLUMN_USER_TYPE, contact.getUserType());
                // Insert row
                db.insert(TABLE_MEMBERS, null, values);
            }
            // Called for every member, new or not, so a member already stored in another room
            // still gets a mapping for this room.
            insertMapping(context, contact.getChatRoomUser());
        }
    }

    /**
     * Works as an upsert on the room and member pair: a missing pair is inserted with its flags,
     * an existing one has its flags updated.
     */
    private void insertMapping(Context context, User_Object.ChatRoomUser chatRoomUser) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!checkMapping(Integer.toString(chatRoomUser.getChatRoomId()), Integer.toString(chatRoomUser.getUserId()))) {
            ContentValues values = new ContentValues();
            values.put(CHAT_ROOMS_MEMBERS_COLUMN_IS_ADMIN, chatRoomUser.getIsAdmin());
            values.put(CHAT_ROOMS_MEMBERS_COLUMN_IS_APPROVED, chatRoomUser.getIsApproved());
            values.put(CHAT_ROOMS_MEMBERS_COLUMN_IS_BLOCKED, chatRoomUser.getIsBlocked());
            values.put(MEMBERS_COLUMN_SERVER_ID, Integer.toString(chatRoomUser.getUserId()));
            values.put(CHAT_ROOMS_COLUMN_SERVER_ID, Integer.toString(chatRoomUser.getChatRoomId()));
            db.insert(TABLE_MAPPING, null, values);
        } else {
            updateMapping(context, chatRoomUser);
        }
    }

    /**
     * Joins member names with "," and no space, in mapping row order, giving "A,B"; members
     * missing from the members table are skipped, and a room with none gives "".
     */
    public String getRoomMembersName(String roomId) {
        StringBuilder stringBuilder = new StringBuilder();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorMembersId = db.query(TABLE_MAPPING, new String[]{MEMBERS_COLUMN_SERVER_ID},
                CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? ", new String[]{roomId}, null, null, null);

        if (cursorMembersId != null) {
            while (cursorMembersId.moveToNext()) {
                Cursor cursorMemberName = db.query(TABLE_MEMBERS, new String[]{MEMBERS_COLUMN_FULL_NAME}, MEMBERS_COLUMN_SERVER_ID + " LIKE ? ",
                        new String[]{cursorMembersId.getString(0)}, null, null, null);

                if (cursorMemberName != null && cursorMemberName.moveToFirst()) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(cursorMemberName.getString(0));
                }
                cursorMemberName.close();
            }
            cursorMembersId.close();
        }
        return stringBuilder.toString();
    }

    /**
     * Removes one member's link to one room; the member row stays for other rooms.
     */
    public void deleteMapping(String roomId, String userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MAPPING, MEMBERS_COLUMN_SERVER_ID + " LIKE ? AND " + CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ?",
                new String[]{userId, roomId});
    }

    /**
     * Removes the room row and every message stored for that room.
     */
    public void deleteRoom(String roomId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CHAT_ROOMS, CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{roomId});

        db.delete(TABLE_MESSAGES_CHAT_ROOM,CHAT_ROOM_MESSAGES_COLUMN_CHAT_ROOM_ID+ " LIKE ? ",
                new String[]{roomId});
    }

    /**
     * Updates only the three flags of an existing pair; the room and member ids stay as stored.
     */
    private void updateMapping(Context context, User_Object.ChatRoomUser chatRoomUser) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CHAT_ROOMS_MEMBERS_COLUMN_IS_ADMIN, chatRoomUser.getIsAdmin());
        values.put(CHAT_ROOMS_MEMBERS_COLUMN_IS_APPROVED, chatRoomUser.getIsApproved());
        values.put(CHAT_ROOMS_MEMBERS_COLUMN_IS_BLOCKED, chatRoomUser.getIsBlocked());
        db.update(TABLE_MAPPING, values, MEMBERS_COLUMN_SERVER_ID + " LIKE ? AND "
                        + CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{Integer.toString(chatRoomUser.getUserId()),
                        Integer.toString(chatRoomUser.getChatRoomId())});

    }

    /**
     * True only when a mapping row exists for the pair and is_admin equals 1; a missing row gives
     * false.
     */
    public boolean isAdmin(String roomId, String userId) {
        boolean found = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MAPPING, new String[]{CHAT_ROOMS_MEMBERS_COLUMN_IS_ADMIN},
                CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? AND " + MEMBERS_COLUMN_SERVER_ID + " LIKE ?",
                new String[]{roomId, userId}, null, null, null);
        if (c != null && c.moveToFirst()) {
            if (c.getInt(0) == 1) {
                found = true;
            }
            c.close();
        }
        return found;
    }

    /**
     * True when the room and member pair already has a mapping row.
     */
    public boolean checkMapping(String chatRoomId, String userId) {
        boolean found = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MAPPING, new String[]{COLUMN_ID},
                CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? AND " + MEMBERS_COLUMN_SERVER_ID + " LIKE ?",
                new String[]{chatRoomId, userId}, null, null, null);
        if (c != null && c.moveToFirst()) {
            found = true;
            c.close();
        }
        return found;
    }

    /**
     * True when a room with this server id is cached; insertRoom uses it to skip duplicates.
     */
    private boolean checkRoom(String id) {
        boolean found = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CHAT_ROOMS, new String[]{COLUMN_ID},
                CHAT_ROOMS_COLUMN_SERVER_ID + " LIKE ? ", new String[]{id}, null,
                null, null);

        if (c != null && c.moveToFirst()) {
            found = true;
            c.close();
        }

        return found;
    }

    /**
     * True when a member with this server id is stored; members are shared across rooms.
     */
    private boolean checkMember(String id) {
        boolean found = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MEMBERS, new String[]{COLUMN_ID},
                MEMBERS_COLUMN_SERVER_ID + " LIKE ? ", new String[]{id}, null,
                null, null);

        if (c != null && c.moveToFirst()) {
            found = true;
            c.close();
        }

        return found;
    }

    /**
     * function to save message in db
     *
     * @param user_name
     * @param message   Message to be saved
     * @return row id of the inserted message
     */
    public long saveMessageChatRoom(String user_name, MessageObjectString message) {
        // Inserts one room message and returns its local _id, or -1 if the insert fails; unlike
        // saveMessage it touches no contact row and has no newer-message check.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        // Without a server id the row keeps the default 0 until updateMessageChatRoom fills it in.
        if (message.getId() != null && message.getId() != 0)
            cv.put(MESSAGES_COLUMN_SERVER_ID, message.getId());

        cv.put(CHAT_ROOM_MESSAGES_COLUMN_USER_ID, Integer.toString(message.getUser_id()));
        cv.put(CHAT_ROOM_MESSAGES_COLUMN_SENDER_NAME, user_name);
        cv.put(CHAT_ROOM_MESSAGES_COLUMN_CHAT_ROOM_ID, Integer.toString(message.getChat_room_id()));
        cv.put(MESSAGES_COLUMN_MESSAGE, message.getMessage());
        cv.put(MESSAGES_COLUMN_TYPE, getMessageType(message.getMessage()));

        // Same timestamp handling as saveMessage: values containing "T" are formatted first,
        // others stored as given, and a null timestamp leaves the three date columns null.
        if (message.getCreatedAt() != null){
            if(message.getCreatedAt().contains("T")){
                cv.put(MESSAGES_COLUMN_CREATE_DATE, AppPreferences.formatDate(message.getCreatedAt()));
                cv.put(MESSAGES_COLUMN_CREATE_DATE_ONLY, getDate(AppPreferences.formatDate(message.getCreatedAt())));
                cv.put(MESSAGES_COLUMN_CREATE_TIME_ONLY, getTime(AppPreferences.formatDate(message.getCreatedAt())));
            } else {
                cv.put(MESSAGES_COLUMN_CREATE_DATE, message.getCreatedAt());
                cv.put(MESSAGES_COLUMN_CREATE_DATE_ONLY, getDate(message.getCreatedAt()));
                cv.put(MESSAGES_COLUMN_CREATE_TIME_ONLY, getTime(message.getCreatedAt()));
            }
        }

        long rowId = db.insert(TABLE_MESSAGES_CHAT_ROOM, null, cv);

        return rowId;
    }

    /**
     * Clears a room's message history but leaves the room, its members and its mappings in place.
     */
    public void deleteAllChatRoomMessages(String roomId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGES_CHAT_ROOM, CHAT_ROOM_MESSAGES_COLUMN_CHAT_ROOM_ID + " LIKE ? ",
                new String[]{roomId});
    }

    /**
     * Delete a particular message
     */
    public void deleteChatRoomMessage(String id) {
        // Deletes by server id in the room message table.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGES_CHAT_ROOM, CHAT_ROOM_MESSAGES_COLUMN_SERVER_ID + " LIKE ? ",
                new String[]{id});
    }

    /**
     * Delete a particular message by using local id
     */
    public void deleteChatRoomLocalMessage(String id) {
        // Deletes a single room message by its local _id, for rows never confirmed by the server.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGES_CHAT_ROOM, COLUMN_ID + " LIKE ? ",
                new String[]{id});
    }

    /**
     * Returns the time part of the room message with the highest server id, or "" when the room
     * has none; pending rows at 0 sort last, so they count only if nothing else exists.
     */
    public String getRoomLastActiveTime(String roomId) {
        String lastActiveTime = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_MESSAGES_CHAT_ROOM, new String[]{MESSAGES_COLUMN_CREATE_TIME_ONLY}, CHAT_ROOM_MESSAGES_COLUMN_CHAT_ROOM_ID + " LIKE ? ",
                new String[]{roomId}, null, null,
                MESSAGES_COLUMN_SERVER_ID + " DESC", "1");

        if (c != null && c.moveToFirst()) {
            lastActiveTime = c.getString(0);
            c.close();
        }
        db.close();
        return lastActiveTime;
    }

    /**
     * True when a room message with this server id is stored.
     */
    public boolean checkMessageChatRoom(String id) {
        boolean found = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_MESSAGES_CHAT_ROOM, new String[]{COLUMN_ID}, CHAT_ROOM_MESSAGES_COLUMN_SERVER_ID + " LIKE ?",
                new String[]{id}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            found = true;
        }
        cursor.close();

        return found;
    }

    /**
     * Confirms a pending room message: the row is found by the local _id in extra data and gets
     * the server id and formatted timestamp parts.
     */
    public void updateMessageChatRoom(MessageObjectString message) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(MESSAGES_COLUMN_SERVER_ID, message.getId());
        cv.put(MESSAGES_COLUMN_CREATE_DATE, AppPreferences.formatDate(message.getCreatedAt()));
        cv.put(MESSAGES_COLUMN_CREATE_DATE_ONLY, getDate(AppPreferences.formatDate(message.getCreatedAt())));
        cv.put(MESSAGES_COLUMN_CREATE_TIME_ONLY, getTime(AppPreferences.formatDate(message.getCreatedAt())));

        db.update(TABLE_MESSAGES_CHAT_ROOM, cv, COLUMN_ID + " LIKE ?", new String[]{message.getExtraData()});
    }


    /**
     * Builds a date-keyed, insertion-ordered map of a room's messages; the first query yields up
     * to 400 distinct dates from rows with local _id above id.
     */
    public HashMap<String, List<MessageObjectString>> getUserMessagesChatRoom(Context context, String chatRoomId, String id) {
        Data userData = new Gson().fromJson(AppPreferences.getUserDetails(context), Data.class);
        String fromToken = userData.getUser_id();
        HashMap<String, List<MessageObjectString>> messageObjects = new LinkedHashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // The true argument makes the date list DISTINCT, ordered by server id ascending.
        Cursor cursorMain = db.query(true, TABLE_MESSAGES_CHAT_ROOM, new String[]{MESSAGES_COLUMN_CREATE_DATE_ONLY},
                CHAT_ROOM_MESSAGES_COLUMN_CHAT_ROOM_ID + " LIKE ? AND " + COLUMN_ID + " > ?",
                new String[]{chatRoomId, id}, null,
                null, MESSAGES_COLUMN_SERVER_ID + " ASC", "400");

        if (cursorMain != null) {
            while (cursorMain.moveToNext()) {
                String date = cursorMain.getString(0);
                // The per-day query filters only by room and date, so each day's list holds every
                // message of that day in the room, including ones at or below id.
                Cursor cursorDay = getMessageCursorChatRoom(date, chatRoomId);
                messageObjects.put(date, getMessagesChatRoom(fromToken, date, cursorDay));
                cursorDay.close();
            }
            cursorMain.close();
        }
        // The connection is closed even when no cursor came back; in that case the map is returned
        // empty rather than null.
        db.close();
        return messageObjects;
    }

    /**
     * Caller must close the cursor; column 5 is the sender's user id and column 6 the sender name,
     * the order getMessagesChatRoom reads.
     */
    private Cursor getMessageCursorChatRoom(String date, String chatRoomId) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_MESSAGES_CHAT_ROOM, new String[]{COLUMN_ID, MESSAGES_COLUMN_MESSAGE, MESSAGES_COLUMN_CREATE_DATE,
                        MESSAGES_COLUMN_TYPE, MESSAGES_COLUMN_SERVER_ID, CHAT_ROOM_MESSAGES_COLUMN_USER_ID, CHAT_ROOM_MESSAGES_COLUMN_SENDER_NAME},
                CHAT_ROOM_MESSAGES_COLUMN_CHAT_ROOM_ID + " LIKE ? AND " + MESSAGES_COLUMN_CREATE_DATE_ONLY + " LIKE ? ",
                new String[]{chatRoomId, date}, null,
                null, MESSAGES_COLUMN_SERVER_ID + " ASC");
    }

    /**
     * Same per-day filter as getMessages, with ownership decided by the row's user_id and the
     * sender name copied for display.
     */
    private List<MessageObjectString> getMessagesChatRoom(String fromToken, String date, Cursor cursorMain) {
        List<MessageObjectString> messageObjects = new ArrayList<>();
        if (cursorMain != null) {
            while (cursorMain.moveToNext()) {
                String newDate = getDate(cursorMain.getString(2));
                if (date.contentEquals(newDate)) {
                    MessageObjectString messageObject = new MessageObjectString();
                    messageObject.setId(cursorMain.getInt(0));
                    messageObject.setMessage(cursorMain.getString(1));
                    messageObject.setCreatedAt(cursorMain.getString(2));

                    if (cursorMain.getString(3) != null)
                        messageObject.setType(cursorMain.getString(3));

                    if (cursorMain.getInt(4) != 0)
                        messageObject.setServerId(cursorMain.getInt(4));

                    messageObject.setMe(cursorMain.getString(5).contentEquals(fromToken));

                    messageObject.setSenderName(cursorMain.getString(6));
                    messageObjects.add(messageObject);
                }
            }
        }
        return messageObjects;
    }

    /**
     * Lists every cached room in insertion order, adding a comma-joined member name string per
     * room from one extra query each.
     */
    public List<Room> getUsersRooms() {
        List<Room> roomObjects = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CHAT_ROOMS, new String[]{CHAT_ROOMS_COLUMN_SERVER_ID, CHAT_ROOMS_COLUMN_NAME,
                        CHAT_ROOMS_COLUMN_AVATAR, CHAT_ROOMS_COLUMN_OWNER_ID}, null,
                null, null, null, COLUMN_ID);
        if (c != null) {
            while (c.moveToNext()) {
                Room room = new Room();
                room.setId(Integer.parseInt(c.getString(0)));
                room.setAvatar(c.getString(2));
                room.setName(c.getString(1));
                // The owner id text is parsed back to an int, so the stored value must be numeric.
                room.setUserId(Integer.parseInt(c.getString(3)));
                room.setMembersNameList(getRoomMembersName(c.getString(0)));
                roomObjects.add(room);
            }
            c.close();
            db.close();
        } else {
            db.close();
            roomObjects = null;
        }
        return roomObjects;
    }

    /**
     * Lists rooms whose privacy matches the argument with LIKE, which ignores ASCII case, each
     * with its owner's name.
     */
    public List<Room> getRooms(String privacy) {
        List<Room> roomObjects = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_CHAT_ROOMS, new String[]{CHAT_ROOMS_COLUMN_SERVER_ID, CHAT_ROOMS_COLUMN_NAME,
                        CHAT_ROOMS_COLUMN_AVATAR, CHAT_ROOMS_COLUMN_OWNER_ID}, CHAT_ROOMS_COLUMN_PRIVACY + " LIKE ?",
                new String[]{privacy}, null, null, COLUMN_ID);
        if (c != null) {
            while (c.moveToNext()) {
                Room room = new Room();
                room.setId(Integer.parseInt(c.getString(0)));
                room.setAvatar(c.getString(2));
                room.setName(c.getString(1));
                room.setUserId(Integer.parseInt(c.getString(3)));
                // The owner name is looked up among members; an owner with no members row gives
                // "".
                room.setOwnerName(getRoomOwnerName(c.getString(3)));
                roomObjects.add(room);
            }
            c.close();
            db.close();
        } else {
            db.close();
            roomObjects = null;
        }
        return roomObjects;
    }

    /**
     * Returns the full name of the member with this server id, or "" when no member row matches.
     */
    private String getRoomOwnerName(String userId) {
        String ownerName = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorMembersId = db.query(TABLE_MEMBERS, new String[]{MEMBERS_COLUMN_FULL_NAME},
                MEMBERS_COLUMN_SERVER_ID + " LIKE ? ", new String[]{userId}, null, null, null);

        if (cursorMembersId != null && cursorMembersId.moveToFirst()) {
            ownerName = cursorMembersId.getString(0);
            cursorMembersId.close();
        }
        return ownerName;
    }

    /**
     * Removes the database file through Context; a helper opened afterwards creates the tables
     * again via onCreate.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}

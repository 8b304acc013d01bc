/*
 * Runs a started Android service that keeps three Socket.IO connections (system, chat and chat
 * room namespaces) open for the signed-in user and turns server events into local database writes,
 * notifications and local broadcasts. Commands arrive as intents in onStartCommand, which joins,
 * sends or queues messages and adds or leaves rooms. Every registered socket event is routed
 * through SocketEventListener back into onEventCall, and acks are handled in anonymous callbacks.
 * After connect, an init request stores contacts and rooms, and each page of previous messages
 * then asks for the page before it, so history is paged until a page comes back empty. A heartbeat
 * calls back periodically to reconnect a dropped system socket.
 */
package app.com.studentsandtutors.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.com.studentsandtutors.chat.model.GetUser_Response;
import app.com.studentsandtutors.chat.model.Init_Response;
import app.com.studentsandtutors.chat.model.Member_Left;
import app.com.studentsandtutors.chat.model.MessageObjectString;
import app.com.studentsandtutors.chat.model.PushNotification_Response;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.model.Slug_Response;
import app.com.studentsandtutors.chat.model.User_Object;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.utils.Utils;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.helper.NotificationHelper;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.models.responseModels.FriendsData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// this class is responsible for establishing socket connection.
public class SocketIOService extends Service implements SocketEventListener.Listener, HeartBeat.HeartBeatListener {


    /**
     * Setup happens in onCreate, not here; the system builds the service through this no-argument
     * constructor.
     */
    public SocketIOService() {
    }

    /**
     * Socket on the system namespace; it carries join, init, user lookups, push notifications and
     * room add and leave requests.
     */
    private Socket mSocket;

    /**
     * Socket on the chat namespace, used for direct messages and their history pages.
     */
    private Socket socketChat;

    /**
     * Socket on the chat room namespace, used for room messages, room history and room detail
     * lookups.
     */
    private Socket socketChatRoom;

    // Handler running on the background HandlerThread
    private ServiceHandler mServiceHandler;

    // Looper of the background HandlerThread
    private Looper mServiceLooper;

    private boolean mTyping;

    /**
     * Holds messages taken from intents that could not be sent; resendQueueMessages drains it in
     * insertion order.
     */
    private Queue<MessageObjectString> chatQueue;

    // user id sent with the join event
    private String mUserId;

    /**
     * Created and started in onCreate and stopped in onDestroy; its beats arrive in onHeartBeat.
     */
    private HeartBeat heartBeat;

    // Listeners
    private ConcurrentHashMap<String, SocketEventListener> listenersMapSystem;

    /**
     * Each listener map keeps the exact listener instances registered on its socket so onDestroy
     * can pass the same objects to off().
     */
    private ConcurrentHashMap<String, SocketEventListener> listenersMapChatSocket;

    private ConcurrentHashMap<String, SocketEventListener> listenersMapChatRoom;

    /**
     * Set true on any connect event and false on a disconnect or connect error from any of the
     * three sockets.
     */
    private Boolean isConnected = true;

    /**
     * Last init response; the previous-message handlers read its users and rooms to decide which
     * conversation to page next, so it stays null until the first init ack.
     */
    Init_Response response;

    /**
     * User details parsed from preferences, holding the token and the own user id; reloaded on
     * every onStartCommand.
     */
    Data data;

    DBHelper dbHelper;

    /**
     * Order matters here: listeners are attached to each socket before connect() so the first
     * connect event is not missed, and the heartbeat starts last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // When no user details are stored this is null, and the sockets below are built without a
        // token query.
        data = new Gson().fromJson(AppPreferences.getUserDetails(getApplicationContext()), Data.class);

        // The helper is shared by the event handlers and ack callbacks, which run off the main
        // thread.
        dbHelper = new DBHelper(getApplicationContext());

        /**
         * During onCreate, we have to initialize the socket connection. If any user interaction
         * occurs, only actions are generated through onStartCommand
         */

        // 1. Queue of messages that could not be sent while disconnected
        chatQueue = new LinkedList<>();

        // 2. Maintain a map of listeners per socket

        listenersMapSystem = new ConcurrentHashMap<>();

        listenersMapChatSocket = new ConcurrentHashMap<>();

        listenersMapChatRoom = new ConcurrentHashMap<>();

        // 3. Start a new HandlerThread instance for the service handler
        HandlerThread thread = new HandlerThread("logArgs", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper(), which blocks until the thread's looper
        // exists.
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        // Status messages posted from onEventCall are handled on this background looper, not on
        // the socket threads.
        mServiceHandler = new ServiceHandler(mServiceLooper);

        // 4. Create the sockets
        try {
            // One options object is shared by all three sockets, so they use the same path and
            // token.
            IO.Options opts = new IO.Options();
            opts.path = "/socket/socket.io/";
            if (data != null) {
                // The token goes into the handshake query string as token=<value>.
                opts.query = "token=" + data.getGlobal_token();
            }
            // The three sockets use three namespaces on one host.
            mSocket = IO.socket("https://www.chat-host.example/system", opts);
            socketChat = IO.socket("https://www.chat-host.example/chat", opts);
            socketChatRoom = IO.socket("https://www.chat-host.example/chatroom", opts);
        } catch (URISyntaxException e) {
            // A malformed address aborts service creation, since the sockets cannot exist without
            // it.
            throw new RuntimeException(e);
        }

        // 4.1 Add listeners
        getSocketListenerSystem();
        // Each of the three helpers fills one listener map; all listeners call back into this
        // service.
        getSocketListenerChatSocket();
        getSocketListenerChatRoom();

        // Registers every system listener; the same SocketEventListener class wraps each event
        // name.
        for (Map.Entry<String, SocketEventListener> entry : listenersMapSystem.entrySet()) {
            mSocket.on(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, SocketEventListener> entry : listenersMapChatSocket.entrySet()) {
            socketChat.on(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, SocketEventListener> entry : listenersMapChatRoom.entrySet()) {
            socketChatRoom.on(entry.getKey(), entry.getValue());
        }

        // 5. Start the connection
        mSocket.connect();
        // connect() returns at once; connection results come back as events to onEventCall.
        socketChat.connect();
        socketChatRoom.connect();

        // 6. Start heart beat
        heartBeat = new HeartBeat(SocketIOService.this);
        // The heartbeat keeps a reference to this service and calls onHeartBeat.
        heartBeat.start();

    }

    /**
     * Builds the system socket's map: the connection lifecycle events plus error, db_error and
     * push_notification.
     */
    private void getSocketListenerSystem() {
        listenersMapSystem.put(Socket.EVENT_CONNECT, new SocketEventListener(Socket.EVENT_CONNECT, SocketIOService.this));
        listenersMapSystem.put(Socket.EVENT_DISCONNECT, new SocketEventListener(Socket.EVENT_DISCONNECT, SocketIOService.this));
        listenersMapSystem.put(Socket.EVENT_CONNECT_ERROR, new SocketEventListener(Socket.EVENT_CONNECT_ERROR, SocketIOService.this));
        listenersMapSystem.put(Socket.EVENT_CONNECT_TIMEOUT, new SocketEventListener(Socket.EVENT_CONNECT_TIMEOUT, SocketIOService.this));
        listenersMapSystem.put("error", new SocketEventListener("error", SocketIOService.this));
        listenersMapSystem.put("db_error", new SocketEventListener("db_error", SocketIOService.this));
        listenersMapSystem.put("push_notification", new SocketEventListener("push_notification", SocketIOService.this));

    }

    /**
     * Builds the chat socket's map: the lifecycle events plus direct message delivery and history
     * pages.
     */
    private void getSocketListenerChatSocket() {
        listenersMapChatSocket.put(Socket.EVENT_CONNECT, new SocketEventListener(Socket.EVENT_CONNECT, SocketIOService.this));
        listenersMapChatSocket.put(Socket.EVENT_DISCONNECT, new SocketEventListener(Socket.EVENT_DISCONNECT, SocketIOService.this));
        listenersMapChatSocket.put(Socket.EVENT_CONNECT_ERROR, new SocketEventListener(Socket.EVENT_CONNECT_ERROR, SocketIOService.this));
        listenersMapChatSocket.put(Socket.EVENT_CONNECT_TIMEOUT, new SocketEventListener(Socket.EVENT_CONNECT_TIMEOUT, SocketIOService.this));
        listenersMapChatSocket.put("error", new SocketEventListener("error", SocketIOService.this));
        listenersMapChatSocket.put("db_error", new SocketEventListener("db_error", SocketIOService.this));
        listenersMapChatSocket.put("receive_message", new SocketEventListener("receive_message", SocketIOService.this));
        listenersMapChatSocket.put("receive_prev_message", new SocketEventListener("receive_prev_message", SocketIOService.this));
    }

    /**
     * Builds the chat room socket's map: the lifecycle events plus room message delivery, room
     * history pages and member_left.
     */
    private void getSocketListenerChatRoom() {
        listenersMapChatRoom.put(Socket.EVENT_CONNECT, new SocketEventListener(Socket.EVENT_CONNECT, SocketIOService.this));
        listenersMapChatRoom.put(Socket.EVENT_DISCONNECT, new SocketEventListener(Socket.EVENT_DISCONNECT, SocketIOService.this));
        listenersMapChatRoom.put(Socket.EVENT_CONNECT_ERROR, new SocketEventListener(Socket.EVENT_CONNECT_ERROR, SocketIOService.this));
        listenersMapChatRoom.put(Socket.EVENT_CONNECT_TIMEOUT, new SocketEventListener(Socket.EVENT_CONNECT_TIMEOUT, SocketIOService.this));
        listenersMapChatRoom.put("error", new SocketEventListener("error", SocketIOService.this));
        listenersMapChatRoom.put("db_error", new SocketEventListener("db_error", SocketIOService.this));
        listenersMapChatRoom.put("chatroom_receive_message", new SocketEventListener("chatroom_receive_message", SocketIOService.this));
        listenersMapChatRoom.put("receive_chatroom_prev_message", new SocketEventListener("receive_chatroom_prev_message", SocketIOService.this));
        listenersMapChatRoom.put("member_left", new SocketEventListener("member_left", SocketIOService.this));
    }

    /**
     * Returning null makes this a started-only service; bindService gets no binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Intent commands are handled on the main thread; a missing extra_event_type is read as 1, a
     * join.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reloaded so later handlers compare against the current stored user, though the socket
        // token was fixed in onCreate.
        data = new Gson().fromJson(AppPreferences.getUserDetails(getApplicationContext()), Data.class);
        // On a sticky restart the system can deliver a null intent; then only the user details are
        // reloaded.
        if (intent != null) {

            // Get the event type
            int eventType = intent.getIntExtra("extra_event_type", 1);

            // Queued messages are retried on every command before the new one is handled.
            resendQueueMessages();
            // If the system socket is up but the chat socket is not, init is sent again so
            // contacts, rooms and history get refreshed.
            if (mSocket.connected() && !socketChat.connected()) {
                mSocket.emit("init", getFriendsList(), new Ack() {
                    @Override
                    public void call(Object... args) {
                        initCall(args);
                    }
                });
            }

            switch (eventType) {
                // Type 1 stores the user id that joinChat sends; it must be set before the connect
                // event fires, or the join from that event is skipped.
                case 1:
                    // Only when the socket is connected
                    mUserId = intent.getStringExtra("extra_user_name");
                    // Join is sent at once when the system socket is connected; otherwise the
                    // connect event sends it once the socket is up.
                    if (!mSocket.connected()) {
                        // Both the system socket and the chat sockets are started here, because
                        // the join comes from the connect event.
                        mSocket.connect();
                        connectChatSocket();
                    } else {
                        joinChat();
                    }
                    break;

                // Type 2 is a direct message given as JSON in extra_data.
                case 2:
                    // If connected, send the message
                    MessageObjectString chat = new Gson().fromJson(intent.getStringExtra("extra_data"), MessageObjectString.class);
                    // isSocketConnected returns true whenever mSocket exists, even while it
                    // reconnects, so this queue branch is reached only when mSocket is null.
                    if (isSocketConnected()) {
                        sendMessage(chat, eventType);
                    } else {
                        // If socket failed to get connected
                        chatQueue.add(chat);
                    }
                    break;

                // Type 5 is a room message; it shares the queue with direct messages and is told
                // apart later by its chat_room_id.
                case 5:
                    MessageObjectString chatRoomMessage = new Gson().fromJson(intent.getStringExtra("extra_data"), MessageObjectString.class);
                    if (isSocketConnected()) {
                        sendMessageChatRoom(chatRoomMessage, eventType);
                    } else {
                        // If socket failed to get connected
                        chatQueue.add(chatRoomMessage);
                    }
                    break;

                // Type 6 passes a JSON string in bundle_data; unlike messages, it is dropped
                // rather than queued when the check fails.
                case 6:
                    // The string must be valid JSON, or addChatRoom catches the parse error and
                    // emits nothing.
                    String addChat = intent.getStringExtra("bundle_data");
                    if (isSocketConnected()) {
                        addChatRoom(addChat);
                    }
                    break;

                // Type 7 passes a room id in bundle_data to leave that room.
                case 7:
                    String id = intent.getStringExtra("bundle_data");
                    if (isSocketConnected()) {
                        leaveChatRoom(id);
                    }
                    break;

                default:
                    break;
            }
        }
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Reports only whether the system socket exists; a disconnected socket still yields true after
     * reconnection has been started.
     */
    private boolean isSocketConnected() {
        // Starts true, so the result is false only in the null case below.
        boolean isSuccess = true;
        if (mSocket == null) {
            isSuccess = false;
        } else if (!mSocket.connected()) {
            // connect() is asynchronous, so the chat sockets are started with it rather than
            // after it reports connected.
            mSocket.connect();
            // The chat sockets are started alongside the system socket, matching the other
            // reconnect paths.
            connectChatSocket();
        }
        return isSuccess;
    }

    /**
     * Starts the chat sockets along with the system socket's connect, which is asynchronous.
     */
    private void connectChatSocket() {
        socketChat.connect();
        socketChatRoom.connect();
    }

    /**
     * Called on every beat; reconnects all three sockets only when the system socket is down, so a
     * dropped chat socket alone is not restarted here.
     */
    @Override
    public void onHeartBeat() {
        if (mSocket != null) {
            if (!mSocket.connected()) {
                // Reconnect when the system socket dropped
                mSocket.connect();
                connectChatSocket();
            }
        }
    }

    /**
     * sends the join signal with the current user id to the server.
     */
    private void joinChat() {
        // Without a user id no join is sent and the queue is not drained from here.
        if (!TextUtils.isEmpty(mUserId)) {
            JSONObject data = new JSONObject();
            try {
                data.put("user_id", mUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The join goes over the system socket with a body like {"user_id": "42"}.
            mSocket.emit("join", data);
            // After joining, messages queued while offline are sent.
            resendQueueMessages();
        }
    }

    /**
     * Builds the payload from the message and emits it on the chat socket; the event argument is
     * not read.
     */
    private void sendMessage(MessageObjectString message, int event) {

        // Make the JSON to publish on the channel
        JSONObject chat = new JSONObject();
        try {
            chat.put("message", message.getMessage());
            chat.put("from_user_id", message.getFrom());
            chat.put("to_user_id", message.getTo());
            chat.put("extra_data", message.getExtraData());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike room messages, the local row of a direct message is updated in receive_message,
        // when a message from this user arrives whose extra_data matches a local message.
        socketChat.emit("send_user_message", chat, new Ack() {
            @Override
            public void call(Object... args) {
            }
        });
    }

    /**
     * Room messages carry chat_room_id and user_id instead of from and to user ids.
     */
    private void sendMessageChatRoom(MessageObjectString message, int event) {

        // Make the JSON to publish on the channel
        JSONObject chat = new JSONObject();
        try {
            chat.put("message", message.getMessage());
            chat.put("chat_room_id", message.getChat_room_id());
            chat.put("user_id", message.getUser_id());
            chat.put("extra_data", message.getExtraData());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Emitted on the chat room socket even when that socket is not yet connected; the caller
        // only checked the system socket.
        socketChatRoom.emit("send_chatroom_message", chat, new Ack() {
            @Override
            public void call(Object... args) {
                // The room is not echoed to the sender: the ack's stored message (extra_data = local
                // row id) gives the local row its server id.
                JSONObject sent = ((JSONObject) args[0]).optJSONObject("data");
                // optJSONObject returns null when the ack has no data object, so no update is
                // attempted then.
                if (sent != null) dbHelper.updateMessageChatRoom(new Gson().fromJson(sent.toString(), MessageObjectString.class));
            }
        });
    }

    /**
     * Parses the given JSON string and sends it as the add_chat_room body on the system socket.
     */
    private void addChatRoom(String data) {

        try {
            // A parse failure lands in the catch below, so nothing is emitted and no broadcast
            // follows.
            JSONObject chat = new JSONObject(data);
            mSocket.emit("add_chat_room", chat, new Ack() {
                @Override
                public void call(Object... args) {
                    // The raw ack text is broadcast under the same name as the action, so a
                    // receiver reads the extra by the filter name.
                    Intent addChatRoom = new Intent("add_chatroom_filter");
                    addChatRoom.putExtra("add_chatroom_filter", args[0].toString());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(addChatRoom);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is final so the ack callback can add it to the broadcast and receivers know which
     * room was left.
     */
    private void leaveChatRoom(final String id){
        try {
            JSONObject chat = new JSONObject();
            // The id is put in as a string, giving {"chat_room_id": "<id>"}.
            chat.put("chat_room_id",id);
            mSocket.emit("leave_chat_room", chat, new Ack() {
                @Override
                public void call(Object... args) {
                    // The broadcast carries the server's ack text and the room id in bundle_data.
                    Intent addChatRoom = new Intent("leave_chatroom_filter");
                    addChatRoom.putExtra("leave_chatroom_filter", args[0].toString());
                    addChatRoom.putExtra("bundle_data",id);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(addChatRoom);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains the queue recursively, one message per call, until poll returns null on an empty
     * queue.
     */
    private void resendQueueMessages() {
        try {
            // Polls for the next message
            MessageObjectString chat = chatQueue.poll();
            // A null from poll means the queue is empty and ends the recursion.
            if (chat != null) {
                // Only if message is not null
                if (chat.getChat_room_id() == 0) {
                    // A chat_room_id of 0 marks a direct message, sent as event 2; any other id is
                    // a room message, sent as event 5.
                    sendMessage(chat, 2);
                } else {
                    sendMessageChatRoom(chat, 5);
                }

                // Each call removes one message, so the recursion depth equals the queue length.
                resendQueueMessages();
            }
        } catch (Exception e) {
            // An exception stops the drain; the message being sent was already removed by poll,
            // while later messages stay queued.
            e.printStackTrace();
        }
    }

    /**
     * Tears down in reverse of onCreate: sockets disconnect, the heartbeat stops, the looper
     * quits, then listeners are removed from each socket.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disconnect and de-register all the listeners.
        mSocket.disconnect();
        // The two chat sockets are disconnected along with the system socket.
        socketChat.disconnect();
        socketChatRoom.disconnect();
        // Stopping the heartbeat keeps onHeartBeat from reconnecting the sockets after they are
        // closed.
        heartBeat.stop();
        // Quitting the looper ends the background HandlerThread; status messages posted later are
        // not handled.
        mServiceLooper.quit();

        // Cleared so a recreated service joins only after a new type 1 command supplies an id.
        mUserId = null;

        // Uses the same listener instances stored in the maps, which off() needs to find the
        // registered listeners.
        for (Map.Entry<String, SocketEventListener> entry : listenersMapSystem.entrySet()) {
            mSocket.off(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, SocketEventListener> entry : listenersMapChatSocket.entrySet()) {
            socketChat.off(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, SocketEventListener> entry : listenersMapChatRoom.entrySet()) {
            socketChatRoom.off(entry.getKey(), entry.getValue());
        }


    }

    // Handle Response from server.
    @Override
    public void onEventCall(String event, Object... args) {
        // One listener target serves all three sockets, so an event name such as connect is
        // handled here the same way whichever socket raised it.
        switch (event) {
            // Runs for each of the three sockets' connect events.
            case Socket.EVENT_CONNECT:
                // Update listener
                Message msg = mServiceHandler.obtainMessage();
                msg.arg1 = 1;
                mServiceHandler.sendMessage(msg);
                isConnected = true;
                // Join and init are sent only while the system socket is connected, and can be
                // sent once for each socket that connects while it is up.
                if (mSocket.connected()) {
                    joinChat();
                    // The init body is {"friends_ids": [..]}, and its ack is handled by initCall.
                    mSocket.emit("init", getFriendsList(), new Ack() {
                        @Override
                        public void call(Object... args) {
                            initCall(args);
                        }
                    });
                }

                break;

            // A disconnect from any of the three sockets clears isConnected and posts status 2.
            case Socket.EVENT_DISCONNECT:
                //Update listener.
                isConnected = false;
                Message msgDisconnect = mServiceHandler.obtainMessage();
                msgDisconnect.arg1 = 2;
                mServiceHandler.sendMessage(msgDisconnect);
                break;

            // After posting status 3, all three sockets are asked to connect again right away.
            case Socket.EVENT_CONNECT_ERROR:
                //Update listener.
                isConnected = false;
                Message msgConnError = mServiceHandler.obtainMessage();
                msgConnError.arg1 = 3;
                mServiceHandler.sendMessage(msgConnError);

                // connect() on a socket that is already connecting or connected is expected to be
                // harmless in the Socket.IO client.
                mSocket.connect();
                connectChatSocket();
                break;

            // A server error is broadcast as the previous-message action, so screens listening for
            // history refresh.
            case "error":
                Intent intent = new Intent("new_previous_message_filter");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;

            case "db_error":
                resetConnection();
                break;

            // A delivered direct message, which may come from this user or from the other party.
            case "receive_message":
                // The payload is expected to be a JSON object; another type makes this cast throw.
                JSONObject jsonReceiveMessage = (JSONObject) args[0];
                MessageObjectString messageObjectString = new Gson().fromJson(jsonReceiveMessage.toString(), MessageObjectString.class);
                // Fetches the other party's details first if the stored contact has no user type.
                getUser(messageObjectString);
                // From this user with extra_data set: the message was sent from this device, so
                // extra_data is the local row id. With own id "7" and from 7, this branch is
                // taken.
                if (messageObjectString.getExtraData() != null && Integer.toString(messageObjectString.getFrom()).contentEquals(data.getUser_id())) {
                    // If the local row exists it gets the server fields; otherwise the message is
                    // stored as new and broadcast.
                    if (dbHelper.checkLocalMessage(messageObjectString.getExtraData())) {
                        dbHelper.updateMessage(messageObjectString);
                    } else {
                        // Saved under the sender's stored username, then broadcast with the raw
                        // server JSON.
                        dbHelper.saveMessage(getApplicationContext(), dbHelper.getUsername(messageObjectString.getFrom()), messageObjectString);
                        Intent intentNewMessage = new Intent("new_message_filter");
                        intentNewMessage.putExtra("new_message_filter", jsonReceiveMessage.toString());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNewMessage);
                    }
                } else {
                    // Messages from others, and own messages without extra_data, are stored and
                    // broadcast only when their server id is not stored yet, so repeated
                    // deliveries are ignored.
                    if (!dbHelper.checkMessage(Integer.toString(messageObjectString.getId()))) {
                        dbHelper.saveMessage(getApplicationContext(), dbHelper.getUsername(messageObjectString.getFrom()), messageObjectString);
                        Intent intentNewMessage = new Intent("new_message_filter");
                        intentNewMessage.putExtra("new_message_filter", jsonReceiveMessage.toString());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNewMessage);
                    }
                }
                // Notify only when the chat screen is not running and the message is from someone else
                if (!Utils.isRunning() && !Integer.toString(messageObjectString.getFrom()).contentEquals(data.getUser_id())) {
                    // The contact and username come from the database, which getUser above may
                    // still be filling.
                    NotificationHelper.generateNotification(this, false, null, dbHelper.getUser(messageObjectString.getFrom()), dbHelper.getUsername(messageObjectString.getFrom()), messageObjectString.getMessage());
                }

                // check_data is broadcast for every received message, whether it was stored or
                // not.
                Intent intentNewMessage = new Intent("check_data");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNewMessage);
                break;

            // A page of direct-message history is stored, and the conversation is paged further
            // back.
            case "receive_prev_message":
                JSONArray jsonReceivePreviousMessage = (JSONArray) args[0];
                // Gson maps the same array, so both have the same length and index i refers to the
                // same message.
                MessageObjectString[] messageObjectStrings = new Gson().fromJson(jsonReceivePreviousMessage.toString(), MessageObjectString[].class);
                // Each message is stored on its own; an error on one is printed and the loop goes
                // on.
                for (int i = 0; i < jsonReceivePreviousMessage.length(); i++) {
                    try {
                        // A message without an id is skipped, since stored messages are looked up
                        // by id.
                        if (messageObjectStrings[i].getId() != null)
                            if (!dbHelper.checkMessage(Integer.toString(messageObjectStrings[i].getId()))) {
                                dbHelper.saveMessage(getApplicationContext(), dbHelper.getUsername(messageObjectStrings[i].getFrom()), messageObjectStrings[i]);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only after the last element of the page, the init user of this page's
                    // conversation is asked for messages before its last id. An empty array, or a
                    // last element without an id, skips these requests but still broadcasts.
                    if (((jsonReceivePreviousMessage.length() - 1) == i) && messageObjectStrings[i].getId() != null && response != null && response.getUsers() != null && response.getUsers().size() != 0) {
                        // Works out the conversation partner from the last message, as
                        // getPartnerId describes.
                        int partner = getPartnerId(messageObjectStrings[i]);
                        for (int k = 0; k < response.getUsers().size(); k++) {
                            // Only init users with a last message are paged; for a page from users
                            // 7 and 12 ending at id 340, user 12 is asked for messages before 340.
                            if (response.getUsers().get(k).getLastMessage() != null && Integer.valueOf(partner).equals(response.getUsers().get(k).getId())) {
                                getUserMessages(response.getUsers().get(k), messageObjectStrings[i].getId());
                            }
                        }
                    }
                }
                // Sent once per page, after all of its messages are stored.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("new_previous_message_filter"));
                break;

            // Room history pages go through the same steps with room tables and room ids.
            case "receive_chatroom_prev_message":
                JSONArray jsonReceivePreviousMessageChatRoom = (JSONArray) args[0];
                MessageObjectString[] messageObjectStringsChatRoom = new Gson().fromJson(jsonReceivePreviousMessageChatRoom.toString(), MessageObjectString[].class);
                for (int i = 0; i < jsonReceivePreviousMessageChatRoom.length(); i++) {
                    try {
                        if (messageObjectStringsChatRoom[i].getId() != null)
                            if (!dbHelper.checkMessageChatRoom(Integer.toString(messageObjectStringsChatRoom[i].getId()))) {
                                // The sender name comes from the stored contact names, keyed by
                                // the message's from_user value.
                                dbHelper.saveMessageChatRoom(AppPreferences.getContactName(messageObjectStringsChatRoom[i].getFrom_user()), messageObjectStringsChatRoom[i]);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same rule as direct messages: once the last element is stored, the init room
                    // of this page is asked for messages before that element's id.
                    if (((jsonReceivePreviousMessageChatRoom.length() - 1) == i) && messageObjectStringsChatRoom[i].getId() != null && response != null && response.getRooms() != null && response.getRooms().size() != 0) {
                        for (int k = 0; k < response.getRooms().size(); k++) {
                            // A room is paged further only if it had a last message in init and
                            // its id equals the message's chat_room_id.
                            if (response.getRooms().get(k).getLastMessage() != null && Integer.valueOf(messageObjectStringsChatRoom[i].getChat_room_id()).equals(response.getRooms().get(k).getId())) {
                                getChatRoomMessages(response.getRooms().get(k), messageObjectStringsChatRoom[i].getId());
                            }
                        }
                    }
                }
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("new_previous_message_filter"));
                break;

            // A live room message is stored and broadcast as soon as it arrives, with no duplicate
            // check like the direct branch has.
            case "chatroom_receive_message":
                JSONObject jsonChatroomReceiveMessage = (JSONObject) args[0];
                MessageObjectString messageObjectStringChatRoom = new Gson().fromJson(jsonChatroomReceiveMessage.toString(), MessageObjectString.class);
                // Stored under the sender's contact name, read from from_user.
                dbHelper.saveMessageChatRoom(AppPreferences.getContactName(messageObjectStringChatRoom.getFrom_user()), messageObjectStringChatRoom);
                Intent intentNewMessageChatRoom = new Intent("new_message_filter");
                intentNewMessageChatRoom.putExtra("new_message_filter", jsonChatroomReceiveMessage.toString());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNewMessageChatRoom);
                if (messageObjectStringChatRoom.getExtraData() != null && !Integer.toString(messageObjectStringChatRoom.getFrom()).contentEquals(data.getUser_id())) {
                }
                // Fetch the room details if the room is not stored yet
                getChatRoomFromSlug(Integer.toString(messageObjectStringChatRoom.getChat_room_id()));

                // Notify only when the chat room screen is not running and the message is from someone else
                if (!Utils.isChatRoomRunning() && !Integer.toString(messageObjectStringChatRoom.getUser_id()).contentEquals(data.getUser_id())) {
                    // Whether the sender is this user is decided by user_id here, while the direct
                    // branch uses from.
                    Room room = dbHelper.getRoom(messageObjectStringChatRoom.getChat_room_id());
                    NotificationHelper.generateNotification(this, true, room, null, AppPreferences.getContactName(messageObjectStringChatRoom.getFrom_user()), messageObjectStringChatRoom.getMessage());
                }
                break;

            // Push notifications arrive on the system socket; only those of type
            // added_you_to_chatroom lead to a request.
            case "push_notification":
                JSONObject j_push = (JSONObject) args[0];
                PushNotification_Response pushNotificationResponse = new Gson().fromJson(j_push.toString(), PushNotification_Response.class);
                // Get chat room details from slug when added to a chat room
                if (pushNotificationResponse.getData().getType().contentEquals("added_you_to_chatroom")) {
                    // The room slug from the notification is used to fetch and store the room if
                    // it is not stored yet.
                    getChatRoomDetails(pushNotificationResponse.getData().getRoom().getSlug());
                }
                break;

            // A member left a room: the local user-to-room mapping is deleted before screens are
            // told.
            case "member_left":
                JSONObject jMemberLeft = (JSONObject) args[0];
                Member_Left memberLeft = new Gson().fromJson(jMemberLeft.toString(), Member_Left.class);
                // Both ids are passed as strings to match the database helper's signature.
                dbHelper.deleteMapping(Integer.toString(memberLeft.getChat_room_id()),Integer.toString(memberLeft.getUser_id()));
                Intent intentMemberLeft = new Intent("member_left");
                intentMemberLeft.putExtra("member_left", jMemberLeft.toString());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentMemberLeft);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the stored slug for a room id and requests the room's details, but only when the
     * room is not stored yet; the ack inserts the returned room.
     */
    private void getChatRoomFromSlug(final String chatRoomId) {
        if (dbHelper.isChatRoomAvailable(chatRoomId)) {
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("chat_room_slug", dbHelper.getChatRoomSlug(chatRoomId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The detail request uses the chat room socket; getChatRoomDetails sends the same
            // request, but from a slug it already has.
            socketChatRoom.emit("get_detail", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    // The ack text is parsed into a room response, and its single room is inserted
                    // as a one-element list.
                    Slug_Response response = new Gson().fromJson(args[0].toString(), Slug_Response.class);
                    if (response != null) {
                        List<Room> rooms = new ArrayList<>();
                        rooms.add(response.getRoom());
                        dbHelper.insertRoom(getApplication(), rooms);
                    }
                }
            });
        }
    }

    /**
     * Same request as getChatRoomFromSlug, but keyed directly by slug, so it works before any room
     * row exists.
     */
    private void getChatRoomDetails(String slug) {
        if (dbHelper.isChatRoomSlugAvailable(slug)) {
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("chat_room_slug", slug);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The ack stores the room, which lets later room messages find their room for
            // notifications.
            socketChatRoom.emit("get_detail", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    Slug_Response response = new Gson().fromJson(args[0].toString(), Slug_Response.class);
                    if (response != null) {
                        List<Room> rooms = new ArrayList<>();
                        rooms.add(response.getRoom());
                        dbHelper.insertRoom(getApplication(), rooms);
                    }
                }
            });
        }
    }

    /**
     * Wraps the friend ids as the init body; a JSON error leaves the object empty.
     */
    private JSONObject getFriendsList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("friends_ids", getFriendsIds());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds the friend id array from the friends list stored in preferences.
     */
    private JSONArray getFriendsIds() {
        JSONArray jsonArray = new JSONArray();
        // With no stored friends Gson returns null, and the array stays empty.
        ArrayList<FriendsData> list = new Gson().fromJson(AppPreferences.getUserFriends(getApplicationContext()), new TypeToken<ArrayList<FriendsData>>() {
        }.getType());
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Ids are stored as strings and sent as numbers; a non-numeric id throws
                // NumberFormatException, which is not caught here.
                jsonArray.put(Integer.parseInt(list.get(i).getUser_id()));
            }
        }
        return jsonArray;
    }

    /**
     * Requests one page of direct history with a user, but only while the chat socket is
     * connected; otherwise the request is dropped.
     */
    public void getUserMessages(User_Object users, int messageId) {
        // The page arrives later as receive_prev_message, where the next request is made.
        if (socketChat.connected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", users.getId());
                jsonObject.put("last_message_id", messageId);
                // Pages hold at most 500 messages and always use offset 0; paging moves through
                // last_message_id instead, which is 0 for the first page from initCall.
                jsonObject.put("limit", 500);
                jsonObject.put("offset", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            socketChat.emit("get_prev_message", jsonObject);
        }
    }

    /**
     * Room counterpart of getUserMessages; the reply arrives as receive_chatroom_prev_message.
     */
    public void getChatRoomMessages(Room room, int messageId) {
        if (socketChatRoom.connected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("chat_room_id", room.getId());
                jsonObject.put("last_message_id", messageId);
                jsonObject.put("limit", 500);
                jsonObject.put("offset", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            socketChatRoom.emit("get_chatroom_prev_message", jsonObject);
        }
    }

    /**
     * Picks the other party of the conversation. For example, with own id "7", a message from 7 to
     * 12 gives 12, and a message from 12 to 7 also gives 12.
     */
    private int getPartnerId(MessageObjectString message) {
        String userId = data.getUser_id();
        if (userId.contentEquals(Integer.toString(message.getFrom()))) {
            return message.getTo();
        } else {
            return message.getFrom();
        }
    }

    /**
     * Fetches the other party of the conversation only when the stored contact has no user type.
     */
    private void getUser(MessageObjectString message) {
        // Works on the other party of the conversation, whoever sent the message.
        int id = getPartnerId(message);
        // A stored contact with no user type triggers a lookup; the stored contact object is used
        // without a null check.
        if (dbHelper.getUser(id).getUserType() == null) {
            JSONObject chat = new JSONObject();
            try {
                chat.put("user_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The lookup goes over the system socket, and its ack writes the contact.
            mSocket.emit("get_user", chat, new Ack() {
                @Override
                public void call(Object... args) {
                    // The ack stores the single returned user as a one-element contact list.
                    GetUser_Response getUserResponse = new Gson().fromJson(args[0].toString(), GetUser_Response.class);
                    List<User_Object> list = new ArrayList<>();
                    list.add(getUserResponse.getUser());
                    dbHelper.insertContacts(getApplicationContext(), list);
                }
            });
        }
    }

    // Stores the users and rooms from the init response and requests their previous messages.
    private void initCall(Object[] data) {
        // The parameter is the ack argument array and shadows the data field holding the user
        // details.
        JSONObject json = (JSONObject) data[0];
        // Kept in the field so the history handlers can continue paging the same users and rooms.
        response = new Gson().fromJson(json.toString(), Init_Response.class);
        // Contacts are stored before history is requested, so incoming pages can resolve
        // usernames.
        dbHelper.insertContacts(getApplication(), response.getUsers());
        for (int i = 0; i < response.getUsers().size(); i++) {
            // Only users with a last message are asked for history, starting from message id 0.
            if (response.getUsers().get(i).getLastMessage() != null) {
                getUserMessages(response.getUsers().get(i), 0);
            }
        }
        dbHelper.insertRoom(getApplication(), response.getRooms());
        for (int i = 0; i < response.getRooms().size(); i++) {
            // Rooms are asked for history only when they have an id; unlike users, their last
            // message is not checked here.
            if (response.getRooms().get(i).getId() != null) {
                getChatRoomMessages(response.getRooms().get(i), 0);
            }
        }
        // Broadcast once after all contacts, rooms and first-page requests are handled.
        Intent intentNewMessage = new Intent("check_data");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNewMessage);
    }

    private void resetConnection() {
    }

    /**
     * Receives connection status messages on the background looper; arg1 is set by onEventCall.
     */
    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Status codes are posted from onEventCall and read here from arg1.
         */
        @Override
        public void handleMessage(Message msg) {

            // Connection status messages: 1 connected, 2 disconnected, 3 connect error
            switch (msg.arg1) {
                case 1:
                    break;

                case 2:
                    break;

                case 3:
                    break;
            }
        }
    }

}

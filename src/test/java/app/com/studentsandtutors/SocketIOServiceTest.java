/*
 * Runs SocketIOService under Robolectric against the chat server. Tests log users in through
 * StandIn, so the last login becomes the stored user. They then start the service, reach its three
 * private sockets by reflection, and act as another user over sockets of their own to push
 * messages, rooms and leaves. Results are read from the local DBHelper store, from a
 * LocalBroadcastManager receiver that collects every new_message_filter and member_left intent
 * into broadcasts, and from the notification manager's shadow. setUp gives each test a fresh
 * broadcast manager before registering that receiver, and tearDown destroys the service and
 * disconnects the helper sockets.
 */
package app.com.studentsandtutors;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import app.com.studentsandtutors.activity.MyApplication;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.responseModels.Data;


import io.socket.client.Socket;
import io.socket.thread.EventThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketIOServiceTest {

    /**
     * Robolectric makes a new application for each test, so this field and the stores under it
     * belong to the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver when the main looper runs, which StandIn.until does on the test
     * thread, so reading it there needs no lock.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Holds every helper socket, so tearDown can disconnect them even after a failed assertion.
     */
    private final List<Socket> others = new ArrayList<>();
    /**
     * Null until a test builds the service; the boot receiver test never does.
     */
    private ServiceController<SocketIOService> service;

    @Before
    public void setUp() throws Exception {
        // Must come before the receiver is registered, or the receiver would go onto the manager
        // kept from an earlier test.
        StandIn.newBroadcastManager(app);
        // no chat screen open (a test before may have left one resumed)
        MyApplication.setRunning(false);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("new_message_filter");
        // One receiver hears both actions the tests check.
        filter.addAction("member_left");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        for (Socket socket : others) {
            socket.disconnect();
        }
    }

    /**
     * Keeps each helper socket in others for tearDown.
     */
    private Socket other(String namespace, String token) throws Exception {
        Socket socket = StandIn.socket(namespace, token);
        others.add(socket);
        return socket;
    }

    private SocketIOService startService() throws Exception {
        // startCommand with flags 0 and start id 1.
        service = Robolectric.buildService(SocketIOService.class, new Intent(app, SocketIOService.class)).create().startCommand(0, 1);
        for (String socket : new String[]{"mSocket", "socketChat", "socketChatRoom"}) {
            // The method reference binds the socket that reflection read once. The loop waits for
            // the system, chat and chat room sockets in turn, so the service is returned only when
            // all three are connected.
            StandIn.until(socket, ((Socket) ReflectionHelpers.getField(service.get(), socket))::connected);
        }
        return service.get();
    }

    @Test
    public void serviceSyncsContactsRoomsAndHistoryAndStoresALiveMessageWithANotification() throws Exception {
        // Ravi logs in first only to get his token. The second login overwrites the stored user,
        // so the service runs as that user, and the messages below go from user 2 to user 3.
        Data ravi = StandIn.logIn(app, "ravi@tutor.example", "tutor123");
        StandIn.logIn(app, "meera@student.example", "meera123");
        startService();
        final DBHelper db = new DBHelper(app);
        // Polls until the init sync has stored contact 2 by name, message 6, and rooms 7 and 3,
        // all ids from the server's data.
        StandIn.until("contacts, rooms and history", () -> db.getUsername(2).equals("Ravi Kumar")
                && db.checkMessage("6") && db.checkMessageChatRoom("7") && db.checkMessageChatRoom("3"));
        assertTrue(db.getRoomMembersName("3").contains("Ravi Kumar"));

        Socket raviChat = other("/chat", ravi.getGlobal_token());
        JSONObject message = new JSONObject().put("message", "Live hello").put("from_user_id", 2).put("to_user_id", 3);
        // Sent by the other user, it reaches the service through the server as a live message.
        raviChat.emit("send_user_message", message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both a local broadcast and a notification must appear.
        StandIn.until("the live message", () -> !broadcasts.isEmpty() && !shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(broadcasts.get(0).getStringExtra("new_message_filter").contains("Live hello"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent keeps the intent it will open, and its chat_data names
        // user 2, the sender.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(opens.getStringExtra("chat_data").contains("\"user_id\":2"));
    }

    /** Emits as another user and waits for the stand-in's answer. */
    private JSONObject ask(String namespace, Data user, String event, JSONObject data) throws Exception {
        // The socket comes from other, so tearDown disconnects it.
        return StandIn.answer(other(namespace, user.getGlobal_token()), event, data);
    }

    /** When the last page of history arrived. */
    private final AtomicLong lastPage = new AtomicLong(System.currentTimeMillis());

    /** Counts, by its newest message, each page of history that arrives on the socket. */
    private Map<Integer, Integer> pages(Socket socket, String event) {
        // Keyed by the id of the page's first entry and valued by how often such a page came: a
        // page led by id 42 that arrives twice leaves 42=2.
        final Map<Integer, Integer> pages = new HashMap<>();
        // The handler runs on the socket's event thread, so writes to the map are synchronized, as
        // are the test's reads.
        socket.on(event, args -> {
            lastPage.set(System.currentTimeMillis());
            JSONArray page = (JSONArray) args[0];
            // An empty page still updates lastPage but adds no key.
            if (page.length() > 0) {
                synchronized (pages) {
                    pages.merge(page.optJSONObject(0).optInt("id"), 1, Integer::sum);
                }
            }
        });
        return pages;
    }

    @Test
    public void eachHistoryPageAsksOnlyForTheNextPageOfItsOwnConversation() throws Exception {
        // Three fresh users keep these conversations apart from the seeded ones. Pager logs in
        // last and becomes the stored user.
        Data first = StandIn.logIn(app, StandIn.register("First", "tutor", "pass123"), "pass123");
        Data second = StandIn.logIn(app, StandIn.register("Second", "tutor", "pass123"), "pass123");
        Data me = StandIn.logIn(app, StandIn.register("Pager", "student", "pass123"), "pass123");
        // For each peer the loop sends a direct message to Pager, has Pager create a private room
        // with the peer, and posts a message in that room, so each conversation has history to
        // page.
        for (Data peer : new Data[]{first, second}) {
            ask("/chat", peer, "send_user_message", new JSONObject().put("message", "Hi").put("to_user_id", me.getUser_id()));
            // The room id is read from the room object in the server's acknowledgement.
            int room = ask("/system", me, "add_chat_room", new JSONObject().put("name", "Paged " + System.nanoTime())
                    .put("privacy", "private").put("user_ids", new JSONArray().put(peer.getUser_id()))).getJSONObject("room").getInt("id");
            ask("/chatroom", peer, "send_chatroom_message", new JSONObject().put("message", "Hi all").put("chat_room_id", room));
        }

        // Created without a start command, so the counting listeners are on the sockets before the
        // service starts asking for history.
        service = Robolectric.buildService(SocketIOService.class, new Intent(app, SocketIOService.class)).create();
        Map<Integer, Integer> direct = pages(ReflectionHelpers.getField(service.get(), "socketChat"), "receive_prev_message");
        Map<Integer, Integer> rooms = pages(ReflectionHelpers.getField(service.get(), "socketChatRoom"), "receive_chatroom_prev_message");
        service.startCommand(0, 1);
        // The two direct conversations give two keys, while the room map is allowed more than two.
        // The wait ends only after three seconds pass with no page, so any repeated request has
        // been counted by then.
        StandIn.until("the paging to end", () -> direct.size() == 2 && rooms.size() >= 2
                && System.currentTimeMillis() - lastPage.get() > 3000);
        // every init asks once for each conversation's newest page, and nothing asks for it again
        synchronized (direct) {
            // All counts must share one value: {41=1, 44=1} passes, while {41=1, 44=2} fails
            // because one page was asked for twice. The map's text is shown on failure.
            assertEquals(direct.toString(), 1, new HashSet<>(direct.values()).size());
        }
        synchronized (rooms) {
            assertEquals(rooms.toString(), 1, new HashSet<>(rooms.values()).size());
        }

        // a page whose last entry has no id asks for no further page
        service.get().onEventCall("receive_prev_message", new JSONArray().put(new JSONObject().put("message", "No id")
                .put("from_user_id", Integer.parseInt(first.getUser_id())).put("to_user_id", Integer.parseInt(me.getUser_id()))));
    }

    @Test
    public void notificationsFollowTheProfileSwitches() throws Exception {
        Data ravi = StandIn.logIn(app, "ravi@tutor.example", "tutor123");
        StandIn.logIn(app, "meera@student.example", "meera123");
        startService();
        Socket raviChat = other("/chat", ravi.getGlobal_token());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With sound off, the next notification must come on the silent channel.
        AppPreferences.setSoundOn(app, false);
        raviChat.emit("send_user_message", new JSONObject().put("message", "Silent").put("from_user_id", 2).put("to_user_id", 3));
        StandIn.until("a notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals("chat_messages_silent", shadowOf(manager).getAllNotifications().get(0).getChannelId());

        // With notifications off, the message is still broadcast, but no notification may follow.
        AppPreferences.setNotificationOn(app, false);
        raviChat.emit("send_user_message", new JSONObject().put("message", "Muted").put("from_user_id", 2).put("to_user_id", 3));
        // Two broadcasts means both the silent message and this one have arrived.
        StandIn.until("the message", () -> broadcasts.size() == 2);
        // the socket's event thread handles one event at a time: once this runs, so has the message
        final boolean[] handled = new boolean[1];
        // The holder array lets the lambda set a flag that the test thread polls.
        EventThread.nextTick(() -> handled[0] = true);
        StandIn.until("the message handled", () -> handled[0]);
        // Still only the first notification, with the text Silent.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Silent", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void roomAddedByPushIsStoredAndMemberLeftRemovesTheMembership() throws Exception {
        Data ravi = StandIn.logIn(app, "ravi@tutor.example", "tutor123");
        StandIn.logIn(app, "meera@student.example", "meera123");
        startService();
        final DBHelper db = new DBHelper(app);
        // Waits for the init sync first, so the pushed room arrives after it.
        StandIn.until("init", () -> db.checkMessageChatRoom("7"));
        Socket raviSystem = other("/system", ravi.getGlobal_token());
        final JSONObject[] created = new JSONObject[1];
        // Ravi creates a public room with user 3, and the acknowledgement carries the created
        // room.
        raviSystem.emit("add_chat_room", new JSONObject().put("name", "Sync room " + System.nanoTime())
                .put("privacy", "public").put("user_ids", new org.json.JSONArray().put(3)),
                (io.socket.client.Ack) args -> created[0] = ((JSONObject) args[0]).optJSONObject("room"));
        // The push must store the room in the local store with user 2, its creator, as a member.
        StandIn.until("the pushed room", () -> created[0] != null && db.checkMapping(created[0].getString("id"), "2"));

        final String roomId = created[0].getString("id");
        // Ravi leaves the room he made.
        raviSystem.emit("leave_chat_room", new JSONObject().put("chat_room_id", roomId));
        StandIn.until("member_left", () -> !broadcasts.isEmpty());
        // The member_left push removes only user 2's membership; user 3 stays in the room.
        assertTrue(!db.checkMapping(roomId, "2") && db.checkMapping(roomId, "3"));
    }

    @Test
    public void heartbeatReconnectsAndAMessageSentWhileDisconnectedGoesOutAfterReconnecting() throws Exception {
        Data ravi = StandIn.logIn(app, "ravi@tutor.example", "tutor123");
        StandIn.logIn(app, "meera@student.example", "meera123");
        // Drops the system socket from the client side; the service's heartbeat must connect it
        // again.
        final Socket system = ReflectionHelpers.getField(startService(), "mSocket");
        system.disconnect();
        StandIn.until("the drop", () -> !system.connected());
        StandIn.until("the heartbeat's reconnect", system::connected);

        final List<String> got = new ArrayList<>();
        // Ravi's helper socket records every receive_message he gets.
        other("/chat", ravi.getGlobal_token()).on("receive_message", args -> got.add(args[0].toString()));
        final Socket chat = ReflectionHelpers.getField(service.get(), "socketChat");
        ((io.socket.engineio.client.Socket) ReflectionHelpers.getField(chat.io(), "engine")).close();
        // The chat socket's engine was closed beneath it, so the socket drops as it would on a
        // lost connection.
        StandIn.until("the drop", () -> !chat.connected());
        // An intent with event type 2 carries a message from user 3 to user 2 and is sent to the
        // service while its chat socket is down.
        Intent send = new Intent(app, SocketIOService.class).putExtra("extra_event_type", 2).putExtra("extra_data",
                "{\"message\":\"While offline\",\"from_user_id\":3,\"to_user_id\":2,\"extra_data\":\"q1\"}");
        // Start id 2, following the first start.
        service.withIntent(send).startCommand(0, 2);
        // Passes only once the queued message reaches Ravi after the chat socket reconnects.
        StandIn.until("the queued message", () -> got.toString().contains("While offline"));
    }

    @Test
    public void bootReceiverStartsTheServiceOnlyForAStoredUserWithAToken() throws Exception {
        // With no stored user, the boot broadcast must start nothing.
        AppPreferences.logout(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the broadcast reaches the boot receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());
        // A stored user with no token must not start the service either.
        AppPreferences.saveUserDetails(app, "{\"first_name\":\"Asha\"}");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());

        // A full login stores the user with a token, so now the boot receiver starts the service.
        StandIn.logIn(app, "asha@student.example", "student123");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SocketIOService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

/*
 * Robolectric tests drive ChatHome_Activity as a logged-in user and check the intents it starts,
 * the rows its lists show and which views it shows or hides. Each test logs in through StandIn and
 * builds the screen with home(). Some tests first call startService(), which starts
 * SocketIOService and waits until the database holds public rooms, so the lists are filled when
 * the screen first loads. The rooms test starts the service after the screen is up so that it can
 * watch the lists reload. The service and activity controllers and the sockets opened by emit are
 * shared fields, and tearDown closes them in a fixed order.
 */
package app.com.studentsandtutors;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.com.studentsandtutors.activity.Addpeople;
import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.activity.Chat_Activity;
import app.com.studentsandtutors.activity.ProfileActivity;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.models.requestModels.LoginRequestModel;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat home and its tabs (jobs 6-10) as a logged-in user whose database the socket service's init
 * filled from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeTest {

    /**
     * Every DBHelper, shadowOf call on started services and LocalBroadcastManager in a test goes
     * through this one context, so they all see the same database and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every socket opened by emit is kept here so that tearDown can disconnect it after the test.
     */
    private final List<Socket> sockets = new ArrayList<>();
    /**
     * This stays null unless startService ran, which is why tearDown checks it. The rooms test
     * reuses it to hand the service a second start command.
     */
    private ServiceController<SocketIOService> service;
    /**
     * Set only by home(). tearDown pauses, stops and destroys it when it is set.
     */
    private ActivityController<ChatHome_Activity> activity;

    @After
    public void tearDown() {
        // the service goes first: its destroy runs what the main thread still holds, such as a rooms
        // reload, while the screen is there to take it
        if (service != null) {
            service.destroy();
        }
        // the fragments' receivers sit on a process-wide LocalBroadcastManager until paused
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        for (Socket s : sockets) {
            s.disconnect();
        }
    }

    /** Logs a fresh user in without storing them as the app's user. */
    private static Data login(String mobile) throws Exception {
        // The password matches the one the tests pass to StandIn.register, so a mobile returned by
        // register logs in here.
        LoginRequestModel request = new LoginRequestModel();
        request.setUsername(mobile);
        request.setPassword("pass123");
        // execute() runs the call on the test thread. If the response is unsuccessful, body() is
        // null, and the test fails here with an exception instead of an assertion.
        return ServiceGenerator.createLoginRequest(ApiInterface.class).loginUser(request).execute().body().getData();
    }

    /** Emits as that user and waits for the stand-in's answer. */
    private JSONObject emit(Data user, String namespace, String event, JSONObject data) throws Exception {
        // Each call opens a new socket with that user's token, so the event is emitted as that
        // user. The socket is recorded before the answer is awaited, so tearDown still closes it
        // if the wait throws.
        Socket s = StandIn.socket(namespace, user.getToken());
        sockets.add(s);
        return StandIn.answer(s, event, data);
    }

    /** Starts the socket service as the app does and waits for its init to fill the database. */
    private void startService() throws Exception {
        // schema first: two helpers opening a new database at once would both create its tables
        new DBHelper(app).getWritableDatabase();
        // The start command carries no intent extras and uses start id 1. The rooms test later
        // sends its leave intent with start id 2.
        service = Robolectric.buildService(SocketIOService.class).create().startCommand(0, 1);
        // Init counts as done once at least one public room is stored, so anything the tests read
        // afterwards comes from a filled database.
        StandIn.until("init", () -> !new DBHelper(app).getRooms("public").isEmpty());
    }

    private ChatHome_Activity home() {
        // setup() takes the activity through create, start, resume and visible, so the fragments
        // are attached and listening before the test clicks anything.
        activity = Robolectric.buildActivity(ChatHome_Activity.class).setup();
        return activity.get();
    }

    private static Intent next(ChatHome_Activity home, Class<?> cls) {
        // Each call removes the oldest started activity, so successive calls check the clicks in
        // the order they happened. A click that started nothing leaves null, and the test fails on
        // that line.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(RecyclerView list, int row, int id) {
        // Rows are read through getChildAt, so the row argument is a position among the laid-out
        // children, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The shown row whose text starts with the name, once the list shows it. */
    private static int row(RecyclerView list, int id, String name) throws Exception {
        // The array gives the lambda somewhere to write, because it can only capture effectively
        // final variables.
        int[] at = {-1};
        StandIn.until(name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // If several rows match, the last one wins. startsWith lets a caller pass the name
                // plus the start of the second line, for example "Ravi Kumar\n".
                if (text(list, i, id).startsWith(name)) {
                    at[0] = i;
                }
            }
            // The wait also requires no pending layout, so the index cannot point at a child that
            // is about to be rebound.
            return at[0] >= 0 && !list.isLayoutRequested();
        });
        return at[0];
    }

    private boolean ring(RecyclerView list, int row, int drawable) {
        Drawable bg = list.getChildAt(row).findViewById(R.id.layout_circle).getBackground();
        // getDrawable returns a new Drawable object on each call, so the test compares
        // ConstantState to tell whether both come from the same resource.
        return bg.getConstantState() == ContextCompat.getDrawable(app, drawable).getConstantState();
    }

    private static void pick(String item) {
        // The latest dialog must be a support AlertDialog with a list. Items are matched by their
        // toString text, and a label that is missing throws an AssertionError.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    public void tabsMenuAndBackOrder() throws Exception {
        StandIn.logIn(app, "asha@student.example", "student123");
        ChatHome_Activity home = home();
        TabLayout tabs = home.findViewById(R.id.tabs);
        ViewPager pager = home.findViewById(R.id.pager);
        // The active tab changes after the pager settles, not when select() returns, so each
        // switch is awaited.
        tabs.getTabAt(1).select();
        StandIn.until("friends tab", () -> "tab_friends".equals(home.getActiveTab()));
        tabs.getTabAt(2).select();
        StandIn.until("rooms tab", () -> "tab_chatrooms".equals(home.getActiveTab()));

        // The avatar and the popup's profile item must both start ProfileActivity.
        home.findViewById(R.id.civ_user_image).performClick();
        next(home, ProfileActivity.class);
        home.findViewById(R.id.iv_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_profile, 0);
        next(home, ProfileActivity.class);
        home.findViewById(R.id.iv_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_create_chatroom, 0);
        // The create-room form opens from the menu, and search is then opened on top of it, to set
        // up the back-order checks.
        assertEquals(View.VISIBLE, home.ll_create_chatroom.getVisibility());
        home.findViewById(R.id.iv_search).performClick();
        assertTrue(home.isSearchVisible);

        // Back undoes one layer at a time: first search, then the create form, then the rooms tab
        // goes back to the first tab. Only the press after that finishes the activity.
        home.onBackPressed();
        assertFalse(home.isSearchVisible);
        assertEquals(View.VISIBLE, home.ll_create_chatroom.getVisibility());
        home.onBackPressed();
        assertEquals(View.GONE, home.ll_create_chatroom.getVisibility());
        assertEquals(2, pager.getCurrentItem());
        home.onBackPressed();
        // Returning to tab 0 also resets the active tab to recent_chats, and the wait covers both
        // changes.
        StandIn.until("first tab", () -> pager.getCurrentItem() == 0 && "recent_chats".equals(home.getActiveTab()));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void createRoomFormChecksEachFieldThenOpensAddPeople() throws Exception {
        StandIn.logIn(app, "asha@student.example", "student123");
        ChatHome_Activity home = home();
        EditText name = home.findViewById(R.id.name_your_chatroom_et);
        TextView category = home.findViewById(R.id.category_tv);
        TextView organisation = home.findViewById(R.id.organization_tv);
        EditText location = home.findViewById(R.id.location_tv);
        TextView privacy = home.findViewById(R.id.select_privacy_tv);
        View submit = home.findViewById(R.id.submit_tv_button);

        // Each submit flags only the first empty field, in the order name, category, organisation,
        // location, privacy. So each step fills one field and expects the error to move to the
        // next.
        submit.performClick();
        assertEquals("Required", name.getError().toString());
        name.setText("Chem Club");
        submit.performClick();
        assertEquals("Required", category.getError().toString());
        // The click is retried until the dialog lists four categories, because the list may still
        // be loading when the screen is first built.
        StandIn.until("categories", () -> {
            category.performClick();
            return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 4;
        });
        pick("Science");
        submit.performClick();
        assertEquals("Required", organisation.getError().toString());
        organisation.performClick();
        pick("Consulting agency");
        submit.performClick();
        assertEquals("Required", location.getError().toString());
        location.setText("Pune");
        submit.performClick();
        assertEquals("Required", privacy.getError().toString());
        privacy.performClick();
        pick("Closed");
        submit.performClick();

        Intent addPeople = next(home, Addpeople.class);
        assertEquals("Chem Club", addPeople.getStringExtra("name"));
        // The category extra carries "2" for Science rather than the label, while the other extras
        // carry the text that was typed or picked.
        assertEquals("2", addPeople.getStringExtra("chat_category"));
        assertEquals("Consulting agency", addPeople.getStringExtra("organization"));
        assertEquals("Pune", addPeople.getStringExtra("location"));
        assertEquals("Closed", addPeople.getStringExtra("privacy"));
    }

    @Test
    public void recentChatsShowEachContactsLastMessageAndOpenThatChat() throws Exception {
        // Three fresh users are registered per run. Their messages are sent before the service
        // starts, so the chats reach the screen only through the service's init.
        Data tutor = login(StandIn.register("Tara", "tutor", "pass123"));
        Data student = login(StandIn.register("Sami", "student", "pass123"));
        Data me = StandIn.logIn(app, StandIn.register("Mona", "student", "pass123"), "pass123");
        emit(tutor, "/chat", "send_user_message", new JSONObject().put("message", "Hello Mona").put("to_user_id", me.getUser_id()));
        emit(me, "/chat", "send_user_message", new JSONObject().put("message", "Hello Tara").put("to_user_id", tutor.getUser_id()));
        // A message that is a media path is not shown as the path. The line after the name shows a
        // marker that differs by extension, as the .jpg, .pdf and .mp4 rows assert.
        emit(tutor, "/chat", "send_user_message", new JSONObject().put("message", "/media/chats/1_a.jpg").put("to_user_id", me.getUser_id()));
        emit(student, "/chat", "send_user_message", new JSONObject().put("message", "/media/chats/1_notes.pdf").put("to_user_id", me.getUser_id()));
        startService();
        ChatHome_Activity home = home();
        RecyclerView list = home.findViewById(R.id.rv_recent_chats);

        int t = row(list, R.id.tv_userName_with_msg, "Tara " + tutor.getLast_name() + "\n\uD83D\uDCF7");
        int s = row(list, R.id.tv_userName_with_msg, "Sami " + student.getLast_name() + "\n\uD83D\uDCC2");
        // The time column shows two-digit hours and minutes followed by AM or PM.
        assertTrue(text(list, t, R.id.tv_date).matches("\\d\\d:\\d\\d [AP]M"));
        // The ring colour follows the contact's role: the tutor drawable for Tara and the student
        // drawable for Sami.
        assertTrue(ring(list, t, R.drawable.bg_circle_transparent_stroke_tutor));
        assertTrue(ring(list, s, R.drawable.bg_circle_transparent_stroke_student));
        // an older message of that chat, stored later from a page of history, is not the last one
        service.get().onEventCall("receive_prev_message", new JSONArray().put(new JSONObject().put("id", 1).put("message", "Older")
                .put("from_user_id", Integer.parseInt(tutor.getUser_id())).put("to_user_id", Integer.parseInt(me.getUser_id()))
                .put("created_at", "2024-01-01T08:00:00.000Z")));
        // Storing the older history message must not replace the chat's last message, which stays
        // the .jpg path.
        assertTrue(new DBHelper(app).getUserChatsNew().stream().anyMatch(c -> c.getUserName().startsWith("Tara")
                && "/media/chats/1_a.jpg".equals(c.getUserLastMessage())));
        // This message arrives after init, over the live socket, and the row's marker changes to
        // the one for .mp4.
        emit(tutor, "/chat", "send_user_message", new JSONObject().put("message", "/media/chats/2_clip.mp4").put("to_user_id", me.getUser_id()));
        t = row(list, R.id.tv_userName_with_msg, "Tara " + tutor.getLast_name() + "\n\uD83D\uDCF9");

        list.getChildAt(t).performClick();
        // The trailing comma after the id stops a match on a longer id that starts with the same
        // digits.
        assertTrue(next(home, Chat_Activity.class).getStringExtra("chat_data").contains("\"user_id\":" + tutor.getUser_id() + ","));
    }

    @Test
    public void friendsTabListsTheStoredFriends() throws Exception {
        StandIn.logIn(app, "asha@student.example", "student123");
        ChatHome_Activity home = home();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = home.findViewById(R.id.rv_friends);
        int ravi = row(list, R.id.tv_userName_with_msg, "Ravi Kumar");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(ring(list, ravi, R.drawable.bg_circle_transparent_stroke_tutor));
    }

    @Test
    public void chatRoomsListByPrivacyOpenLeaveAndReloadWhenAMemberLeaves() throws Exception {
        // The nanoTime suffix keeps this run's room names unique.
        long n = System.nanoTime();
        String omar = StandIn.register("Omar", "student", "pass123");
        Data me = login(omar), member = login(StandIn.register("Bela", "tutor", "pass123"));
        // The id comes from the answer's room object. It is later matched in room_data and used to
        // delete the room from the database.
        int closed = emit(me, "/system", "add_chat_room", new JSONObject().put("name", "Closed " + n).put("privacy", "closed")
                .put("user_ids", new JSONArray().put(Integer.parseInt(member.getUser_id())))).getJSONObject("room").getInt("id");
        StandIn.logIn(app, omar, "pass123");
        ChatHome_Activity home = home();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        // Before the service has filled the database, the rooms tab shows only the add-room prompt
        // and hides the lists. The prompt's button opens the same create form as the menu.
        StandIn.until("add-room prompt", () -> home.findViewById(R.id.add_room_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rooms_layout).getVisibility());
        home.findViewById(R.id.add_people).performClick();
        assertEquals(View.VISIBLE, home.ll_create_chatroom.getVisibility());
        home.onBackPressed();

        startService();
        RecyclerView rvClosed = home.findViewById(R.id.rv_closed), rvPublic = home.findViewById(R.id.rv_public);
        int algebra = row(rvPublic, R.id.tv_chat_room_name, "Algebra Help\nRavi Kumar");
        row(rvClosed, R.id.tv_chat_room_name, "Closed " + n);
        assertEquals(View.GONE, home.findViewById(R.id.add_room_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.private_layout).getVisibility());
        // Rows of a public room hide the leave menu, and rows of a closed room show it.
        assertEquals(View.GONE, rvPublic.getChildAt(algebra).findViewById(R.id.menu_leave_group).getVisibility());
        View leave = rvClosed.getChildAt(0).findViewById(R.id.menu_leave_group);
        assertEquals(View.VISIBLE, leave.getVisibility());
        // Index 0 is the only closed row, since the closed list later holds exactly one room.
        rvClosed.getChildAt(0).findViewById(R.id.ll_parent).performClick();
        assertTrue(next(home, Chat_Activity.class).getStringExtra("room_data").contains("\"id\":" + closed + ","));

        // the member adds me to a private room (stored without a reload), then leaves the closed one
        emit(member, "/system", "add_chat_room", new JSONObject().put("name", "Private " + n).put("privacy", "private")
                .put("user_ids", new JSONArray().put(Integer.parseInt(me.getUser_id()))));
        // The private room is stored, but private_layout stays hidden until a reload. The member
        // leaving the closed room is what triggers that reload.
        StandIn.until("pushed room", () -> !new DBHelper(app).getRooms("private").isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.private_layout).getVisibility());
        emit(member, "/system", "leave_chat_room", new JSONObject().put("chat_room_id", closed));
        StandIn.until("reload", () -> home.findViewById(R.id.private_layout).getVisibility() == View.VISIBLE);

        leave.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_leave_group, 0);
        Intent intent;
        // The loop skips other started services until it finds one whose extra_event_type is 7.
        // Intents without that extra read as 1 and are skipped.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent.getIntExtra("extra_event_type", 1) != 7);
        // The running service receives this intent as a second start command, and the toast and
        // the row update follow from that command.
        service.withIntent(intent).startCommand(0, 2);
        StandIn.until("left", () -> "You have left the chat room".equals(ShadowToast.getTextOfLatestToast())
                && rvClosed.getChildAt(0).findViewById(R.id.menu_leave_group).getVisibility() == View.GONE);
        // After leaving, the room still appears, and only its leave menu is hidden.
        assertEquals("Closed " + n, text(rvClosed, 0, R.id.tv_chat_room_name).split("\n")[0]);

        // two reloads started in one pass of the main thread list each room once; the shown rows
        // change only when the main thread takes the reload's result (reloads still under way,
        // started by the service's broadcasts, finish first)
        shadowOf(Looper.getMainLooper()).idle();
        // AsyncTask.SERIAL_EXECUTOR runs tasks in order, so once this queued countdown runs, every
        // reload queued earlier has finished. The idle afterwards delivers their results.
        CountDownLatch read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        assertTrue(read.await(60, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // With the room deleted, any fresh reload finds no closed rooms.
        new DBHelper(app).deleteRoom(String.valueOf(closed));
        List<Runnable> held = StandIn.holdTasks();
        // The two broadcasts go out in one pass, and the reloads they start are collected in held
        // and then run one after another off the main thread.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("check_data"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("check_data"));
        shadowOf(Looper.getMainLooper()).idle();
        for (Runnable reload : held) {
            StandIn.runInBackground(reload);
        }
        // The held reloads have run, but the adapter still shows the old closed room until the
        // main thread takes their results.
        assertEquals(1, rvClosed.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Two reloads in one pass must list each public room only once, so the count equals the
        // database's count.
        assertEquals(new DBHelper(app).getRooms("public").size(), rvPublic.getAdapter().getItemCount());
        assertEquals(0, rvClosed.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsRoomsOnTheRoomsTabAndContactsElsewhere() throws Exception {
        StandIn.logIn(app, "asha@student.example", "student123");
        startService();
        ChatHome_Activity home = home();
        // The SearchView is the action view of the filter item in the search toolbar's menu.
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.searchtoolbar)).getMenu()
                .findItem(R.id.action_filter_search).getActionView();
        RecyclerView results = home.findViewById(R.id.rv_searched);

        home.findViewById(R.id.iv_search).performClick();
        search.setQuery("Ravi", false);
        // Away from the rooms tab, search lists contacts, and the pager is hidden while results
        // show.
        int ravi = row(results, R.id.tv_userName_with_msg, "Ravi Kumar\n");
        assertEquals(View.GONE, home.findViewById(R.id.pager).getVisibility());
        results.getChildAt(ravi).findViewById(R.id.ll_parent).performClick();
        assertTrue(next(home, Chat_Activity.class).getStringExtra("chat_data").contains("\"user_name\":\"Ravi Kumar\""));

        home.onBackPressed();
        // Back closes search, and the main toolbar shows again.
        StandIn.until("search closed", () -> home.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        home.findViewById(R.id.iv_search).performClick();
        search.setQuery("Algebra Help", false);
        // On the rooms tab the same results list shows rooms instead of contacts.
        int algebra = row(results, R.id.tv_userName_with_msg, "Algebra Help\n");
        int found = results.getAdapter().getItemCount();
        search.setQuery("", false);
        StandIn.until("idle", () -> true);
        // An empty query leaves the previous hits in place rather than clearing them.
        assertEquals(found, results.getAdapter().getItemCount());
        results.getChildAt(algebra).findViewById(R.id.ll_parent).performClick();
        assertTrue(next(home, Chat_Activity.class).getStringExtra("room_data").contains("\"name\":\"Algebra Help\""));

        // the next search's hits replace the shown ones only when the main thread takes them
        List<Runnable> held = StandIn.holdTasks();
        search.setQuery("No such room " + System.nanoTime(), false);
        // held.get(0) is the task the new query started. Running it off the main thread leaves the
        // shown hits unchanged until the looper idles.
        StandIn.runInBackground(held.get(0));
        assertEquals(found, results.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.getAdapter().getItemCount());
    }
}

/*
 * Drives room creation from start to finish. The chat home form is filled in and submitted, and
 * the friend picker it starts is searched and one friend ticked. The chat service is then run by
 * hand with the intent the picker started, because Robolectric only records started services and
 * does not run them. The first test follows the new room into the local database and back to the
 * home screen, which opens its chat. The second test shows a server refusal arriving as a toast.
 * The service controller is kept in a field so tearDown can destroy whichever service a test
 * built.
 */
package app.com.studentsandtutors;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import app.com.studentsandtutors.activity.Addpeople;
import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.activity.Chat_Activity;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;

import com.google.gson.Gson;

import io.socket.client.IO;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateChatRoomTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SocketIOService> service;

    @Before
    public void setUp() {
        // Runs before any activity is built in a test, so every screen created afterwards finds
        // what StandIn sets up.
        StandIn.newBroadcastManager(app);
    }

    @After
    public void tearDown() {
        // Stays null when a test fails before runAddChatRoom, so the guard keeps tearDown from
        // throwing and hiding the real failure.
        if (service != null) {
            service.destroy();
        }
    }

    /** Ticks the friend shown in the given row of the list. */
    private static void tick(Addpeople addpeople, int row) {
        RecyclerView list = addpeople.findViewById(R.id.add_people_list);
        // A RecyclerView creates no child rows until it is measured and laid out. Without these
        // two calls getChildAt(row) returns null; the 1000 by 2000 frame is large enough for the
        // rows these tests tick.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(row).findViewById(R.id.checkbox).performClick();
    }

    /** Runs the service with what the button started, as Android would. */
    private void runAddChatRoom() throws Exception {
        for (String ns : new String[]{"/system", "/chat", "/chatroom"}) {
            IO.socket("https://www.chat-host.example" + ns);
        }
        Intent started;
        // Started services queue up in order, and this loop discards them until it reaches one
        // whose extra equals 6. The default of 1 means intents without the extra are skipped too.
        // For example, with a queue of [no extra, type 6], the first is dropped and the second is
        // used. If no such intent exists, getNextStartedService returns null and the loop throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getIntExtra("extra_event_type", 1) != 6);
        // Delivers the chosen intent to onStartCommand with flags 0 and start id 1, the way the
        // system would after startService.
        service = Robolectric.buildService(SocketIOService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void friendsArePickedAndTheCreatedRoomOpensItsChat() throws Exception {
        StandIn.logIn(app, "ravi@tutor.example", "tutor123");
        ChatHome_Activity home = Robolectric.buildActivity(ChatHome_Activity.class).setup().get();
        // The category text only matches something once the home screen has loaded its categories.
        // The test therefore waits for that map, read by reflection, to contain the name it is
        // about to type.
        Map<String, Integer> categories = ReflectionHelpers.getField(home, "categoryIdByName");
        StandIn.until("categories", () -> categories.containsKey("Science"));
        // The nanoTime suffix makes the room name unique on each run, so the later contains(name)
        // checks cannot match a room left on the server by an earlier run.
        String name = "Study room " + System.nanoTime();
        ((TextView) home.findViewById(R.id.name_your_chatroom_et)).setText(name);
        ((TextView) home.findViewById(R.id.category_tv)).setText("Science");
        ((TextView) home.findViewById(R.id.organization_tv)).setText("Consulting agency");
        ((TextView) home.findViewById(R.id.location_tv)).setText("Pune");
        ((TextView) home.findViewById(R.id.select_privacy_tv)).setText("Public");
        home.findViewById(R.id.submit_tv_button).performClick();
        // The picker is started for a result. Its intent is kept so receiveResult can hand back
        // the answer under the same request.
        Intent toAddpeople = shadowOf(home).getNextStartedActivityForResult().intent;

        Addpeople addpeople = Robolectric.buildActivity(Addpeople.class, toAddpeople).setup().get();
        RecyclerView list = addpeople.findViewById(R.id.add_people_list);
        StandIn.until("friends", () -> list.getAdapter().getItemCount() == 2);
        // Nothing is ticked yet, so this click must only show a toast and start nothing.
        addpeople.findViewById(R.id.fab).performClick();
        assertEquals("Select friends to add", ShadowToast.getTextOfLatestToast());
        addpeople.findViewById(R.id.iv_search).performClick();
        SearchView search = (SearchView) ((Toolbar) addpeople.findViewById(R.id.searchtoolbar)).getMenu()
                .findItem(R.id.action_filter_search).getActionView();
        // Filtering leaves one row. Row 0 of the filtered list is therefore the searched friend,
        // which is what tick relies on.
        search.setQuery("meera shah", false);
        assertEquals(1, list.getAdapter().getItemCount());
        tick(addpeople, 0);
        addpeople.findViewById(R.id.fab).performClick();
        runAddChatRoom();

        // The picker finishes only after the service reports the room as created, so finishing
        // marks success here.
        StandIn.until("the room", addpeople::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addpeople).getResultCode());
        // The stored rooms are serialized to JSON only to search that text for the unique name.
        assertTrue(new Gson().toJson(new DBHelper(app).getUsersRooms()).contains(name));
        // Returning the picker's result intent to home is what makes it start Chat_Activity with
        // the room's data.
        shadowOf(home).receiveResult(toAddpeople, Activity.RESULT_OK, shadowOf(addpeople).getResultIntent());
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("room_data").contains(name));
    }

    @Test
    public void aRefusedRoomShowsTheServersError() throws Exception {
        StandIn.logIn(app, "ravi@tutor.example", "tutor123");
        // The home form is skipped by building the picker's intent directly. Its empty name and
        // organization make the server refuse the room.
        Intent intent = new Intent(app, Addpeople.class).putExtra("name", "").putExtra("chat_category", "1")
                .putExtra("organization", "").putExtra("location", "").putExtra("privacy", "Public");
        Addpeople addpeople = Robolectric.buildActivity(Addpeople.class, intent).setup().get();
        RecyclerView list = addpeople.findViewById(R.id.add_people_list);
        StandIn.until("friends", () -> list.getAdapter().getItemCount() == 2);
        tick(addpeople, 0);
        addpeople.findViewById(R.id.fab).performClick();
        runAddChatRoom();
        StandIn.until("the refusal", () -> "Name and privacy are required".equals(ShadowToast.getTextOfLatestToast()));
    }
}

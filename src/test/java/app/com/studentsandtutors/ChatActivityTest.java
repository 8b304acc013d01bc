/*
 * Exercises the chat screen end to end through the StandIn helper. Before each test, a second user
 * logs in to supply a token for his own sockets, then the app user logs in, and a SocketIOService
 * syncs history into DBHelper. Tests open Chat_Activity with a Gson-encoded extra and drive it
 * through its views. They read what is shown by binding every adapter row, and what is stored
 * through DBHelper. Robolectric only records started services, so forward must follow each send
 * for the service to emit it. StandIn.until then polls for the echoed outcome.
 */
package app.com.studentsandtutors;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.com.studentsandtutors.activity.Chat_Activity;
import app.com.studentsandtutors.activity.Detail_Activity;
import app.com.studentsandtutors.activity.ImageActivity;
import app.com.studentsandtutors.activity.Image_Video_ViewActivity;
import app.com.studentsandtutors.adapter.MessagesAdapter;
import app.com.studentsandtutors.chat.model.AddChatroom_Response;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.model.MessageObjectString;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.pickerlib.image.ImagePicker;
import app.com.studentsandtutors.pickerlib.image.ImagePickerActivity;

import com.google.gson.Gson;

import io.socket.client.Socket;

import net.alhazmy13.gota.GotaResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat screen, one-to-one and room, as Asha (the app) with Ravi as the second user on his own
 * socket; the intents the screen starts are handed to a SocketIOService the test drives.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private Application app;
    private DBHelper db;
    private SocketIOService service;
    /**
     * The second user's global token, taken before the app user logs in; the app user is the
     * account the screens run as.
     */
    private String ravi;
    private final List<Socket> sockets = new ArrayList<>();
    /**
     * Grows with each onStartCommand call, numbering starts as Android would.
     */
    private int startId;

    @Before
    public void logInAndSync() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ravi = StandIn.logIn(app, "ravi@tutor.example", "tutor123").getGlobal_token();
        StandIn.logIn(app, "asha@student.example", "student123");
        db = new DBHelper(app);
        db.getWritableDatabase();
        service = Robolectric.buildService(SocketIOService.class).create().get();
        // Every test starts only after checkMessage finds message "8", so the synced history is in
        // the database.
        StandIn.until("history synced", () -> db.checkMessage("8"));
    }

    @After
    public void stop() {
        // Stops the service and every socket this test opened, so no connection carries over into
        // the next test.
        service.onDestroy();
        for (Socket socket : sockets) {
            socket.disconnect();
        }
    }

    /** Hands the intents the app started to the service, as Android would. */
    private void forward() {
        Intent intent;
        // Each getNextStartedService call consumes one recorded intent, so this loop empties the
        // queue. Anything started after it returns needs another forward.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private Socket raviOn(String namespace) throws Exception {
        Socket socket = StandIn.socket(namespace, ravi);
        sockets.add(socket);
        return socket;
    }

    /**
     * Encodes data as JSON under the given extra, the form the screen reads; setup() runs the
     * activity through resume.
     */
    private Chat_Activity open(String extra, Object data) {
        return Robolectric.buildActivity(Chat_Activity.class, new Intent(app, Chat_Activity.class)
                .putExtra(extra, new Gson().toJson(data))).setup().get();
    }

    /** Each row of the chat list, bound as the RecyclerView binds it. */
    private static List<RecyclerView.ViewHolder> rows(Activity chat) {
        return rows(chat, R.id.rv_chats);
    }

    /**
     * Binds every position into a fresh holder instead of reading on-screen children, so all rows
     * are covered regardless of layout or scrolling.
     */
    private static List<RecyclerView.ViewHolder> rows(Activity activity, int list) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(
                    (ViewGroup) activity.findViewById(list), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    /**
     * Flattens a view to the text of its visible TextViews in tree order, each followed by a '|'.
     * Hidden subtrees add nothing; for example, a row that shows only a day header gives "Today|".
     * Any other leaf view gives an empty string.
     */
    private static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static List<String> texts(Activity chat) {
        return texts(chat, R.id.rv_chats);
    }

    private static List<String> texts(Activity activity, int list) {
        List<String> texts = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(activity, list)) {
            texts.add(text(row.itemView));
        }
        return texts;
    }

    /**
     * Returns the first row whose text contains the fragment, or null, which is how the tests
     * detect a removed row.
     */
    private static View row(Activity chat, String containing) {
        for (RecyclerView.ViewHolder row : rows(chat)) {
            if (text(row.itemView).contains(containing)) {
                return row.itemView;
            }
        }
        return null;
    }

    /**
     * Counts rows that contain part, not the number of occurrences.
     */
    private static int count(List<String> texts, String part) {
        int n = 0;
        for (String text : texts) {
            n += text.contains(part) ? 1 : 0;
        }
        return n;
    }

    /**
     * Collects messages of the one-to-one thread with user "2" whose text contains part, across
     * every day group of the map.
     */
    private List<MessageObjectString> stored(String part) {
        List<MessageObjectString> found = new ArrayList<>();
        for (List<MessageObjectString> day : db.getUserMessagesTest(app, "2", "0").values()) {
            for (MessageObjectString message : day) {
                if (message.getMessage().contains(part)) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    /**
     * Matches the whole text and returns the first hit, or null while the message is not yet
     * stored.
     */
    private MessageObjectString roomStored(int room, String text) {
        for (List<MessageObjectString> day : db.getUserMessagesChatRoom(app, Integer.toString(room), "0").values()) {
            for (MessageObjectString message : day) {
                if (message.getMessage().equals(text)) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Types the text and taps send, as a user would.
     */
    private void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void directChatShowsHistoryByDateSendsAndReceivesLive() throws Exception {
        // A message dated yesterday is stored before the screen opens, so it must appear under a
        // "Yesterday" header of its own after the older days.
        MessageObjectString old = new MessageObjectString();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        old.setId(999999);
        old.setFrom(2);
        old.setTo(1);
        old.setMessage("From yesterday");
        old.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(yesterday.getTime()));
        db.saveMessage(app, "Ravi Kumar", old);

        Chat_Activity chat = open("chat_data", db.getUser(2));
        assertEquals("Ravi Kumar", ((TextView) chat.findViewById(R.id.tv_username)).getText().toString());
        StandIn.until("history shown", () -> count(texts(chat), "Thank you, that helped a lot!") == 1);
        List<String> history = texts(chat);
        List<String> older = new ArrayList<>();
        for (String row : history) {
            // Older day headers are rows made only of a full date followed by '|'. The synced
            // history spans exactly two such days, and the first of them heads the list.
            if (row.matches("\\d\\d [A-Za-z]{3} 2024\\|")) {
                older.add(row);
            }
        }
        assertEquals(history.toString(), 2, older.size());
        assertTrue(history.toString(), history.indexOf(older.get(0)) == 0 && history.get(1).startsWith("Hello Ravi"));
        assertTrue(history.toString(), history.indexOf("Yesterday|") > history.indexOf(older.get(1))
                && count(history.subList(history.indexOf("Yesterday|"), history.size()), "From yesterday|") == 1);

        // Sending an empty field must start no service.
        send(chat, "");
        assertNull(shadowOf(app).getNextStartedService());

        // The cursor is put at the end, so the first emoji in the grid is appended after the
        // trailing space.
        chat.findViewById(R.id.iv_emoji).performClick();
        GridView emoji = (GridView) shadowOf(app).getLatestPopupWindow().getContentView();
        // nanoTime makes each text unique, so counts are not confused by messages already on the
        // server.
        String text = "Hello " + System.nanoTime() + " ";
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        ((EditText) chat.findViewById(R.id.et_msg)).setSelection(text.length());
        emoji.performItemClick(null, 0, 0);
        assertEquals(text + "\uD83D\uDE00", ((EditText) chat.findViewById(R.id.et_msg)).getText().toString());
        chat.findViewById(R.id.tv_send).performClick();

        // Before the service runs at all, the field is cleared and the message is shown and stored
        // once.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_msg)).getText().toString());
        List<String> shown = texts(chat);
        assertEquals(1, count(shown, text.trim()));
        assertTrue(shown.toString(), shown.contains("Today|"));
        assertEquals(1, stored(text.trim()).size());
        // The server echo fills in the server id on the same stored row. Counts still at 1 show
        // that the echo updates the row instead of adding a duplicate.
        forward();
        StandIn.until("server id from the echo", () -> stored(text.trim()).get(0).getServerId() != null);
        assertEquals(1, stored(text.trim()).size());
        assertEquals(1, count(texts(chat), text.trim()));

        String reply = "Reply " + System.nanoTime();
        // A message from the other user's socket must appear live, on the left side.
        raviOn("/chat").emit("send_user_message", new JSONObject().put("message", reply).put("to_user_id", 1));
        StandIn.until("live message", () -> count(texts(chat), reply) == 1);
        assertEquals(View.VISIBLE, row(chat, reply).findViewById(R.id.rl_left).getVisibility());
    }

    /** The gallery's side of a pick: the MediaStore row of one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it without a handle on the provider instance Robolectric
         * creates.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture file, readable through the content resolver as on a device. */
    private void writePicture(File file) throws Exception {
        // Writes a small real PNG so that decoding, previewing and uploading all work on actual
        // pixels.
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        readable(Uri.fromFile(file), file);
    }

    /** Robolectric's content resolver reads no files by itself. */
    private void readable(Uri uri, File file) {
        // The supplier opens a fresh stream on every request, so the file can be read more than
        // once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Checks that the screen asked for exactly this permission, then grants it and replays the
     * callback with the given request code, as the system would after the user accepts.
     */
    private void grant(Activity activity, int requestCode, String permission) {
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** ImageActivity previews the picture, its send returns to the chat, which uploads and sends it. */
    private String previewAndSend(Chat_Activity chat, String path) throws Exception {
        // The preview was started for a result with the picked path. Its send finishes it with a
        // result, which receiveResult hands back to the chat. The chat then uploads the file and
        // stores a message whose text is a server path under /media/chats/. That stored text is
        // returned.
        ShadowActivity.IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(path, preview.intent.getStringExtra("IMAGE_PATH"));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, preview.intent).setup().get();
        image.findViewById(R.id.tv_preview_send).performClick();
        assertTrue(image.isFinishing());
        shadowOf(chat).receiveResult(preview.intent, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        String name = new File(path).getName();
        StandIn.until("picture message", () -> stored(name).size() == 1);
        // Stripping the last path segment leaves only the folder for comparison.
        assertEquals("/media/chats/", stored(name).get(0).getMessage().replaceAll("[^/]*$", ""));
        forward();
        StandIn.until("picture echoed", () -> stored(name).get(0).getServerId() != null);
        return stored(name).get(0).getMessage();
    }

    private Intent tapMedia(Chat_Activity chat, int side) {
        // Drains earlier started activities, so the intent returned below belongs to this tap on
        // the last row.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            continue;
        }
        List<RecyclerView.ViewHolder> rows = rows(chat);
        rows.get(rows.size() - 1).itemView.findViewById(side).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void picturesAreUploadedAndSentAndMediaOpenTheViewerOrDownload() throws Exception {
        Chat_Activity chat = open("chat_data", db.getUser(2));
        StandIn.until("history shown", () -> rows(chat).size() > 0);

        // The screen's own gallery pick uses ACTION_PICK, and the Gallery provider maps the
        // returned content URI to this file's path.
        File picked = new File(app.getCacheDir(), System.nanoTime() + "_gallery.png");
        writePicture(picked);
        Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        chat.findViewById(R.id.iv_attach).performClick();
        grant(chat, 1, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
        previewAndSend(chat, picked.getPath());

        // A fake camera app is registered so the capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chat.findViewById(R.id.iv_camera).performClick();
        grant(chat, 3, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app and writes the picture to the external Pictures file named
        // by EXTRA_OUTPUT.
        File photo = new File(app.getExternalFilesDir("Pictures"), output.getLastPathSegment());
        writePicture(photo);
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
        String taken = previewAndSend(chat, photo.getPath());

        // An own image is on the right side; the viewer intent carries the type and a URL ending
        // with the stored message text.
        Intent view = tapMedia(chat, R.id.iv_image_right);
        assertEquals("image", view.getStringExtra("type"));
        assertTrue(view.getStringExtra("bundle_data").endsWith(taken));
        Image_Video_ViewActivity viewer = Robolectric.buildActivity(Image_Video_ViewActivity.class, view).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.video_view).getVisibility());
        StandIn.until("picture from its URL", () -> ((ImageView) viewer.findViewById(R.id.iv_image)).getDrawable() != null);

        Socket raviChat = raviOn("/chat");
        // A video path from the other user opens the viewer with video_view shown and the image
        // hidden.
        raviChat.emit("send_user_message", new JSONObject().put("message", "/media/chats/" + System.nanoTime() + "_clip.mp4").put("to_user_id", 1));
        StandIn.until("video message", () -> rows(chat).get(rows(chat).size() - 1).itemView.findViewById(R.id.rl_left).getVisibility() == View.VISIBLE);
        view = tapMedia(chat, R.id.iv_image_left);
        assertEquals("video", view.getStringExtra("type"));
        Image_Video_ViewActivity video = Robolectric.buildActivity(Image_Video_ViewActivity.class, view).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_view).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.iv_image).getVisibility());

        // For a document with write permission denied, the tap opens nothing. Once the permission
        // is granted through request code 2, exactly one download is queued for a URI ending with
        // the path.
        String doc = "/media/chats/" + System.nanoTime() + "_notes.pdf";
        int before = rows(chat).size();
        raviChat.emit("send_user_message", new JSONObject().put("message", doc).put("to_user_id", 1));
        StandIn.until("document message", () -> rows(chat).size() == before + 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(tapMedia(chat, R.id.iv_image_left));
        grant(chat, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst() && queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith(doc));
    }

    /**
     * Turns a history map into a sorted string of day keys, each followed by its sorted ids, such
     * as "[a[3, 5], b[7]]". Two readers can then be compared regardless of map order or message
     * order.
     */
    private static String days(HashMap<String, List<MessageObjectString>> history) {
        List<String> days = new ArrayList<>();
        for (String day : history.keySet()) {
            List<Integer> ids = new ArrayList<>();
            for (MessageObjectString message : history.get(day)) {
                ids.add(message.getId());
            }
            Collections.sort(ids);
            days.add(day + ids);
        }
        Collections.sort(days);
        return days.toString();
    }

    @Test
    public void historyIsShownFromTheMainThreadAndAMessageSentBeforeItLoadsIsKept() throws Exception {
        // Background work the screen queues is held, so the screen is open before its history has
        // loaded.
        List<Runnable> held = StandIn.holdTasks();
        Chat_Activity chat = open("chat_data", db.getUser(2));
        String early = "Early " + System.nanoTime();
        send(chat, early);
        // A message sent before the history loads is shown at once.
        assertEquals(1, count(texts(chat), early));
        int shown = rows(chat).size();
        // Running the held load on a background thread must not touch the rows. The history
        // appears only once the main looper runs.
        StandIn.runInBackground(held.get(0));
        assertEquals(shown, rows(chat).size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(texts(chat), "Thank you, that helped a lot!"));

        // the reader of every day at once gives the days and messages that the per-day reader gives
        assertEquals(days(db.getUserMessagesTest(app, "2", "0")), days(db.getUserMessagesNew(app, "2", "0")));
    }

    @Test
    public void threadAdapterHeadsEachDayOnceInWhateverOrderRowsBind() {
        // Three messages: two on one day and one on the next, with the middle one from the other
        // side.
        List<MessageObjectString> thread = new ArrayList<>();
        for (String at : new String[]{"01-03 10:00", "01-03 11:00", "02-03 09:00"}) {
            MessageObjectString message = new MessageObjectString();
            message.setMessage("At " + at);
            message.setCreatedAt(at);
            message.setType("1");
            message.setMe(thread.size() != 1);
            thread.add(message);
        }
        MessagesAdapter adapter = new MessagesAdapter(app, thread);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        String[] headers = new String[3];
        // Binding out of order and binding position 1 a second time must still head only positions
        // 0 and 2 with their day.
        for (int position : new int[]{2, 1, 0, 1}) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(row, position);
            headers[position] = text(row.itemView.findViewById(R.id.tv_date));
        }
        assertEquals("[01-03|, , 02-03|]", Arrays.toString(headers));
    }

    @Test
    public void aMissingAvatarStillLetsTheScreenIn() throws Exception {
        ChatObject contact = db.getUser(2);
        // The avatar path points to no file. The screen postpones its enter transition until the
        // avatar loads, and the test waits for the framework's postponed flag to clear.
        contact.setUserAvatar("media/avatars/none-" + System.nanoTime() + ".png");
        Chat_Activity chat = open("chat_data", contact);
        Object transition = ReflectionHelpers.getField(chat, "mActivityTransitionState");
        StandIn.until("the transition", () -> !ReflectionHelpers.<Boolean>getField(transition, "mIsEnterPostponed"));
    }

    @Test
    public void ownMessagesAreDeletedThroughTheApiOrOnlyLocally() throws Exception {
        Chat_Activity chat = open("chat_data", db.getUser(2));
        StandIn.until("history shown", () -> rows(chat).size() > 0);
        String known = "Known " + System.nanoTime();
        String unknown = "Unknown " + System.nanoTime();
        // The first message reaches the server and gets a server id. The second message's service
        // intent is consumed without being forwarded, so it never does.
        send(chat, known);
        forward();
        StandIn.until("server id", () -> stored(known).get(0).getServerId() != null);
        send(chat, unknown);
        shadowOf(app).getNextStartedService(); // never reaches the server

        for (String text : new String[]{known, unknown}) {
            // A long press opens a dialog whose item 0 deletes. Both rows disappear locally, but
            // only the message the server knows shows the "Deleted" toast.
            row(chat, text).findViewById(R.id.rl_right).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            StandIn.until("row gone", () -> row(chat, text) == null);
            assertEquals(0, stored(text).size());
            assertEquals(text.equals(known), ShadowToast.showedToast("Deleted"));
            ShadowToast.reset();
        }
    }

    @Test
    public void roomChatSendsReceivesShowsDetailsAndLeaves() throws Exception {
        final String[] created = new String[1];
        // Captures the response the service broadcasts after it creates the room.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                created[0] = intent.getStringExtra("add_chatroom_filter");
            }
        }, new IntentFilter("add_chatroom_filter"));
        String name = "Room " + System.nanoTime();
        // The service is driven directly with the event type and the room JSON the app would send.
        service.onStartCommand(new Intent(app, SocketIOService.class).putExtra("extra_event_type", 6).putExtra("bundle_data",
                new JSONObject().put("name", name).put("privacy", "private").put("user_ids", new org.json.JSONArray().put(2)).toString()), 0, ++startId);
        StandIn.until("room created", () -> created[0] != null);
        // The test stores the created room itself, then finds it by its unique name among private
        // rooms.
        db.insertRoom(app, Collections.singletonList(new Gson().fromJson(created[0], AddChatroom_Response.class).getRoom()));
        Room room = null;
        for (Room r : db.getRooms("private")) {
            room = name.equals(r.getName()) ? r : room;
        }
        int id = room.getId();

        Socket raviRoom = raviOn("/chatroom");
        raviRoom.emit("send_chatroom_message", new JSONObject().put("message", "First from Ravi").put("chat_room_id", id));
        // A last active time for the room shows that the other user's message has been stored.
        StandIn.until("room message stored", () -> !db.getRoomLastActiveTime(Integer.toString(id)).isEmpty());

        Chat_Activity chat = open("room_data", room);
        assertEquals(name, ((TextView) chat.findViewById(R.id.tv_username)).getText().toString());
        // Row 0 is a header with the room name, both members and the last active time; the first
        // message is row 2.
        StandIn.until("room history", () -> rows(chat).size() == 3);
        String header = texts(chat).get(0);
        assertTrue(header, header.contains(name) && header.contains("Ravi Kumar") && header.contains("Asha Verma")
                && header.contains(db.getRoomLastActiveTime(Integer.toString(id))));
        assertTrue(texts(chat).get(2).contains("First from Ravi"));

        final String[] heard = new String[1];
        raviRoom.on("chatroom_receive_message", args -> heard[0] = args[0].toString());
        String mine = "Mine " + System.nanoTime();
        send(chat, mine);
        forward();
        // After forward, the other socket hears the message and the stored row gets its server id.
        // A live reply then appears while the own message is still shown only once.
        StandIn.until("Ravi hears it", () -> heard[0] != null && heard[0].contains(mine));
        StandIn.until("own row numbered by the server", () -> roomStored(id, mine).getServerId() != null);
        String his = "Live " + System.nanoTime();
        raviRoom.emit("send_chatroom_message", new JSONObject().put("message", his).put("chat_room_id", id));
        StandIn.until("live room message", () -> count(texts(chat), his) == 1);
        assertEquals(1, count(texts(chat), mine));

        chat.findViewById(R.id.ll_top).performClick();
        // The member load is held, so the details screen opens with the list as it was. The held
        // load runs in the background, and the list changes only once the main looper idles.
        List<Runnable> held = StandIn.holdTasks();
        Detail_Activity details = Robolectric.buildActivity(Detail_Activity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        int shown = rows(details, R.id.rv_members_list).size();
        StandIn.runInBackground(held.get(0));
        assertEquals(shown, rows(details, R.id.rv_members_list).size());
        ShadowPausedAsyncTask.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, ((TextView) details.findViewById(R.id.tv_chat_room_name)).getText().toString());
        assertEquals("Created by Asha Verma", ((TextView) details.findViewById(R.id.tv_chat_room_owner)).getText().toString());
        StandIn.until("picture", () -> ((ImageView) details.findViewById(R.id.iv_profile_image)).getDrawable() != null);
        List<String> members = texts(details, R.id.rv_members_list);
        // The first member row is a count header; only the creator's row carries the Admin marker.
        assertTrue(members.get(0).startsWith("2 members|"));
        assertTrue(members.toString(), members.contains("Asha Verma|Admin|") && members.contains("Ravi Kumar||"));

        chat.findViewById(R.id.iv_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Leaving through the menu, then forwarding, must hide the send bar, show the not-allowed
        // notice and raise both leave toasts.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_leave_group));
        forward();
        StandIn.until("left", () -> chat.findViewById(R.id.tv_chat_not_allowed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.ll_send_chat).getVisibility());
        StandIn.until("member_left", () -> ShadowToast.showedToast(app.getString(R.string.p_you_left_room)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.p_successfully_left_room)));
    }

    @Test
    public void imagePickerFromThePermissionCallbackLeadsToThePreview() throws Exception {
        Chat_Activity chat = open("chat_data", db.getUser(2));
        // The permission callback is invoked directly with a response built by reflection that
        // grants everything. Request 7 must open the ImagePicker.
        chat.onRequestBack(7, ReflectionHelpers.callConstructor(GotaResponse.class,
                ReflectionHelpers.ClassParameter.from(int[].class, new int[]{PackageManager.PERMISSION_GRANTED})));
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImagePicker.IMAGE_PICKER_REQUEST_CODE, picker.requestCode);
        ImagePickerActivity picking = Robolectric.buildActivity(ImagePickerActivity.class, picker.intent).setup().get();
        // Item 1 of the chooser is the gallery; the chat asked for multiple selection.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(picking).getNextStartedActivityForResult().intent;
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(picked);
        Uri uri = Uri.parse("content://test.gallery/picked");
        readable(uri, picked);
        shadowOf(picking).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        // SaveImages runs as an AsyncTask, so the test waits until the picker finishes. The source
        // is a PNG but the saved path ends in .jpg, which shows the picker re-encoded it.
        StandIn.until("picture saved", picking::isFinishing);
        List<String> paths = (List<String>) shadowOf(picking).getResultIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH);
        assertTrue(paths.get(0).endsWith(".jpg"));
        shadowOf(chat).receiveResult(picker.intent, shadowOf(picking).getResultCode(), shadowOf(picking).getResultIntent());
        previewAndSend(chat, paths.get(0));
    }
}

/*
 * Runs one chat screen in either of two modes: a one-to-one chat with another user, picked when
 * the launch extras hold "chat_data", or a group chat room, picked from "room_data". Stored
 * history is read off the main thread from DBHelper into consolidatedList, the single list
 * MessagesAdapterTest draws, as an optional room header followed by date rows and message rows.
 * Sending saves the message locally first, then hands its JSON to SocketIOService with an
 * event-type extra and appends it to the list. Incoming messages, leave results and deletions come
 * back as local broadcasts, registered in onResume and unregistered in onPause. Images go from
 * camera or gallery to a preview screen, then a multipart upload whose returned path is sent as a
 * picture message.
 */
package app.com.studentsandtutors.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.adapter.MessagesAdapterTest;
import app.com.studentsandtutors.chat.enums.MessageType;
import app.com.studentsandtutors.chat.model.ChatDeleteRequest;
import app.com.studentsandtutors.chat.model.ChatDelete_Response;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.model.Member_Left;
import app.com.studentsandtutors.chat.model.MessageObjectString;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.helper.ProgressRequestBody;
import app.com.studentsandtutors.interfaces.ChatDeleteListener;
import app.com.studentsandtutors.interfaces.ChatRoomClickListener;
import app.com.studentsandtutors.models.DateItem;
import app.com.studentsandtutors.models.GeneralItem;
import app.com.studentsandtutors.models.HeaderItem;
import app.com.studentsandtutors.models.ListItem;
import app.com.studentsandtutors.models.Response_ImageUpload;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;
import app.com.studentsandtutors.pickerlib.image.ImagePicker;
import app.com.studentsandtutors.util.FileUtils;
import app.com.studentsandtutors.util.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;

import okhttp3.MultipartBody;

import org.apache.commons.lang3.text.WordUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Besides handling its own clicks, the activity is the callback target for the adapter's delete
 * and download taps, for Gota permission results and for upload progress from ProgressRequestBody.
 */
public class Chat_Activity extends BaseActivity implements View.OnClickListener, ChatDeleteListener,
        ChatRoomClickListener, Gota.OnRequestPermissionsBack, ProgressRequestBody.UploadCallbacks {

    /**
     * This same list instance is handed to the adapter at creation, so every add, remove or clear
     * here must be followed by a notify call. Row positions sent back by the adapter are indexes
     * into this list.
     */
    List<ListItem> consolidatedList = new ArrayList<>();
    MessagesAdapterTest adapter;

    EmojIconActions emojIcon;
    private ImageView imageView;

    ImageView iv_emoji, iv_back, iv_menu, iv_camera, iv_attach;
    TextView tv_send, tv_username, tv_no_messages, tv_chat_not_allowed;
    EmojiconEditText et_msg;
    LinearLayout ll_top, ll_send_chat;
    LinearLayout ll_parent;
    RecyclerView rv_chats;
    LinearLayoutManager manager;
    DBHelper dbHelper;

    /**
     * Keys are the date strings from dbHelper.getDate; addItemToList uses them only to decide
     * whether a new date row is needed. It starts empty, so a message added before the history has
     * loaded finds it set; getData.onPostExecute adds the history's days.
     */
    HashMap<String, List<MessageObjectString>> groupedHashMap = new LinkedHashMap<>();

    CircleImageView civ_user_image;
    FrameLayout layout_circle;
    ChatObject chatData;
    Room room;
    Data userData;
    String path;
    ProgressBar progress_bar;

    private boolean loading = true;
    Context context;

    /**
     * Passed to both history queries as a string; this class never changes it from 0, so each load
     * starts at the first stored message.
     */
    int offset = 0;
    /**
     * True only when the screen was opened with room data. It picks the event type (5 for a room,
     * 2 for one-to-one), the history query, the receiver checks and which running flag is set in
     * MyApplication.
     */
    boolean roomData = false;
    /**
     * Set by scaleImage to the file the scaled JPEG was written to.
     */
    private File mMediaFile;

    /**
     * Codes 1 and 3 each serve twice, once for the permission request and once for the activity
     * launched after it is granted; these arrive through different callbacks, so the reuse does
     * not clash. Code 2 is used only for the storage permission that guards downloads, and 1234 is
     * the preview screen.
     */
    private int PICK_IMAGE_REQUEST = 1, DOWNLOAD_FILE = 2, CAMERA_REQUEST = 3;
    /**
     * Holds the image chosen last, whether by camera, gallery or ImagePicker. onMediaSelected
     * passes it to the preview, and the preview's OK result uploads whatever it still holds.
     */
    private String selectedMediaPath;

    /**
     * This keeps the relative document path while WRITE_EXTERNAL_STORAGE is pending, so
     * onRequestPermissionsResult can resume the download.
     */
    String docUrl = "";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this call precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_);

        // This holds the enter transition until the avatar is ready. It is resumed through
        // scheduleStartPostponedTransition from Glide's onResourceReady, or its onException when
        // the avatar fails to load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
        }
        context = this;
        dbHelper = new DBHelper(context);
        // The stored user JSON supplies the current user's id (kept as a string and parsed to int
        // where needed), names, type and API token.
        userData = new Gson().fromJson(AppPreferences.getUserDetails(context), Data.class);

        tv_chat_not_allowed = (TextView) findViewById(R.id.tv_chat_not_allowed);
        ll_send_chat = (LinearLayout) findViewById(R.id.ll_send_chat);

        imageView = (ImageView) findViewById(R.id.iv_image_left);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        iv_emoji = (ImageView) findViewById(R.id.iv_emoji);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_msg = (EmojiconEditText) findViewById(R.id.et_msg);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_attach = (ImageView) findViewById(R.id.iv_attach);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_no_messages = (TextView) findViewById(R.id.tv_no_messages);
        rv_chats = (RecyclerView) findViewById(R.id.rv_chats);
        civ_user_image = (CircleImageView) findViewById(R.id.civ_user_image);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        tv_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
        iv_attach.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_emoji.setOnClickListener(this);
        ll_top.setOnClickListener(this);

        layout_circle = (FrameLayout) findViewById(R.id.layout_circle);

        // contentEquals is exact and case-sensitive, so only the value "Student" gets the student
        // ring and any other type gets the tutor ring.
        if (userData.getUser_type().contentEquals("Student")) {
            layout_circle.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_transparent_stroke_student));
        } else {
            layout_circle.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_transparent_stroke_tutor));
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Mode is decided by which extra is present: with "chat_data" the screen is
            // one-to-one, otherwise "room_data" is parsed. With no extras at all, neither object
            // is set and roomData stays false.
            if (b.getString("chat_data") != null) {
                chatData = new Gson().fromJson(b.getString("chat_data"), ChatObject.class);
                // capitalize upper-cases the first letter of each space-separated word, so "ann
                // lee" is shown as "Ann Lee".
                tv_username.setText(WordUtils.capitalize(chatData.getUserName()));

                try {
                    // Both listener methods return false, so Glide still puts the loaded image, or
                    // the app logo on error, into the view after the transition is scheduled.
                    Glide.with(context)
                            .load("https://www.learning-hub.example/" + chatData.getUserAvatar())
                            .error(R.mipmap.app_logo)
                            .dontAnimate()
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target, boolean isFirstResource) {
                                    scheduleStartPostponedTransition(civ_user_image);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    scheduleStartPostponedTransition(civ_user_image);
                                    return false;
                                }
                            })
                            .into(civ_user_image);
                } catch (Exception e) {

                }
            } else {
                room = new Gson().fromJson(b.getString("room_data"), Room.class);
                // Member names and last-active time are filled from the local database by the room
                // id as a string, replacing whatever the passed JSON held.
                room.setMembersNameList(dbHelper.getRoomMembersName(Integer.toString(room.getId())));
                room.setLastActive(dbHelper.getRoomLastActiveTime(Integer.toString(room.getId())));

                tv_username.setText(WordUtils.capitalize(room.getName()));

                roomData = true;

                // The header is added before the history task starts, so it stays at index 0 with
                // date and message rows following it.
                HeaderItem headerItem = new HeaderItem();
                headerItem.setRoom(room);

                consolidatedList.add(headerItem);

                // When the local mapping says the current user is not in this room, the input bar
                // is hidden and the not-allowed notice shown; the leave receivers later switch to
                // the same state.
                if (!dbHelper.checkMapping(Integer.toString(room.getId()), userData.getUser_id())) {
                    ll_send_chat.setVisibility(View.GONE);
                    tv_chat_not_allowed.setVisibility(View.VISIBLE);
                } else {
                    ll_send_chat.setVisibility(View.VISIBLE);
                    tv_chat_not_allowed.setVisibility(View.GONE);
                }

                try {
                    Glide.with(context)
                            .load("https://www.learning-hub.example/" + room.getAvatar())
                            .error(R.mipmap.app_logo)
                            .dontAnimate()
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target, boolean isFirstResource) {
                                    scheduleStartPostponedTransition(civ_user_image);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    scheduleStartPostponedTransition(civ_user_image);
                                    return false;
                                }
                            })
                            .into(civ_user_image);
                } catch (Exception e) {

                }
            }
        }

        // Ties the emoji toggle button to the message field inside the parent layout; the keyboard
        // listener is registered with empty handlers.
        emojIcon = new EmojIconActions(this, ll_parent, et_msg, iv_emoji);
        emojIcon.ShowEmojIcon();
        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
            }

            @Override
            public void onKeyboardClose() {
            }
        });
        emojIcon.addEmojiconEditTextList(et_msg);

        manager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the input
        // bar.
        manager.setStackFromEnd(true);
        manager.setSmoothScrollbarEnabled(false);

        rv_chats.setLayoutManager(manager);
        // The adapter receives the mode flag and this activity as its click listener, through
        // which the myOnClick callbacks arrive.
        adapter = new MessagesAdapterTest(context, consolidatedList, roomData, this);
        rv_chats.setAdapter(adapter);

        // Started only after the adapter is set, because onPostExecute hands the loaded rows to
        // the adapter.
        new getData().execute();

        rv_chats.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Waits for the avatar's next pre-draw so the transition starts with the image in place. The
     * listener removes itself first, so it fires once, and returning true lets that frame draw.
     * Both Glide callbacks call this, so a failed load still releases the postponed transition.
     */
    private void scheduleStartPostponedTransition(final CircleImageView civ_user_image) {
        civ_user_image.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public boolean onPreDraw() {
                        civ_user_image.getViewTreeObserver().removeOnPreDrawListener(this);
                        supportStartPostponedEnterTransition();
                        return true;
                    }
                });
    }

    /**
     * Dispatches on which view was tapped, compared by identity with the fields bound in onCreate.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View view) {
        if (view.equals(tv_send)) {
            // The emptiness check uses the untrimmed text while the trimmed text is sent, so "  hi
            // " goes out as "hi".
            if (!TextUtils.isEmpty(et_msg.getText().toString())) {
                if (!roomData) {
                    // 2 and 5 are the event types SocketIOService reads under "extra_event_type"
                    // for a direct message and a room message.
                    sendMessage(2, MessageType.TEXT, et_msg.getText().toString().trim());
                } else {
                    sendMessageChatRoom(5, MessageType.TEXT, et_msg.getText().toString().trim());
                }
                et_msg.setText("");
            }
        } else if (view.equals(iv_back)) {
            // finishAfterTransition runs the shared-element exit on Lollipop and later; finish
            // then covers older versions as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            }
            finish();
        } else if (view.equals(iv_menu)) {
            // A new popup is built on every tap, so item states are worked out again each time
            // from the current mode and mapping.
            PopupMenu popup = new PopupMenu(this, iv_menu);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_chat_activity, popup.getMenu());

            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        // Removes this room's local data by its id as a string, empties the list
                        // and closes the screen.
                        case R.id.menu_clear_room: {
                            dbHelper.deleteRoom(Integer.toString(room.getId()));
                            consolidatedList.clear();
                            adapter.notifyDataSetChanged();
                            finish();
                            break;
                        }
                        case R.id.menu_leave_group: {
                            // Event type 7 with the room id asks SocketIOService to leave the
                            // room; the outcome comes back through the "leave_chatroom_filter"
                            // broadcast handled by receiverLeftRoom.
                            Intent service = new Intent(context, SocketIOService.class);
                            service.putExtra("extra_event_type", 7);
                            service.putExtra("bundle_data", Integer.toString(room.getId()));
                            context.startService(service);
                            break;
                        }
                        case R.id.menu_delete_all: {
                            // No message id is set, and deleteChat's success handler treats a null
                            // id as "clear everything" for the user or room named here.
                            ChatDeleteRequest request = new ChatDeleteRequest();
                            if (roomData) {
                                request.setChat_type("chatroom");
                                request.setChat_room_id(Integer.toString(room.getId()));
                            } else {
                                request.setUser_id(Integer.toString(chatData.getUser_id()));
                            }
                            deleteChat(request);
                            break;
                        }
                        default:
                            break;
                    }
                    return false;
                }
            });
            if (roomData) {
                // The expression equals roomData && mapped, and roomData is already true in this
                // branch, so leaving is enabled exactly when the user is still mapped to the room.
                popup.getMenu().findItem(R.id.menu_leave_group).setEnabled(!(!roomData || !dbHelper.checkMapping(Integer.toString(room.getId()), userData.getUser_id())));
                popup.getMenu().findItem(R.id.menu_clear_room).setEnabled(roomData);
            } else {
                popup.getMenu().findItem(R.id.menu_leave_group).setVisible(false);
            }
            // These run after the mode branch above, so in both modes delete-all ends disabled and
            // clear-room ends hidden.
            popup.getMenu().findItem(R.id.menu_delete_all).setEnabled(false);
            popup.getMenu().findItem(R.id.menu_clear_room).setVisible(false);
        } else if (view.equals(iv_attach)) {
            // Without read access the gallery is not opened; the request's result in
            // onRequestPermissionsResult opens it once granted.
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_IMAGE_REQUEST);
            } else {
                showFileChooser();
            }
        } else if (view.equals(iv_camera)) {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                android.Manifest.permission.CAMERA
                        }, CAMERA_REQUEST);
            } else {
                captureImageFromCamera();
            }
        } else if (view.equals(ll_top)) {
            if (roomData) {
                Bundle b = new Bundle();
                b.putString("bundle_data", new Gson().toJson(room));
                switchActivity(Detail_Activity.class, b);
            }
        }
    }

    private void getCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    /**
     * Opens the system picker over external image content; the chosen content URI returns to
     * onActivityResult under PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, PICK_IMAGE_REQUEST);
    }


    /**
     * Each code resumes the action that asked for the permission; a denial does nothing. Only the
     * first result is read, since every request here asks for one permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImageFromCamera();
            }
        } else if (requestCode == PICK_IMAGE_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFileChooser();
            }
        } else if (requestCode == DOWNLOAD_FILE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The full address is rebuilt from the relative path saved in docUrl before the
                // permission dialog appeared.
                downloadFile("https://www.learning-hub.example/" + docUrl);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("VisibleForTests")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled, so a cancelled camera, gallery or preview leaves the screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The camera wrote its image into the file whose path captureImageFromCamera
                // stored in selectedMediaPath, so the preview can open at once without reading the
                // result intent.
                onMediaSelected();
            }

            // When an Image is picked
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
                    && data != null && data.getData() != null) {

                Uri picUri = data.getData();

                try {
                    // getPath turns the content URI into a file path; a null path leaves
                    // selectedMediaPath unchanged and opens no preview, and any exception is only
                    // printed.
                    path = getPath(picUri);
                    if (path != null) {
                        selectedMediaPath = path;
                        onMediaSelected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE) {
                // Paths come back as a string list under EXTRA_IMAGE_PATH; only the first entry is
                // checked and previewed.
                List<String> mImgPaths = (List<String>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH);
                if (mImgPaths.get(0) != null && !mImgPaths.get(0).isEmpty()) {
                    selectedMediaPath = mImgPaths.get(0);
                    onMediaSelected();
                } else {
                    Toast.makeText(this, "not received", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1234) {
                // An OK result from the preview started by onMediaSelected uploads the path still
                // held in selectedMediaPath, not one read from the result intent.
                uploadImage(selectedMediaPath);
            }
        }
    }

    public void saveImageToInternalStorage(Bitmap image) {

    }

    /**
     * Shows a progress dialog, sends the file as multipart part "file", and on a reply with a body
     * sends the first entry of the returned data list as a picture message. The dialog is hidden
     * on both response and failure; only failure shows a toast.
     */
    private void uploadImage(String path) {
        showProgressDialog(getString(R.string.please_wait_sometime));

        File file = new File(path);

        MultipartBody.Part filePart = MultipartBody.Part.createFormData(
                "file", file.getName(),
                new ProgressRequestBody(file, "image/*", this));

        // The token comes from a fresh parse of the stored user details, the same source userData
        // was read from.
        Data mData = new Gson().fromJson(AppPreferences.getUserDetails(this), Data.class);
        ApiInterface service =
                ServiceGenerator.createMultiPartRequest(ApiInterface.class, mData.getGlobal_token());

        Call<Response_ImageUpload> call = service.uploadImage(filePart);
        call.enqueue(new retrofit2.Callback<Response_ImageUpload>() {
            @Override
            public void onResponse(@NonNull Call<Response_ImageUpload> call,
                                   @NonNull Response<Response_ImageUpload> response) {

                if (response.body() != null) {
                    Response_ImageUpload responseImageUpload = response.body();
                    if (!roomData) {
                        sendMessage(2, MessageType.PICTURE,
                                responseImageUpload != null ? responseImageUpload.getData().get(0) : null);
                    } else {
                        sendMessageChatRoom(5, MessageType.PICTURE,
                                responseImageUpload != null ? responseImageUpload.getData().get(0) : null);
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onFailure(@NonNull Call<Response_ImageUpload> call, @NonNull Throwable t) {
                hideProgressDialog();
                Toast.makeText(Chat_Activity.this, getString(R.string.some_thing_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the MediaStore DATA column of the first row for the URI. loadInBackground runs
     * synchronously on the calling thread here, and getColumnIndexOrThrow throws if the column is
     * missing, which the caller catches.
     */
    private String getPath(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null,
                null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * The message is stored first so its local row id can serve as both id and extraData (as a
     * string) in the JSON given to SocketIOService. Only then is it added to the screen.
     * receiverMessage ignores any message whose extraData is set.
     */
    private void sendMessageChatRoom(int eventType, MessageType messageType, String message) {
        MessageObjectString chat = new MessageObjectString();
        chat.setMessage(message);
        chat.setMe(true);
        // The stored user id is a string; a value that does not parse as an int throws
        // NumberFormatException here.
        chat.setUser_id(Integer.parseInt(userData.getUser_id()));
        chat.setChat_room_id(room.getId());
        // Uses local device time, and addItemToList groups the message by the date derived from
        // this string.
        chat.setCreatedAt(getFormattedDate());
        chat.setType(Integer.toString(messageType.getValue()));

        long localId = dbHelper.saveMessageChatRoom(getUserFullName(), chat);

        chat.setId((int) localId);
        chat.setExtraData(Long.toString(localId));

        Intent service = new Intent(this, SocketIOService.class);
        service.putExtra("extra_event_type", eventType);
        service.putExtra("extra_data", new Gson().toJson(chat));
        startService(service);
        addItemToList(chat);
    }

    /**
     * Same save-then-send order as the room version, but addressed by from and to user ids instead
     * of a room id.
     */
    private void sendMessage(int eventType, MessageType messageType, String message) {
        MessageObjectString chat = new MessageObjectString();
        chat.setMessage(message);
        chat.setMe(true);
        chat.setFrom(Integer.parseInt(userData.getUser_id()));
        chat.setTo(chatData.getUser_id());
        chat.setCreatedAt(getFormattedDate());
        chat.setType(Integer.toString(messageType.getValue()));

        long localId = dbHelper.saveMessage(context, getUserFullName(), chat);

        chat.setId((int) localId);
        chat.setExtraData(Long.toString(localId));

        Intent service = new Intent(this, SocketIOService.class);
        service.putExtra("extra_event_type", eventType);
        service.putExtra("extra_data", new Gson().toJson(chat));
        startService(service);
        addItemToList(chat);
    }

    /**
     * Joins the non-null name parts with single spaces: first "Ann", middle null and last "Lee"
     * give "Ann Lee"; with first null and last "Lee" the result is " Lee" with a leading space.
     */
    private String getUserFullName() {
        StringBuilder name = new StringBuilder();

        if (userData.getFirst_name() != null) {
            name.append(userData.getFirst_name());
        }

        if (userData.getMiddle_name() != null) {
            name.append(" ").append(userData.getMiddle_name());
        }

        if (userData.getLast_name() != null) {
            name.append(" ").append(userData.getLast_name());
        }

        return name.toString();
    }

    /**
     * Formats the current local time with the pattern "yyyy-MM-dd HH:mm:ss" in the device's
     * default locale.
     */
    private String getFormattedDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(Calendar.getInstance().getTime());
    }

    /**
     * Groups by the date string dbHelper.getDate derives from createdAt. A date not yet in the map
     * gets a new date row before the message row; a known date adds only the message row. Rows are
     * always appended at the end, then the whole list is redrawn and scrolled to the last row.
     */
    private void addItemToList(MessageObjectString chat) {
        if (chat != null) {
            boolean keyExists = false;
            // The map only records which dates exist; for a known date the message is not added to
            // that date's stored list.
            if (!groupedHashMap.containsKey(dbHelper.getDate(chat.getCreatedAt()))) {
                List<MessageObjectString> list = new ArrayList<>();
                list.add(chat);
                groupedHashMap.put(dbHelper.getDate(chat.getCreatedAt()), list);
            } else {
                keyExists = true;
            }

            if (!keyExists) {
                DateItem dateItem = new DateItem();
                dateItem.setDate(dbHelper.getDate(chat.getCreatedAt()));
                consolidatedList.add(dateItem);

                GeneralItem generalItem = new GeneralItem();
                generalItem.setPojoOfJsonArray(chat);
                consolidatedList.add(generalItem);
            } else {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setPojoOfJsonArray(chat);
                consolidatedList.add(generalItem);
            }

            adapter.notifyDataSetChanged();
            scrollToListBottom();
        }
    }

    @Override
    public void myOnClick(String tag, String extraData, int position) {
    }

    private void scrollToListBottom() {
        // Scrolls to the last index, the row just appended or the newest loaded message.
        rv_chats.scrollToPosition(consolidatedList.size() - 1);
    }

    /**
     * Queues the file with the system DownloadManager over Wi-Fi or mobile data but not while
     * roaming, visible in the downloads list. The name is the current time in milliseconds plus
     * the extension after the last dot of the address, so ".../notes.pdf" is saved as
     * "SnT/<millis>.pdf" under public Downloads.
     */
    private void downloadFile(String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SnT/" + System.currentTimeMillis() + url.substring(url.lastIndexOf(".", url.length() - 1)));
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
        // The toast is shown once the request is built, without waiting for the download.
        Toast.makeText(context, "Your file will be downloaded shortly in the Downloads folder.", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onRequestBack(int requestId, @NonNull GotaResponse gotaResponse) {
        if (gotaResponse.isAllGranted()) {
            new ImagePicker.Builder(this)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .compressLevel(ImagePicker.ComperesLevel.HARD)
                    .directory(ImagePicker.Directory.DEFAULT)
                    .extension(ImagePicker.Extension.JPG)
                    .scale(800, 600)
                    .allowMultipleImages(true)
                    .enableDebuggingMode(true)
                    .build();
        }
    }

    @Override
    public void onProgressUpdate(int percentage) {
        Log.d("log", "Progress: " + percentage);
        setProgressUpdate(percentage);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onFinish() {
        Log.d("log", "Progress completed");
    }

    /**
     * This reads the history off the main thread into rows of its own, which onPostExecute
     * appends after any header on the main thread. Row order follows the key order of the map
     * DBHelper returns.
     */
    @SuppressLint("StaticFieldLeak")
    class getData extends AsyncTask<Void, Void, List<ListItem>> {

        /**
         * Filled on the background thread and read in onPostExecute; it is replaced with an empty
         * map when the database returns null, so putAll there always has a map to copy.
         */
        HashMap<String, List<MessageObjectString>> read;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shown here is hidden in onPostExecute once the rows reach the adapter.
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ListItem> doInBackground(Void... params) {
            List<ListItem> rows = new ArrayList<>();

            if (!roomData) {
                // A one-to-one thread is looked up by the other user's id, a room by its room id,
                // each with the offset as a string.
                read = dbHelper.getUserMessagesTest(context, Integer.toString(chatData.getUser_id()), Integer.toString(offset));
            } else {
                read = dbHelper.getUserMessagesChatRoom(context, Integer.toString(room.getId()), Integer.toString(offset));
            }
            if (read != null) {
                // Each date key yields one date row followed by that date's messages in list
                // order.
                for (final String date : read.keySet()) {

                    DateItem dateItem = new DateItem();
                    dateItem.setDate(date);
                    rows.add(dateItem);

                    for (MessageObjectString messageObjectString : read.get(date)) {
                        GeneralItem generalItem = new GeneralItem();
                        generalItem.setPojoOfJsonArray(messageObjectString);
                        rows.add(generalItem);
                    }
                }
            } else {
                read = new LinkedHashMap<>();
            }
            return rows;
        }

        @Override
        protected void onPostExecute(List<ListItem> chatlist) {
            super.onPostExecute(chatlist);
            // On the main thread, the history's days join the map and its rows join consolidatedList,
            // the list the adapter holds.
            groupedHashMap.putAll(read);
            consolidatedList.addAll(chatlist);
            try {
                // If addList throws, the exception is printed and the spinner stays visible, since
                // hiding it comes after the call.
                adapter.addList(consolidatedList);
                progress_bar.setVisibility(View.GONE);
                scrollToListBottom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles "new_message_filter" broadcasts, whose JSON arrives under the same key. In
     * one-to-one mode a message is kept only when it passes between the current user and the
     * partner in either direction: with me 10 and partner 20, from 10 to 20 or 20 to 10 is added,
     * and from 20 to 30 is dropped.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageObjectString data = new Gson().fromJson(intent.getStringExtra("new_message_filter"), MessageObjectString.class);

            if (!roomData) {
                if ((data.getFrom() == Integer.parseInt(userData.getUser_id()) && data.getTo() == chatData.getUser_id()) ||
                        (data.getTo() == Integer.parseInt(userData.getUser_id()) && data.getFrom() == chatData.getUser_id())) {

                    // The sender decides the side the message is drawn on, the type is derived
                    // from the message text, and createdAt is reformatted so addItemToList can
                    // take its date.
                    data.setMe(data.getFrom() == Integer.parseInt(userData.getUser_id()));
                    data.setType(dbHelper.getMessageType(data.getMessage()));
                    data.setCreatedAt(AppPreferences.formatDate(data.getCreatedAt()));

                    addItemToList(data);
                }
            } else {
                // In room mode, messages with no sender or sent by the current user are skipped,
                // because own messages were already added when sent. The rest must also carry this
                // room's id.
                if (data.getFrom_user() != null && !Integer.toString(data.getFrom_user().getId()).contentEquals(userData.getUser_id() + ""))
                    if (data.getChat_room_id() == room.getId()) {
                        data.setMe(data.getUser_id() == Integer.parseInt(userData.getUser_id()));
                        data.setType(dbHelper.getMessageType(data.getMessage()));
                        data.setCreatedAt(AppPreferences.formatDate(data.getCreatedAt()));
                        data.setSenderName(AppPreferences.getContactName(data.getFrom_user()));

                        addItemToList(data);
                    }
            }
        }
    };

    private BroadcastReceiver mPreviousMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Handles the reply to the leave request started from the menu. When the extra contains
     * "true", the local mapping for the broadcast room id is removed, so later checkMapping calls
     * report the user as gone, and the input bar is hidden.
     */
    private BroadcastReceiver receiverLeftRoom = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("leave_chatroom_filter").contains("true")) {
                String roomId = intent.getStringExtra("bundle_data");
                dbHelper.deleteMapping(roomId, userData.getUser_id());
                Toast.makeText(context, getString(R.string.p_successfully_left_room), Toast.LENGTH_SHORT).show();
                ll_send_chat.setVisibility(View.GONE);
                tv_chat_not_allowed.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, getString(R.string.some_thing_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Reacts only in room mode, when the member who left is the current user in this room. It
     * hides the input bar but leaves the local mapping unchanged.
     */
    private BroadcastReceiver receiverMemberLeft = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Member_Left memberLeft = new Gson().fromJson(intent.getStringExtra("member_left"), Member_Left.class);

            if (roomData && memberLeft.getChat_room_id() == room.getId() && memberLeft.getUser_id() == Integer.parseInt(userData.getUser_id())) {
                Toast.makeText(context, getString(R.string.p_you_left_room), Toast.LENGTH_SHORT).show();
                ll_send_chat.setVisibility(View.GONE);
                tv_chat_not_allowed.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles "check_data" broadcasts. A missing extra parses to null and is ignored, and messages
     * carrying extraData are skipped, which is how sendMessage and sendMessageChatRoom tag their
     * own messages.
     */
    private BroadcastReceiver receiverMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageObjectString message = new Gson().fromJson(intent.getStringExtra("Message"), MessageObjectString.class);

            if (message != null) {
                if (message.getExtraData() == null)
                    addItemToList(message);
            }
        }
    };

    /**
     * Unregisters the four receivers registered in onResume, so broadcasts arriving while paused
     * never reach this screen, and clears the running-activity reference and the flag for the
     * current mode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverLeftRoom);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverMemberLeft);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverMessage);
        MyApplication.setRunningActivity(null);
        if (!roomData) MyApplication.setRunning(false);
        else MyApplication.setChatRoomRunning(false);
    }

    /**
     * Registering here and unregistering in onPause keeps the receivers live only while the screen
     * is in the foreground. The MyApplication flags are set to match the mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("new_message_filter"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiverLeftRoom,
                new IntentFilter("leave_chatroom_filter"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiverMemberLeft,
                new IntentFilter("member_left"));

        LocalBroadcastManager.getInstance(context).registerReceiver(receiverMessage,
                new IntentFilter("check_data"));
        MyApplication.setRunningActivity(this);
        if (!roomData) MyApplication.setRunning(true);
        else MyApplication.setChatRoomRunning(true);
    }

    /**
     * Shows the spinner and asks SocketIOService for messages with the given event type and count
     * under "message_count".
     */
    private void getMoreMessages(int eventType, int id) {
        progress_bar.setVisibility(View.VISIBLE);
        Intent service = new Intent(this, SocketIOService.class);
        service.putExtra("extra_event_type", eventType);
        service.putExtra("message_count", id);
        startService(service);
    }

    /**
     * "bundle_data" carries a single-message delete request from the adapter. An id of "0" means
     * the row had no server id, so the database is asked by local id. If a server id is now
     * stored, the server delete runs; if not, the message is deleted locally and removed at its
     * position. For local id 15 with stored server id "0", only the local row and list entry go.
     */
    @Override
    public void myOnClick(String tag, String data) {
        if (tag.contentEquals("bundle_data")) {
            ChatDeleteRequest request = new Gson().fromJson(data, ChatDeleteRequest.class);

            if (request.getId().contentEquals("0")) {
                // "user" selects the one-to-one message tables; any other type uses the chat-room
                // tables.
                if (request.getChat_type().contentEquals("user")) {
                    if (!dbHelper.getMessagesServerId(Integer.toString(request.getLocalId())).contentEquals("0")) {
                        request.setId(dbHelper.getMessagesServerId(Integer.toString(request.getLocalId())));
                        deleteChat(request);
                    } else {
                        dbHelper.deleteLocalMessage(Integer.toString(request.getLocalId()));
                        consolidatedList.remove(request.getPosition());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (!dbHelper.getChatRoomMessagesServerId(Integer.toString(request.getLocalId())).contentEquals("0")) {
                        request.setId(dbHelper.getChatRoomMessagesServerId(Integer.toString(request.getLocalId())));
                        deleteChat(request);
                    } else {
                        dbHelper.deleteChatRoomLocalMessage(Integer.toString(request.getLocalId()));
                        consolidatedList.remove(request.getPosition());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                deleteChat(request);
            }
        } else if (tag.contentEquals("Tutor")) {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                docUrl = data;
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, DOWNLOAD_FILE);
            } else {
                docUrl = data;
                downloadFile("https://www.learning-hub.example/" + data);
            }
        }
    }

    /**
     * Sends the delete request with the user's token and a progress dialog that is hidden on every
     * outcome. On a true status, a non-null id deletes that one message by server id and removes
     * the row at the position in the request; a null id clears all of the user's or room's
     * messages and the whole list. A false status shows an error toast; a network failure only
     * prints the error.
     */
    private void deleteChat(final ChatDeleteRequest data) {
        showProgressDialog(getString(R.string.please_wait_sometime));
        ApiInterface apiInterface = ServiceGenerator.createMultiPartRequest(ApiInterface.class, userData.getGlobal_token());

        Call<ChatDelete_Response> call = apiInterface.deleteChat(data);
        call.enqueue(new retrofit2.Callback<ChatDelete_Response>() {
            @Override
            public void onResponse(@NonNull Call<ChatDelete_Response> call, @NonNull Response<ChatDelete_Response> response) {

                Log.d("log", "Delete chat request: " + new Gson().toJson(data));
                Log.d("log", "Delete chat response: " + new Gson().toJson(response.body()));
                hideProgressDialog();
                if (response.body() != null) {
                    ChatDelete_Response deleteResponse = response.body();
                    if (deleteResponse.getStatus()) {
                        Toast.makeText(Chat_Activity.this, "Deleted", Toast.LENGTH_SHORT).show();
                        if (data.getChat_type().contentEquals("user")) {
                            if (data.getId() != null) {
                                dbHelper.deleteMessage(data.getId());
                                consolidatedList.remove(data.getPosition());
                                adapter.notifyDataSetChanged();
                            } else {
                                dbHelper.deleteAllUserMessages(data.getUser_id(), userData.getUser_id());
                                consolidatedList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (data.getId() != null) {
                                dbHelper.deleteChatRoomMessage(data.getId());
                                consolidatedList.remove(data.getPosition());
                                adapter.notifyDataSetChanged();
                            } else {
                                dbHelper.deleteAllChatRoomMessages(data.getChat_room_id());
                                consolidatedList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        Toast.makeText(Chat_Activity.this, getString(R.string.some_thing_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChatDelete_Response> call, @NonNull Throwable t) {
                t.printStackTrace();
                hideProgressDialog();
            }
        });
    }


    /**
     * Scales the file to the current size of imageView, writes it as JPEG at quality 100 to a new
     * media file kept in mMediaFile, then recycles the bitmap.
     */
    public void scaleImage(String file) {
        Bitmap bitmap = null;
        if (imageView != null) {
            bitmap = ImageUtils.scaleDownImage(file, imageView.getWidth(),
                    imageView.getHeight());
        }

        try {
            mMediaFile = FileUtils.makeMediaFile(this, true);
            FileOutputStream fileOutputStream = new FileOutputStream(mMediaFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }


    /**
     * Runs only if some app can handle image capture. The target file's path is stored in
     * selectedMediaPath before launch because the camera writes the full image there and
     * onActivityResult reads that path, not the result intent. The authority string has to match
     * the FileProvider declared in the manifest.
     */
    private void captureImageFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = FileUtils.makeMediaFile(this, true);
            if (photoFile != null) {
                selectedMediaPath = photoFile.getAbsolutePath();
                Uri uri = FileProvider.getUriForFile(this, "app.com.studentsandtutors.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }


    private void onMediaSelected() {
        // preview before upload
        Intent intent = new Intent(this, ImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_PATH", selectedMediaPath);

        intent.putExtras(bundle);
        // Request code 1234 routes the preview's result back to onActivityResult, where an OK
        // result starts uploadImage.
        startActivityForResult(intent, 1234);
    }
}

/*
 * Shows the user's chat rooms from the local database in three horizontal lists, public, private
 * and closed, each with its own adapter and its own section that hides when empty. The
 * getChatRooms task reads all three room types off the main thread, then refills the shared lists
 * and refreshes the adapters. Clicks come back through myOnClick: a leave request goes to
 * SocketIOService, and any other click opens Chat_Activity with the room as JSON. Local
 * broadcasts, listened to only between onResume and onPause, trigger reloads after rooms are left,
 * members leave or data changes.
 */
package app.com.studentsandtutors.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.activity.Chat_Activity;
import app.com.studentsandtutors.adapter.ChatRooms_Adapter;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.helper.SpacesItemDecoration;
import app.com.studentsandtutors.interfaces.ChatRoomClickListener;
import app.com.studentsandtutors.listeners.FragmentInteractionListener;
import app.com.studentsandtutors.models.responseModels.Data;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ChatRooms_Fragment extends BaseFragment implements ChatRoomClickListener, View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private FragmentInteractionListener mListener;

    /**
     * These same list objects are given to the adapters in onViewCreated. getChatRooms refills
     * them in place with clear and addAll, and myOnClick indexes them by the adapter position.
     */
    List<Room> listPublic = new ArrayList<>();
    List<Room> listPrivate = new ArrayList<>();
    List<Room> listClosed = new ArrayList<>();

    ChatRooms_Adapter adapterClosed;
    ChatRooms_Adapter adapterPrivate;
    ChatRooms_Adapter adapterPublic;

    RecyclerView rv_private, rv_public, rv_closed;
    Context context;

    ImageView iv_private_room_previous, iv_private_room_next,
            iv_public_room_previous, iv_public_room_next,
            iv_closed_room_previous, iv_closed_room_next;

    /**
     * Parsed from stored preferences in onViewCreated; receiverLeftRoom uses its user id when
     * deleting a room mapping.
     */
    Data userData;
    TextView tv_no_public_chatroom, tv_no_private_chatroom, tv_no_closed_chatroom;

    /**
     * Created in onViewCreated before the first load; every reload task and receiverLeftRoom
     * depend on it being set.
     */
    DBHelper dbHelper;

    public ChatRooms_Fragment() {
        // Required empty public constructor
    }


    /**
     * The values go into the arguments bundle, so onCreate can read them back when the fragment is
     * recreated.
     */
    public static ChatRooms_Fragment newInstance(String param1, String param2) {
        ChatRooms_Fragment fragment = new ChatRooms_Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat_rooms_new, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentInteractionListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity becomes the context for the adapters, the database helper, the service
        // intents and the LocalBroadcastManager calls in onResume and onPause.
        context = getActivity();
        userData = new Gson().fromJson(AppPreferences.getUserDetails(context), Data.class);

        rv_private = (RecyclerView) view.findViewById(R.id.rv_private);
        rv_public = (RecyclerView) view.findViewById(R.id.rv_public);
        rv_closed = (RecyclerView) view.findViewById(R.id.rv_closed);

        iv_private_room_previous = (ImageView) view.findViewById(R.id.iv_private_room_previous);
        iv_private_room_next = (ImageView) view.findViewById(R.id.iv_private_room_next);
        iv_public_room_previous = (ImageView) view.findViewById(R.id.iv_public_room_previous);
        iv_public_room_next = (ImageView) view.findViewById(R.id.iv_public_room_next);
        iv_closed_room_previous = (ImageView) view.findViewById(R.id.iv_closed_room_previous);
        iv_closed_room_next = (ImageView) view.findViewById(R.id.iv_closed_room_next);

        findView(R.id.add_people).setOnClickListener(this);

        adapterClosed = new ChatRooms_Adapter(context, this, listClosed, "closed");
        adapterPrivate = new ChatRooms_Adapter(context, this, listPrivate, "private");
        adapterPublic = new ChatRooms_Adapter(context, this, listPublic, "public");

        // All six paging arrows start hidden, and nothing else in this class shows them.
        iv_private_room_previous.setVisibility(View.GONE);
        iv_private_room_next.setVisibility(View.GONE);
        iv_public_room_previous.setVisibility(View.GONE);
        iv_public_room_next.setVisibility(View.GONE);
        iv_closed_room_previous.setVisibility(View.GONE);
        iv_closed_room_next.setVisibility(View.GONE);

        rv_public.setAdapter(adapterPublic);
        rv_private.setAdapter(adapterPrivate);
        rv_closed.setAdapter(adapterClosed);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._6sdp);

        rv_private.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        rv_public.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        rv_closed.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        // Each list scrolls horizontally with the same item spacing.
        rv_closed.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv_private.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv_public.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // Must be created before the task below, because doInBackground calls dbHelper straight
        // away.
        dbHelper = new DBHelper(context);

        // Initial load of all three lists.
        new getChatRooms().execute();
    }

    @Override
    public void myOnClick(String tag, String extraData, int position) {
        // For "leave_room", extraData names the list that position belongs to. Any other tag is
        // itself the list name; for example tag "private" with position 1 sends
        // listPrivate.get(1).
        if (tag.contentEquals("leave_room")) {
            Intent service = new Intent(context, SocketIOService.class);
            // 7 = leave chat room event
            service.putExtra("extra_event_type", 7);

            if (extraData.contentEquals("public")) {
                service.putExtra("bundle_data", Integer.toString(listPublic.get(position).getId()));
            } else if (extraData.contentEquals("private")) {
                service.putExtra("bundle_data", Integer.toString(listPrivate.get(position).getId()));
            } else if (extraData.contentEquals("closed")) {
                service.putExtra("bundle_data", Integer.toString(listClosed.get(position).getId()));
            }

            // receiverLeftRoom listens for the "leave_chatroom_filter" action that reports the
            // outcome.
            context.startService(service);

        } else {
            Bundle b = new Bundle();

            if (tag.contentEquals("public")) {
                // The whole Room is serialized to JSON under "room_data". An unmatched tag still
                // opens Chat_Activity, but with an empty bundle.
                b.putString("room_data", new Gson().toJson(listPublic.get(position)));
            } else if (tag.contentEquals("private")) {
                b.putString("room_data", new Gson().toJson(listPrivate.get(position)));
            } else if (tag.contentEquals("closed")) {
                b.putString("room_data", new Gson().toJson(listClosed.get(position)));
            }

            switchActivity(Chat_Activity.class, b);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class getPrivateChatRooms extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class getClosedChatRooms extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reloads all three room lists: the database is read on a worker thread, then the shown lists
     * are replaced and the layout is updated on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class getChatRooms extends AsyncTask<Void, Void, Void> {

        /**
         * The lists are per task, so every execution keeps its own snapshot until onPostExecute
         * copies it into the shared lists.
         */
        List<Room> readPublic, readClosed, readPrivate;

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads each room type from the local database on a worker thread into the task's own
            // lists, so the lists the adapters show keep their old rows meanwhile.
            readPublic = dbHelper.getRooms("public");
            readClosed = dbHelper.getRooms("closed");
            readPrivate = dbHelper.getRooms("private");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On the main thread, each reload replaces the shown rows rather than adding to them.
            listPublic.clear();
            listClosed.clear();
            listPrivate.clear();
            listPublic.addAll(readPublic);
            listClosed.addAll(readClosed);
            listPrivate.addAll(readPrivate);

            // Each section is shown only when its list has at least one room. For example, 2
            // public, 0 closed and 1 private rooms hide only closed_layout.
            if (listPublic.size() == 0) {
                findView(R.id.public_layout).setVisibility(View.GONE);
            } else {
                findView(R.id.public_layout).setVisibility(View.VISIBLE);
            }

            if (listClosed.size() == 0) {
                findView(R.id.closed_layout).setVisibility(View.GONE);
            } else {
                findView(R.id.closed_layout).setVisibility(View.VISIBLE);
            }

            if (listPrivate.size() == 0) {
                findView(R.id.private_layout).setVisibility(View.GONE);
            } else {
                findView(R.id.private_layout).setVisibility(View.VISIBLE);
            }

            // With all three lists empty, the rooms area is swapped for add_room_layout. A single
            // room in any list brings the rooms area back and hides the add prompt.
            if (listPublic.size() == 0 && listClosed.size() == 0 && listPrivate.size() == 0) {
                findView(R.id.rooms_layout).setVisibility(View.GONE);
                findView(R.id.add_room_layout).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.rooms_layout).setVisibility(View.VISIBLE);
                findView(R.id.add_room_layout).setVisibility(View.GONE);
            }

            // The adapters are refreshed only after the lists and the visibility are final, so
            // each one redraws from the new rows.
            adapterPublic.notifyDataSetChanged();
            adapterClosed.notifyDataSetChanged();
            adapterPrivate.notifyDataSetChanged();
        }
    }

    /**
     * Only the add_people view is given this listener. The host must be a ChatHome_Activity, whose
     * create-chatroom panel is then shown.
     */
    @Override
    public void onClick(View view) {
        ((ChatHome_Activity) getActivity()).ll_create_chatroom.setVisibility(View.VISIBLE);
    }


    /**
     * Handles the result of a leave request. An extra whose text contains "true" counts as
     * success; both outcomes reload the lists, so the shown rooms always match the database
     * afterwards.
     */
    private BroadcastReceiver receiverLeftRoom = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra("leave_chatroom_filter").contains("true")) {
                String roomId = intent.getStringExtra("bundle_data");

                // The local room-to-user mapping is removed on the main thread before the reload
                // starts, so getChatRooms no longer finds the room.
                dbHelper.deleteMapping(roomId, userData.getUser_id());

                Toast.makeText(context, getString(R.string.p_successfully_left_room), Toast.LENGTH_SHORT).show();

                new getClosedChatRooms().execute();
                new getPrivateChatRooms().execute();
                new getChatRooms().execute();
            } else {
                Toast.makeText(context, getString(R.string.some_thing_wrong), Toast.LENGTH_SHORT).show();

                new getClosedChatRooms().execute();
                new getPrivateChatRooms().execute();
                new getChatRooms().execute();
            }
        }
    };

    /**
     * Another member leaving a room only triggers a reload from the local database.
     */
    private BroadcastReceiver receiverMemberLeft = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            new getClosedChatRooms().execute();
            new getPrivateChatRooms().execute();
            new getChatRooms().execute();
        }
    };

    /**
     * Unregistering here matches the registering in onResume, so these receivers act only while
     * the fragment is resumed and cannot call findView on a paused fragment.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverLeftRoom);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverMemberLeft);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The actions "leave_chatroom_filter", "member_left" and "check_data" map to the leave
        // result, member departures and general data changes.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiverLeftRoom, new IntentFilter("leave_chatroom_filter"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiverMemberLeft, new IntentFilter("member_left"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("check_data"));
    }

    /**
     * This can be called before the fragment is attached, which is why getActivity is checked for
     * null before the cast to ChatHome_Activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            ((ChatHome_Activity) getActivity()).setActiveTab("tab_chatrooms");

            // When the tab becomes visible while the activity's search is open, the activity's
            // back handling runs.
            if (((ChatHome_Activity) getActivity()).isSearchVisible) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * A "check_data" broadcast reloads all three lists through getChatRooms.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new getChatRooms().execute();
        }
    };
}

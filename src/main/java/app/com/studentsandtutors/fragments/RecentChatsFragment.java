/*
 * Recent chats tab. onResume registers a local receiver for check_data and starts getRecentChats.
 * That task reads the rows from DBHelper off the main thread, then refills the shared chatList and
 * updates the adapter on the main thread. A tap passes the chosen row to Chat_Activity as JSON.
 * onPause unregisters the receiver, so reloads from broadcasts happen only while the tab is
 * resumed.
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
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.activity.Chat_Activity;
import app.com.studentsandtutors.adapter.MyChatsAdapter;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.listeners.FragmentInteractionListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts that have a last message, newest first, from the local database. The list is reloaded
 * on every resume (a chat just left may have new messages) and on each check_data broadcast.
 */
public class RecentChatsFragment extends BaseFragment implements FragmentInteractionListener {

    /**
     * Read by the adapter and by clicks, but written only in onPostExecute.
     */
    List<ChatObject> chatList = new ArrayList<>();
    MyChatsAdapter adapter;
    RecyclerView rv_recent_chats;
    TextView tv_no_recent_chats;
    /**
     * Captured in onViewCreated and reused by onResume and onPause for the broadcast manager.
     */
    Context context;
    DBHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_chats, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        dbHelper = new DBHelper(context);

        rv_recent_chats = (RecyclerView) view.findViewById(R.id.rv_recent_chats);
        tv_no_recent_chats = (TextView) view.findViewById(R.id.tv_no_recent_chats);

        // The adapter holds chatList, which the loader refills in place.
        adapter = new MyChatsAdapter(context, chatList, this);
        rv_recent_chats.setLayoutManager(new LinearLayoutManager(context));
        rv_recent_chats.setAdapter(adapter);
    }

    @Override
    public void onListFragmentInteraction(String id, int pos) {
        Bundle b = new Bundle();
        // pos indexes chatList, so it must match what the adapter shows. The id argument is not
        // used.
        b.putString("chat_data", new Gson().toJson(chatList.get(pos)));
        switchActivity(Chat_Activity.class, b);
    }

    @SuppressLint("StaticFieldLeak")
    class getRecentChats extends AsyncTask<Void, Void, List<ChatObject>> {

        @Override
        protected List<ChatObject> doInBackground(Void... voids) {
            // Runs off the main thread, so the database read does not block the UI.
            return dbHelper.getUserChatsNew();
        }

        @Override
        protected void onPostExecute(List<ChatObject> chats) {
            super.onPostExecute(chats);
            // The list is swapped on the main thread, so the adapter never sees it half filled.
            chatList.clear();
            // A null result leaves the list empty and shows the empty text.
            if (chats != null) {
                chatList.addAll(chats);
            }
            tv_no_recent_chats.setVisibility(chatList.size() == 0 ? View.VISIBLE : View.GONE);
            // If two loads overlap, each one replaces the whole list, so the one that finishes
            // last decides what is shown.
            adapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A check_data broadcast triggers a full reload.
            new getRecentChats().execute();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the load starts, so a broadcast that arrives during the load starts
        // another reload.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("check_data"));
        new getRecentChats().execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called by the pager both before and after attach, hence the null check on the activity.
        super.setUserVisibleHint(isVisibleToUser);

        // As in ChatRooms_Fragment: becoming visible marks this tab active and closes an open
        // search. getActivity() is null before the fragment is attached.
        if (isVisibleToUser && getActivity() != null) {
            ((ChatHome_Activity) getActivity()).setActiveTab("recent_chats");

            if (((ChatHome_Activity) getActivity()).isSearchVisible) {
                getActivity().onBackPressed();
            }
        }
    }
}

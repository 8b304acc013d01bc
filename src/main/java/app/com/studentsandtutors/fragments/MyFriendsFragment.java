/*
 * Friends tab. onViewCreated builds the list and an adapter bound to friendsList. onResume reloads
 * that list from the JSON in AppPreferences and toggles the empty message. setUserVisibleHint
 * tells ChatHome_Activity that this tab is active.
 */
package app.com.studentsandtutors.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.adapter.FriendsListAdapter;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.responseModels.FriendsData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The friends list stored in preferences at login (or refreshed by the intro), read again on each
 * resume since that refresh may land after this tab was built.
 */
public class MyFriendsFragment extends BaseFragment {

    /**
     * The same list object the adapter holds, so it is refilled in place and never replaced.
     */
    ArrayList<FriendsData> friendsList = new ArrayList<>();
    FriendsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rv_friends = (RecyclerView) view.findViewById(R.id.rv_friends);
        // Built before onResume runs, which is why onResume can call notifyDataSetChanged on it.
        adapter = new FriendsListAdapter(getActivity(), friendsList);
        rv_friends.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_friends.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Gson returns null for a null or empty preference string, and the check below handles
        // that.
        ArrayList<FriendsData> stored = new Gson().fromJson(AppPreferences.getUserFriends(getActivity()),
                new TypeToken<ArrayList<FriendsData>>() {
                }.getType());
        friendsList.clear();
        // Without this check, a missing list would throw at addAll; the tab shows as empty
        // instead.
        if (stored != null) {
            friendsList.addAll(stored);
        }
        // For example, a stored "[]" gives size 0 and shows the no-friends text; one entry hides
        // it.
        findView(R.id.tv_no_friends).setVisibility(friendsList.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Any tab name other than "recent_chats" and "tab_chatrooms": search then looks in
        // contacts, and back returns to the first tab.
        if (isVisibleToUser && getActivity() != null) {
            ((ChatHome_Activity) getActivity()).setActiveTab("tab_friends");

            // If a search is open when this tab comes into view, the back press closes it.
            if (((ChatHome_Activity) getActivity()).isSearchVisible) {
                getActivity().onBackPressed();
            }
        }
    }
}

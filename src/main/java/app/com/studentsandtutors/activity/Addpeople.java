/*
 * Lets the user pick friends for a new chat room and creates the room over the socket service. The
 * room details arrive as intent extras, the friend list is fetched once from the API into the
 * adapter, and the search toolbar filters that list by full name. Ticked friends collect in
 * selectedFriends through getselectedData. The floating button sends the details and their ids to
 * SocketIOService, whose answer comes back as a local broadcast heard only between onResume and
 * onPause. On success the room is stored locally and returned to the caller as JSON, then the
 * screen finishes.
 */
package app.com.studentsandtutors.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.adapter.AddPeopleListAdapter;
import app.com.studentsandtutors.chat.model.AddChatroom_Response;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.interfaces.MyClickListener;
import app.com.studentsandtutors.listeners.FragmentInteractionListener;
import app.com.studentsandtutors.models.requestModels.BaseRequestModel;
import app.com.studentsandtutors.models.requestModels.FriendListResponse;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.models.responseModels.FriendsData;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Addpeople extends BaseActivity implements MyClickListener, View.OnClickListener
{
    Context context;
    RecyclerView recyclerView;
    AddPeopleListAdapter adapter;
    ImageView iv_search, iv_menu, iv_del, civ_user_image;
    EditText et_search;
    LinearLayout ll_search;
    Toolbar toolbar, searchtollbar;
    PopupMenu popup;
    public boolean isSearchVisible;
    Menu search_menu;
    MenuItem item_search;
    private FragmentInteractionListener mListener;
    FloatingActionButton submitButton;
    /**
     * Full friend list from the server; search results are built from it and never change it.
     */
    private ArrayList<FriendsData> friendsData = new ArrayList<>();
    /**
     * Friends ticked in the list, in tick order; their ids become user_ids in the create request.
     */
    private ArrayList<FriendsData> selectedFriends = new ArrayList<>();
    /**
     * Room details from the starting intent; they stay empty strings when the intent has no
     * extras.
     */
    String name_your_chatroom = "", location = "", select_privacy = "",
            category = "", organization = "", id = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_people);
        context = this;

        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            name_your_chatroom = b.getString("name");
            category = b.getString("chat_category");
            organization = b.getString("organization");
            location = b.getString("location");
            select_privacy = b.getString("privacy");
        }
        civ_user_image = (ImageView) findViewById(R.id.civ_user_image);
        submitButton = (FloatingActionButton) findViewById(R.id.fab);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getFriends() rebuilds the id array from selectedFriends each time, so nothing is
                // sent while no one is ticked.
                if (getFriends().length() != 0)
                {
                    // convert it to JSON
                    JSONObject postData = new JSONObject();
                    // If a put throws, the catch below swallows it: the service is not started and
                    // no message is shown.
                    try
                    {
                        postData.put("name", name_your_chatroom);
                        postData.put("chat_category", category);
                        postData.put("organization", organization);
                        postData.put("location", location);
                        postData.put("privacy", select_privacy.toLowerCase());
                        postData.put("user_ids", getFriends());

                        // The service is started with event type 6 and the JSON under bundle_data;
                        // the answer is expected on the add_chatroom_filter broadcast handled by
                        // mMessageReceiver.
                        Intent service = new Intent(Addpeople.this, SocketIOService.class);

                        service.putExtra("extra_event_type", 6);
                        service.putExtra("bundle_data", postData.toString());
                        startService(service);

                    } catch (JSONException ignored)
                    {
                    }
                }
                else
                {
                    Toast.makeText(context, "Select friends to add", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        iv_search.setOnClickListener(this);
        iv_search.setVisibility(View.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        popup = new PopupMenu(this, iv_menu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_home, popup.getMenu());
        recyclerView = (RecyclerView) findViewById(R.id.add_people_list);
        // The adapter is built over friendsData itself, so the later addAll and
        // notifyDataSetChanged show the fetched friends without a new adapter.
        adapter = new AddPeopleListAdapter(this, friendsData, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The search toolbar must be set up before any click, since the search branch of onClick
        // uses item_search and searchtollbar from it.
        setSearchtollbar();

        // The stored user JSON supplies both the picture path and the API token used by
        // getFriendsList.
        Data mData = new Gson().fromJson(AppPreferences.getUserDetails(this), Data.class);

        // The picture URL is the site root plus dp_url; while it loads, or if it fails, app_logo
        // shows instead.
        Glide.with(context)
                .load("https://www.learnhub.example/" + mData.getDp_url())
                .centerCrop()
                .placeholder(R.mipmap.app_logo)
                .error(R.mipmap.app_logo)
                .into(civ_user_image);

        getFriendsList(mData);
    }

    /**
     * Fetches the friend list with the user's token and appends it to friendsData. A reply with no
     * body only closes the dialog, and a network failure shows the generic error.
     */
    public void getFriendsList(Data data)
    {
        showProgressDialog(getString(R.string.please_wait_sometime));
        final BaseRequestModel baseRequestModel = new BaseRequestModel();

        ApiInterface apiInterface = ServiceGenerator.createRequestApi(ApiInterface.class, data.getToken());
        final Call<FriendListResponse> call = apiInterface.getFriendsList(baseRequestModel);

        call.enqueue(new Callback<FriendListResponse>()
        {
            @Override
            public void onResponse(Call<FriendListResponse> call, Response<FriendListResponse> response)
            {
                Log.d("log", "Friends response: " + new Gson().toJson(response.body()));
                hideProgressDialog();
                if (response.body() != null)
                {
                    FriendListResponse friendListResponse = response.body();
                    // addAll appends, so a second call would list every friend twice; onCreate
                    // calls this once.
                    friendsData.addAll(friendListResponse.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<FriendListResponse> call, Throwable t)
            {
                hideProgressDialog();
                displayToast(R.string.some_thing_wrong);
            }
        });
    }

    @Override
    public void myOnClick(String tag, int position)
    {

    }

    @Override
    public void onUserItemClick(int position, ChatObject chatObject, ImageView userDp)
    {

    }

    /**
     * Turns selectedFriends into a JSON array of numeric ids, e.g. ids "7" and "42" give [7,42]. A
     * non-numeric id throws NumberFormatException, and a friend ticked twice appears twice.
     */
    private JSONArray getFriends()
    {
        JSONArray friendsArray = new JSONArray();

        for (FriendsData friendsData : selectedFriends)
        {
            friendsArray.put(Integer.parseInt(friendsData.getUser_id()));
        }

        return friendsArray;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(context).
                unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The receiver is registered only while the screen is in the foreground and removed in
        // onPause, so a create reply that arrives while paused is not seen here.
        LocalBroadcastManager.getInstance(context).
                registerReceiver(mMessageReceiver,
                        new IntentFilter("add_chatroom_filter"));
    }

    /**
     * Handles the create reply, whose payload under add_chatroom_filter is parsed into
     * AddChatroom_Response. A false status shows the server's error, or the generic one, and keeps
     * the screen open. A true status stores the room and returns it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AddChatroom_Response response = new Gson().fromJson(intent.getStringExtra("add_chatroom_filter"),
                    AddChatroom_Response.class);

            if (!response.getStatus())
            {
                if (response.getError() != null)
                {
                    Toast.makeText(context, response.getError(), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context, getString(R.string.some_thing_wrong), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // insertRoom takes a list, so the single room is wrapped in a one-element list
                // first.
                List<Room> room = new ArrayList<>();
                room.add(response.getRoom());
                new DBHelper(context).insertRoom(context, room);

                Toast.makeText(context, "Chat-room created", Toast.LENGTH_SHORT).show();

                setResultAddChatRoom(Activity.RESULT_OK, new Gson().toJson(response.getRoom()));
            }
        }
    };

    /**
     * Every exit goes through here: the result intent carries data under bundle_data, and finish()
     * follows at once so the caller gets this result.
     */
    private void setResultAddChatRoom(int resultCode, String data)
    {
        Intent output = new Intent();
        output.putExtra("bundle_data", data);
        setResult(resultCode, output);

        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not call super; it cancels with an empty bundle_data and finishes through
        // setResultAddChatRoom.
        setResultAddChatRoom(Activity.RESULT_CANCELED, "");
    }

    @Override
    public void onClick(View view)
    {
        if (view.equals(iv_del))
        {
            if (et_search.getText().toString().contentEquals(""))
            {
                ll_search.setVisibility(View.GONE);
                iv_search.setVisibility(View.VISIBLE);
            }
            else
                et_search.setText("");
        }
        else if (view.equals(iv_search))
        {
            // Lollipop and later animate the search toolbar in with a circular reveal; older
            // versions simply make it visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                circleReveal(R.id.searchtoolbar, 1, true, true);
            }
            else
            {
                searchtollbar.setVisibility(View.VISIBLE);
            }
            // Expanding the action view opens the SearchView at once, and the main toolbar is
            // hidden while searching.
            item_search.expandActionView();
            toolbar.setVisibility(View.GONE);
        }
        else if (view.equals(iv_menu))
        {
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                public boolean onMenuItemClick(MenuItem item)
                {
                    switch (item.getItemId())
                    {
                        case R.id.menu_profile:
                            switchActivity(ProfileActivity.class,null);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Inflates the search menu into the search toolbar and wires its closing paths: both the
     * navigation button and collapsing the search item hide the search toolbar. If the layout has
     * no search toolbar, only a log line is written and item_search stays null.
     */
    public void setSearchtollbar()
    {
        searchtollbar = (Toolbar) findViewById(R.id.searchtoolbar);
        if (searchtollbar != null)
        {
            searchtollbar.inflateMenu(R.menu.menu_search);
            search_menu = searchtollbar.getMenu();

            searchtollbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // The toolbar comes back in onAnimationEnd.
                        circleReveal(R.id.searchtoolbar, 1, true, false);
                    }
                    else
                    {
                        searchtollbar.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }
            });
            item_search = search_menu.findItem(R.id.action_filter_search);

            // Collapsing the search item hides the search toolbar; on Lollipop and later the
            // reveal runs in reverse, and its end handler brings the main toolbar back.
            MenuItemCompat.setOnActionExpandListener(item_search, new MenuItemCompat.OnActionExpandListener()
            {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        circleReveal(R.id.searchtoolbar, 1, true, false);
                    }
                    else
                    {
                        searchtollbar.setVisibility(View.GONE);
                    }
                    return true;  // Return true to collapse action view
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item)
                {
                    return true;  // Return true to expand action view
                }
            });

            initSearchView();
        }
        else
            Log.d("toolbar", "setSearchtollbar: NULL");
    }

    /**
     * Styles the SearchView and makes every text change refilter the list, so results follow each
     * keystroke.
     */
    public void initSearchView()
    {
        final SearchView searchView = (SearchView) search_menu.findItem(R.id.action_filter_search).getActionView();

        // Enable/Disable Submit button in the keyboard

        searchView.setSubmitButtonEnabled(false);

        // Change search close button image

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close);

        //  set hint and the text colors

        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setHint(getString(R.string.search));
        txtSearch.setHintTextColor(Color.DKGRAY);
        txtSearch.setTextColor(getResources().getColor(R.color.colorPrimary));

        // set the cursor

        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        try
        {
            // The cursor drawable is set by reflection on TextView's private mCursorDrawableRes
            // field; if the field cannot be reached, the exception is printed and the default
            // cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.search_cursor);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting runs the same filter as typing, then drops focus from the field.
                getFriends(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                getFriends(newText);
                return true;
            }
        });
    }

    /**
     * Animates the view with a circular reveal centred near its right end. The circle grows from
     * radius 0 when isShow is true and shrinks to 0 otherwise. isSearchVisible is updated at once,
     * before the animation runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void circleReveal(int viewID, int posFromRight, boolean containsOverflow, final boolean isShow)
    {
        final View myView = findViewById(viewID);
        isSearchVisible = isShow;
        int width = myView.getWidth();

        // The centre moves left by half an action button, then by the overflow width. With a width
        // of 1080 px, a 144 px button and a 108 px overflow, posFromRight 1 gives 1080 − (144 −
        // 72) = 1008, then 1008 − 108 = 900, used as both centre x and full radius.
        if (posFromRight > 0)
            width -= (posFromRight * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) - (getResources().
                    getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        if (containsOverflow)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        int cx = width;
        int cy = myView.getHeight() / 2;

        Animator anim;
        // The radius runs between 0 and that same width, so the circle reaches the left edge when
        // fully open.
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, width);
        else
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, width, 0);

        anim.setDuration(220);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Only hiding does work at the end: the view goes GONE and the main toolbar
                // returns. Showing needs nothing once the animation finishes.
                if (!isShow)
                {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                }
            }
        });

        // make the view visible and start the animation
        if (isShow)
            myView.setVisibility(View.VISIBLE);

        // start the animation
        anim.start();

    }

    /**
     * Filters friendsData by a case-insensitive substring match on "first last", e.g. query "a s"
     * matches "Anna Smith". An empty query shows the full list itself rather than a copy.
     */
    public void getFriends(String query)
    {
        ArrayList<FriendsData> friendsList = new ArrayList<>();

        for (FriendsData friendsData : friendsData)
        {
            if ((friendsData.getFirst_name() + " " + friendsData.getLast_name()).toLowerCase().contains(query.toLowerCase()))
                friendsList.add(friendsData);
        }
        if (!TextUtils.isEmpty(query))
            adapter = new AddPeopleListAdapter(this, friendsList, this);
        else
            adapter = new AddPeopleListAdapter(this, friendsData, this);

        // Each call installs a new adapter and layout manager rather than updating the old ones,
        // and the new adapter also becomes the one getFriendsList notifies.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Records a tick change. Checking appends the friend, so ticking the same friend twice adds it
     * twice; unchecking removes one entry equal to it.
     */
    public void getselectedData(boolean isChecked, FriendsData data)
    {
        if (isChecked)
        {
            selectedFriends.add(data);
        }
        else if (selectedFriends.size() != 0)
            selectedFriends.remove(data);
    }
}

/*
 * Hosts the chat home screen: a three-page swiping pager of recent chats, friends and chat rooms,
 * a search bar that opens with a circular reveal and lists local database hits over the pager, and
 * an inline form for creating a chat room. onCreate wires all views, loads the user record saved
 * in preferences, starts the socket service and fetches chat categories from the server into
 * categoryIdByName, which the category picker and the submit handler later read. The form hands
 * its fields to Addpeople, and the room it returns opens in Chat_Activity, as do search hits
 * picked from the list. The pager, tabs, toolbars, search list and form are shown and hidden by
 * hand in several places. onBackPressed closes them in a fixed order: search first, then the form,
 * then the pager back to its first page.
 */
package app.com.studentsandtutors.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.adapter.SearchedAdapter;
import app.com.studentsandtutors.animation.CubeTransformer;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.fragments.BaseFragment;
import app.com.studentsandtutors.fragments.ChatRooms_Fragment;
import app.com.studentsandtutors.fragments.MyFriendsFragment;
import app.com.studentsandtutors.fragments.RecentChatsFragment;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.interfaces.MyClickListener;
import app.com.studentsandtutors.listeners.FragmentInteractionListener;
import app.com.studentsandtutors.models.CategoryResponse;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener for the profile image, search icon and menu icon, and takes
 * search result taps through myOnClick.
 */
public class ChatHome_Activity extends BaseActivity implements FragmentInteractionListener, View.OnClickListener, MyClickListener {
    CircleImageView civ_user_image;
    ViewPager pager;
    TabLayout tabLayout;
    ImageView iv_search, iv_menu;
    Toolbar toolbar;
    MenuItem item_search;
    Menu search_menu;
    Toolbar searchtollbar;
    /**
     * Starts as "recent_chats". onBackPressed treats any other value as being off the first page,
     * and the search task compares it with "tab_chatrooms" to choose what to search.
     */
    private String activeTab = "recent_chats";
    /**
     * Set by circleReveal when a show or hide animation starts, not when it ends. onBackPressed
     * reads it to decide whether back should close the search first.
     */
    public boolean isSearchVisible = false;
    Data userData;
    FrameLayout layout_circle;
    RecyclerView rv_searched;
    SearchedAdapter searchedAdapter;
    /**
     * Shared by the adapter and the search task, and only changed on the UI thread, in
     * setActiveTab and onPostExecute, each time followed by notifyDataSetChanged.
     */
    List<ChatObject> searchedList = new ArrayList<>();
    public LinearLayout ll_create_chatroom;
    EditText mName_your_chatroom_et, mlocation_et;
    TextView mCategory_tv, mOrganization_tv, mselect_privacy_tv, mSubmit_tv;
    ImageView mClose_Chatroom_iv;
    /**
     * Filled asynchronously by getCategoryList from the server response. Keys are the category
     * names shown in the picker and values are the ids the submit handler sends. It stays empty
     * until the response arrives.
     */
    final HashMap<String, Integer> categoryIdByName = new HashMap<>();
    /**
     * Request code that ties the Addpeople launch in the submit handler to its result in
     * onActivityResult.
     */
    private int RESULT_ADD_CHATROOM = 9;
    PopupMenu popup;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_home);
        context = this;
        pager = (ViewPager) findViewById(R.id.pager);
        CubeTransformer cubeTransformer = new CubeTransformer();
        PagerAdapter adapter = new PagerAdapter(this);
        // With three pages, a limit of two keeps all three fragments alive, so swiping between
        // tabs never recreates them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.setPageTransformer(true, cubeTransformer);
        rv_searched = (RecyclerView) findViewById(R.id.rv_searched);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        layout_circle = (FrameLayout) findViewById(R.id.layout_circle);
        layout_circle.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_bottom));
        // Tab labels come from PagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(pager);
        searchedAdapter = new SearchedAdapter(this, searchedList, this);
        rv_searched.setLayoutManager(new LinearLayoutManager(this));
        rv_searched.setAdapter(searchedAdapter);
        // The results list starts hidden. callSearch shows it, and the hide path of circleReveal
        // hides it again.
        rv_searched.setVisibility(View.GONE);
        civ_user_image = (CircleImageView) findViewById(R.id.civ_user_image);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_bottom));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        civ_user_image.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_search.setVisibility(View.VISIBLE);
        // The saved user record must be present: the user type, profile image path and, in
        // getCategoryList, the token all come from it.
        userData = new Gson().fromJson(AppPreferences.getUserDetails(this), Data.class);
        // With no user type the ring keeps its layout background. Any type other than "Student"
        // gets the tutor ring.
        if (userData.getUser_type() != null) {
            if (userData.getUser_type().contentEquals("Student")) {
                layout_circle.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_transparent_stroke_student));
            } else {
                layout_circle.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_transparent_stroke_tutor));
            }
        }

        // A missing image path loads the bare base address, and a failed load shows the app logo
        // set through error below. Both listener methods return false, so Glide still handles the
        // image or the error itself.
        Glide.with(this).load("https://www.app-host.example/" + (userData.getDp_url() != null ? userData.getDp_url() : "")).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {

                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).error(R.mipmap.app_logo).into(civ_user_image);

        // The socket service is started each time this screen is created.
        startService(new Intent(this, SocketIOService.class));
        // Must run before any tap on iv_search, because that tap expands item_search, which is set
        // here.
        setSearchtollbar();
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_bottom));
        iv_menu.setOnClickListener(this);
        // The popup menu is built once and reused; its item handler is attached in onClick.
        popup = new PopupMenu(this, iv_menu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_home, popup.getMenu());

        ll_create_chatroom = (LinearLayout) findViewById(R.id.ll_create_chatroom);
        mName_your_chatroom_et = (EditText) findViewById(R.id.name_your_chatroom_et);
        mCategory_tv = (TextView) findViewById(R.id.category_tv);
        mOrganization_tv = (TextView) findViewById(R.id.organization_tv);
        mlocation_et = (EditText) findViewById(R.id.location_tv);
        mselect_privacy_tv = (TextView) findViewById(R.id.select_privacy_tv);
        mSubmit_tv = (TextView) findViewById(R.id.submit_tv_button);
        mClose_Chatroom_iv = (ImageView) findViewById(R.id.close_create_chatroom_iv);
        // The request is asynchronous, so the category picker shows only the categories that have
        // arrived by the time it opens.
        getCategoryList();
        mCategory_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allCategories();
            }
        });

        mOrganization_tv.setOnClickListener(new View.OnClickListener() {
            // The list includes "Organization" itself, so choosing it fills the field with that
            // text and passes the non-empty check on submit.
            final CharSequence[] organizationListItemArr = {"Organization", "Aerospace company", "Biotechnology company", "Computer company", "Consulting agency", "Insurance Company"};

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(context, R.style.alertDialogStyle));
                builder.setItems(organizationListItemArr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mOrganization_tv.setText(organizationListItemArr[which]);
                    }
                }).show();
            }
        });

        mselect_privacy_tv.setOnClickListener(new View.OnClickListener() {
            final CharSequence[] privacyListItemArr = {"Public", "Private", "Closed"};

            @Override
            public void onClick(View v) {
                // Unlike the organization dialog, this one uses the plain activity context,
                // without the alertDialogStyle wrapper.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(privacyListItemArr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mselect_privacy_tv.setText(privacyListItemArr[which]);
                    }
                }).show();
            }
        });
        mSubmit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, so each tap marks at
                // most one field. Privacy counts as unset while its text still equals the
                // select_privacy string, not while it is empty.
                if (mName_your_chatroom_et.getText().toString().contentEquals("")) {
                    mName_your_chatroom_et.setError(getString(R.string.required));
                } else if (mCategory_tv.getText().toString().contentEquals("")) {
                    mCategory_tv.setError(getString(R.string.required));
                } else if (mOrganization_tv.getText().toString().contentEquals("")) {
                    mOrganization_tv.setError(getString(R.string.required));
                } else if (mlocation_et.getText().toString().contentEquals("")) {
                    mlocation_et.setError(getString(R.string.required));
                } else if (mselect_privacy_tv.getText().toString().contentEquals(getString(R.string.select_privacy))) {
                    mselect_privacy_tv.setError(getString(R.string.required));
                } else {
                    Intent i = new Intent(context, Addpeople.class);
                    i.putExtra("name", mName_your_chatroom_et.getText().toString());
                    // The id is looked up by the displayed name, so the name must be a key the
                    // picker took from categoryIdByName. The id is sent as a decimal string; a
                    // category with id 7 becomes "7".
                    i.putExtra("chat_category", Integer.toString(categoryIdByName.get(mCategory_tv.getText().toString())));
                    i.putExtra("organization", mOrganization_tv.getText().toString());
                    i.putExtra("location", mlocation_et.getText().toString());
                    i.putExtra("privacy", mselect_privacy_tv.getText().toString());
                    // The result comes back to onActivityResult under RESULT_ADD_CHATROOM.
                    startActivityForResult(i, RESULT_ADD_CHATROOM);
                }
            }
        });
        mClose_Chatroom_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only swaps the form back for the pager; typed values stay in the fields
                // for the next time it opens.
                pager.setVisibility(View.VISIBLE);
                ll_create_chatroom.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful Addpeople result that carries data is handled. Any other result leaves
        // the form open.
        if (requestCode == RESULT_ADD_CHATROOM && resultCode == RESULT_OK && intent != null) {
            ll_create_chatroom.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            // The room JSON from Addpeople is parsed and written again under "room_data", the key
            // this class also uses when opening rooms from search hits.
            Room room = new Gson().fromJson(intent.getStringExtra("bundle_data"), Room.class);

            Bundle b = new Bundle();
            b.putString("room_data", new Gson().toJson(room));
            switchActivity(Chat_Activity.class, b);
        }
    }

    /**
     * Builds the picker from the map's keys each time it opens. HashMap keys have no fixed order,
     * so the list order can differ from the server's order.
     */
    private void allCategories() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        Set<String> keys = categoryIdByName.keySet();
        for (String key : keys) {
            arrayAdapter.add(key);
        }

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the name is stored in the view; the submit handler maps it back to an id.
                mCategory_tv.setText(arrayAdapter.getItem(which));
            }
        });
        builderSingle.show();
    }

    public void getCategoryList() {
        // Reads the stored user again for its global token, which goes with the category request.
        Data d = new Gson().fromJson(AppPreferences.getUserDetails(this),
                Data.class);
        ApiInterface apiInterface = ServiceGenerator.createMultiPartRequest(ApiInterface.class, d.getGlobal_token());
        Call<CategoryResponse> call = apiInterface.getCategory();
        call.enqueue(new retrofit2.Callback<CategoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<CategoryResponse> call, @NonNull Response<CategoryResponse> response) {
                Log.d("log", "Category response: " + new Gson().toJson(response.body()));
                // A null body leaves the map unchanged. If a category name appears twice, the id
                // of the later entry wins.
                if (null != response.body()) {
                    CategoryResponse categoryResponse = response.body();
                    for (int i = 0; i < categoryResponse.getData().size(); i++) {
                        categoryIdByName.put(categoryResponse.getData().get(i).getName(), categoryResponse.getData().get(i).getId());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CategoryResponse> call, @NonNull Throwable t) {
                // On failure the map stays as it was, so the picker may stay empty.
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onListFragmentInteraction(String tag, int position) {
        // Opens the chat screen with no extras, whatever tag and position are.
        switchActivity(Chat_Activity.class, null);
    }


    @Override
    public void onClick(View view) {
        if (view.equals(civ_user_image)) {
            switchActivity(ProfileActivity.class, null);
        } else if (view.equals(iv_search)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the search bar opens with a circular reveal; older
                // versions just show it.
                circleReveal(R.id.searchtoolbar, 1, true, true);
            } else {
                searchtollbar.setVisibility(View.VISIBLE);
            }
            // Expanding puts the search view into the bar, ready for typing, while the main
            // toolbar and tabs are hidden.
            item_search.expandActionView();
            toolbar.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else if (view.equals(iv_menu)) {
            // The listener is set again on every tap, replacing the previous one. Its handler
            // returns false, so the click is not reported as consumed.
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_profile:
                            switchActivity(ProfileActivity.class, null);
                            break;
                        case R.id.menu_create_chatroom:
                            // Create-chatroom swaps the pager for the inline form; the close
                            // button and onBackPressed swap them back.
                            pager.setVisibility(View.GONE);
                            ll_create_chatroom.setVisibility(View.VISIBLE);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public void setSearchtollbar() {
        // The search toolbar is optional in the layout. Without it, search_menu, item_search and
        // the search view are never set up.
        searchtollbar = (Toolbar) findViewById(R.id.searchtoolbar);
        if (searchtollbar != null) {
            searchtollbar.inflateMenu(R.menu.menu_search);
            search_menu = searchtollbar.getMenu();

            // A navigation tap closes search. On Lollipop and later onAnimationEnd brings back the
            // main toolbar and tabs; older versions restore them directly here.
            searchtollbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The toolbar and tabs come back in onAnimationEnd.
                        circleReveal(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchtollbar.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            item_search = search_menu.findItem(R.id.action_filter_search);
            // Collapsing the search item also hides the bar. On older versions this path hides
            // only the search bar and leaves the toolbar and tabs as they are.
            MenuItemCompat.setOnActionExpandListener(item_search, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        circleReveal(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchtollbar.setVisibility(View.GONE);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the item expand.
                    return true;
                }
            });
            initSearchView();
        }
    }

    public void initSearchView() {
        final SearchView searchView =
                (SearchView) search_menu.findItem(R.id.action_filter_search).getActionView();
        searchView.setSubmitButtonEnabled(false);
        // The close icon and query field are found by the support library's own view ids, then
        // restyled.
        ImageView closeButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close);
        EditText txtSearch = ((EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text));
        txtSearch.setHint("Search..");
        txtSearch.setHintTextColor(Color.DKGRAY);
        txtSearch.setTextColor(getResources().getColor(R.color.colorPrimary));
        // Finds the same query field again, typed as an AutoCompleteTextView, so its cursor can be
        // changed.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        try {
            // Sets TextView's private cursor resource field. If the field cannot be found or set,
            // the exception is ignored and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.search_cursor); // swaps in the custom cursor drawable through reflection
        } catch (Exception e) {
        }
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit runs the same search as typing, then drops focus from the search view.
                callSearch(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke starts a new search; callSearch skips empty text.
                callSearch(newText);
                return true;
            }
        });
    }


    // This method creates an Circular reveal animation.
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void circleReveal(int viewID, int posFromRight, boolean containsOverflow, final boolean isShow) {
        // The reveal grows from a point near the right edge, inset by half an action button and by
        // the overflow button width.
        final View myView = findViewById(viewID);
        // Reflects the requested state as soon as the animation starts.
        isSearchVisible = isShow;
        // Example: a 1080 px wide bar, a 48 px button minimum width and a 36 px overflow width
        // give 1080 − (1×48 − 48/2) = 1056, then 1056 − 36 = 1020, so cx is 1020.
        int width = myView.getWidth();
        if (posFromRight > 0)
            width -= (posFromRight * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) - (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        if (containsOverflow)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        int cx = width;
        // The centre sits halfway down the bar.
        int cy = myView.getHeight() / 2;
        Animator anim;
        // The final radius equals cx, the distance from the centre to the bar's left edge, so the
        // circle covers the bar up to its left edge.
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, width);
        else
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, width, 0);
        anim.setDuration(220);
        // hide the view when the hiding animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hide animation cleans up afterwards: it hides the bar and results and
                // brings back the toolbar, tabs and pager. The show path sets visibility before
                // the animation starts.
                if (!isShow) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    rv_searched.setVisibility(View.GONE);
                    pager.setVisibility(View.VISIBLE);
                }
            }
        });
        // make the view visible before revealing it
        if (isShow)
            myView.setVisibility(View.VISIBLE);
        // start the animation
        anim.start();
    }

    public String getActiveTab() {
        return activeTab;
    }

    public void setActiveTab(String activeTab) {
        // Changing tab drops results from the previous tab's search, which came from another
        // search source.
        searchedList.clear();
        searchedAdapter.notifyDataSetChanged();
        this.activeTab = activeTab;
    }

    public void onBackPressed() {
        // Back closes the top layer first: the search bar, then the create form, then returns to
        // the first page. It leaves the screen only from the recent chats tab.
        if (isSearchVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circleReveal(R.id.searchtoolbar, 1, true, false);
                rv_searched.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
            } else {
                searchtollbar.setVisibility(View.GONE);
            }
        } else if (ll_create_chatroom.getVisibility() == View.VISIBLE) {
            pager.setVisibility(View.VISIBLE);
            ll_create_chatroom.setVisibility(View.GONE);
        } else {
            if (!activeTab.contentEquals("recent_chats")) {
                // Only moves the pager; activeTab changes through setActiveTab, not here.
                pager.setCurrentItem(0);
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    public void onUserItemClick(int position, ChatObject user, ImageView userDp) {

    }

    private void callSearch(String query) {
        // Empty text starts no search and leaves the previous results and the list's visibility as
        // they were.
        if (!query.contentEquals("")) {
            rv_searched.setVisibility(View.VISIBLE);
            // Each call runs a new background task on the current tab.
            new getData(activeTab, query).execute();
        }
    }

    @Override
    public void myOnClick(String tag, int position) {
        // "chat_data" hits open the chat with the whole ChatObject; any other tag opens the room
        // that object holds. position indexes searchedList, so it must match the list the adapter
        // shows.
        if (tag.contentEquals("chat_data")) {
            Bundle b = new Bundle();
            b.putString("chat_data", new Gson().toJson(searchedList.get(position)));
            switchActivity(Chat_Activity.class, b);
        } else {
            Bundle b = new Bundle();
            b.putString("room_data", new Gson().toJson(searchedList.get(position).getRoom()));
            switchActivity(Chat_Activity.class, b);
        }
    }

    /**
     * The task is an inner class, so it keeps a reference to the activity while it runs; the lint
     * warning for that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    class getData extends AsyncTask<Void, Void, Void> {
        String query;
        List<ChatObject> read;

        public getData(String activeTab, String query) {
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The helper is opened and closed within this one run.
            DBHelper dbHelper = new DBHelper(ChatHome_Activity.this);
            // Only "tab_chatrooms" searches rooms. Every other tab value searches contacts. The hits
            // go into the task's own list; the shown list changes only on the UI thread.
            if (activeTab.contentEquals("tab_chatrooms")) {
                read = dbHelper.searchChatRooms(query);
            } else {
                read = dbHelper.searchContacts(query);
            }
            dbHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each search replaces the results on the UI thread rather than adding to them.
            searchedList.clear();
            searchedList.addAll(read);
            // An empty result leaves the pager as it is, so after an earlier hit the pager can
            // stay hidden behind an empty list.
            if (searchedList.size() != 0) {
                pager.setVisibility(View.GONE);
            }
            searchedAdapter.notifyDataSetChanged();
        }
    }


    class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Matches the three branches of getItem and getPageTitle, positions 0 to 2.
         */
        private final static int COUNT = 3;
        private Activity activity;
        FragmentManager mFragmentManager;

        PagerAdapter(BaseActivity activity) {
            super(activity.getSupportFragmentManager());
            this.activity = activity;
            mFragmentManager = getSupportFragmentManager();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists yet.
            // The branch order sets the tab order: recent chats, friends, chat rooms.
            BaseFragment fragment;
            if (position == 0) {
                fragment = new RecentChatsFragment();
            } else if (position == 1) {
                fragment = new MyFriendsFragment();
            } else if (position == 2) {
                fragment = new ChatRooms_Fragment();
            } else {
                // Not reached through the pager, since getCount returns 3.
                throw new IllegalArgumentException("invalid fragment");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String string;
            if (position == 0) {
                // Titles follow the same order as getItem, from string resources.
                string = activity.getString(R.string.p_recent_chats);
            } else if (position == 1) {
                string = activity.getString(R.string.p_friend_list);
            } else if (position == 2) {
                string = activity.getString(R.string.p_chat_rooms);
            } else {
                throw new IllegalArgumentException("invalid title");
            }
            return string;
        }
    }

}

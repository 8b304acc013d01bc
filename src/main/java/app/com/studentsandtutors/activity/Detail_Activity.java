/*
 * Shows one chat room's details. The room arrives as JSON under the "bundle_data" extra and is
 * parsed into a Room, whose name, creator and avatar fill the header. The getData task then reads
 * the member list from the local database. It clears and refills the same list the adapter was
 * built on, then notifies the adapter, so the RecyclerView redraws from the shared data field. The
 * back arrow in the toolbar finishes the activity, and the two MyClickListener callbacks do
 * nothing.
 */
package app.com.studentsandtutors.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.adapter.Details_Adapter;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.model.Room;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.interfaces.MyClickListener;
import app.com.studentsandtutors.models.Members;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Detail_Activity extends AppCompatActivity implements View.OnClickListener, MyClickListener {

    /**
     * Shared with Details_Adapter by reference; getData changes this list in place rather than
     * replacing it, so the adapter sees the new members.
     */
    List<Members> data = new ArrayList<>();
    RecyclerView rv_membersList;
    Details_Adapter adapter;
    ImageView iv_back, iv_profile_image;
    TextView tv_chat_room_name, tv_chat_room_owner;
    Context context;
    DBHelper dbHelper;
    Room room;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        context = this;
        dbHelper = new DBHelper(context);
        // The back arrow is looked up inside the toolbar view rather than in the whole layout.
        iv_back = (ImageView) ((Toolbar) findViewById(R.id.toolbar)).findViewById(R.id.iv_back);
        tv_chat_room_name = (TextView) findViewById(R.id.tv_chat_room_name);
        tv_chat_room_owner = (TextView) findViewById(R.id.tv_chat_room_owner);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        iv_profile_image = (ImageView) findViewById(R.id.iv_profile_image);
        rv_membersList = (RecyclerView) findViewById(R.id.rv_members_list);
        rv_membersList.setLayoutManager(new LinearLayoutManager(context));
        // The activity itself is passed as the click listener, so item clicks land in the empty
        // callbacks below.
        adapter = new Details_Adapter(context, this, data);
        rv_membersList.setAdapter(adapter);
        iv_back.setOnClickListener(this);

        Bundle b = getIntent().getExtras();
        // Without extras nothing is loaded: room stays null, the list stays empty and the header
        // keeps its layout text.
        if (b != null) {
            room = new Gson().fromJson(b.getString("bundle_data"), Room.class);
            // The member load runs in the background while the avatar request and the text setup
            // continue on the main thread.
            new getData(room.getId()).execute();
            loadProfilePic(room.getAvatar());

            tv_chat_room_name.setText(room.getName());
            // The owner name is formatted into the p_created_by string resource.
            tv_chat_room_owner.setText(getString(R.string.p_created_by, room.getOwnerName()));
        }

    }


    /**
     * Shows the spinner, then asks Glide to load the avatar path appended to a fixed base address.
     * Both listener callbacks hide the spinner and return false, so Glide still applies its own
     * result: the image on success, default_chatroom on error.
     */
    private void loadProfilePic(String url) {
        progressBar.setVisibility(View.VISIBLE);
        try {
            Glide
                    .with(this)
                    .load("https://www.chatapp.example/" + url)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean
                                isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                                target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;

                        }
                    })
                    .error(R.drawable.default_chatroom)
                    .into(iv_profile_image);
        } catch (Exception ignored) {

        }

    }

    @Override
    public void myOnClick(String tag, int position) {
    }


    /**
     * Loads the room's members from the local database off the main thread into the task's own
     * list. The clear, the addAll and the adapter refresh happen on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    class getData extends AsyncTask<Void, Void, Void> {
        /**
         * Room id whose members are read; read holds the result between the background step and
         * the UI step.
         */
        int id;
        List<Members> read;

        public getData(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            data.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread; read is only touched again in onPostExecute.
            read = dbHelper.getRoomDetails(id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            data.addAll(read);
            adapter.notifyDataSetChanged();
            // The helper is closed once the list has been copied in.
            dbHelper.close();
        }
    }

    @Override
    public void onUserItemClick(int position, ChatObject chatObject, ImageView userDp) {
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered, so any other view is ignored.
        if (v.equals(iv_back)) {
            finish();
        }
    }
}

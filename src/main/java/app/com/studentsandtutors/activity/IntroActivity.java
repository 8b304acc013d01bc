/*
 * On-boarding pager that advances on a timer, then leaves for the chat home when the stored user
 * details carry a token, or for the login screen otherwise. When stored details exist, it also
 * refreshes the saved friend list and starts SocketIOService before any page is shown. The shared
 * count field links the pieces: the timer task increments it, a Handler moves the pager to it on
 * the main thread, and page selections write the shown position back into it. onResume creates a
 * new timer each time, and onPause cancels it, as does the skip button.
 */
package app.com.studentsandtutors.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.adapter.InfoScreenAdapter;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.requestModels.BaseRequestModel;
import app.com.studentsandtutors.models.requestModels.FriendListResponse;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;
import app.com.studentsandtutors.util.MyViewPager;

import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description : On Boarding[Skip and next] screen of the application will be handled here.
 **/
public class IntroActivity extends BaseActivity {

    private MyViewPager mViewPager;
    private Timer mTimer;
    private Window mWindow;

    /**
     * Page the pager moves to next; written by both the timer task and onPageSelected.
     */
    int count = 0;
    /**
     * Saved user details. Null when nothing stored parses to an object; the friend fetch and the
     * socket service are then skipped, and both exits go to LoginActivity.
     */
    private Data mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        initViews();

        mData = new Gson().fromJson(AppPreferences.getUserDetails(this), Data.class);
        if (mData != null) {
            getFriendsList(mData);
            startService(new Intent(this, SocketIOService.class));
        }

        mWindow = getWindow();
        // setStatusBarColor only takes effect with this flag set and translucent status cleared.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor exists only from Lollipop, so older devices keep the default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindow.setStatusBarColor(getResources().getColor(R.color.color_blue));
        }

        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same routing as the timer's final tick: a non-empty token means an existing
                // session.
                if (mData != null && !TextUtils.isEmpty(mData.getToken())) {
                    switchActivity(ChatHome_Activity.class);
                } else {
                    switchActivity(LoginActivity.class);
                }
                finish();
                mTimer.cancel();
                mTimer.purge();
            }
        });

    }

    /***
     * Initialize the views
     */
    public void initViews() {
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new InfoScreenAdapter(getSupportFragmentManager(), this));
        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        circleIndicator.setViewPager(mViewPager);                                   //setting circular indicator to view pager

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeColorStatusbar(position);
                // A manual swipe resets count, so the auto-scroll continues from the page the user
                // chose.
                count = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The auto-scroll starts here, and after onPause stopped it, again from the page shown.
        autoScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scroll task stops while the activity is paused, so it cannot open the next screen
        // after the user has left.
        mTimer.cancel();
        mTimer.purge();
    }

    /***
     * on-boarding screen is getting auto scrolled using this function.
     * Also changing on boarding screen to Login screen is managed here.
     */
    private void autoScroll() {
        // TimerTask runs on a background thread, so the pager move is posted to this Handler. The
        // Handler is created on the main thread in onResume and calls setCurrentItem with smooth
        // scrolling.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mViewPager.setCurrentItem(count, true);
            }
        };

        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Worked trace from count 0: ticks at 2.0 s, 3.5 s and 5.0 s raise it to 1, 2 and
                // 3. The tick at 6.5 s finds 3, stops the timer and switches screens, and a
                // message is still posted on that last tick.
                if (count <= 2) {
                    count++;
                } else {
                    mTimer.purge();
                    mTimer.cancel();

                    if (mData != null && !TextUtils.isEmpty(mData.getToken())) {
                        switchActivity(ChatHome_Activity.class);
                    } else {
                        switchActivity(LoginActivity.class);
                    }
                    finish();
                }
                mHandler.obtainMessage(1).sendToTarget();
            }
        };
        // First tick after 2000 ms, then one every 1500 ms.
        mTimer.schedule(task, 2000, 1500);
    }

    public void changeColorStatusbar(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Positions other than 0, 1 and 2 keep the current colour.
            switch (position) {
                case 0:
                    mWindow.setStatusBarColor(getResources().getColor(R.color.color_blue));
                    break;
                case 1:
                    mWindow.setStatusBarColor(getResources().getColor(R.color.color_green));
                    break;
                case 2:
                    mWindow.setStatusBarColor(getResources().getColor(R.color.color_prime));
                    break;
            }
        }
    }

    /**
     * Fetches the friend list with the stored token and saves it as JSON in preferences; an empty
     * body or a failure leaves the saved list as it was.
     */
    public void getFriendsList(final Data data) {
        BaseRequestModel baseRequestModel = new BaseRequestModel();
        ApiInterface apiInterface = ServiceGenerator.createRequestApi(ApiInterface.class, data.getToken());
        Call<FriendListResponse> call = apiInterface.getFriendsList(baseRequestModel);
        call.enqueue(new Callback<FriendListResponse>() {
            @Override
            public void onResponse(Call<FriendListResponse> call, Response<FriendListResponse> response) {
                if (response.body() != null) {
                    FriendListResponse friendListResponse = response.body();
                    AppPreferences.saveUserFriends(IntroActivity.this,
                            new Gson().toJson(friendListResponse.getData()));
                }
            }

            @Override
            public void onFailure(Call<FriendListResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

}

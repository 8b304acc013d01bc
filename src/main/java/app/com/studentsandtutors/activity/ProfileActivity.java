/*
 * Builds the profile screen. The stored user-details JSON supplies the auth token, which is used
 * to fetch the profile. The reply fills a list of values that is paired by index with fixed
 * headings in a RecyclerView. mHeadingData is filled in initViews before the request, so setData
 * must run after it. A successful userLogout stops the socket service, clears preferences, closes
 * the task's activities and deletes the chat database.
 */
package app.com.studentsandtutors.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.adapter.ProfileAdapter;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.responseModels.BaseResponseModel;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.models.responseModels.ProfileData;
import app.com.studentsandtutors.models.responseModels.ProfileResponseModel;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity{

	private ArrayList<String> mHeadingData;
	private ArrayList<String> mInfoData;
	private Data               mData;
	private ProfileAdapter     mProfileAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_screen);
		initViews();
		// mData must be set before getProfileData because the token is read from it; the stored
		// details are turned into a Data object with Gson.
		mData = new Gson().fromJson(AppPreferences.getUserDetails(this),Data.class);
		getProfileData();

	}

	public void initViews()
	{
         mHeadingData = new ArrayList<>();
         mInfoData = new ArrayList<>();
		// Headings are in display order, and setData appends values in the same order, so the
		// entry at position i in both lists describes the same row; inserting a heading needs a
		// matching change in setData.
		mHeadingData.add("Email");
		mHeadingData.add("Mobile Number");
		mHeadingData.add("Work");
		mHeadingData.add("Education");
		mHeadingData.add("Website");
		mHeadingData.add("Notification");
		mHeadingData.add("Sound");
		mHeadingData.add("Privacy Policy");
		mHeadingData.add("Terms of Use");
		mHeadingData.add("Logout");
	}

	/**
	 * api call data
	 */
	public void getProfileData()
	{
      ApiInterface apiInterface = ServiceGenerator.createRequestApi(ApiInterface.class, mData.getToken());
      Call<ProfileResponseModel> call = apiInterface.getProfileData();
      call.enqueue(new Callback<ProfileResponseModel>()
		{
			    @Override
			    public void onResponse(Call<ProfileResponseModel> call, Response<ProfileResponseModel> response)
			    {
				    // The progress bar is hidden for every reply code and on failure; codes other
				    // than 200 and 500 show nothing further.
				    findViewById(R.id.progress_bar).setVisibility(View.GONE);
				    switch (response.code())
				    {
					    case 200:
						    ProfileResponseModel profileResponseModel = response.body();
						    setData(profileResponseModel.getData());
						    break;
					    case 500:
						    displayToast(R.string.some_thing_wrong);
						    break;
				    }


			    }

			    @Override
			    public void onFailure(Call<ProfileResponseModel> call, Throwable t)
			    {
				    findViewById(R.id.progress_bar).setVisibility(View.GONE);
				    displayToast(getString(R.string.some_thing_wrong));
			    }
		    }
            );
	}

	/**
	 * api call logout
	 */
	public void userLogout()
	{
		showProgressDialog(getString(R.string.please_wait_sometime));
		ApiInterface apiInterface = ServiceGenerator.createRequestApi(ApiInterface.class,mData.getToken());
		Call<BaseResponseModel> call = apiInterface.logOut();
		call.enqueue(new Callback<BaseResponseModel>()
		{
			@Override
			public void onResponse(Call<BaseResponseModel> call, Response<BaseResponseModel> response)
			{
				hideProgressDialog();

				switch (response.code())
				{
					case 200:
						// The service is stopped and preferences cleared before finishAffinity
						// closes this activity and those below it in the task; the database delete
						// still runs afterwards because the callback continues.
						stopService(new Intent(ProfileActivity.this, SocketIOService.class));
						AppPreferences.logout(ProfileActivity.this);
						finishAffinity();
						DBHelper.deleteDatabase(ProfileActivity.this);
						break;
					case 500:
						displayToast(R.string.some_thing_wrong);
						break;
				}

			}

			@Override
			public void onFailure(Call<BaseResponseModel> call, Throwable t)
			{
				hideProgressDialog();
				displayToast(getString(R.string.some_thing_wrong));

			}
		});
	}

	public void setData(ProfileData data)
	{
		// Values are appended rather than replacing earlier ones, so each call of setData extends
		// mInfoData. The order is email, mobile, work, education and website, followed by six
		// empty strings.
		mInfoData.add(data.getEmail());
		mInfoData.add(data.getMobile());
		// An empty workplace list adds an empty string, so the later values keep their positions.
		if(data.getWorkplaces().size()>0)
		{
			mInfoData.add(data.getWorkplaces().get(0).getWorkplace_data()
					.getCompany());
		}
		else
		{
			mInfoData.add("");
		}
		// A college takes precedence over a high school, and an empty string is added when neither
		// list has entries.
		if(data.getEducations().getColleges().size()>0)
		{
			mInfoData
					.add(data.getEducations().getColleges().get(0).getCollege_data().getName());
		}
		else if(data.getEducations().getHigh_schools().size()>0)
		{
			mInfoData
					.add(data.getEducations().getHigh_schools().get(0).getSchool_data().getName());
		}
		else
		{
			mInfoData.add("");
		}

		mInfoData.add(data.getWebsite());
		mInfoData.add("");
		mInfoData.add("");
		mInfoData.add("");
		mInfoData.add("");
		mInfoData.add("");
		mInfoData.add("");
		// The adapter also receives the full ProfileData, and a new adapter is built on every
		// call.
		mProfileAdapter = new ProfileAdapter(this,mHeadingData,mInfoData, data);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(mProfileAdapter);
	}

}

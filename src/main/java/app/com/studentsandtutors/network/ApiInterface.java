/*
 * Retrofit declarations of the app's HTTP calls. Each method returns a Call, which sends nothing
 * until it is executed or enqueued. Relative paths resolve against the base URL of whichever
 * ServiceGenerator factory built the proxy, so the same method can reach different locations.
 */
package app.com.studentsandtutors.network;

import app.com.studentsandtutors.chat.model.ChatDeleteRequest;
import app.com.studentsandtutors.chat.model.ChatDelete_Response;
import app.com.studentsandtutors.models.CategoryResponse;
import app.com.studentsandtutors.models.Response_ImageUpload;
import app.com.studentsandtutors.models.requestModels.BaseRequestModel;
import app.com.studentsandtutors.models.requestModels.ChangePasswordRequest;
import app.com.studentsandtutors.models.requestModels.FriendListResponse;
import app.com.studentsandtutors.models.requestModels.LoginRequestModel;
import app.com.studentsandtutors.models.requestModels.RegistrationRequest;
import app.com.studentsandtutors.models.responseModels.BaseResponseModel;
import app.com.studentsandtutors.models.responseModels.LoginResponse;
import app.com.studentsandtutors.models.responseModels.ProfileResponseModel;
import app.com.studentsandtutors.models.responseModels.SmsResponse;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ApiInterface {


    @POST("api/v1/user/register/")
    Call<BaseResponseModel> registrationUser(@Body RegistrationRequest registrationRequest);

    /**
     * Sends one file part. Through createMultiPartRequest the path resolves under the socket/
     * base.
     */
    @Multipart
    @POST("api/v1/chat/upload")
    Call<Response_ImageUpload> uploadImage(@Part MultipartBody.Part file);

    @POST("api/v1/chat/delete")
    Call<ChatDelete_Response> deleteChat(@Body ChatDeleteRequest deleteRequest);

    @GET("api/v1/chat/room/categories")
    Call<CategoryResponse> getCategory();

    /**
     * With no path in the annotation, the caller passes the URL. A relative value resolves against
     * the base URL, and an absolute one replaces it.
     */
    @POST
    Call<SmsResponse> getOtp(@Url String url);

    @POST("api/v1/password/reset/")
    Call<BaseResponseModel> changePassword(@Body ChangePasswordRequest request);

    @POST("api/v1/auth/token/")
    Call<LoginResponse> loginUser(@Body LoginRequestModel loginRequestModel);


    /**
     * Posts a BaseRequestModel body to get the friends list.
     */
    @POST("api/v1/friends/")
    Call<FriendListResponse> getFriendsList(@Body BaseRequestModel baseRequestModel);

    /**
     * Sends no body, so any credentials travel only in what the client's interceptor adds.
     */
    @POST("api/v1/logout/")
    Call<BaseResponseModel> logOut();

    @GET("api/v1/user/profile/")
    Call<ProfileResponseModel> getProfileData();

}

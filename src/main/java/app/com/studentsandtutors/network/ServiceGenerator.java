/*
 * Builds Retrofit service proxies for three cases: login, multipart upload and regular calls with
 * a token. Each factory method first calls createClient to start a fresh OkHttp builder with
 * 40-second timeouts. It then adds one interceptor, builds the client and attaches it to a shared
 * Retrofit builder. createClient has to run first in each method, because it replaces the static
 * httpClient and drops interceptors added by earlier calls.
 */
package app.com.studentsandtutors.network;

import app.com.studentsandtutors.network.interceptors.LoginInterceptor;
import app.com.studentsandtutors.network.interceptors.MultiPartInterceptor;
import app.com.studentsandtutors.network.interceptors.NormalApiInterceptor;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    /**
     * Seconds used for both the connect and read timeouts.
     */
    private static final int TIME = 40;

    private static OkHttpClient.Builder httpClient;

    /**
     * Lenient Gson accepts loosely formed JSON. Login and regular calls build from this builder.
     */
    private static Retrofit.Builder builder =  new Retrofit.Builder()
            .baseUrl("https://www.learnhub.example/")
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()));

    /**
     * Same converter, but the base URL ends in socket/, so a path like api/v1/chat/upload resolves
     * under that segment.
     */
    private static Retrofit.Builder multipartBuilder =  new Retrofit.Builder()
            .baseUrl("https://www.learnhub.example/socket/")
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()));


    private static void createClient() {
        httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(TIME, TimeUnit.SECONDS);
        httpClient.readTimeout(TIME, TimeUnit.SECONDS);
    }

    public static <S> S createLoginRequest(Class<S> serviceClass) {

        createClient();
        httpClient.addInterceptor(new LoginInterceptor());
        OkHttpClient client = httpClient.build();
        // client() changes the shared Retrofit.Builder, replacing any client set by an earlier
        // call before build.
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(serviceClass);
    }

    public static <S> S createMultiPartRequest(Class<S> serviceClass,String authToken) {
        createClient();
        httpClient.addInterceptor(new MultiPartInterceptor(authToken));
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = multipartBuilder.client(client).build();
        return retrofit.create(serviceClass);
    }

    /**
     * The token goes to NormalApiInterceptor, which this client runs on every request.
     */
    public static <S> S createRequestApi(Class<S> serviceClass,String authToken) {
        createClient();
        httpClient.addInterceptor(new NormalApiInterceptor(authToken));
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(serviceClass);
    }

}

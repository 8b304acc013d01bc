/*
 * OkHttp interceptor for the JSON REST calls: it copies each request with JSON Content-Type and
 * Accept and the token header, then passes the copy down the chain. The token is set once in the
 * constructor, so a changed token needs a new interceptor.
 */
package app.com.studentsandtutors.network.interceptors;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * JSON headers plus "Authorization: Token <token>"; an empty token sends no Authorization.
 */
public class NormalApiInterceptor implements Interceptor {

    private String mAuthToken;

    public NormalApiInterceptor(String authToken) {
        mAuthToken = authToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json");
        if (!TextUtils.isEmpty(mAuthToken)) {
            builder.header("Authorization", "Token " + mAuthToken);
        }
        return chain.proceed(builder.build());
    }
}

/*
 * OkHttp interceptor for authorised upload calls: it copies each request, sets Accept to JSON,
 * adds the token header and passes the copy down the chain. The token is fixed at construction, so
 * a different token needs a new interceptor.
 */
package app.com.studentsandtutors.network.interceptors;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Token <token>" (none for an empty token). The Content-Type is left to the
 * body, so multipart uploads keep their boundary.
 */
public class MultiPartInterceptor implements Interceptor {

    private String mAuthToken;

    public MultiPartInterceptor(String authToken) {
        mAuthToken = authToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("Accept", "application/json");
        // TextUtils.isEmpty is true for both null and "", so either one sends the request without
        // Authorization.
        if (!TextUtils.isEmpty(mAuthToken)) {
            builder.header("Authorization", "Token " + mAuthToken);
        }
        return chain.proceed(builder.build());
    }
}

/*
 * OkHttp interceptor that copies each request with JSON Content-Type and Accept headers and passes
 * it down the chain otherwise unchanged. header() replaces any value already set under that name,
 * and no Authorization header is added.
 */
package app.com.studentsandtutors.network.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * JSON headers for the token request, which has no token yet.
 */
public class LoginInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .build();
        return chain.proceed(request);
    }
}

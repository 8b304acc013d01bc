/*
 * Static helpers that the tests share. until is the only wait: it runs the main looper in steps,
 * polls a condition, and fails after a minute; answer builds on it, as do the tests. register and
 * logIn call the app's Retrofit API synchronously, and logIn stores the user and friends in the
 * form the app reads them. socket opens a second user's connection, newBroadcastManager resets a
 * support-library singleton, and holdTasks with runInBackground let a test run the app's
 * AsyncTasks step by step.
 */
package app.com.studentsandtutors;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.requestModels.BaseRequestModel;
import app.com.studentsandtutors.models.requestModels.LoginRequestModel;
import app.com.studentsandtutors.models.requestModels.RegistrationRequest;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app talks to the servers' stand-in (stubs/server, started by .ci/run) over
 * real sockets, so tests run the main looper until what they wait for has happened.
 */
public final class StandIn {

    /**
     * Only static helpers, so no instances are made.
     */
    private StandIn() {
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        // A one-minute deadline in wall-clock time.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Each round runs the main looper through 100 ms of its clock, so posted work and
            // delayed callbacks run, and then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only Boolean.TRUE ends the wait. A null answer counts as not yet, and an exception
            // from the condition ends the test.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // A short real sleep lets socket and network threads move on between rounds.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** A unique ten-digit mobile number for a fresh user. */
    public static String freshMobile() {
        // The remainder of nanoTime divided by a billion, padded to nine digits after a 7: a
        // remainder of 12345 gives 7000012345.
        return String.format("7%09d", System.nanoTime() % 1000000000L);
    }

    /**
     * Registers a fresh user of the group (student or tutor) through the app's API, for tests
     * that change their user, and returns the mobile number, which logs them in as well as their
     * e-mail u[mobile]@fresh.example does.
     */
    public static String register(String first, String group, String password) throws Exception {
        String mobile = freshMobile();
        RegistrationRequest request = new RegistrationRequest();
        request.setFirst_name(first);
        request.setLast_name("User");
        request.setEmail("u" + mobile + "@fresh.example");
        request.setMobile(mobile);
        request.setPassword(password);
        request.setDob("2000-01-15");
        request.setGender("Other");
        request.setGroup(group);
        // execute() runs the request on the test thread, and any status other than 201 fails the
        // test.
        assertEquals(201, ServiceGenerator.createRequestApi(ApiInterface.class, "")
                .registrationUser(request).execute().code());
        return mobile;
    }

    /**
     * Logs a user in through the app's own API and stores the user and friends as LoginActivity
     * does, for tests that start behind the login.
     */
    public static Data logIn(Context context, String username, String password) throws Exception {
        LoginRequestModel request = new LoginRequestModel();
        request.setUsername(username);
        request.setPassword(password);
        // The login runs synchronously, and its token is needed for the friends request below.
        Data data = ServiceGenerator.createLoginRequest(ApiInterface.class).loginUser(request).execute().body().getData();
        AppPreferences.saveUserDetails(context, new Gson().toJson(data));
        // Both are stored as Gson JSON, the form the tests read back.
        AppPreferences.saveUserFriends(context, new Gson().toJson(ServiceGenerator.createRequestApi(ApiInterface.class,
                data.getToken()).getFriendsList(new BaseRequestModel()).execute().body().getData()));
        return data;
    }

    /**
     * A new application per test: the support library keeps the first one's broadcast manager, and a
     * socket callback still running from the test before must not make it again for its application.
     */
    public static void newBroadcastManager(Context app) {
        // Swaps the support library's static instance for one built by reflection on this test's
        // application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", ReflectionHelpers.callConstructor(
                LocalBroadcastManager.class, ReflectionHelpers.ClassParameter.from(Context.class, app)));
    }

    /** Emits on the socket and waits for the stand-in's answer. */
    public static JSONObject answer(Socket socket, String event, JSONObject data) throws Exception {
        JSONObject[] answer = new JSONObject[1];
        // The acknowledgement runs on the socket's thread, and until polls the holder from the
        // test thread.
        socket.emit(event, data, (Ack) args -> answer[0] = (JSONObject) args[0]);
        until(event, () -> answer[0] != null);
        return answer[0];
    }

    /** Holds the app's AsyncTasks started from now on, for the test to run their background part. */
    public static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        // From now on, each AsyncTask the app executes is added to the list instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs a held task's background part on a thread of its own; its result waits for the main looper. */
    public static void runInBackground(Runnable task) throws InterruptedException {
        Thread worker = new Thread(task);
        worker.start();
        // Waits for the background part to end; what it posts waits until the main looper is run.
        worker.join();
    }

    /**
     * A second user's socket on one of the chat server's namespaces (/system, /chat, /chatroom),
     * connected as the app connects, on a connection of its own (the client otherwise shares one
     * per host, which the app's service may then use).
     */
    public static Socket socket(String namespace, String token) throws Exception {
        IO.Options options = new IO.Options();
        // The socket.io path on the chat host, with the user's token as a query parameter.
        options.path = "/socket/socket.io/";
        options.query = "token=" + token;
        // forceNew gives this socket a manager of its own.
        options.forceNew = true;
        Socket socket = IO.socket("https://www.chat-host.example" + namespace, options);
        socket.connect();
        // Polls for up to ten seconds without running the main looper, and returns the socket even
        // if it has not connected by then.
        long end = System.currentTimeMillis() + 10000;
        while (!socket.connected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return socket;
    }
}

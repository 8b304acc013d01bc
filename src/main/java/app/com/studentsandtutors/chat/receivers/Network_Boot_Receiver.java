/*
 * Starts SocketIOService whenever a broadcast arrives, but only if stored user details parse into
 * a Data object that has a global token.
 */
package app.com.studentsandtutors.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.responseModels.Data;

import com.google.gson.Gson;

public class Network_Boot_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Data userData = new Gson().fromJson(AppPreferences.getUserDetails(context), Data.class);

        // A missing stored string makes Gson return null, so the service is never started before a
        // user's details are saved.
        if (userData != null && userData.getGlobal_token() != null) {
            context.startService(new Intent(context, SocketIOService.class));
        }
    }
}

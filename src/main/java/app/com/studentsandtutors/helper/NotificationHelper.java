/*
 * Builds and posts one chat notification per incoming message, reading the notification and sound
 * switches from AppPreferences first. On Android O and later it registers one of two channels,
 * sounding or silent, then packs the room or the user as Gson JSON into a Chat_Activity intent
 * wrapped in a PendingIntent. The notification is posted under a tag ("room" or "user") and the
 * chat's id, so a newer message for the same chat replaces the older one.
 */
package app.com.studentsandtutors.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.activity.Chat_Activity;
import app.com.studentsandtutors.chat.model.ChatObject;
import app.com.studentsandtutors.chat.model.Room;

import com.google.gson.Gson;

/**
 * Posts a message notification that opens its chat, unless notifications are switched off in the
 * profile. The sound switch picks a sounding or a silent channel.
 */
public class NotificationHelper {

    /**
     * Two channel ids are needed because a channel's sound is fixed once it has been created; the
     * sound switch can only change what is heard by choosing the other channel.
     */
    private static final String CHANNEL_SOUND = "chat_messages";
    private static final String CHANNEL_SILENT = "chat_messages_silent";

    /**
     * For a room (isRoom true) the room is opened and titled; otherwise the user's direct chat.
     * One notification is kept per chat, replaced by its newest message.
     */
    public static void generateNotification(Context context, boolean isRoom, Room room, ChatObject user,
                                            String name, String message) {
        if (!AppPreferences.getNotifStatus(context)) {
            return;
        }
        boolean sound = AppPreferences.getSoundStatus(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        String channelId = sound ? CHANNEL_SOUND : CHANNEL_SILENT;
        // Creating a channel whose id already exists does not reset its sound or importance, so
        // this runs for every message and only the first call for each id sets them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(sound ? R.string.notif_channel_messages : R.string.notif_channel_messages_silent),
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, Chat_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id;
        String title;
        String text;
        // isRoom true needs a non-null room and false a non-null user; the other argument is not
        // read.
        if (isRoom) {
            // A room without an id uses 0 both as the notification id and in the request code.
            id = room.getId() != null ? room.getId() : 0;
            intent.putExtra("room_data", new Gson().toJson(room));
            title = room.getName() != null ? room.getName() : name;
            // Room text names the sender first: name "A" and message "hi" give "A: hi".
            text = String.format("%s: %s", name, message);
        } else {
            id = user.getUser_id();
            intent.putExtra("chat_data", new Gson().toJson(user));
            title = name;
            text = message;
        }

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Distinct request codes keep each chat's extras apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, isRoom ? id * 2 + 1 : id * 2, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // These builder settings govern sound before Android O; from O on, the channel chosen
        // above decides.
        if (sound) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        } else {
            builder.setSound(null);
        }

        // The tag keeps a room and a user that have the same id from replacing each other's
        // notification.
        manager.notify(isRoom ? "room" : "user", id, builder.build());
    }
}

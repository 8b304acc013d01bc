/*
 * Gson model of the SMS gateway reply, nested two levels: the "message" object becomes Message,
 * whose "content" string holds the sent text. Either level is null when its key is missing.
 */
package app.com.studentsandtutors.models.responseModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * SMS gateway send response; message.content is the text that was sent.
 */
public class SmsResponse {

    @SerializedName("message")
    @Expose
    private Message message;

    public Message getMessage() {
        return message;
    }

    public static class Message {

        @SerializedName("content")
        @Expose
        private String content;

        public String getContent() {
            return content;
        }
    }
}

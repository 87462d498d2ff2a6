/*
 * Saves a list of MessageModel as JSON to a fixed file on an AsyncTask and reads it back through
 * FileUtils. A non-empty save also posts a NewMessageEvent on the default EventBus so that
 * subscribers can reload.
 */
package cn.com.teldadex.app.utils;

import android.os.AsyncTask;

import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.model.MessageModel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MessageStore {
    /**
     * Carries no data; receiving it means the message file has just been rewritten with a
     * non-empty list.
     */
    public static class NewMessageEvent {

    }

    public static void saveMessages(List<MessageModel> messages) {
        // Returns at once, so a loadMessages call made right after can still read the old file
        // content.
        new SaveMessagesTask(messages).execute();
    }

    private static class SaveMessagesTask extends AsyncTask<Void, Void, Void> {
        private List<MessageModel> messages;

        SaveMessagesTask(List<MessageModel> messages) {
            this.messages = messages;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File messageFile = new File(AppConstants.MESSAGE_FILE_PATH);
            // If the file or its parent folders cannot be created, the task stops without writing
            // and without posting.
            if (!messageFile.exists()) {
                try {
                    File parentDir = messageFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    messageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            if (messages == null || messages.size() == 0) {
                // A null or empty list clears the file and posts no event.
                FileUtils.writeFile(AppConstants.MESSAGE_FILE_PATH, "");
            } else {
                FileUtils.writeFile(AppConstants.MESSAGE_FILE_PATH, JsonUtils.toJson2(messages));
                EventBus.getDefault().post(new NewMessageEvent());
                LogUtils.logError("tymy EventBus.getDefault().post(new NewMessageEvent()); ");
            }
            return null;
        }
    }

    public static List<MessageModel> loadMessages() {
        return FileUtils.loadMessageList();
    }
}

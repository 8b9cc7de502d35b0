/*
 * Copies OldMessage fields into new ChatMessage objects, adding the shared image and username and
 * setting mine by comparing each sender with the signed-in user id.
 */
package elvora.com.cracknel.viewModels.chat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.models.OldMessage;

/**
 * Turns server messages into unmanaged ChatMessage rows, in the order given.
 */
public class ChatMessageFactory {

    /**
     * Every row carries the other user's image and username; mine marks the signed-in user's own
     * messages. chatId is left to the caller.
     */
    public static ChatMessage[] convertOldMessagesToChatMessages(String image, String username, OldMessage... messages) {
        // Read once before the loop; this requires a signed-in user, otherwise getUserId fails.
        int myUserId = MyApplication.getInstance().getSignedInUser().getUserId();
        // Output keeps the input length and order; no messages gives an empty array.
        ChatMessage[] chatMessages = new ChatMessage[messages.length];
        for (int i = 0; i < messages.length; i++) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setId(messages[i].getId());
            chatMessage.setUserId(messages[i].getUserId());
            // Example: signed-in id 7 with sender 7 gives mine true; sender 12 gives false.
            chatMessage.setMine(messages[i].getUserId() == myUserId);
            chatMessage.setMessage(messages[i].getMessage());
            chatMessage.setDate(messages[i].getDate());
            chatMessage.setImage(image);
            chatMessage.setUsername(username);
            chatMessages[i] = chatMessage;
        }
        return chatMessages;
    }
}

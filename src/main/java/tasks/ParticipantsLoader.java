/*
 * Reads a chat's participants from storage on the thread that runs it, then on the UI thread hands
 * them to the PrivacyPage if that page is still loading the same chat.
 */
package tasks;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;

import storyprivacy.PrivacyPage;

public class ParticipantsLoader implements Runnable {

    private final PrivacyPage page;
    private final MessagesStorage storage;
    private final long chatId;

    public ParticipantsLoader(PrivacyPage page, TLRPC.Chat chat, MessagesStorage storage, long chatId, int kind) {
        this.page = page;
        this.storage = storage;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        TLRPC.ChatParticipants participants = storage.getChatParticipants(chatId);
        AndroidUtilities.runOnUIThread(() -> {
            // E.g. a load for chat 10 that finishes after the page moved on to chat 12 is dropped,
            // leaving chat 12's loading dialog open.
            if (page.loadingChatId != chatId) {
                return;
            }
            if (page.loadingDialog != null) {
                page.loadingDialog.dismiss();
                page.loadingDialog = null;
            }
            page.loadingChatId = 0;
            if (participants != null) {
                page.selectParticipants(chatId, participants);
            }
        });
    }
}

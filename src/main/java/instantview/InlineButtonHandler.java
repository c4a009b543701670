/*
 * Lists the chat's participants by first name in a dialog and passes the chosen user id to a pick
 * callback built from the button data. Separately, send posts the data with a user-profile button
 * and keeps any user returned.
 */
package instantview;

import android.app.AlertDialog;
import android.content.Context;

import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_keyboard;
import org.telegram.ui.UserPickCallback;

import java.util.ArrayList;

import app.callbacks.MultiActionListener;

/** Answers a bot's inline button that asks for a user's profile, picked from the chat. */
public class InlineButtonHandler {
    public final int account;
    public final long chatId;
    public TLRPC.User sent;

    public InlineButtonHandler(int account, long chatId) {
        this.account = account;
        this.chatId = chatId;
    }

    public void onButton(Context context, String data) {
        MessagesController controller = MessagesController.getInstance(account);
        // The chat's full info must already be loaded with its participants, or this dereferences
        // null.
        ArrayList<TLRPC.ChatParticipant> members = controller.getChatFull(chatId).participants.participants;
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            // names and members share indices, so the dialog's which index maps back to the member
            // at the same position.
            names[i] = controller.getUser(members.get(i).user_id).first_name;
        }
        UserPickCallback callback = new MultiActionListener(0, this, data);
        new AlertDialog.Builder(context).setItems(names, (d, which) -> callback.run(members.get(which).user_id)).show();
    }

    public void send(String data, TL_keyboard.TL_inlineButtonTypeUserProfile button) {
        TL_keyboard.sendButton request = new TL_keyboard.sendButton();
        request.data = data;
        request.button = button;
        ConnectionsManager.getInstance(account).sendRequest(request, (response, error) -> {
            // Only a User answer is stored; an error or another answer type leaves sent as it was.
            if (response instanceof TLRPC.User) {
                sent = (TLRPC.User) response;
            }
        });
    }
}

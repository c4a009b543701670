/*
 * Checks what ConnectionsManager.sync gives a newly started account: a session key the world knows
 * fills the user, chat, participant and privacy caches and sets the link prefix, while the key in
 * the second test signs in as user 0 and gets no chat.
 */
package org.telegram.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.TestAccounts;
import org.telegram.messenger.UserConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void anAccountStartsWithTheServersUsersChatsAndPrivacyRules() throws Exception {
        TestAccounts.login(0, 1001L);
        MessagesController controller = MessagesController.getInstance(0);
        assertEquals(1001L, UserConfig.getInstance(0).getClientUserId());
        assertEquals("Bob", controller.getUser(1002L).first_name);
        // Three participants, copied by sync from the chat's member list in the world file.
        assertEquals(3, controller.getChatFull(2001L).participants.participants.size());
        assertNotNull(org.telegram.messenger.ContactsController.getInstance(0).getPrivacyRules(6));
        assertEquals("msgr.example", controller.linkPrefix);
    }

    @Test
    public void anUnknownSessionGetsNothing() {
        TestAccounts.login(1, new byte[256]);
        assertEquals(0L, UserConfig.getInstance(1).getClientUserId());
        assertNull(MessagesController.getInstance(1).getChat(2001L));
    }
}

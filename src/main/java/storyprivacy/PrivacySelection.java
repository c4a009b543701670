/*
 * Turns a privacy type and a set of users into the TLRPC rules sent for a story: everyone or
 * contacts become an allow rule plus a disallow-users rule when users is non-empty, close friends
 * ignores users, type 3 or 0 allows exactly those users, and any other type disallows all.
 */
package storyprivacy;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Collection;

public class PrivacySelection {

    public final int type;
    public final ArrayList<TLRPC.PrivacyRule> rules = new ArrayList<>();

    public PrivacySelection(int type, Collection<Long> users) {
        this.type = type;
        if (type == StoryPrivacySheet.TYPE_EVERYONE || type == StoryPrivacySheet.TYPE_CONTACTS) {
            rules.add(type == StoryPrivacySheet.TYPE_EVERYONE ? new TLRPC.TL_privacyValueAllowAll() : new TLRPC.TL_privacyValueAllowContacts());
            // E.g. TYPE_CONTACTS with users {7} gives [allow contacts, disallow users 7]; with no
            // users only the allow rule is added.
            if (!users.isEmpty()) {
                TLRPC.TL_privacyValueDisallowUsers except = new TLRPC.TL_privacyValueDisallowUsers();
                except.users.addAll(users);
                rules.add(except);
            }
        } else if (type == StoryPrivacySheet.TYPE_CLOSE_FRIENDS) {
            rules.add(new TLRPC.TL_privacyValueAllowCloseFriends());
        } else if (type == StoryPrivacySheet.TYPE_SELECTED || type == 0) {
            TLRPC.TL_privacyValueAllowUsers allow = new TLRPC.TL_privacyValueAllowUsers();
            allow.users.addAll(users);
            rules.add(allow);
        } else {
            rules.add(new TLRPC.TL_privacyValueDisallowAll());
        }
    }
}

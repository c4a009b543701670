/*
 * A dialog for editing a story's privacy and flags. The constructor builds a column of a two-page
 * pager, a hint and a Save button; page (type 0) lists the options and switches, and picker binds
 * to scrollToType for choosing users. Both pages read and write the lists and flags held here:
 * open loads them from a story, and done turns them into a PrivacySelection, calls the listener
 * and dismisses. Most static helpers just return the sheet's account or resources.
 */
package storyprivacy;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_phone;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ActionBar.ThemeResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import albums.AlbumStore;

public class StoryPrivacySheet extends Dialog {

    /**
     * These match PrivacyPage's option ids and TITLES indexes; 0 is the main page's type, which
     * PrivacySelection and done treat like TYPE_SELECTED.
     */
    public static final int TYPE_CLOSE_FRIENDS = 1, TYPE_CONTACTS = 2, TYPE_SELECTED = 3, TYPE_EVERYONE = 4, TYPE_ONLY_ME = 5;

    public final int account;
    public final ThemeResources resources;
    public final FrameLayout container;
    public final Pager pager;
    public final TextView hint;
    public final Button button;
    public TLRPC.InputPeer peer;
    public StoryPrivacyListener listener;
    public boolean limited;
    public Object limitInfo;
    /**
     * Stays TYPE_EVERYONE when the story carries no privacy rules.
     */
    public int selectedType = TYPE_EVERYONE;
    /**
     * Type the picker is bound to each time the pager moves to page 1, so it must be set before
     * scrolling there.
     */
    public int scrollToType;
    public final ArrayList<Long> closeFriends = new ArrayList<>();
    /**
     * Users shut out of an everyone or contacts story.
     */
    public final ArrayList<Long> excluded = new ArrayList<>();
    public final ArrayList<Long> pickedUsers = new ArrayList<>();
    /**
     * Chat id to the member ids picked from it; done() adds all members as allowed users for type
     * 3 or 0.
     */
    public final HashMap<Long, ArrayList<Long>> pickedChats = new HashMap<>();
    /**
     * Screenshots are allowed by default; the other flags start false.
     */
    public boolean allowScreenshots = true, keepInProfile, extraOption, showHint, live;
    public int stars;
    public SheetAction albumAction;
    public final HashSet<Integer> selectedAlbums = new HashSet<>();
    public final PrivacyPage page;
    public final PrivacyPage picker;

    public StoryPrivacySheet(Context context, int account, ThemeResources resources) {
        super(context);
        this.account = account;
        this.resources = resources;
        container = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        pager = new Pager(context);
        hint = new TextView(context);
        hint.setText(R.string.StoryPrivacyHint);
        button = new Button(context);
        button.setText(R.string.Save);
        button.setOnClickListener(v -> done());
        column.addView(pager);
        column.addView(hint);
        column.addView(button);
        container.addView(column);
        // The pages are built after hint and button because their constructors reach updateButton,
        // which uses both; picker must exist before scrollToPage touches it.
        pager.addView(page = new PrivacyPage(context, this, 0));
        pager.addView(picker = new PrivacyPage(context, this, 4));
        pager.scrollToPage(0);
        setContentView(container);
    }

    public void open(TL_stories.StoryItem story, StoryPrivacyListener listener) {
        this.listener = listener;
        peer = MessagesController.getInstance(account).getInputPeer(story.dialogId);
        keepInProfile = story.pinned;
        // The assignment also sets live, which PrivacyPage uses to add the messages switch and the
        // RTMP row.
        if (live = story.media instanceof TLRPC.TL_messageMediaVideoStream) {
            TL_phone.groupCall call = (TL_phone.groupCall) ((TLRPC.TL_messageMediaVideoStream) story.media).call;
            extraOption = call.messages_enabled;
            stars = (int) call.send_paid_messages_stars;
        }
        // Rules are read in order and a later one sets selectedType again, so the last
        // type-setting rule wins. A disallow-users rule only fills excluded, e.g. [allow contacts,
        // disallow users 5] yields TYPE_CONTACTS with excluded [5]; any rule class not matched
        // here maps to TYPE_ONLY_ME.
        for (TLRPC.PrivacyRule rule : story.privacy) {
            if (rule instanceof TLRPC.TL_privacyValueAllowUsers) {
                selectedType = TYPE_SELECTED;
                pickedUsers.addAll(((TLRPC.TL_privacyValueAllowUsers) rule).users);
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowUsers) {
                excluded.addAll(((TLRPC.TL_privacyValueDisallowUsers) rule).users);
            } else {
                selectedType = rule instanceof TLRPC.TL_privacyValueAllowAll ? TYPE_EVERYONE : rule instanceof TLRPC.TL_privacyValueAllowContacts ? TYPE_CONTACTS
                        : rule instanceof TLRPC.TL_privacyValueAllowCloseFriends ? TYPE_CLOSE_FRIENDS : TYPE_ONLY_ME;
            }
        }
        // The page was built with default state, so it is refreshed once the fields are filled.
        page.updateItems(false);
        show();
    }

    public void done() {
        // Copies the list for the selected type, so adding chat members below leaves the sheet's
        // own list unchanged.
        ArrayList<Long> users = new ArrayList<>(selectedType == TYPE_CLOSE_FRIENDS ? closeFriends : selectedType == TYPE_CONTACTS || selectedType == TYPE_EVERYONE ? excluded : pickedUsers);
        // E.g. pickedUsers [1, 2] and pickedChats {10: [2, 3]} give 1, 2, 2, 3, which the HashSet
        // below reduces to 1, 2, 3.
        if (selectedType == TYPE_SELECTED || selectedType == 0) {
            for (ArrayList<Long> members : pickedChats.values()) {
                users.addAll(members);
            }
        }
        // extraOption goes out as messagesEnabled and the inverse of allowScreenshots as
        // noForwards; the completion posts storiesUpdated for this account.
        listener.sendStoryUpdate(new PrivacySelection(selectedType, new HashSet<>(users)), extraOption, !allowScreenshots, keepInProfile, false, peer, stars,
                () -> NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.storiesUpdated), null);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back from the picker returns to the main page instead of closing the dialog.
        if (pager.current == 1) {
            pager.scrollToPage(0);
        } else {
            super.onBackPressed();
        }
    }

    public AlbumStore albums() {
        return MessagesController.getInstance(account).getStoriesController().albums;
    }

    /**
     * Returns the close-friends list itself, so callers change the sheet's state directly.
     */
    public static ArrayList<Long> getPickedUsers(StoryPrivacySheet sheet) {
        return sheet.closeFriends;
    }

    public static int countParticipants(StoryPrivacySheet sheet, TLRPC.Chat chat) {
        TLRPC.ChatFull full = MessagesController.getInstance(sheet.account).getChatFull(chat.id);
        // Takes the larger of the chat's count and the cached full chat's count, using 0 for the
        // latter when none is cached; e.g. 40 and 42 give 42.
        return Math.max(chat.participants_count, full == null ? 0 : full.participants_count);
    }

    public static int accountForLimitSheet(StoryPrivacySheet sheet) {
        return sheet.account;
    }

    public static int accountForChat(StoryPrivacySheet sheet) {
        return sheet.account;
    }

    public static int accountForChatFull(StoryPrivacySheet sheet) {
        return sheet.account;
    }

    public static int accountForStorage(StoryPrivacySheet sheet) {
        return sheet.account;
    }

    public static int accountForClientUser(StoryPrivacySheet sheet) {
        return sheet.account;
    }

    public static int accountForRtmp(StoryPrivacySheet sheet) {
        return sheet.account;
    }

    public static ThemeResources resourcesForLimitSheet(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public static ThemeResources resourcesForAlert(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public static ThemeResources resourcesForChatLoading(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public static ThemeResources resourcesForScreenshotsOn(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public static ThemeResources resourcesForScreenshotsOff(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public static ThemeResources resourcesForKeepOn(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public static ThemeResources resourcesForKeepOff(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public static ThemeResources resourcesForAlbumMenu(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public static ThemeResources resourcesForRtmpLoading(StoryPrivacySheet sheet) {
        return sheet.resources;
    }

    public class Pager extends FrameLayout {

        public int current;

        Pager(Context context) {
            super(context);
        }

        /**
         * Page 1 rebinds the picker to scrollToType; page 0 rebuilds the main rows so picker edits
         * show there. Only the chosen page stays visible.
         */
        public void scrollToPage(int index) {
            current = index;
            if (index == 1) {
                picker.bind(scrollToType);
            } else {
                page.updateItems(true);
            }
            page.setVisibility(index == 0 ? VISIBLE : GONE);
            picker.setVisibility(index == 1 ? VISIBLE : GONE);
        }
    }
}

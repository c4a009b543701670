/*
 * A vertical list used in two roles inside StoryPrivacySheet: type 0 shows the privacy options,
 * the switches and the album and stream rows, while the other types list chats and users to pick,
 * filtered by the search field. bind points the page at the sheet's collections for its type,
 * updateItems rebuilds the rows and their views, and updateChecks, updateSelection and
 * updateButton push the shared sheet state into the toggles, the Save button and the hint. Child 0
 * is always the search field, so item i is shown by child i + 1.
 */
package storyprivacy;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.LoadingDialog;
import org.telegram.ui.Cells.ToggleCell;

import java.util.ArrayList;
import java.util.HashMap;

import app.callbacks.MultiActionListener;
import selection.SelectionState;

public class PrivacyPage extends LinearLayout {

    /**
     * Option rows in display order: everyone, contacts, close friends, selected, only me, using
     * the StoryPrivacySheet TYPE_ values.
     */
    private static final int[] OPTIONS = {4, 2, 1, 3, 5};
    /**
     * Indexed by the TYPE_ value, so TITLES[4] is StoryPrivacyEveryone; entry 0 is never read
     * because OPTIONS holds no 0.
     */
    private static final int[] TITLES = {0, R.string.StoryPrivacyCloseFriends, R.string.StoryPrivacyContacts, R.string.StoryPrivacySelected, R.string.StoryPrivacyEveryone, R.string.StoryPrivacyOnlyMe};

    public final StoryPrivacySheet sheet;
    public int type;
    public final ArrayList<PrivacyItem> items = new ArrayList<>();
    public final SelectionState selectionState = new SelectionState();
    public final SearchField searchField;
    /**
     * Set by bind to one of the sheet's own lists, not a copy, so edits made through it are what
     * the sheet's done() later reads.
     */
    public ArrayList<Long> selectedUserIds;
    /**
     * The sheet's pickedChats for types 0 and 3; for any other type a fresh map that the sheet
     * never sees.
     */
    public HashMap<Long, ArrayList<Long>> selectedChats;
    public LoadingDialog loadingDialog;
    /**
     * Chat whose participants are being loaded; ParticipantsLoader drops a result whose chat id no
     * longer matches and resets this to 0.
     */
    public long loadingChatId;
    public String query;
    private final MultiActionListener listener;

    public PrivacyPage(Context context, StoryPrivacySheet sheet, int type) {
        super(context);
        setOrientation(VERTICAL);
        this.sheet = sheet;
        listener = new MultiActionListener(0, this, context);
        addView(searchField = new SearchField(context, this));
        bind(type);
    }

    public void bind(int type) {
        this.type = type;
        // Type 1 edits closeFriends, types 2 and 4 edit excluded, and every other type (0, 3, 5)
        // edits pickedUsers.
        selectedUserIds = type == 1 ? sheet.closeFriends : type == 2 || type == 4 ? sheet.excluded : sheet.pickedUsers;
        selectedChats = type == 0 || type == 3 ? sheet.pickedChats : new HashMap<>();
        searchField.setVisibility(type == 0 ? GONE : VISIBLE);
        // updateItems checks rows against the old selection set; updateSelection then rebuilds
        // that set from the newly bound lists and checks the rows again.
        updateItems(false);
        updateSelection(false);
    }

    void onQuery(String text) {
        query = text;
        // Each keystroke rebuilds every row and cell from scratch.
        updateItems(true);
    }

    private boolean matches(String text) {
        // A null or empty query matches everything; otherwise it is a case-insensitive substring
        // test, e.g. query "an" matches "Anna".
        return TextUtils.isEmpty(query) || text.toLowerCase().contains(query.toLowerCase());
    }

    public void updateItems(boolean animated) {
        items.clear();
        if (type == 0) {
            for (int option : OPTIONS) {
                PrivacyItem item = new PrivacyItem(3, option, LocaleController.getString(TITLES[option]));
                // Every privacy option except everyone (4) is marked locked.
                item.locked = option != 4;
                items.add(item);
            }
            items.add(new PrivacyItem(7, 0, LocaleController.getString(R.string.StoryAllowScreenshots)));
            items.add(new PrivacyItem(7, 1, LocaleController.getString(R.string.StoryKeepInProfile)));
            // Live-stream stories also get a messages switch and an RTMP URL row.
            if (sheet.live) {
                items.add(new PrivacyItem(7, 2, LocaleController.getString(R.string.StoryAllowMessages)));
                items.add(new PrivacyItem(9, 5, LocaleController.getString(R.string.StreamRtmpUrl)));
            }
            // The add-to-album row appears only when the sheet was given an albumAction.
            if (sheet.albumAction != null) {
                items.add(new PrivacyItem(9, 0, LocaleController.getString(R.string.StoryAddToAlbum)));
            }
            items.add(new PrivacyItem(9, 1, LocaleController.getString(R.string.StoryAlbums)));
            if (sheet.showHint) {
                items.add(new PrivacyItem(9, 6, LocaleController.getString(R.string.StoryHideHint)));
            }
        } else {
            MessagesController controller = MessagesController.getInstance(sheet.account);
            for (TLRPC.Chat chat : controller.getChatsList()) {
                // Chats are listed only on the type 3 page, and broadcast channels are left out.
                if (type == 3 && !chat.broadcast && matches(chat.title)) {
                    PrivacyItem item = new PrivacyItem(3, 0, chat.title);
                    item.chat = chat;
                    items.add(item);
                }
            }
            // The account's own user is never offered as a pick.
            long self = UserConfig.getInstance(sheet.account).getClientUserId();
            for (TLRPC.User user : controller.getUsersList()) {
                String name = user.first_name + " " + user.last_name;
                if (user.id != self && matches(name)) {
                    PrivacyItem item = new PrivacyItem(3, 0, name);
                    item.user = user;
                    items.add(item);
                }
            }
        }
        // Keeps child 0, the search field, and drops every old cell.
        removeViews(1, getChildCount() - 1);
        for (int i = 0; i < items.size(); i++) {
            // A per-iteration copy, because the click lambda can only capture an effectively final
            // variable.
            int position = i;
            ToggleCell cell = new ToggleCell(getContext(), items.get(i).text);
            cell.setOnClickListener(v -> listener.onListItemClick(v.getX(), v.getY(), position, v));
            addView(cell);
        }
        updateChecks(animated);
        updateButton(animated);
    }

    /**
     * Switch rows read sheet flags by switchId (0 screenshots, 1 keep in profile, anything else
     * extraOption); chat rows count as checked when their id is a key in selectedChats; user rows
     * when their id is in the selection set or the bound list; any other row only when it has view
     * type 3 and its privacyType equals sheet.selectedType, so view type 9 action rows never show
     * as checked.
     */
    private boolean isChecked(PrivacyItem item) {
        if (item.viewType == 7) {
            return item.switchId == 0 ? sheet.allowScreenshots : item.switchId == 1 ? sheet.keepInProfile : sheet.extraOption;
        } else if (item.chat != null) {
            return selectedChats.containsKey(item.chat.id);
        } else if (item.user != null) {
            return selectionState.ids.contains(item.user.id) || selectedUserIds.contains(item.user.id);
        }
        return item.viewType == 3 && item.privacyType == sheet.selectedType;
    }

    public void updateChecks(boolean animated) {
        // Item i lives in child i + 1 because child 0 is the search field; the second bound stops
        // early when there are fewer cells than items.
        for (int i = 0; i < items.size() && i + 1 < getChildCount(); i++) {
            PrivacyItem item = items.get(i);
            item.checked = isChecked(item);
            ((ToggleCell) getChildAt(i + 1)).setChecked(item.checked);
        }
    }

    public void updateSelection(boolean animated) {
        // Rebuilds the set as the bound user list plus the members of every picked chat, e.g.
        // users [1] and chat {10: [2, 3]} give ids 1, 2 and 3.
        selectionState.ids.clear();
        selectionState.ids.addAll(selectedUserIds);
        for (ArrayList<Long> members : selectedChats.values()) {
            selectionState.ids.addAll(members);
        }
        updateChecks(animated);
    }

    public void updateButton(boolean animated) {
        // Reads the sheet's selectedType, not this page's type. Save is enabled only with no
        // search text, with at least one picked user or chat for types 0 and 3, and with a
        // non-empty close-friends list for type 1; e.g. type 3 with nothing picked disables it,
        // type 4 enables it.
        int t = sheet.selectedType;
        boolean picked = !sheet.pickedUsers.isEmpty() || !sheet.pickedChats.isEmpty();
        sheet.button.setEnabled(TextUtils.isEmpty(query) && (t != 0 && t != 3 || picked) && (t != 1 || !sheet.closeFriends.isEmpty()));
        sheet.hint.setVisibility(sheet.showHint ? VISIBLE : GONE);
    }

    public void selectParticipants(long chatId, TLRPC.ChatParticipants participants) {
        // The account's own user is left out of the chat's members.
        long self = UserConfig.getInstance(sheet.account).getClientUserId();
        ArrayList<Long> members = new ArrayList<>();
        for (TLRPC.ChatParticipant participant : participants.participants) {
            if (participant.user_id != self) {
                members.add(participant.user_id);
                selectionState.setSelected(Boolean.TRUE, participant.user_id);
            }
        }
        // Replaces any earlier member list for this chat; an empty participant list still stores
        // the key, so the chat row reads as checked.
        selectedChats.put(chatId, members);
        updateChecks(true);
        updateButton(true);
    }
}

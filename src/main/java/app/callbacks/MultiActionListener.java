/*
 * Routes many kinds of callback through one object that holds a kind code, a target and an
 * argument, and implements a long list of listener interfaces. Each interface method casts target
 * and arg to the types it needs and forwards the call to them. The callers cover story privacy,
 * the story viewer, two-step password, article pages, business pages and media loading. A few
 * methods switch on kind to choose between several meanings of the same callback. The caller must
 * pair kind, target and arg with the interface method that will really be called, because a wrong
 * pairing fails with ClassCastException only when the callback runs.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.car.app.IStartCarApp;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import requests.OptionItem;
import requests.RtmpUrlCallback;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.OpengramGhostReads;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.tgnet.tl.TL_iv;
import org.telegram.tgnet.tl.TL_keyboard;
import org.telegram.tgnet.tl.TL_payments;
import org.telegram.tgnet.tl.TL_phone;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.DialogButtonListener;
import org.telegram.ui.ActionBar.LoadingDialog;
import org.telegram.ui.ActionBar.ThemeResources;
import org.telegram.ui.Cells.ToggleCell;
import org.telegram.ui.Components.TouchMoveListener;
import org.telegram.ui.Components.ItemClickListener;
import org.telegram.ui.Components.Notice;
import org.telegram.ui.Components.ItemLongClickListener;
import org.telegram.ui.Components.OptionsMenu;
import org.telegram.ui.Components.NoticeFactory;
import org.telegram.ui.TwoStepVerificationActivity;
import org.telegram.ui.GroupCallSettingsCallback;
import org.telegram.ui.LocationPickDelegate;
import org.telegram.ui.UserPickCallback;
import org.telegram.ui.LocationPicker;
import org.telegram.ui.AlbumMenuCallback;
import org.telegram.ui.PasswordCheckCallback;

import twostep.PasswordStep;
import twostep.SetPasswordFragment;

import storyviewer.DiscardCallResponse;
import storyviewer.LiveStreamCall;
import storyviewer.StoriesStore;
import storyviewer.StoryActions;
import storyviewer.StoryHolder;
import storyviewer.StoryPageHost;
import storyviewer.StoryViewerPage;
import storyviewer.StoryViewerParams;

import storyprivacy.SearchField;
import storyprivacy.PrivacySelection;
import storyprivacy.StoryPrivacySheet;
import storyprivacy.SheetAction;
import storyprivacy.PrivacyLimitSheet;
import storyprivacy.DoneCallback;
import storyprivacy.StoryPrivacyListener;
import storyprivacy.PrivacyItem;
import storyprivacy.PageCallback;
import storyprivacy.PrivacyPage;

import affiliate.AffiliateProgramFragment;

import instantview.ArticleBlockView;
import instantview.ArticleCell;
import instantview.ArticleHost;
import instantview.ArticlePage;
import instantview.ArticleViewer;
import instantview.FinishListener;
import instantview.InlineButtonHandler;
import instantview.PopupContent;
import instantview.PopupHolder;
import instantview.PopupProvider;
import instantview.TableCell;
import instantview.TableTextWriter;
import instantview.TextSelection;

import extraction.Extractor;
import extraction.ExtractorFactory;

import functional.Consumer;

import geometry.BoundsListener;

import dialogs.DialogHelper;

import tasks.ParticipantsLoader;

import storyedit.EditStoryCallback;

import business.AddressField;
import business.ChatLinksFragment;
import business.LocationPage;
import business.StickerPickerPage;

import places.IntroSheet;

import animation.PositionAnimator;

import albums.CreateAlbumAction;

import selection.SelectionState;

import dispatch.EventDispatcher;

import format.Format;

import parsing.ParsingExtractor;

import fallback.UnsupportedFormatExtractor;

/**
 * Most methods ignore kind and treat target and arg as one fixed pair of types. Only
 * sendStoryUpdate, onPasswordSrp, finishAction and onDialogResult branch on it, and each of those
 * sends any unlisted kind to its default branch.
 */
public final class MultiActionListener implements ExtractorFactory, Consumer, UserPickCallback, PasswordCheckCallback, DialogButtonListener, BoundsListener, StoryPrivacyListener, OpengramGhostReads.StoryFloor, ItemClickListener, androidx.car.app.utils.d, ItemLongClickListener, Utilities.Callback3Return, LocationPickDelegate, PopupProvider, TouchMoveListener, FinishListener {

    /**
     * Read only by the switching methods; any value without a case, for example 0 in finishAction,
     * takes the default branch rather than failing.
     */
    public final int kind;
    /**
     * The object acted on; every method casts it without a check, so its runtime type must match
     * the method that fires.
     */
    public final Object target;
    /**
     * Extra data for the target, cast the same unchecked way; its meaning depends on which
     * interface method is invoked.
     */
    public final Object arg;

    public MultiActionListener(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public boolean handleViewClick(int i, View view) {
        // Passes arg as the Context together with the clicked view and position, and returns the
        // fragment's answer as the consumed flag.
        return AffiliateProgramFragment.onItemClicked((AffiliateProgramFragment) target, (Context) arg, view, i);
    }

    @Override
    public void accept(Object item) {
        // The dispatcher's index and periodId are read when the event fires, not when this
        // listener was built, so each call sees the dispatcher's current values.
        EventDispatcher host = (EventDispatcher) target;
        LoadInfo info = (LoadInfo) arg;
        ((EventListener) item).onEvent(host.index, (PeriodId) host.periodId, info);
    }

    @Override
    public Extractor[] buildLoaders(Uri uri, Map map) {
        MediaSourceFactory host = (MediaSourceFactory) target;
        Format format = (Format) arg;
        // Always returns an array of exactly one extractor: a parsing one when the host's parser
        // factory supports the format, otherwise one that stands for the unsupported format.
        return new Extractor[]{host.parserFactory.supportsFormat(format) ? new ParsingExtractor(host.parserFactory.create(format), null) : new UnsupportedFormatExtractor(format)};
    }

    @Override
    public boolean onViewLongClick(View view) {
        // Returning false leaves the long click unconsumed, so it passes on to other handlers.
        return false;
    }

    @Override
    public void onListItemClick(float x, float y, int i, View view) {
        PrivacyPage host = (PrivacyPage) target;
        Context context = (Context) arg;
        ArrayList<PrivacyItem> items = host.items;
        SelectionState selection = host.selectionState;
        SearchField searchField = host.searchField;
        ArrayList<Long> selectedIds = host.selectedUserIds;
        HashMap<Long, ArrayList<Long>> chatMembers = host.selectedChats;
        StoryPrivacySheet sheet = host.sheet;

        // Positions outside the item list are ignored, which guards the items.get call below
        // against IndexOutOfBoundsException.
        if (i < 0 || i >= items.size()) {
            return;
        }

        PrivacyItem item = items.get(i);

        // View type 3 rows carry either a privacy type, a chat or a user; which fields are set
        // decides the branch taken below.
        if (item.viewType == 3) {
            // A locked row on a limited sheet opens the limit sheet and leaves the selection as it
            // was.
            if (item.locked && sheet.limited) {
                new PrivacyLimitSheet(context, StoryPrivacySheet.accountForLimitSheet(sheet), sheet.limitInfo, sheet.peer, new PageCallback(host, 0), StoryPrivacySheet.resourcesForLimitSheet(sheet)).show();
                return;
            } else {
                int type = item.privacyType;
                // For type 1, the picker page opens only on a second tap of an already selected
                // type, or when no users are picked yet. For example, with type 0 selected and two
                // users picked, tapping type 1 only selects it.
                if (type == 1) {
                    if (sheet.selectedType == 1 || StoryPrivacySheet.getPickedUsers(sheet).isEmpty()) {
                        sheet.scrollToType = 1;
                        sheet.pager.scrollToPage(1);
                    }
                    sheet.selectedType = 1;
                    host.updateItems(true);
                    return;
                } else if (type == 3) {
                    // Type 3 opens the picker when it is already selected, or when both picked
                    // users and picked chats are empty; a single picked chat is enough to skip it.
                    if (sheet.selectedType == 3 || (sheet.pickedUsers.isEmpty() && sheet.pickedChats.isEmpty())) {
                        sheet.scrollToType = 3;
                        sheet.pager.scrollToPage(1);
                    }
                    sheet.selectedType = 3;
                    host.updateItems(true);
                    return;
                } else if (type == 2) {
                    // Types 2 and 4 open the picker only when tapped while already selected; a
                    // first tap just selects them.
                    if (sheet.selectedType == 2) {
                        sheet.scrollToType = 2;
                        sheet.pager.scrollToPage(1);
                    }
                    sheet.selectedType = 2;
                    host.updateItems(true);
                    return;
                } else if (type == 4) {
                    if (sheet.selectedType == 4) {
                        sheet.scrollToType = 4;
                        sheet.pager.scrollToPage(1);
                    }
                    sheet.selectedType = 4;
                    host.updateItems(true);
                    return;
                } else if (type > 0) {
                    selectedIds.clear();
                    chatMembers.clear();
                    sheet.selectedType = item.privacyType;
                    searchField.input.clearText();
                } else {
                    TLRPC.Chat chat = item.chat;
                    if (chat != null) {
                        long chatId = chat.id;
                        // Chats with more than 200 participants are refused with an alert; a chat
                        // with exactly 200 still goes ahead.
                        if (StoryPrivacySheet.countParticipants(sheet, chat) > 200) {
                            // Haptic feedback is best effort, and any Throwable from it is
                            // swallowed so the alert still shows.
                            try {
                                host.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                            } catch (Throwable ignored) {
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext(), 0, StoryPrivacySheet.resourcesForAlert(sheet));
                            builder.dialog.title = LocaleController.getString(R.string.GroupTooLarge);
                            builder.dialog.message = LocaleController.getString(R.string.GroupTooLargeMessage);
                            DialogHelper.addOkAndShow(R.string.OK, builder, null);
                        } else if (chatMembers.containsKey(chatId)) {
                            ArrayList<Long> members = chatMembers.get(chatId);
                            if (members != null) {
                                for (long memberId : members) {
                                    selection.setSelected(Boolean.FALSE, memberId);
                                }
                            }
                            chatMembers.remove(chatId);
                            host.updateChecks(true);
                        } else {
                            TLRPC.Chat chat2 = MessagesController.getInstance(StoryPrivacySheet.accountForChat(sheet)).getChat(chatId);
                            TLRPC.ChatFull chatFull = MessagesController.getInstance(StoryPrivacySheet.accountForChatFull(sheet)).getChatFull(chatId);
                            // The member list counts as incomplete when it is missing, empty or
                            // shorter than participants_count - 1. For example, with a count of
                            // 50, 48 loaded members trigger a storage load, while 49 are used
                            // directly.
                            if (chatFull == null || chatFull.participants == null || chatFull.participants.participants == null || chatFull.participants.participants.isEmpty() || chatFull.participants.participants.size() < chatFull.participants_count - 1) {
                                // Participants are not fully known yet, load them from storage
                                LoadingDialog loadingDialog = host.loadingDialog;
                                // Any earlier loading dialog is dismissed first, so only one is
                                // open; loadingChatId records which chat the pending load belongs
                                // to.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    host.loadingDialog = null;
                                }

                                host.loadingChatId = chatId;
                                (host.loadingDialog = new LoadingDialog(host.getContext(), 3, StoryPrivacySheet.resourcesForChatLoading(sheet))).showDelayed(50L);
                                MessagesStorage instance = MessagesStorage.getInstance(StoryPrivacySheet.accountForStorage(sheet));
                                // The loader runs on the storage queue rather than on the calling
                                // thread.
                                instance.getStorageQueue().postRunnable(new ParticipantsLoader(host, chat2, instance, chatId, 22));
                            } else {
                                host.selectParticipants(chatId, chatFull.participants);
                            }

                            // After a chat is picked, any active search query is cleared and the
                            // button state is refreshed.
                            if (!TextUtils.isEmpty(host.query)) {
                                searchField.setText("");
                                host.query = null;
                                host.updateButton(false);
                            }
                        }
                    } else {
                        TLRPC.User user = item.user;
                        if (user != null) {
                            // On a host of type 0, picking a user also switches the sheet's
                            // selected type back to 0.
                            if (host.type == 0) {
                                sheet.selectedType = 0;
                            }
                            long userId = user.id;
                            // A working set copy of the selected ids, which collapses duplicates
                            // when chat members are merged in below.
                            HashSet<Long> selectedSet = new HashSet<>(selectedIds);
                            // Deselecting a user breaks up every selected chat that contains them
                            // into individual members. For example, chat 10 holds users 1, 2 and
                            // 3: tapping user 2 removes chat 10, adds 1, 2 and 3, then removes 2,
                            // which leaves 1 and 3 selected.
                            if (selectedIds.contains(userId)) {
                                // Drop chats that contain this user and keep their other members selected
                                Iterator<Map.Entry<Long, ArrayList<Long>>> iterator = chatMembers.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Long, ArrayList<Long>> entry = iterator.next();
                                    if (entry.getValue().contains(userId)) {
                                        iterator.remove();
                                        selectedSet.addAll(entry.getValue());
                                    }
                                }
                                selectedSet.remove(userId);
                                selection.setSelected(Boolean.FALSE, userId);
                            } else {
                                // Selecting a user also dissolves any chat entry that contains
                                // them into single members before adding the user, so no user is
                                // counted both through a chat and on their own.
                                Iterator<Map.Entry<Long, ArrayList<Long>>> iterator = chatMembers.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Long, ArrayList<Long>> entry = iterator.next();
                                    if (entry.getValue().contains(userId)) {
                                        iterator.remove();
                                        selectedSet.addAll(entry.getValue());
                                    }
                                }
                                selectedSet.add(userId);
                                if (!TextUtils.isEmpty(host.query)) {
                                    searchField.setText("");
                                    host.query = null;
                                    host.updateButton(false);
                                }
                                selection.setSelected(Boolean.TRUE, userId);
                            }
                            // The list is rebuilt from the HashSet, so its order follows the set's
                            // iteration order rather than the order of taps.
                            selectedIds.clear();
                            selectedIds.addAll(selectedSet);
                            host.updateChecks(true);
                        }
                    }
                }
                // Shared refresh, reached only by the other positive types and by chat or user
                // rows; types 1 to 4 returned earlier after their own updateItems.
                host.updateItems(true);
                host.updateSelection(true);
                searchField.selectionChanged = true;
            }
        } else if (item.viewType == 7) {
            // Only a ToggleCell view is flipped; item.checked is then kept in step with the cell's
            // new state.
            if (view instanceof ToggleCell) {
                ToggleCell cell = (ToggleCell) view;
                cell.setChecked(!cell.isChecked());
                item.checked = cell.isChecked();
                int switchId = item.switchId;
                // Switch 0 controls screenshots. shareMode becomes 1 only when selected type 4 is
                // active, and that picks the share wording for the notice.
                if (switchId == 0) {
                    sheet.allowScreenshots = cell.isChecked();
                    int shareMode = sheet.selectedType == 4 ? 1 : 0;

                    if (sheet.allowScreenshots) {
                        Notice notice = new NoticeFactory(sheet.container, StoryPrivacySheet.resourcesForScreenshotsOn(sheet))
                                .createSimple(R.raw.ic_save_to_gallery, 4, LocaleController.getString(shareMode != 0 ? R.string.StoryEnabledScreenshotsShare : R.string.StoryEnabledScreenshots));
                        // Both screenshot notices stay on screen for 5000 ms.
                        notice.duration = 5000;
                        notice.show(true);
                    } else {
                        Notice notice = new NoticeFactory(sheet.container, StoryPrivacySheet.resourcesForScreenshotsOff(sheet))
                                .createSimple(R.raw.passcode_lock_close, 4, LocaleController.getString(shareMode != 0 ? R.string.StoryDisabledScreenshotsShare : R.string.StoryDisabledScreenshots));
                        notice.duration = 5000;
                        notice.show(true);
                    }
                } else if (switchId == 1) {
                    // Switch 1 controls keeping the story in the profile; a channel input peer
                    // selects the channel wording for the notice.
                    sheet.keepInProfile = cell.isChecked();
                    boolean isChannel = sheet.peer instanceof TLRPC.TL_inputPeerChannel;
                    if (sheet.keepInProfile) {
                        Notice notice = new NoticeFactory(sheet.container, StoryPrivacySheet.resourcesForKeepOn(sheet))
                                .createSimple(R.raw.msg_story_keep, 4, LocaleController.getString(isChannel ? R.string.StoryChannelEnableKeep : R.string.StoryEnableKeep));
                        notice.duration = 5000;
                        notice.show(true);
                    } else {
                        Notice notice = new NoticeFactory(sheet.container, StoryPrivacySheet.resourcesForKeepOff(sheet))
                                .createSimple(R.raw.fire_on, 4, LocaleController.getString(isChannel ? R.string.StoryChannelDisableKeep : R.string.StoryDisableKeep));
                        notice.duration = 5000;
                        notice.show(true);
                    }
                    host.updateButton(true);
                } else if (switchId == 2) {
                    // Switch 2 only stores the flag and refreshes the button, with no notice
                    // shown.
                    sheet.extraOption = cell.isChecked();
                    host.updateButton(true);
                }
            }
        } else if (item.viewType == 9) {
            // View type 9 rows are actions. Action 0 runs the sheet's album action if there is
            // one, and action ids without a branch do nothing.
            int action = item.actionId;
            if (action == 0) {
                SheetAction sheetAction = sheet.albumAction;
                if (sheetAction != null) {
                    sheetAction.run();
                }
            } else if (action == 1) {
                long dialogId;
                TLRPC.InputPeer inputPeer = sheet.peer;
                // The album owner is the sheet's peer, or the current account's own user id when
                // no peer is set.
                if (inputPeer != null) {
                    dialogId = DialogObject.getPeerDialogId(inputPeer);
                } else {
                    dialogId = UserConfig.getInstance(StoryPrivacySheet.accountForClientUser(sheet)).getClientUserId();
                }

                OptionsMenu popupMenu = OptionsMenu.makeFor(host, StoryPrivacySheet.resourcesForAlbumMenu(sheet), view);
                // The menu lists a new-album entry, then a gap, then the owner's existing albums
                // with the sheet's current album selection marked.
                popupMenu.addItem(R.drawable.msg_addfolder, LocaleController.getString(R.string.StoriesAlbumNewAlbum), new CreateAlbumAction(host, dialogId, 28), false);

                popupMenu.addGap();
                OptionsMenu.addAlbumItems(popupMenu, sheet.albums().getAlbums(dialogId, true), sheet.selectedAlbums, false, null, new AlbumMenuCallback(14, host, popupMenu));

                popupMenu.show();
            } else if (action == 5) {
                LoadingDialog progressDialog = new LoadingDialog(host.getContext(), 3, StoryPrivacySheet.resourcesForRtmpLoading(sheet));
                // The progress dialog is asked to appear only after 500 ms, while the RTMP URL
                // request runs.
                progressDialog.showDelayed(500L);

                TL_phone.getGroupCallStreamRtmpUrl req = new TL_phone.getGroupCallStreamRtmpUrl();
                req.live_story = true;
                // The live-story RTMP request falls back to the self peer when the sheet has none.
                req.peer = sheet.peer != null ? sheet.peer : new TLRPC.TL_inputPeerSelf();
                ConnectionsManager.getInstance(StoryPrivacySheet.accountForRtmp(sheet)).sendRequest(req, new RtmpUrlCallback(host, progressDialog, req, 22));
            } else if (action == 6) {
                // Action 6 hides the hint and refreshes the button.
                sheet.showHint = false;
                host.updateButton(true);
            }
        }
    }

    @Override
    public void call() {
        IStartCarApp host = (IStartCarApp) target;
        Intent intent = (Intent) arg;
        // Passes the intent from arg to the car app starter held in target.
        host.startCarApp(intent);
    }

    @Override
    public void onMediaUpdate(TLRPC.MessageMedia messageMedia, int zoom, boolean askForLocation, int count, long dialogId) {
        LocationPage page = (LocationPage) target;
        LocationPicker picker = (LocationPicker) arg;
        // The new geo point is always stored, whether or not the address gets filled.
        page.geo = messageMedia.geo;
        // Fill the address when it is still empty and the picker has one, or when it was filled this way before
        boolean fillAddress = TextUtils.isEmpty(page.address) && !TextUtils.isEmpty(picker.place != null ? picker.place.address : null);
        // When the address is neither empty with a picker address to use, nor was filled this way
        // before, the typed address is kept and only the preview and done state are refreshed.
        if (!fillAddress && !page.addressAutofilled) {
            page.updatePreview();
            page.fragment.actionButton.setActive(true);
            page.checkDone(true);
            return;
        }
        // Once set, the autofill flag stays true, so later location picks keep overwriting the
        // address.
        page.addressAutofilled = true;
        page.address = picker.place != null ? picker.place.address : null;
        // A missing place address becomes an empty string, so page.address is never null after
        // this path.
        if (page.address == null) {
            page.address = "";
        }
        AddressField addressField = page.addressField;
        if (addressField != null) {
            // ignoreTextChange is true only around the programmatic setText, and the cursor is
            // then placed at the end of the new text.
            page.ignoreTextChange = true;
            addressField.setText(page.address);
            AddressField field = page.addressField;
            field.setSelection(field.getText().length());
            page.ignoreTextChange = false;
        }
        page.updatePreview();
        page.fragment.actionButton.setActive(true);
        page.checkDone(true);
    }

    @Override
    public void sendStoryUpdate(PrivacySelection privacyRules, boolean messageRepliesEnabled, boolean extraFlag, boolean saveToProfile, boolean trailingFlag, TLRPC.InputPeer toPeer, int starsCountAllowed, DoneCallback callback, StoryActions act) {
        // Kind 7 edits the privacy of an existing story. Every other kind applies the sheet's
        // results to the story currently being viewed.
        switch (this.kind) {
            case 7: {
                StoryViewerPage host = (StoryViewerPage) target;
                TL_stories.StoryItem oldStoryItem = (TL_stories.StoryItem) arg;
                TL_stories.TL_stories_editStory edit = new TL_stories.TL_stories_editStory();
                edit.peer = MessagesController.getInstance(host.account).getInputPeer(oldStoryItem.dialogId);
                edit.id = oldStoryItem.id;
                // Flag bit 4 is set together with privacy_rules; no other story field is set in
                // this edit request.
                edit.flags |= 4;
                edit.privacy_rules = privacyRules.rules;
                ConnectionsManager.getInstance(host.account).sendRequest(edit, new EditStoryCallback(host, callback, oldStoryItem, privacyRules, 17));
                break;
            }

            default: {
                StoryPageHost host = (StoryPageHost) target;
                StoryPrivacySheet sheet = (StoryPrivacySheet) arg;
                StoryViewerPage page = host.page;
                StoryHolder current = page.current;
                // A missing story counts as unpinned, so choosing save to profile then calls
                // setStoryPinned. When the states already match, no request is sent.
                if ((current.story != null && current.story.pinned) != saveToProfile) {
                    MessagesController.getInstance(page.account).getStoriesController().setStoryPinned(page.dialogId, page.storyList, saveToProfile, null);
                }
                // Only video-stream stories get a settings update, which carries whether replies
                // are on and the star price for paid messages.
                if (current.story != null && current.story.media instanceof TLRPC.TL_messageMediaVideoStream) {
                    TL_phone.toggleGroupCallSettings toggleGroupCallSettings = new TL_phone.toggleGroupCallSettings();
                    toggleGroupCallSettings.call = ((TLRPC.TL_messageMediaVideoStream) current.story.media).call;
                    toggleGroupCallSettings.messages_enabled = messageRepliesEnabled;
                    toggleGroupCallSettings.send_paid_messages_stars = starsCountAllowed;
                    ConnectionsManager.getInstance(page.account).sendRequest(toggleGroupCallSettings, new GroupCallSettingsCallback(26, host, sheet));
                }
            }
        }
    }

    @Override
    public void onPasswordSrp(TLRPC.TL_inputCheckPasswordSRP srp) {
        // Kind 3 sends the SRP to the step's password check with false and 0; any other kind hands
        // it to the set-password fragment. Both pass arg as the activity.
        switch (this.kind) {

            case 3: {
                PasswordStep step = (PasswordStep) target;
                step.checkPassword(false, 0L, srp, (TwoStepVerificationActivity) arg);
                break;
            }

            default: {
                SetPasswordFragment fragment = (SetPasswordFragment) target;
                fragment.onPasswordChecked(srp, (TwoStepVerificationActivity) arg);
            }
        }
    }

    @Override
    public void onBoundsChanged(RectF bounds, View host) {
        PositionAnimator animator = (PositionAnimator) target;
        Reference<View> viewRef = (WeakReference<View>) arg;
        // The animator moves to the top-left corner of the new bounds.
        animator.moveTo(bounds.left, bounds.top);
        // The view is held only weakly; if it has been collected, the invalidate is skipped.
        View view = viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public OptionsMenu createPopup(PopupContent popup) {
        PopupHolder host = (PopupHolder) target;
        ThemeResources resources = (ThemeResources) arg;
        ArticlePage page = (ArticlePage) host.owner;
        // The new menu is stored on the owning page as well as returned, so the page keeps a
        // reference to the same instance.
        return page.menu = new OptionsMenu(page, resources, popup, false, false, true);
    }

    @Override
    public void finishAction() {
        // Kind 20 clears the text selection and then refreshes the cell. Any other kind commits an
        // edited table cell.
        switch (this.kind) {
            case 20: {
                TextSelection selection = (TextSelection) target;
                ArticleCell articleCell = (ArticleCell) arg;
                selection.clear();
                articleCell.refresh();
                break;
            }

            default: {
                ArticleBlockView block = (ArticleBlockView) target;
                TableCell tableCell = (TableCell) arg;
                TL_iv.pageTableCell cell = tableCell.cell;
                if (cell != null) {
                    // The edited text is written back into the cell model only when the cell has
                    // one.
                    TableTextWriter.apply(cell, tableCell.textView.getText());
                }

                ArticleHost articleHost = block.host;
                if (articleHost != null && block.adapter != null) {
                    // The article is re-laid out only when the block has both a host and an
                    // adapter.
                    ArticleViewer.relayout(articleHost.viewer);
                }
            }
        }
    }

    @Override
    public void onDialogResult(LoadingDialog dialog, int which) {
        // The chosen branch decides how the dialog result is used. Kind 4 forwards the option
        // array, the dialog and which button was pressed.
        switch (this.kind) {
            case 4: {
                SetPasswordFragment host = (SetPasswordFragment) target;
                SetPasswordFragment.onOptionChosen(host, (OptionItem[]) arg, dialog, which);
                break;
            }

            case 9: {
                StoryPageHost host = (StoryPageHost) target;
                StoryViewerParams params = (StoryViewerParams) arg;
                LiveStreamCall call = params.liveCall;

                // With a live call, a call that has not ended is discarded on the server and then
                // left locally, while an ended call is left alone. Without a call, the story page
                // closes.
                if (call != null) {
                    if (!call.ended) {
                        TL_phone.discardGroupCall discardGroupCall = new TL_phone.discardGroupCall();
                        discardGroupCall.call = call.inputCall;
                        ConnectionsManager.getInstance(call.account).sendRequest(discardGroupCall, new DiscardCallResponse(call, 4));
                        call.leave();
                    }
                } else {
                    StoryViewerPage.close(host.page);
                }
                break;
            }

            case 13: {
                IntroSheet sheet = (IntroSheet) target;
                // The one-element array acts as a mutable flag shared with whoever built this
                // listener, and it is set before onViewed runs.
                boolean[] viewed = (boolean[]) arg;
                viewed[0] = true;
                sheet.onViewed();
                break;
            }

            case 14: {
                AffiliateProgramFragment fragment = (AffiliateProgramFragment) target;
                TL_payments.connectedBotStarRef connectedBotStarRef = (TL_payments.connectedBotStarRef) arg;
                // Kind 14 opens the connected bot held in arg.
                AffiliateProgramFragment.openBot(fragment, connectedBotStarRef);
                break;
            }

            default: {
                ChatLinksFragment fragment = (ChatLinksFragment) target;
                // Every unlisted kind treats arg as a business chat link.
                ChatLinksFragment.onLinkSelected(fragment, (TL_account.TL_businessChatLink) arg);
                break;
            }
        }
    }

    @Override
    public void onTouchMove(View v, float x, float y) {

    }

    @Override
    public void raise(long dialogId, int id) {
        StoriesStore host = (StoriesStore) target;
        boolean[] changed = (boolean[]) arg;
        // Ids not yet stored read as 0, and the read-id rule then decides the new value from the
        // old one and the incoming id.
        int prevId = host.readIds.get(dialogId, 0);
        int newId = OpengramGhostReads.storyReadId(prevId, id);
        // The shared changed flag is raised only when the stored id really moves, so callers can
        // skip work when nothing changed.
        if (newId != prevId) {
            host.readIds.put(dialogId, newId);
            changed[0] = true;
        }
        TL_stories.PeerStories peerStories = host.getPeerStories(dialogId);
        // Cached peer stories are used when no loaded entry exists.
        if (peerStories == null) {
            peerStories = host.getCachedPeerStories(dialogId);
        }
        // max_read_id is only raised and never lowered; an id at or below the current one leaves
        // it alone.
        if (peerStories != null && newId > peerStories.max_read_id) {
            peerStories.max_read_id = newId;
            changed[0] = true;
        }
    }

    @Override
    public void run(long userId) {
        InlineButtonHandler handler = (InlineButtonHandler) target;
        String data = (String) arg;
        // Wraps the picked user id in a user-profile inline button type and sends it with the
        // callback data from arg.
        TL_keyboard.TL_inlineButtonTypeUserProfile profile = new TL_keyboard.TL_inlineButtonTypeUserProfile();
        profile.user_id = userId;
        handler.send(data, profile);
    }

    @Override
    public Object run(Object arg1, Object arg2, Object arg3) {
        StickerPickerPage host = (StickerPickerPage) target;
        View row = (View) arg;
        TLRPC.Document sticker = (TLRPC.Document) arg2;
        Boolean isAnimated = (Boolean) arg3;
        host.loading = false;
        // Loading ends and the pending timeout runnable is cancelled, so the timeout path does not
        // run after a result has arrived.
        AndroidUtilities.cancelRunOnUIThread(host.timeout);
        // The sticker is stored on the host and shown in the preview, then set on the row before
        // the button is refreshed; the method always returns true.
        host.preview.setSticker(host.sticker = sticker);
        ((ToggleCell) row).setValueSticker(sticker);
        host.updateButton(true);
        return true;
    }
}

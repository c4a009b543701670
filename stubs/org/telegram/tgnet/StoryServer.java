package org.telegram.tgnet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.DialogObject;
import org.telegram.tgnet.tl.TL_phone;
import org.telegram.tgnet.tl.TL_stories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the server's stories and live streams (world: "stories", "group_calls", "rtmp"). */
class StoryServer {

    static final List<String> NAMES = Arrays.asList("allow_all", "allow_contacts", "allow_close_friends", "allow_users", "disallow_users", "disallow_all");
    static final List<Class<?>> RULES = Arrays.asList(TLRPC.TL_privacyValueAllowAll.class, TLRPC.TL_privacyValueAllowContacts.class, TLRPC.TL_privacyValueAllowCloseFriends.class,
            TLRPC.TL_privacyValueAllowUsers.class, TLRPC.TL_privacyValueDisallowUsers.class, TLRPC.TL_privacyValueDisallowAll.class);

    /** The answer to a stories or live-stream request, or null for other requests. */
    static TLObject answer(JSONObject state, TLObject request, long self) throws Exception {
        if (request instanceof TL_stories.TL_stories_getPeerStories) {
            JSONObject peer = find(state.optJSONArray("stories"), "peer", id(((TL_stories.TL_stories_getPeerStories) request).peer, self));
            return peer == null ? new TLRPC.TL_error(400, "PEER_ID_INVALID") : peerStories(state, peer);
        } else if (request instanceof TL_stories.TL_stories_editStory || request instanceof TL_stories.TL_stories_togglePinned) {
            boolean edit = request instanceof TL_stories.TL_stories_editStory;
            TL_stories.TL_stories_editStory editStory = edit ? (TL_stories.TL_stories_editStory) request : null;
            TL_stories.TL_stories_togglePinned pin = edit ? null : (TL_stories.TL_stories_togglePinned) request;
            JSONObject peer = id(edit ? editStory.peer : pin.peer, self) == self ? find(state.optJSONArray("stories"), "peer", self) : null;
            if (peer == null) {
                return new TLRPC.TL_error(403, "PEER_ID_INVALID");
            }
            for (int id : edit ? List.of(editStory.id) : pin.id) {
                JSONObject item = find(peer.optJSONArray("items"), "id", id);
                if (item == null) {
                    return new TLRPC.TL_error(400, "STORY_ID_INVALID");
                } else if (!edit) {
                    item.put("pinned", pin.pinned);
                } else if ((editStory.flags & 4) != 0) {
                    JSONArray rules = new JSONArray();
                    for (TLRPC.PrivacyRule rule : editStory.privacy_rules) {
                        ArrayList<Long> users = users(rule);
                        rules.put(NAMES.get(RULES.indexOf(rule.getClass())) + (users == null ? "" : ":" + users.toString().replaceAll("[\\[\\] ]", "")));
                    }
                    // The Telegram API answers stories.editStory with Updates, but this stub
                    // returns only the edited story item.
                    return story(state, self, item.put("privacy", rules));
                }
            }
            // The Telegram API answers stories.togglePinned with a vector of story ids, but this
            // stub returns the peer's whole story list.
            return peerStories(state, peer);
        } else if (request instanceof TL_phone.getGroupCallStreamRtmpUrl) {
            JSONObject rtmp = state.optJSONObject("rtmp");
            JSONObject url = rtmp == null ? null : rtmp.optJSONObject(String.valueOf(id(((TL_phone.getGroupCallStreamRtmpUrl) request).peer, self)));
            if (url == null) {
                return new TLRPC.TL_error(403, "CHAT_ADMIN_REQUIRED");
            }
            TL_phone.groupCallStreamRtmpUrl answer = new TL_phone.groupCallStreamRtmpUrl();
            answer.url = url.optString("url");
            answer.key = url.optString("key");
            return answer;
        } else if (request instanceof TL_phone.toggleGroupCallSettings || request instanceof TL_phone.discardGroupCall) {
            TL_phone.toggleGroupCallSettings toggle = request instanceof TL_phone.toggleGroupCallSettings ? (TL_phone.toggleGroupCallSettings) request : null;
            JSONObject call = find(state.optJSONArray("group_calls"), "id", toggle != null ? toggle.call.id : ((TL_phone.discardGroupCall) request).call.id);
            if (call == null || call.optLong("peer") != self) {
                return new TLRPC.TL_error(400, "GROUPCALL_INVALID");
            } else if (toggle != null) {
                call.put("messages_enabled", toggle.messages_enabled).put("stars", toggle.send_paid_messages_stars);
            } else {
                call.put("ended", true);
            }
            // phone.toggleGroupCallSettings and phone.discardGroupCall return Updates in the
            // Telegram API, but this stub returns the bare group call.
            return call(call);
        }
        return null;
    }

    static ArrayList<Long> users(TLRPC.PrivacyRule rule) {
        return rule instanceof TLRPC.TL_privacyValueAllowUsers ? ((TLRPC.TL_privacyValueAllowUsers) rule).users
                : rule instanceof TLRPC.TL_privacyValueDisallowUsers ? ((TLRPC.TL_privacyValueDisallowUsers) rule).users : null;
    }

    static long id(TLRPC.InputPeer peer, long self) {
        return peer instanceof TLRPC.TL_inputPeerSelf ? self : DialogObject.getPeerDialogId(peer);
    }

    static JSONObject find(JSONArray list, String key, long id) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optLong(key) == id) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    static TL_phone.groupCall call(JSONObject call) {
        TL_phone.groupCall answer = new TL_phone.groupCall();
        answer.id = call.optLong("id");
        answer.messages_enabled = call.optBoolean("messages_enabled");
        answer.send_paid_messages_stars = call.optLong("stars");
        return answer;
    }

    static TL_stories.PeerStories peerStories(JSONObject state, JSONObject peer) throws Exception {
        TL_stories.PeerStories answer = new TL_stories.PeerStories();
        answer.max_read_id = peer.optInt("max_read_id");
        for (int i = 0; i < peer.optJSONArray("items").length(); i++) {
            answer.stories.add(story(state, peer.optLong("peer"), peer.optJSONArray("items").optJSONObject(i)));
        }
        return answer;
    }

    static TL_stories.StoryItem story(JSONObject state, long dialogId, JSONObject item) throws Exception {
        TL_stories.StoryItem story = new TL_stories.StoryItem();
        story.dialogId = dialogId;
        story.id = item.optInt("id");
        story.pinned = item.optBoolean("pinned");
        if (item.has("call")) {
            TLRPC.TL_messageMediaVideoStream media = new TLRPC.TL_messageMediaVideoStream();
            media.call = call(find(state.optJSONArray("group_calls"), "id", item.optLong("call")));
            story.media = media;
        }
        JSONArray rules = item.optJSONArray("privacy");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            String[] parts = rules.optString(i).split(":");
            int known = NAMES.indexOf(parts[0]);
            TLRPC.PrivacyRule rule = (TLRPC.PrivacyRule) RULES.get(known < 0 ? RULES.size() - 1 : known).getConstructor().newInstance();
            for (String id : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                users(rule).add(Long.parseLong(id));
            }
            story.privacy.add(rule);
        }
        return story;
    }
}

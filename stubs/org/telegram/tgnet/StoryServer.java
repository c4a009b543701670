package org.telegram.tgnet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.DialogObject;
import org.telegram.tgnet.tl.TL_phone;
import org.telegram.tgnet.tl.TL_stories;

import java.util.ArrayList;

/** Stand-in for the server's stories and live streams: answers from the world's "stories", "group_calls" and "rtmp". */
class StoryServer {

    /** The answer to a stories or live-stream request, or null when it is none of them. */
    static TLObject answer(JSONObject state, TLObject request, long self) throws Exception {
        if (request instanceof TL_stories.TL_stories_getPeerStories) {
            JSONObject peer = peer(state, id(((TL_stories.TL_stories_getPeerStories) request).peer, self));
            return peer == null ? new TLRPC.TL_error(400, "PEER_ID_INVALID") : peerStories(peer);
        } else if (request instanceof TL_stories.TL_stories_editStory) {
            TL_stories.TL_stories_editStory edit = (TL_stories.TL_stories_editStory) request;
            JSONObject peer = mine(state, edit.peer, self);
            JSONObject item = peer == null ? null : find(peer.optJSONArray("items"), edit.id);
            if (item == null) {
                return new TLRPC.TL_error(400, "STORY_ID_INVALID");
            }
            if ((edit.flags & 4) != 0) {
                JSONArray rules = new JSONArray();
                for (TLRPC.PrivacyRule rule : edit.privacy_rules) {
                    rules.put(name(rule));
                }
                item.put("privacy", rules);
            }
            return story(peer.optLong("peer"), item);
        } else if (request instanceof TL_stories.TL_stories_togglePinned) {
            TL_stories.TL_stories_togglePinned toggle = (TL_stories.TL_stories_togglePinned) request;
            JSONObject peer = mine(state, toggle.peer, self);
            if (peer == null) {
                return new TLRPC.TL_error(403, "PEER_ID_INVALID");
            }
            for (int id : toggle.id) {
                JSONObject item = find(peer.optJSONArray("items"), id);
                if (item != null) {
                    item.put("pinned", toggle.pinned);
                }
            }
            return peerStories(peer);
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
            boolean toggle = request instanceof TL_phone.toggleGroupCallSettings;
            TL_phone.TL_inputGroupCall input = toggle ? ((TL_phone.toggleGroupCallSettings) request).call : ((TL_phone.discardGroupCall) request).call;
            JSONObject call = find(state.optJSONArray("group_calls"), input.id);
            if (call == null || call.optLong("peer") != self) {
                return new TLRPC.TL_error(400, "GROUPCALL_INVALID");
            }
            if (toggle) {
                call.put("messages_enabled", ((TL_phone.toggleGroupCallSettings) request).messages_enabled);
                call.put("stars", ((TL_phone.toggleGroupCallSettings) request).send_paid_messages_stars);
            } else {
                call.put("ended", true);
            }
            TL_phone.groupCall answer = new TL_phone.groupCall();
            answer.id = input.id;
            answer.messages_enabled = call.optBoolean("messages_enabled");
            answer.send_paid_messages_stars = call.optLong("stars");
            answer.ended = call.optBoolean("ended");
            return answer;
        }
        return null;
    }

    static long id(TLRPC.InputPeer peer, long self) {
        return peer instanceof TLRPC.TL_inputPeerSelf ? self : DialogObject.getPeerDialogId(peer);
    }

    static JSONObject peer(JSONObject state, long id) {
        JSONArray peers = state.optJSONArray("stories");
        for (int i = 0; peers != null && i < peers.length(); i++) {
            if (peers.optJSONObject(i).optLong("peer") == id) {
                return peers.optJSONObject(i);
            }
        }
        return null;
    }

    /** The stories of the client's own peer: only those may be changed. */
    static JSONObject mine(JSONObject state, TLRPC.InputPeer peer, long self) {
        long id = id(peer, self);
        return id == self ? peer(state, id) : null;
    }

    static JSONObject find(JSONArray list, long id) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optLong("id") == id) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    static TL_stories.PeerStories peerStories(JSONObject peer) {
        TL_stories.PeerStories answer = new TL_stories.PeerStories();
        answer.dialogId = peer.optLong("peer");
        answer.max_read_id = peer.optInt("max_read_id");
        JSONArray items = peer.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            answer.stories.add(story(answer.dialogId, items.optJSONObject(i)));
        }
        return answer;
    }

    static TL_stories.StoryItem story(long dialogId, JSONObject item) {
        TL_stories.StoryItem story = new TL_stories.StoryItem();
        story.dialogId = dialogId;
        story.id = item.optInt("id");
        story.pinned = item.optBoolean("pinned");
        if (item.has("call")) {
            TLRPC.TL_messageMediaVideoStream media = new TLRPC.TL_messageMediaVideoStream();
            media.call = new TL_phone.TL_inputGroupCall();
            media.call.id = item.optLong("call");
            story.media = media;
        }
        JSONArray rules = item.optJSONArray("privacy");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            story.privacy.add(rule(rules.optString(i)));
        }
        return story;
    }

    /** Rules as the world writes them: allow_all, allow_contacts, allow_close_friends, disallow_all, allow_users:ID,ID, disallow_users:ID,ID. */
    static String name(TLRPC.PrivacyRule rule) {
        ArrayList<Long> users = rule instanceof TLRPC.TL_privacyValueAllowUsers ? ((TLRPC.TL_privacyValueAllowUsers) rule).users
                : rule instanceof TLRPC.TL_privacyValueDisallowUsers ? ((TLRPC.TL_privacyValueDisallowUsers) rule).users : null;
        StringBuilder ids = new StringBuilder();
        for (int i = 0; users != null && i < users.size(); i++) {
            ids.append(i == 0 ? ":" : ",").append(users.get(i));
        }
        return (rule instanceof TLRPC.TL_privacyValueAllowAll ? "allow_all" : rule instanceof TLRPC.TL_privacyValueAllowContacts ? "allow_contacts"
                : rule instanceof TLRPC.TL_privacyValueAllowCloseFriends ? "allow_close_friends" : rule instanceof TLRPC.TL_privacyValueAllowUsers ? "allow_users"
                : rule instanceof TLRPC.TL_privacyValueDisallowUsers ? "disallow_users" : "disallow_all") + ids;
    }

    static TLRPC.PrivacyRule rule(String name) {
        String[] parts = name.split(":");
        ArrayList<Long> users = new ArrayList<>();
        for (int i = 0; parts.length > 1 && i < parts[1].split(",").length; i++) {
            users.add(Long.parseLong(parts[1].split(",")[i]));
        }
        switch (parts[0]) {
            case "allow_users":
                TLRPC.TL_privacyValueAllowUsers allow = new TLRPC.TL_privacyValueAllowUsers();
                allow.users = users;
                return allow;
            case "disallow_users":
                TLRPC.TL_privacyValueDisallowUsers disallow = new TLRPC.TL_privacyValueDisallowUsers();
                disallow.users = users;
                return disallow;
            case "allow_close_friends":
                return new TLRPC.TL_privacyValueAllowCloseFriends();
            default:
                JSONArray list = new JSONArray();
                list.put(name);
                return ConnectionsManager.privacyRules(list).get(0);
        }
    }
}

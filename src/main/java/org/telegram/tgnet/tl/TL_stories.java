/*
 * Declares story holders: a story with its media and privacy rules, and a peer's stories with a
 * max_read_id. It also declares requests to fetch a peer's stories, edit a story's privacy, and
 * pin or unpin stories by id. None override serialization.
 */
package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

public class TL_stories {

    public static class StoryItem extends TLObject {
        public long dialogId;
        public int id;
        public boolean pinned;
        public TLRPC.MessageMedia media;
        public ArrayList<TLRPC.PrivacyRule> privacy = new ArrayList<>();
    }

    public static class PeerStories extends TLObject {
        public int max_read_id;
        public ArrayList<StoryItem> stories = new ArrayList<>();
    }

    public static class TL_stories_getPeerStories extends TLObject {
        public TLRPC.InputPeer peer;
    }

    public static class TL_stories_editStory extends TLObject {
        public int flags;
        public TLRPC.InputPeer peer;
        public int id;
        /**
         * Left null until assigned, unlike StoryItem.privacy, which starts as an empty list.
         */
        public ArrayList<TLRPC.PrivacyRule> privacy_rules;
    }

    public static class TL_stories_togglePinned extends TLObject {
        public TLRPC.InputPeer peer;
        public ArrayList<Integer> id = new ArrayList<>();
        public boolean pinned;
    }
}

/*
 * Declares the client's object, request and answer classes as nested TLObject subclasses. Only
 * User reads and writes itself: its constructor id comes first, then its id and four strings in a
 * fixed order. Every other class is a plain field holder that keeps TLObject's empty serialization
 * methods. Several classes form families under a shared base, such as ShareTheme, PrivacyRule and
 * InputPeer, and most of their subclasses differ only by type.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

/** The messenger's objects, requests and answers. */
public class TLRPC {

    /**
     * Error answer with a numeric code and text; RequestDelegate passes it alongside the response.
     */
    public static class TL_error extends TLObject {
        public int code;
        public String text;

        public TL_error(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    public static class User extends TLObject {
        /**
         * Written first by serializeToStream and compared by TLdeserialize to choose this class.
         */
        public static final int constructor = 0x4f67_7531;
        public long id;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;

        /**
         * The caller has already read the constructor id from the stream and passes it in. On a
         * mismatch this throws when exception is true and returns null otherwise, without reading
         * further.
         */
        public static User TLdeserialize(SerializedData stream, int constructor, boolean exception) {
            if (constructor != User.constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in User", constructor));
                }
                return null;
            }
            User user = new User();
            user.readParams(stream, exception);
            return user;
        }

        @Override
        public void readParams(SerializedData stream, boolean exception) {
            // Reads the fields in exactly the order serializeToStream writes them after the
            // constructor id; changing one side alone shifts every later field.
            id = stream.readInt64(exception);
            first_name = stream.readString(exception);
            last_name = stream.readString(exception);
            username = stream.readString(exception);
            phone = stream.readString(exception);
        }

        @Override
        public void serializeToStream(SerializedData stream) {
            // Layout: 4-byte constructor, 8-byte id, then four length-prefixed UTF-8 strings, so a
            // user whose strings are all empty takes 4 + 8 + 4×4 = 28 bytes.
            stream.writeInt32(constructor);
            stream.writeInt64(id);
            // A null name is written as an empty string, so after a round trip it comes back
            // empty, not null.
            stream.writeString(first_name);
            stream.writeString(last_name);
            stream.writeString(username);
            stream.writeString(phone);
        }
    }

    public static class TL_chatAdminRights extends TLObject {
        public boolean change_info;
    }

    public static class Chat extends TLObject {
        public long id;
        public String title;
        public String username;
        public boolean broadcast;
        public boolean megagroup;
        public boolean creator;
        public TL_chatAdminRights admin_rights;
        public int participants_count;
    }

    public static class ShareTheme extends TLObject {
    }

    public static class TL_shareThemeDefault extends ShareTheme {
    }

    /**
     * Only this ShareTheme subclass carries a field; TL_shareThemeDefault has none.
     */
    public static class TL_shareThemeBackdrop extends ShareTheme {
        public long backdrop_id;
    }

    public static class TL_shareBackdrop extends TLObject {
        public long id;
        public String title;
        public int color1, color2;
    }

    public static class TL_messages_getShareThemeBackdrops extends TLObject {
        public long hash;
    }

    /**
     * This answer and TL_messages_shareThemeBackdropsNotModified share no base but TLObject, so a
     * receiver tells them apart by class.
     */
    public static class TL_messages_shareThemeBackdrops extends TLObject {
        public long hash;
        public ArrayList<TL_shareBackdrop> backdrops = new ArrayList<>();
    }

    public static class TL_messages_shareThemeBackdropsNotModified extends TLObject {
    }

    public static class UserFull extends TLObject {
        public long id;
        public ShareTheme share_theme;
    }

    public static class ChatParticipant extends TLObject {
        public long user_id;
    }

    public static class ChatParticipants extends TLObject {
        public long chat_id;
        public ArrayList<ChatParticipant> participants = new ArrayList<>();
    }

    public static class ChatFull extends TLObject {
        public long id;
        public int participants_count;
        public ChatParticipants participants;
        public ShareTheme share_theme;
    }

    public static class PrivacyRule extends TLObject {
    }

    public static class TL_privacyValueAllowAll extends PrivacyRule {
    }

    public static class TL_privacyValueDisallowAll extends PrivacyRule {
    }

    public static class TL_privacyValueAllowContacts extends PrivacyRule {
    }

    public static class TL_privacyValueAllowCloseFriends extends PrivacyRule {
    }

    /**
     * User ids for this rule, held as boxed Long values.
     */
    public static class TL_privacyValueAllowUsers extends PrivacyRule {
        public ArrayList<Long> users = new ArrayList<>();
    }

    public static class TL_privacyValueDisallowUsers extends PrivacyRule {
        public ArrayList<Long> users = new ArrayList<>();
    }

    /**
     * Holds all three ids in one class; the four subclasses add no fields and differ only by type.
     */
    public static class InputPeer extends TLObject {
        public long user_id;
        public long chat_id;
        public long channel_id;
    }

    public static class TL_inputPeerSelf extends InputPeer {
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static class TL_inputPeerChat extends InputPeer {
    }

    public static class TL_inputPeerChannel extends InputPeer {
    }

    public static class TL_exportedContactToken extends TLObject {
        public String url;
        public int expires;
    }

    public static class Document extends TLObject {
        public long id;
    }

    public static class GeoPoint extends TLObject {
        public double lat;
        /**
         * Named with an underscore because long is a Java keyword.
         */
        public double _long;
    }

    public static class MessageMedia extends TLObject {
        public GeoPoint geo;
    }

    public static class TL_inputCheckPasswordSRP extends TLObject {
        public byte[] M1;
    }

    public static class TL_boolTrue extends TLObject {
    }

    public static class TL_messages_getStickers extends TLObject {
    }

    public static class TL_messages_stickers extends TLObject {
        public ArrayList<Document> stickers = new ArrayList<>();
    }

    public static class TL_contacts_exportContactToken extends TLObject {
    }

    /**
     * Typed as TL_inputGroupCall, so a TL_phone.groupCall, which extends it, can be stored here as
     * well.
     */
    public static class TL_messageMediaVideoStream extends MessageMedia {
        public org.telegram.tgnet.tl.TL_phone.TL_inputGroupCall call;
    }
}

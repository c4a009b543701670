package org.telegram.tgnet;

/** Base of every request, answer and object that travels between client and server. */
public class TLObject {

    /**
     * Writes nothing by default. User overrides this and readParams with its own fields.
     */
    public void serializeToStream(SerializedData stream) {
    }

    public void readParams(SerializedData stream, boolean exception) {
    }
}

/*
 * Holds a media format's MIME type, fixed at construction.
 */
package format;

public class Format {
    public final String mimeType;

    public Format(String mimeType) {
        this.mimeType = mimeType;
    }
}

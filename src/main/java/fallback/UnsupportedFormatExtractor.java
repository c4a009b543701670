package fallback;

import java.io.IOException;

import extraction.Extractor;
import format.Format;

/** Stands for a format no parser reads: reading fails with the format's name. */
public class UnsupportedFormatExtractor implements Extractor {
    public final Format format;

    public UnsupportedFormatExtractor(Format format) {
        this.format = format;
    }

    @Override
    public String read(byte[] data) throws IOException {
        // Always throws, whatever the data; the message names the format's MIME type.
        throw new IOException("Unsupported format: " + format.mimeType);
    }
}

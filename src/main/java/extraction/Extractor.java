package extraction;

import java.io.IOException;

/** Reads the samples of a media stream. */
public interface Extractor {
    String read(byte[] data) throws IOException;
}

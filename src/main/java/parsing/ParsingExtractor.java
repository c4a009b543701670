/*
 * An Extractor whose read passes the bytes straight to the Parser given at construction and
 * returns its string unchanged.
 */
package parsing;

import extraction.Extractor;

public class ParsingExtractor implements Extractor {
    public interface Parser {
        String parse(byte[] data);
    }

    public final Parser parser;

    public ParsingExtractor(Parser parser, Object options) {
        this.parser = parser;
    }

    @Override
    public String read(byte[] data) {
        return parser.parse(data);
    }
}

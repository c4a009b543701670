package naming;

/** Joins a link base and its last part. */
public class FileNameBuilder {
    public static String join(String base, String part) {
        return base.endsWith("/") ? base + part : base + "/" + part;
    }
}

package policy;

/** One privacy policy text, in one language and version. */
public final class PrivacyPolicy {

    /**
     * Every field stays at its default (0 or null) until set.
     */
    public int id;
    public String language;
    public String version;
    public String text;

    /**
     * Null until the text field is set.
     */
    public String getText() {
        return text;
    }
}

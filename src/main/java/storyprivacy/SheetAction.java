/*
 * A single no-argument action; StoryPrivacySheet keeps one as albumAction.
 */
package storyprivacy;

public interface SheetAction {
    void run();
}

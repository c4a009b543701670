/*
 * An option's numeric id paired with its display text.
 */
package requests;

public class OptionItem {
    public final int id;
    public final String text;

    public OptionItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}

/*
 * Ordered set of selected ids; setSelected adds or removes one id, and the set keeps the order in
 * which ids were first added.
 */
package selection;

import java.util.LinkedHashSet;

public class SelectionState {

    public final LinkedHashSet<Long> ids = new LinkedHashSet<>();

    public void setSelected(Boolean selected, long id) {
        if (selected) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
    }
}

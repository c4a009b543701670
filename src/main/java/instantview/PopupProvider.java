package instantview;

import org.telegram.ui.Components.OptionsMenu;

public interface PopupProvider {
    OptionsMenu createPopup(PopupContent popup);
}

package scroll;

import app.qr.GridView;
import app.qr.PickerSheet;

/** Redraws the picker sheet's scroll mark when the grid scrolls (kind 7). */
public class SheetScrollListener implements GridView.OnScroll {
    private final PickerSheet sheet;

    public SheetScrollListener(PickerSheet sheet, int kind) {
        this.sheet = sheet;
    }

    @Override
    public void onScrolled(GridView grid, int dy) {
        // dy is ignored; every scroll redraws the sheet.
        sheet.invalidate();
    }
}

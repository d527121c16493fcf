/*
 * Pairs a filter's display name, shown by FilterAdapter, with the colour matrix that
 * FilterRenderer draws through.
 */
package unnamed;

import android.graphics.ColorMatrix;

public class FilterItem {
    private final String name;
    private final ColorMatrix filter;

    public FilterItem(String name, ColorMatrix filter) {
        this.name = name;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public ColorMatrix getFilter() {
        return filter;
    }
}

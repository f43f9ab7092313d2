package ctrip.foundation.crouter.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A list kept in priority order: higher priorities first; equal priorities keep the order they
 * were added in.
 */
public class PriorityList<T> extends ArrayList<T> {
    private final List<Integer> priorities = new ArrayList<>();

    public boolean addItem(T item, int priority) {
        int index = 0;
        while (index < priorities.size() && priorities.get(index) >= priority) {
            index++;
        }
        priorities.add(index, priority);
        super.add(index, item);
        return true;
    }
}

package com.pb.geocoding.logger;

import java.util.Comparator;

/**
 * Something that can be ranked against others of its kind by a priority.
 */
public interface Weighted {

    /**
     * @return the priority; a higher value ranks first
     */
    int priority();

    /**
     * Orders {@link Weighted} objects by descending priority, so the highest priority comes first.
     */
    class WeightedComparator implements Comparator<Weighted> {

        @Override
        public int compare(Weighted first, Weighted second) {
            return Integer.compare(second.priority(), first.priority());
        }
    }
}

/*
 * One callback that carries a filter index as an int.
 */
package com.zendetor.status.video.maker.listener;

public interface FilterListener {
    void updateFilter(int filterIndex);
}

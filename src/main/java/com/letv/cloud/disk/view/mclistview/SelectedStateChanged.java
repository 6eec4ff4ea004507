package com.letv.cloud.disk.view.mclistview;

/**
 * Told by {@link MultiChoiceBaseAdapter} each time the number of checked items changes.
 */
public interface SelectedStateChanged {

    void notifySelectedStateChanged(int count);
}

package com.letv.cloud.disk.view.mclistview;

/**
 * Told by {@link MultiChoiceBaseAdapter} when its check mode starts (true) or ends (false),
 * so that the adapter can show or hide its check boxes.
 */
public interface NotifyAdapterSelected {

    void notifyAdapterSelected(boolean isSelected);
}

package com.letv.cloud.disk.view.mclistview;

/**
 * Asked by {@link MultiChoiceBaseAdapter} before a click in check mode toggles an item:
 * returning true hands the click on to the item click listener instead.
 */
public interface InterceptSelected {

    /**
     * Asked on every item click. The answer matters only in check mode.
     */
    boolean interceptSelected();
}

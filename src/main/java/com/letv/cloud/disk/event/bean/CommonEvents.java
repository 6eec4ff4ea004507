/*
 * An immutable pair of an event name and a result of any type T, both set once in the constructor
 * with no setters.
 */
package com.letv.cloud.disk.event.bean;

/**
 * 通用事件: 事件名和结果
 */
public class CommonEvents<T> {

    private String eventsName;
    private T eventsResult;

    public CommonEvents(String eventsName, T eventsResult) {
        this.eventsName = eventsName;
        this.eventsResult = eventsResult;
    }

    public String getEventsName() {
        return eventsName;
    }

    public T getEventsResult() {
        return eventsResult;
    }
}

/*
 * Getter and setter pair for an execution scope typed as Object.
 */
package com.letv.cloud.disk.event.util;

public interface HasExecutionScope {
    Object getExecutionScope();
    void setExecutionScope(Object executionScope);
}

// Stand-in for the JPush SDK (cn.jpush): the callback that JPushInterface.setAlias reports to.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param code  0 when the alias/tags were set, otherwise an error code
     * @param alias the alias that was asked for
     * @param tags  the tags that were asked for (may be null)
     */
    void gotResult(int code, String alias, Set<String> tags);
}

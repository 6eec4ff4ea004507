// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the base of the answers the WeChat app sends back.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * Only ERR_OK is declared; the WeChat SDK also has negative codes, such as ERR_USER_CANCEL
     * (-2).
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}

// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the sign-in request sent to the WeChat app.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}

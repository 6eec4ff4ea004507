// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the result the Weibo app returns for a share;
// errCode is one of WBConstants.ErrorCode.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {

    public int errCode;
}

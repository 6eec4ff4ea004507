package com.letv.cloud.commonlibs.updownload;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.IOException;

/**
 * @ClassName:UpFileRequestParams
 * @Description:定义的上传文件请求参数
 */
public class UpFileRequestParams extends RequestParams {

    private static final long serialVersionUID = -1997645615794779135L;
    /**
     * Must be set before the client builds the request.
     */
    private UploadFileChipEntity uploadFileChipEntity;

    /**
     * @param uploadFileChipEntity need upload file http entity
     * @Title: setUploadFileChipEntity
     * @Description:set need upload file http entity
     */
    public void setUploadFileChipEntity(UploadFileChipEntity uploadFileChipEntity) {
        this.uploadFileChipEntity = uploadFileChipEntity;
    }

    /**
     * Returns the upload chip entity with the progress handler attached.
     *
     * @see RequestParams#getEntity(ResponseHandlerInterface)
     */
    @Override
    public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
        // Attaches the handler the client passes on each call, so progress goes to the current
        // request's handler. Params added through RequestParams methods are not sent, only this
        // entity. Calling this without a chip entity set throws NullPointerException.
        uploadFileChipEntity.setProgressHandler(progressHandler);
        return uploadFileChipEntity;
    }
}

package com.letv.component.core.http.bean;

/**
 * 一次请求的结果: 返回的原始数据, 解析出的对象和结果类型
 */
public class LetvDataHull {

    /**
     * 结果类型
     */
    public interface DataType {
        /** 数据完整, 解析成功 **/
        int DATA_IS_INTEGRITY = 257;
        /** 连接失败 **/
        int CONNECTION_FAIL = 258;
        /** 数据不能解析 **/
        int DATA_CAN_NOT_PARSE = 259;
        /** 请求参数为空 **/
        int DATA_PARAMS_IS_NULL = 260;
        /** 请求方式错误 **/
        int DATA_REQUEST_METHOD_ERROR = 261;
    }

    /**
     * 结果类型, 见 {@link DataType}, 0 表示请求已完成尚未解析
     */
    public int dataType;

    /**
     * 服务器返回的原始数据
     */
    public String sourceData;

    /**
     * 解析结果
     */
    public LetvBaseBean dataEntity;

}

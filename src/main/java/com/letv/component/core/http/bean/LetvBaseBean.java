package com.letv.component.core.http.bean;

import java.io.Serializable;

/**
 * 供调用方扩展的bean接口
 */
public interface LetvBaseBean extends Serializable {

}

package com.easy.cn.ws.result;

import java.io.Serializable;

/**
 * 请求结果实体的接口，方便统一处理
 */
public interface IResultEntity extends Serializable {

}

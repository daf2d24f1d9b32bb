package com.easy.cn.ws.result;

/**
 * 一次请求的结果（缓存用）；AbstractRequest 不缓存，所以没有内容
 */
public class RequestResult<T> {

}

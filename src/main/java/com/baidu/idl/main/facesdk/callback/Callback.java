/*
 * Has one abstract method, so callers may pass a lambda.
 */
package com.baidu.idl.main.facesdk.callback;

/**
 * 异步操作（模型加载、授权）的结果回调，code 为 0 表示成功
 */
public interface Callback {
    void onResponse(int code, String response);
}

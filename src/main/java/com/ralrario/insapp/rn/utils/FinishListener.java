package com.ralrario.insapp.rn.utils;

/**
 * 异步操作完成回调：code 为 0 表示成功，其他值表示失败，msg 为说明，data 为结果。
 */
public interface FinishListener<T> {
    void onFinish(int code, String msg, T data);
}

package com.meldara.support.permission.common

/**
 * 权限当前的状态
 *
 * @property hint 状态说明，用于日志
 */
enum class PermissionState(val hint: String) {
    /** 已授权 */
    HAS_GRANTED("已授权"),
    /** 被拒绝过，再次申请会再次弹出系统授权框 */
    MORE_REQUEST("已拒绝过，可再次申请"),
    /** 尚未申请过，或已被永久拒绝 */
    ASKING("询问")
}

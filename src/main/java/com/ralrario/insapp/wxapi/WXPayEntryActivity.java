package com.ralrario.insapp.wxapi;

/**
 * 微信支付的回调入口（类名与包名由微信 SDK 约定）。
 * 与 WXEntryActivity 相同：结果交给 WeixinApi.onResp 回复等待中的调用，随即关闭。
 */
public class WXPayEntryActivity extends WXEntryActivity {
}

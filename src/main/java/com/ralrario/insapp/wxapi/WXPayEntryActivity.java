package com.ralrario.insapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrario.insapp.rn.api.WeixinApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付的回调入口（类名与包名由微信 SDK 约定）。
 * 结果交给 WeixinApi.onResp 回复等待中的调用，随即关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // 微信可能在新进程里拉起本页，此时 SDK 尚未初始化
        WeixinApi.initWxSdk(getApplicationContext());
        if (!WeixinApi.getWxSdk().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeixinApi.onResp(resp);
        finish();
    }
}

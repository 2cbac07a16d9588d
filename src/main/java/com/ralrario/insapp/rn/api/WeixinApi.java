/*
 * Bridges JavaScript calls to the WeChat open SDK for login authorization, sharing, paying with a
 * signed order, contract signing through a mini program, and opening web pages or mini programs.
 * Each @ApiJsInterface method checks its bridge parameters, builds an SDK request and sends it
 * through the one static IWXAPI. Before sending, it stores the calling ApiContext in a static slot
 * for that kind of flow. The SDK's answer arrives later through onResp, which dispatches by
 * response type to a handler that answers the stored caller and clears its slot. Payment flows
 * also raise a volatile pending flag; their callbacks clear it, and checkPayStateOnResume reports
 * cancellation if the app comes back to the foreground first.
 */
package com.ralrario.insapp.rn.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.foundation.utils.LogUtil;
import com.ralrario.insapp.rn.bridge.ApiContext;
import com.ralrario.insapp.rn.bridge.ApiJsInterface;
import com.ralrario.insapp.rn.utils.FinishListener;
import com.ralrario.insapp.rn.utils.Image;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinApi {
  // 支付/签约请求已发出、尚未收到回调的标志
  private volatile static boolean sPayPending = false;
  /**
   * Shared SDK handle, created once by initWxSdk and used by every instance and every static
   * callback. Instance methods dereference it directly, so they rely on initWxSdk having run; the
   * constructor makes sure of that.
   */
  private static IWXAPI m_iwxapi;
  /**
   * Each pending-caller slot holds at most one ApiContext. A newer request of the same kind
   * replaces the stored one, and the callback answers only the caller stored at that moment.
   */
  private static ApiContext m_lastAuthBridge = null;
  /**
   * Filled by the signed-order path of pay and answered by onPayResp.
   */
  private static ApiContext m_lastPayBridge = null;
  /**
   * Filled by the contract path of pay and by miniProgramPay. Answered by the contract_sign and
   * payment branches of onOpenMiniProgramResp, or by checkPayStateOnResume.
   */
  private static ApiContext m_miniProgramPay = null;
  /**
   * Shared by share, openWeb and openMiniProgram. Answered by onSendMessageResp, onOpenWebResp and
   * the fallback branch of onOpenMiniProgramResp.
   */
  private static ApiContext m_lastShareBridge = null;
  /**
   * Used only by getBitmap to load images.
   */
  private Context m_context;

  /**
   * Only the first call creates and registers the handle; later calls, including those from new
   * WeixinApi instances, keep the existing one. Taking the application context keeps the static
   * handle from holding the caller's context.
   */
  public static void initWxSdk(Context appContext) {
    if (m_iwxapi == null) {
      m_iwxapi = WXAPIFactory.createWXAPI(appContext.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
      m_iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }
  }

  /**
   * Returns null until initWxSdk has run.
   */
  public static IWXAPI getWxSdk() {
    return m_iwxapi;
  }

  /**
   * Initializing requires android context
   * @param appContext android context
   */
  public WeixinApi(Context appContext) {
    this.m_context = appContext;
    initWxSdk(appContext);
  }

  @ApiJsInterface
  public void isInstall(ApiContext bridge) {
    // Answers synchronously with code 0 and the installed state from the static overload.
    bridge.setReturn(0, "", isInstall());
  }

  /**
   * Returns false instead of failing when the SDK was never initialised.
   */
  public static boolean isInstall() {
    if (m_iwxapi == null) {
      return false;
    }

    return m_iwxapi.isWXAppInstalled();
  }

  @ApiJsInterface
  public void openApp(final ApiContext bridge) throws Exception {
    // On this path the method throws and sets no return of its own; the other bridge methods
    // follow the same pattern.
    if (!m_iwxapi.isWXAppInstalled()) {
      throw new Exception("微信未安装");
    }

    m_iwxapi.openWXApp();
    // Answers at once. Opening the app has no callback tracked in this class.
    bridge.setReturn(0, "");
  }

  @ApiJsInterface
  public void auth(final ApiContext bridge) throws Exception {
    if (!m_iwxapi.isWXAppInstalled()) {
      throw new Exception("微信未安装");
    }

    String scope = bridge.getStringParameter("scope");
    if (scope.equals("")) {
      scope = "snsapi_userinfo";
    }

    final SendAuth.Req req = new SendAuth.Req();
    req.scope = scope;
    // This fixed state value comes back in the "state" entry of the map built by onAuthResp.
    req.state = "wechat";
    // Stored before sendReq so that onAuthResp can find it. Nothing is answered here; the caller
    // hears back only through the callback.
    m_lastAuthBridge = bridge;

    m_iwxapi.sendReq(req);
  }

  @ApiJsInterface
  public void share(final ApiContext bridge) throws Exception {
    if (!m_iwxapi.isWXAppInstalled()) {
      throw new Exception("微信未安装");
    }

    // "friend" maps to the chat session scene and "timeline" to the timeline scene. Any other
    // value throws, with a separate message when the value is empty.
    String strScene = bridge.getStringParameter("scene");
    if (strScene.equals("")) {
      throw new Exception("缺少scene参数");
    }

    final int scene;
    if (strScene.equals("friend")) {
      scene = SendMessageToWX.Req.WXSceneSession;
    } else if (strScene.equals("timeline")) {
      scene = SendMessageToWX.Req.WXSceneTimeline;
    } else {
      throw new Exception("不合法的scene参数" + strScene);
    }

    // Captured now, before the message is built, because building can finish later on a download
    // callback.
    final String transaction = String.valueOf(System.currentTimeMillis());

    // The request is sent only from inside this callback, once building is done. A nonzero build
    // code is passed straight back to the caller, and no request is sent.
    getMediaMessage(bridge, new FinishListener<WXMediaMessage>() {

      @Override
      public void onFinish(int retcode, String retmsg, WXMediaMessage msg) {
        if (retcode != 0) {
          bridge.setReturn(retcode, retmsg);
          return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = scene;
        req.transaction = transaction;
        req.message = msg;
        // The share slot is filled only when a request is actually sent, so a failed build never
        // occupies it.
        m_lastShareBridge = bridge;

        m_iwxapi.sendReq(req);
      }

    });
  }

  @ApiJsInterface
  public void pay(final ApiContext bridge) throws Exception {
    if (!m_iwxapi.isWXAppInstalled()) {
      throw new Exception("微信未安装");
    }
    // 新一轮支付先清理状态
    resetPayState();

    // The contract path runs only when all three of these parameters are non-empty. If any one is
    // empty, the call takes the signed-order path below, whatever the order fields contain.
    String preEntrustWebId = bridge.getStringParameter("pre_entrustweb_id");
    String miniProgramPath = bridge.getStringParameter("miniprogram_path");
    String miniProgramUserName = bridge.getStringParameter("miniprogram_username");
    if (!TextUtils.isEmpty(preEntrustWebId) && !TextUtils.isEmpty(miniProgramPath) && !TextUtils.isEmpty(miniProgramUserName)) {
      Log.d("Dragn_pay", "走微信签约流程，pre_entrustweb_id=" + preEntrustWebId);
      // 微信签约走小程序，传 pre_entrustweb_id 给小程序
      WXLaunchMiniProgram.Req wxMiniProgramReq = new WXLaunchMiniProgram.Req();
      wxMiniProgramReq.userName = miniProgramUserName; // 小程序原始 ID
      // 将 pre_entrustweb_id 参数追加到 path 上
      String encodedPeid = URLEncoder.encode(preEntrustWebId, "UTF-8");
      // The separator depends on whether the path already has a query. For example, "pages/sign"
      // becomes "pages/sign?pre_entrustweb_id=X", while "pages/sign?from=app" becomes
      // "pages/sign?from=app&pre_entrustweb_id=X".
      String finalPath = miniProgramPath.contains("?")
        ? miniProgramPath + "&pre_entrustweb_id=" + encodedPeid
        : miniProgramPath + "?pre_entrustweb_id=" + encodedPeid;
      wxMiniProgramReq.path = finalPath;  // 小程序页面路径（含签约参数）
      wxMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版
      // extData 区分签约流程，供 onOpenMiniProgramResp 分类处理
      wxMiniProgramReq.extData = "{\"type\":\"contract_sign\"}";

      // The slot and the pending flag are set before sendReq. If sendReq reports failure, both are
      // undone and the caller is answered at once with code 1.
      m_miniProgramPay = bridge;
      sPayPending = true;
      if (!m_iwxapi.sendReq(wxMiniProgramReq)) {
        sPayPending = false;
        m_miniProgramPay.setReturn(1, "未成功启动微信签约小程序");
        m_miniProgramPay = null;
      }
    } else {
      // 预支付签名流程
      PayReq payReq = new PayReq();
      // None of these fields is checked here; each value read from the bridge is passed on to the
      // SDK.
      payReq.appId = bridge.getStringParameter("appid");
      payReq.partnerId = bridge.getStringParameter("partnerId");
      payReq.prepayId = bridge.getStringParameter("prepayId");
      payReq.packageValue = bridge.getStringParameter("packageValue");
      payReq.nonceStr = bridge.getStringParameter("nonceStr");
      payReq.timeStamp = bridge.getStringParameter("timeStamp");
      payReq.sign = bridge.getStringParameter("sign");
      // Same order as the contract path: store the caller, raise the flag, then undo both and
      // answer code 1 if sending fails.
      m_lastPayBridge = bridge;
      sPayPending = true;

      if (!m_iwxapi.sendReq(payReq)) {
        sPayPending = false;
        m_lastPayBridge.setReturn(1, "未成功启动微信支付");
        m_lastPayBridge = null;
      }
    }
  }

  /**
   * 当App从后台回到前台时调用，检测支付还在不在挂起状态
   */
  public static void checkPayStateOnResume() {
    LogUtil.d("Dragn_pay", "当App从后台回到前台时调用");
    if (!sPayPending) {
      return;
    }
    if (m_lastPayBridge != null) {
      m_lastPayBridge.setReturn(20001, "支付已取消", "");
      m_lastPayBridge = null;
    }
    if (m_miniProgramPay != null) {
      m_miniProgramPay.setReturn(20001, "支付已取消", "");
      m_miniProgramPay = null;
    }
    sPayPending = false;
  }

  /**
   * 完全重置支付状态
   */
  public static void resetPayState() {
    sPayPending = false;
    m_lastPayBridge = null;
    m_miniProgramPay = null;
  }

  @ApiJsInterface
  public void miniProgramPay(ApiContext bridge) throws Exception {
    if (!m_iwxapi.isWXAppInstalled()) {
      throw new Exception("微信未安装");
    }
    // 新一轮支付先清理状态
    resetPayState();

    String userName  = bridge.getStringParameter("userName");
    if(userName .equals("")){
      bridge.setReturn(1, "缺少userName参数");
      return;
    }

    String path = bridge.getStringParameter("path");
    if(path .equals("")){
      bridge.setReturn(1, "缺少pagePath参数");
      return;
    }

    // An integer 1 selects the test build and 2 the preview build; any other value selects the
    // release build.
    int wxType = bridge.getParameter("type").asInt();
    int type;
    if(wxType==1)
      type=WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
    else if(wxType==2)
      type=WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
    else
      type=WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版

    String data = bridge.getStringParameter("data");

    WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
    launchMiniProgramReq.userName = userName;                                               // 填小程序原始id
    launchMiniProgramReq.path = path;                                                       //拉起小程序页面的可带参路径
    launchMiniProgramReq.extData= TextUtils.isEmpty(data) ? "" : data;
    launchMiniProgramReq.miniprogramType = type;

    // This caller shares the contract-flow slot. onOpenMiniProgramResp answers it only when the
    // "type" in the response's extMsg is contract_sign or payment; otherwise it stays pending
    // until checkPayStateOnResume reports it cancelled.
    m_miniProgramPay = bridge;
    sPayPending = true;
    m_iwxapi.sendReq(launchMiniProgramReq);

  }

  @ApiJsInterface
  public void openWeb(final ApiContext bridge) throws Exception {
    if (!m_iwxapi.isWXAppInstalled()) {
      throw new Exception("微信未安装");
    }

    String url = bridge.getStringParameter("url");
    if (url.equals("")) {
      // A missing url gets code 10001 here, whereas other bridge methods use code 1 for missing
      // parameters.
      bridge.setReturn(10001, "缺少url参数");
      return;
    }

    OpenWebview.Req req = new OpenWebview.Req();
    req.url = url;

    // Stored so that onOpenWebResp can report the SDK result, while the line after sendReq already
    // answers with code 0.
    m_lastShareBridge = bridge;
    m_iwxapi.sendReq(req);
    bridge.setReturn(0, "跳转成功");
  }

  @ApiJsInterface
  public void openMiniProgram(final ApiContext bridge) throws Exception {
    if (!m_iwxapi.isWXAppInstalled()) {
      throw new Exception("微信未安装");
    }

    String userName  = bridge.getStringParameter("userName");
    if(userName .equals("")){
      bridge.setReturn(1, "缺少userName参数");
      return;
    }

    String path = bridge.getStringParameter("pagePath");
    if(path .equals("")){
      bridge.setReturn(1, "缺少pagePath参数");
      return;
    }

    // Read as a string here: "1" selects test, "2" preview, and anything else, including null,
    // release.
    String wxType = bridge.getStringParameter("type");
    int           type;
    if(wxType!=null&&wxType.equals("1"))
      type=WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
    else if(wxType!=null&&wxType.equals("2"))
      type=WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
    else
      type=WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版

    WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
    launchMiniProgramReq.userName = userName;                                               // 填小程序原始id
    launchMiniProgramReq.path = path;                                                       //拉起小程序页面的可带参路径
    launchMiniProgramReq.miniprogramType = type;
    m_iwxapi.sendReq(launchMiniProgramReq);
    // The result comes through the fallback branch of onOpenMiniProgramResp, which returns the raw
    // extMsg under extraData. That branch is used only when the extMsg type is neither
    // contract_sign nor payment.
    m_lastShareBridge = bridge;
  }

  /**
   * Loads the image asynchronously with center-crop scaling inside the given bounds. The status
   * code, message and bitmap all arrive through the handler.
   */
  private void getBitmap(String uri, int maxWidth, int maxHeight, FinishListener<Bitmap> handler) {
    Image.getBitmapFromUrlAsync(m_context, uri, "", maxWidth, maxHeight, Image.SCALE_CENTERCROP, handler);
  }

  /**
   * Puts the same text in the text object, the title and the description. Answers synchronously
   * with code 1 when the text is empty.
   */
  private void getMediaTextMessage(ApiContext bridge, FinishListener<WXMediaMessage> handler) {
    String text = bridge.getStringParameter("text");
    if (text.equals("")) {
      handler.onFinish(1, "缺少text参数", null);
      return;
    }

    WXTextObject textObj = new WXTextObject();
    WXMediaMessage msg = new WXMediaMessage();
    textObj.text = text;
    msg.title = text;
    msg.description = text;
    msg.mediaObject = textObj;

    handler.onFinish(0, "", msg);
  }

  /**
   * Accepts either an http or https URL, downloaded asynchronously, or a data:image base64 URI,
   * decoded on the spot. Any other non-empty value is answered with code 2.
   */
  private void getMediaImageMessage(ApiContext bridge, final FinishListener<WXMediaMessage> handler) {
    final String url = bridge.getStringParameter("url");

    String maxWidthStr = bridge.getStringParameter("maxWidth");
    String maxHeightStr = bridge.getStringParameter("maxHeight");

    // A bound that is missing or not a number stays 0. For example, "300" gives 300, while "abc"
    // gives 0.
    int maxWidth = 0;
    if (maxWidthStr != null && !maxWidthStr.isEmpty()) {
      try {
        maxWidth = Integer.parseInt(maxWidthStr);
      } catch (NumberFormatException e) {
        // Ignore
      }
    }

    int maxHeight = 0;
    if (maxHeightStr != null && !maxHeightStr.isEmpty()) {
      try {
        maxHeight = Integer.parseInt(maxHeightStr);
      } catch (NumberFormatException e) {
        // Ignore
      }
    }

    if (url == null || url.equals("")) {
      handler.onFinish(1, "缺少url参数", null);
      return;
    }

    if(url.matches("^(http|https)://.+$")||url.matches("^data:image/.+;base64,(.+)$")){
      if(url.matches("^(http|https)://.+$")){ //url为网络链接
        Log.d("koma", "网络图片链接,src:"+url);
        getBitmap(url, maxWidth, maxHeight, new FinishListener<Bitmap>() {
          @Override
          public void onFinish(int retcode, String retmsg, Bitmap bitmap) {
            // A failed download is answered with its code; nothing is shared.
            if (retcode != 0 || bitmap == null) {
              // If the download reports success but gives no bitmap, the code becomes 1 so that
              // the share call still sees a failure.
              handler.onFinish(retcode != 0 ? retcode : 1, retmsg, null);
              return;
            }
            WXImageObject imgObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            handler.onFinish(0, "", msg);
          }
        });
      }else if(url.matches("^data:image/.+;base64,(.+)$")){ //url为base64字符串
        Log.d("koma", "图片链接,src: base64");
        // Keeps only the text after ";base64,". For example, "data:image/png;base64,AAAA" becomes
        // "AAAA".
        String base64 = url.replaceAll("^data:image/.+;base64,(.+)$","$1");
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not an image. The message is still built
        // and answered with code 0.
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        handler.onFinish(0, "", msg);
        // Recycling happens only after the handler returns. In the share flow, the handler calls
        // sendReq inside onFinish, so the request has already been handed to the SDK by then.
        if (bmp!=null){
          bmp.recycle();
        }
      }else{
        Log.d("koma", "图片链接非法,src:"+url);
        handler.onFinish(1001, "不是有效的图片URL", null);
        return;
      }
    }else{
      handler.onFinish(2, "不是有效的图片URL", null);
    }
  }

  private void getMediaWebpageMessage(ApiContext bridge, FinishListener<WXMediaMessage> handler) {
    final String title = bridge.getStringParameter("title");
    if (title.equals("")) {
      handler.onFinish(1, "缺少title参数", null);
      return;
    }

    final String url = bridge.getStringParameter("url");
    if (url.equals("")) {
      handler.onFinish(1, "缺少url参数", null);
      return;
    }

    final String description = bridge.getStringParameter("description");

    String thumbUrl = bridge.getStringParameter("thumb");
    if (thumbUrl.equals("") || (!thumbUrl.startsWith("http://") && !thumbUrl.startsWith("https://"))) {
      WXWebpageObject webpage = new WXWebpageObject();
      webpage.webpageUrl = url;
      WXMediaMessage msg = new WXMediaMessage();
      msg.title = title;
      if (!description.equals("")) {
        msg.description = description;
      }
      msg.mediaObject = webpage;
      handler.onFinish(0, "", msg);
    } else {
      // Thumbs are fetched within 200 by 200 bounds. The download code is ignored, so a failed
      // fetch still yields the message, without a thumbnail, and code 0.
      getBitmap(thumbUrl, 200, 200, new FinishListener<Bitmap>() {
        @Override
        public void onFinish(int retcode, String retmsg, Bitmap bitmap) {
          WXWebpageObject webpage = new WXWebpageObject();
          webpage.webpageUrl = url;
          WXMediaMessage msg = new WXMediaMessage();
          msg.title = title;
          if (!description.equals("")) {
            msg.description = description;
          }
          if (bitmap != null) {
            msg.setThumbImage(bitmap);
          }
          msg.mediaObject = webpage;
          handler.onFinish(0, "", msg);
        }
      });
    }
  }

  /**
   * Checks title, url, userName and pagePath in that order and answers code 1 on the first one
   * that is empty. The thumb is checked only after the message has been built.
   */
  private void getMediaMiniProgramMessage(ApiContext bridge, FinishListener<WXMediaMessage> handler) {
    final String title = bridge.getStringParameter("title");
    if (title.equals("")) {
      handler.onFinish(1, "缺少title参数", null);
      return;
    }

    final String url = bridge.getStringParameter("url");
    if (url.equals("")) {
      handler.onFinish(1, "缺少url参数", null);
      return;
    }

    final String description = bridge.getStringParameter("description");
    String userName  = bridge.getStringParameter("userName");
    if(userName .equals(""))
    {
      handler.onFinish(1, "缺少userName参数", null);
      return;
    }

    String path = bridge.getStringParameter("pagePath");
    if(path .equals(""))
    {
      handler.onFinish(1, "缺少pagePath参数", null);
      return;
    }
    // Only the exact string "1" turns the share ticket on.
    Boolean withShareTicket = false;
    String type = bridge.getStringParameter("withShareTicket");
    if(type.equals("1"))
      withShareTicket =true;
    WXMiniProgramObject miniProgram = new WXMiniProgramObject();
    miniProgram.webpageUrl = url; // 兼容低版本的网页链接
    miniProgram.userName = userName;     // 小程序原始id
    miniProgram.path = path;            //小程序页面路径
    miniProgram.withShareTicket = withShareTicket;
    // The variable is reused for miniProgramType: "1" selects test, "2" preview, and anything else
    // release.
    type = bridge.getStringParameter("miniProgramType");

    int           programType;
    if(type!=null&&type.equals("1"))
      programType=WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
    else if(type!=null&&type.equals("2"))
      programType=WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
    else
      programType=WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 正式版

    miniProgram.miniprogramType = programType;
    final WXMediaMessage msg = new WXMediaMessage(miniProgram);
    msg.title = title;                    // 小程序消息title
    msg.description = description;               // 小程序消息desc

    // An empty thumb ends the call with code 1, even though every other field is valid.
    String thumbUrl = bridge.getStringParameter("thumb");
    if (thumbUrl.equals("")) {
      handler.onFinish(1, "缺少thumb参数", null);
      return;
    }


    // A base64 thumb is decoded straight into thumbData without making a bitmap. An http or https
    // thumb is downloaded within 500 by 400 bounds, and a failed download still answers code 0
    // without a thumbnail. Any other non-empty value sends no thumbnail.
    if(thumbUrl.matches("^data:image/.+;base64,(.+)$")){ //url为base64字符串
      String base64 = thumbUrl.replaceAll("^data:image/.+;base64,(.+)$","$1");
      msg.thumbData = Base64.decode(base64, Base64.DEFAULT);
      handler.onFinish(0, "", msg);
    } else if(thumbUrl.matches("^(http|https)://.+$")){ //url为网络链接
      getBitmap(thumbUrl, 500, 400, new FinishListener<Bitmap>() {
        @Override
        public void onFinish(int retcode, String retmsg, Bitmap bitmap) {
          if (bitmap != null) {
            msg.setThumbImage(bitmap);
          }
            handler.onFinish(0, "", msg);

        }
      });
    } else{
        handler.onFinish(0, "", msg);
    }
  }

  /**
   * The "type" values image, text and webpage are checked first. After that, a type of miniprogram
   * or any non-empty "miniprogram" parameter selects a mini program message; for example, an empty
   * type with miniprogram "1" builds one. Anything else is answered with code 1 and the type.
   */
  private void getMediaMessage(ApiContext bridge, FinishListener<WXMediaMessage> handler) {
    String type = bridge.getStringParameter("type");
    if (type.equals("image")) {
      getMediaImageMessage(bridge, handler);
    } else if (type.equals("text")) {
      getMediaTextMessage(bridge, handler);
    } else if (type.equals("webpage")) {
      getMediaWebpageMessage(bridge, handler);
    } else if(type.equals("miniprogram") || !bridge.getStringParameter("miniprogram").equals(""))
    {
      getMediaMiniProgramMessage(bridge, handler);
    } else {
      handler.onFinish(1, "不合法的type参数: " + type, null);
    }
  }

  /**
   * Responses that arrive with no stored caller are ignored. A failure returns the SDK's errCode
   * and errStr; a success returns a map of code, country, state and url. The slot is cleared
   * either way, so each caller is answered once.
   */
  public static void onAuthResp(SendAuth.Resp resp) throws Exception {
    if (m_lastAuthBridge == null) {
      return;
    }

    if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
      m_lastAuthBridge.setReturn(resp.errCode, resp.errStr, "");
      m_lastAuthBridge = null;
      return;
    }

    WritableMap ret = Arguments.createMap();
    ret.putString("code", resp.code);
    ret.putString("country", resp.country);
    ret.putString("state", resp.state);
    ret.putString("url", resp.url);

    m_lastAuthBridge.setReturn(0, "", ret);
    m_lastAuthBridge = null;
  }

  /**
   * A user cancel becomes 20001, the same code checkPayStateOnResume uses. Other errors pass
   * through the SDK's own code and text.
   */
  public static void onSendMessageResp(SendMessageToWX.Resp resp) {
    if (m_lastShareBridge == null) {
      return;
    }
    if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
      if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        m_lastShareBridge.setReturn(20001, "用户取消操作", "");
      } else {
        m_lastShareBridge.setReturn(resp.errCode, resp.errStr, "");
      }
      m_lastShareBridge = null;
      return;
    }

    m_lastShareBridge.setReturn(0, "");
    m_lastShareBridge = null;

  }

  /**
   * Handles the open-webview response the same way as the share response, using the same slot.
   */
  public static void onOpenWebResp(OpenWebview.Resp resp) {
    if (m_lastShareBridge == null) {
      return;
    }
    if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
      if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        m_lastShareBridge.setReturn(20001, "用户取消操作", "");
      } else {
        m_lastShareBridge.setReturn(resp.errCode, resp.errStr, "");
      }
      m_lastShareBridge = null;
      return;
    }

    m_lastShareBridge.setReturn(0, "");
    m_lastShareBridge = null;
  }


  public static void onOpenMiniProgramResp(WXLaunchMiniProgram.Resp resp){
    // These defaults, -1 and empty strings, stand whenever extMsg lacks a field or cannot be
    // parsed.
    int errCode = -1;
    String errMsg = "";
    String data = "";
    String type = "";
    try {
      // The flow is chosen by the "type" field inside resp.extMsg, not by the request's extData.
      // Fields are read in order, so a missing field leaves it and every later one at its default.
      // If extMsg has no parseable "type", the response falls through to the share branch below.
      // A result without extMsg parses as an empty object and keeps the defaults.
      JSONObject json = new JSONObject(resp.extMsg == null ? "{}" : resp.extMsg);
      type = json.getString("type");
      errCode = json.getInt("code");
      errMsg = json.getString("errmsg");
      data = json.getString("data");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Both pay branches clear the pending flag even when no caller is stored.
    if(TextUtils.equals(type, "contract_sign")){
      // 签约流程：回调后清除 sPayPending
      sPayPending = false;
      if (m_miniProgramPay == null) {
        return;
      }
      if(resp.errCode != BaseResp.ErrCode.ERR_OK) {
        if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
          m_miniProgramPay.setReturn(
            20001,
            "用户取消操作",
            ""
          );
        } else{
          // On a non-cancel failure, or on success, the answer carries the code from extMsg rather
          // than the SDK's errCode. For example, extMsg
          // {"type":"payment","code":0,"errmsg":"","data":"x"} leads to setReturn(0, "", "x"),
          // while a missing "code" gives -1.
          m_miniProgramPay.setReturn(errCode, errMsg, data);
        }
        m_miniProgramPay = null;
        return;
      }

      m_miniProgramPay.setReturn(errCode, errMsg, data);
      m_miniProgramPay = null;
    }else if(TextUtils.equals(type, "payment")){
      // 付款流程：回调后清除 sPayPending
      sPayPending = false;
      if (m_miniProgramPay == null) {
        return;
      }
      if(resp.errCode != BaseResp.ErrCode.ERR_OK) {
        if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
          m_miniProgramPay.setReturn(
            20001,
            "用户取消操作",
            ""
          );
        } else{
          m_miniProgramPay.setReturn(errCode, errMsg, data);
        }
        m_miniProgramPay = null;
        return;
      }

      m_miniProgramPay.setReturn(errCode, errMsg, data);
      m_miniProgramPay = null;
    }else {
      // 其他微信小程序回调
      if (m_lastShareBridge == null) {
        return;
      }
      if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
          m_lastShareBridge.setReturn(20001, "用户取消操作", "");
        } else {
          m_lastShareBridge.setReturn(resp.errCode, resp.errStr, "");
        }
        m_lastShareBridge = null;
        return;
      }
      // On success, the raw extMsg string goes back under extraData, with no parsing.
      WritableMap ret = Arguments.createMap();
      try{

        ret.putString("extraData", resp.extMsg);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      m_lastShareBridge.setReturn(0, "",ret);
      m_lastShareBridge = null;
    }
  }

  /**
   * The pending flag is cleared first, so that a later resume check does not report this payment
   * as cancelled.
   */
  public static void onPayResp(PayResp resp) {
    Log.d("Dragn_pay","触发微信回调-支付");
    sPayPending = false;
    if (m_lastPayBridge == null) {
      return;
    }

    WritableMap ret = Arguments.createMap();
    int code = -1;
    try{
      String desc;
      if(resp.errCode != BaseResp.ErrCode.ERR_OK){
        code = resp.errCode;
        // A failure answers with the SDK's errCode and a fixed prefix, with ": " and errStr
        // appended only when errStr is present. A success answers code 0. prepayId is put in the
        // map in both cases.
        desc = "微信支付失败" + (resp.errStr == null ? "" : "：" + resp.errStr);
      } else{
        code = 0;
        desc = "微信付成功";
      }

      ret.putString("prepayId", resp.prepayId);
      m_lastPayBridge.setReturn(code, desc, ret);
    }catch(Exception e){
      e.printStackTrace();
      // If answering throws, the caller is answered again with the same code and a generic
      // message. The finally block clears the slot in every case.
      m_lastPayBridge.setReturn(code,"支付异常报错", ret);
    }finally {
      m_lastPayBridge = null;
    }
  }

  /**
   * The single entry point for SDK responses. Response types not listed here are ignored, and
   * exceptions thrown by the handlers, such as the ones onAuthResp declares, are printed and not
   * passed on.
   */
  public static void onResp(BaseResp resp) {
    Log.d("Dragn_pay","触发微信回调");
    try{
      if (resp instanceof SendAuth.Resp) {
        onAuthResp((SendAuth.Resp) resp);
      } else if (resp instanceof SendMessageToWX.Resp) {
        onSendMessageResp((SendMessageToWX.Resp) resp);
      } else if (resp instanceof OpenWebview.Resp) {
        onOpenWebResp((OpenWebview.Resp) resp);
      } else if(resp instanceof PayResp){
        onPayResp((PayResp) resp);
      } else if(resp instanceof WXLaunchMiniProgram.Resp){
        onOpenMiniProgramResp((WXLaunchMiniProgram.Resp) resp);
      }
    }catch(Exception e){
      e.printStackTrace();
    }

  }
}

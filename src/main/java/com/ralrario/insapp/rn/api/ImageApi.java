/*
 * Saves an image, given as an http(s) URL or a base64 data URI, into the device gallery for a
 * JavaScript caller. storage checks free space and the src parameter, then on Android 10 and later
 * goes straight to storageImage. On older versions with external storage it needs the storage
 * permission: it requests code 10008 and leaves the context in m_lastStorageContext, so
 * onPermissionsGranted can rerun storage or onPermissionsDenied can answer 5354. storageImage
 * turns the source into a Bitmap, and storageImage2Galary writes it as a JPEG, through MediaStore
 * on Android 10+ or as a plain file otherwise. The FinishListener's code becomes the reply.
 */
package com.ralrario.insapp.rn.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.meldara.support.permission.PmManager;
import com.meldara.support.permission.common.PermissionData;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactContext;
import com.ralrario.insapp.rn.bridge.ApiContext;
import com.ralrario.insapp.rn.bridge.ApiJsInterface;
import com.ralrario.foundation.utils.DiskStatus;
import com.ralrario.insapp.rn.utils.FinishListener;
import com.ralrario.insapp.rn.utils.Image;
import com.ralrario.insapp.rn.utils.VersionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ImageApi {
	private static int s_maxImageSize = 300;
	private ReactContext m_context;
	public int random = (int)(Math.random()*10000000);

	public ImageApi(ReactContext context) {
		m_context = context;
		m_context.addActivityEventListener(new ActivityEventListener() {
			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

			}

			@Override
			public void onNewIntent(Intent intent) {
			}
		});
	}

	private ApiContext m_lastStorageContext;

	@ApiJsInterface
	public void storage(final ApiContext context){
		// The context is stored before any check so that a permission grant can rerun this whole
		// method with it; each later call replaces it.
		m_lastStorageContext = context;
		boolean canStore = true;
		long availableMemorySize;
		// Free space is measured on external storage when it is available, and on internal storage
		// otherwise.
		if (DiskStatus.INSTANCE.externalMemoryAvailable()) {
			availableMemorySize = DiskStatus.INSTANCE.getAvailableExternalMemorySize();
		}else {
			availableMemorySize = DiskStatus.INSTANCE.getAvailableInternalMemorySize();
		}
		// The threshold is 10 * 1024 * 1024 = 10,485,760 bytes. At or below it a toast is shown and
		// the call is answered with code 1.
		if(availableMemorySize <= 10 * 1024*1024){
			canStore = false;
			Toast.makeText(m_context.getApplicationContext(), "空间不足，无法保存图片，请及时清理空间", Toast.LENGTH_LONG).show();
			context.setReturn(1, "空间不足，无法保存图片，请及时清理空间");
		}
		if(!canStore){
			return;
		}
		final String src = context.getStringParameter("src");
		String referer = context.getStringParameter("referer");
		if(null==src || src.isEmpty()){
			context.setReturn(1, "参数错误");
            return;
		}
		// From Android 10 the image is written through MediaStore, so no storage permission is
		// requested on this path.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
			storageImage(src,referer,new FinishListener<String>() {
				@Override
				public void onFinish(int code, String msg, String param) {
					context.setReturn(code,msg,param);
				}
			});
			return;
		}
		// 权限判断
		if(DiskStatus.INSTANCE.externalMemoryAvailable()){
			if(PmManager.Companion.single().hasPermissions(m_context.getCurrentActivity(), new PermissionData[]{PermissionData.EXTERNAL})){
				storageImage(src,referer,new FinishListener<String>() {
					@Override
					public void onFinish(int code, String msg, String param) {
						context.setReturn(code,msg,param);
					}
				});
			}else {
				Log.d("ImageApi","request permission");
				// No reply is sent on this path. The caller is answered only when
				// onPermissionsGranted or onPermissionsDenied receives code 10008.
				PmManager.Companion.single().permissionApply(m_context.getCurrentActivity(), "保存图片需要存储权限", 10008, new PermissionData[]{PermissionData.EXTERNAL});
			}
		}else {
			// Without external storage, no permission is checked and the image is saved directly.
			storageImage(src,referer,new FinishListener<String>() {
				@Override
				public void onFinish(int code, String msg, String param) {
					context.setReturn(code,msg,param);
				}
			});
		}



	}

	public void storageImage(String url,String referer,final FinishListener<String> listener){
		if(url.matches("^(http|https)://.+$")){
			//img为普通链接
			Log.d("koma","网络图片链接,src:"+url);
            Image.getBitmapFromUrlAsync(m_context, url, referer, 0, 0, Image.SCALE_FITCENTER, new FinishListener<Bitmap>() {
				@Override
				public void onFinish(int code, String msg, Bitmap bitmap) {
                    // A nonzero loader code is forwarded with its message, and nothing is saved.
                    if( 0 != code){
                        listener.onFinish(code,msg,null);
                        return ;
                    }
                    storageImage2Galary(bitmap,listener);
				}
            });
		}else if(url.matches("^data:image/.+;base64,(.+)$")){
			Log.d("koma","图片链接,src: base64");
			// Because the first ".+" is greedy, the replacement keeps only the text after the last
			// ";base64,": "data:image/png;base64,AAAA" becomes "AAAA" before decoding. Bytes that
			// do not form an image give a null bitmap, which storageImage2Galary answers with code
			// 1.
			byte[] image = Base64.decode(url.replaceAll("^data:image/.+;base64,(.+)$", "$1"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            storageImage2Galary(bitmap,listener);
		} else {
			Log.d("koma","图片链接非法,src:"+url);
			listener.onFinish(1001, "图片链接非法", null);
		}
	}

	private void storageImage2Galary(Bitmap bitmap ,final FinishListener<String> callback ){
		try{
			if(null == bitmap){
				callback.onFinish(1, "保存出错", null);
				return ;
			}
			Uri uri;
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				try {
					ContentValues contentValues = new ContentValues();
					// The display name is the current time in milliseconds, so two saves within
					// the same millisecond get the same name.
					contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, System.currentTimeMillis() +".jpg");
					contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
					contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
					uri = m_context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
					try (OutputStream os = m_context.getContentResolver().openOutputStream(uri)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					} catch (Exception e) {
						// An entry whose image could not be written is removed.
						m_context.getContentResolver().delete(uri, null, null);
						// Rethrowing after the cleanup sends the failure to the outer catch, which
						// answers code 1.
						throw e;
					}
				} catch (Exception e) {
					callback.onFinish(1, "保存出错", null);
					e.printStackTrace();
					return ;
				}
			} else {
				File appDir;
				// When VersionUtil.isPrivateDirectory returns true, images go to the app's
				// external Pictures directory. Otherwise they go to an "InsAI" folder in the app
				// cache.
				if(VersionUtil.isPrivateDirectory()){
					appDir = m_context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				}else{
					appDir = new File(m_context.getCacheDir(), "InsAI");
				}
				if (!appDir.exists()) {
					// mkdir creates only the last level. A directory that cannot be created
					// surfaces below as FileNotFoundException and is answered with code 1.
					appDir.mkdir();
				}
				String fileName = System.currentTimeMillis() + ".jpg";
				File file = new File(appDir, fileName);
				try (FileOutputStream fos = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} catch (FileNotFoundException e) {
					callback.onFinish(1, "保存出错", null);
					e.printStackTrace();
					return ;
				} catch (IOException e) {
					callback.onFinish(2, "保存出错", null);

					e.printStackTrace();
					return ;
				}catch (Exception e){
					callback.onFinish(3, "保存出错", null);
					e.printStackTrace();
					return ;
				}
				uri = Uri.fromFile(file);
			}
			// Both branches meet here. The media scanner broadcast carries either the MediaStore
			// content URI or the file URI, and only after it is sent is success code 0 reported.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(uri);
			m_context.sendBroadcast(intent);
			callback.onFinish(0, "保存成功", null);
		}catch(Exception e){
			// Any other exception, for example from the broadcast, is answered with code 1 and the
			// exception's message.
			callback.onFinish(1, e.getMessage(), null);
		}
	}

	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.d("ImageApi","onPermissionsGranted："+requestCode);
		if (null == m_lastStorageContext){
			return;
		}
		// Only code 10008 reruns storage, which repeats the space and parameter checks with the
		// parked context.
		if(requestCode == 10008){
			storage(m_lastStorageContext);
		}
	}

	public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {
		Log.d("ImageApi","onPermissionsDenied"+requestCode);
		if (null == m_lastStorageContext){
			return;
		}
		if(requestCode == 10008){
			// Denial is answered with 5354, and the slot is cleared so a later grant does not
			// replay it.
			m_lastStorageContext.setReturn(5354, "保存图片需要存储权限");
			m_lastStorageContext = null;
		}
	}
}

/*
 * Runs Android runtime permission requests for one or more PermissionData groups, one group at a
 * time, through a single shared PmManager. permissionApply queues the groups and hands each to
 * execute. execute either reports an already granted group at once, or calls
 * ActivityCompat.requestPermissions and shows a hint dialog. The system's answer must come back
 * through permissionsResult, which closes the dialog and calls the per-group listener that moves
 * the queue on. Once the queue is empty the combined outcome goes to the caller's OnListener, and
 * showJumpSystem may offer the app settings screen.
 */
package com.meldara.support.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.meldara.support.permission.common.PermissionData
import com.meldara.support.permission.common.PermissionState
import com.meldara.support.permission.dialog.PermissionAttentionDialog
import com.meldara.support.permission.dialog.PermissionHintDialog
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import pub.devrel.easypermissions.EasyPermissions

private const val TAG = "PmManager_Dragon"
private const val DEFAULT_REQUEST_CODE = 10010

class PmManager private constructor() {
    /**
     * Calls judgmentState for every group without stopping early and is true only if each is
     * HAS_GRANTED; an empty array gives true.
     */
    fun hasPermissions(activity: Activity, permissionDataArray: Array<PermissionData>): Boolean {
        var allHas = true
        permissionDataArray.forEach {
            val judgmentState = activity.judgmentState(it.permission)
            allHas = allHas && judgmentState == PermissionState.HAS_GRANTED
        }
        return allHas
    }

    fun permissionApply(
        activity: Activity,
        rationale: String,
        requestCode: Int = DEFAULT_REQUEST_CODE,
        permissionDataArray: Array<PermissionData>
    ) {
        permissionApply(activity, rationale, requestCode, permissionDataArray, null)
    }

    @SuppressLint("LongLogTag")
    fun permissionApply(
        activity: Activity,
        rationale: String,
        requestCode: Int = DEFAULT_REQUEST_CODE,
        permissionDataArray: Array<PermissionData>,
        onListener: OnListener? = null
    ) {
        // The queue is sized to the input, so an empty array makes ArrayBlockingQueue throw
        // IllegalArgumentException. Duplicate entries are each requested but share one
        // grantHistory key, so the later answer wins.
        val queue: BlockingQueue<PermissionData> = ArrayBlockingQueue<PermissionData>(permissionDataArray.size)
        permissionDataArray.forEach {
            queue.add(it)
        }
        // Being a HashMap, it yields the failed permissions for onFailure in hash order, not
        // request order.
        val grantHistory = HashMap<PermissionData, Boolean>()
        startTime = System.currentTimeMillis()

        // Requests the next queued permission group and records whether it was granted
        fun applyNext(next: () -> Unit) {
            val permissionData = queue.poll() ?: return
            // Each group's answer is timed from its own request.
            startTime = System.currentTimeMillis()
            // Replaces the shared listener that permissionsResult calls, so only the group in
            // flight gets the system's answer; granted or not, next() then moves on.
            mOnListener = object : OnListener {
                override fun onSuccess() {
                    grantHistory[permissionData] = true
                    next()
                }

                override fun onFailure(failPermissions: ArrayList<String>) {
                    grantHistory[permissionData] = false
                    next()
                }
            }
            // When the group is already granted, execute calls this lambda at once, so the queue
            // advances synchronously without a system dialog.
            execute(activity, requestCode, rationale, permissionData) {
                grantHistory[permissionData] = true
                next()
            }
        }

        // Works through the whole queue, then calls over
        fun applyAll(over: () -> Unit) {
            if (queue.isEmpty()) {
                over()
            } else {
                // Chains recursively: each group's callback calls applyAll again, and over runs
                // once after the last group answers.
                applyNext { applyAll(over) }
            }
        }

        applyAll {
            val list: ArrayList<String> = arrayListOf<String>()
            var allGrant = true
            grantHistory.forEach {
                if (!it.value) list.addAll(it.key.permissions())
                allGrant = allGrant && it.value
            }
            if (allGrant) { // 权限授权成功
                Log.d(TAG, "多组权限申请成功")
                onListener?.onSuccess()
            } else {    // 权限授权失败
                Log.d(TAG, "多组权限申请失败")
                onListener?.onFailure(list)
                // startTime was set when the last group was requested. E.g. requested at t=1000
                // and answered at t=1200: 1300 > 1200, so the settings dialog shows; answered at
                // t=1500, it does not. If the last group was already granted, its answer is
                // immediate, so the dialog shows for any earlier denial.
                if (startTime + 300 > System.currentTimeMillis()) {
                    activity.showJumpSystem()
                }
            }
            // Resets isFirst so the next run delays its first hint dialog again, and drops the
            // listener, which holds the activity.
            isFirst = true
            mOnListener = null
        }
    }

    @SuppressLint("LongLogTag")
    fun permissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "权限回调：requestCode = $requestCode ，permissions = $permissions ，grantResults = $grantResults")
        var allGrant = grantResults.isNotEmpty()
        val list: ArrayList<String> = arrayListOf()
        if (this.requestCode != requestCode) {
            return
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        overPermission()
        // An empty grantResults, from an interrupted request, counts as denied.
        grantResults.forEachIndexed { index, result ->
            if (result != PackageManager.PERMISSION_GRANTED) {
                list.add(permissions[index])
            }
            allGrant = allGrant && result == PackageManager.PERMISSION_GRANTED
        }

        if (allGrant) { // 权限授权成功
            Log.d(TAG, "获取权限成功")
            mOnListener?.onSuccess()
        } else {    // 权限授权失败
            Log.d(TAG, "获取权限失败")
            mOnListener?.onFailure(list)
        }
    }

    @SuppressLint("LongLogTag")
    internal fun execute(
        activity: Activity,
        requestCode: Int = DEFAULT_REQUEST_CODE,
        rationale: String,
        permissionData: PermissionData,
        onSuccess: () -> Unit
    ) {
        val judgmentState = activity.judgmentState(permissionData.permission)
        Log.d(TAG, "当前权限是：${permissionData.getTitleString(activity)}，状态为：${judgmentState.hint}")
        when (judgmentState) {
            PermissionState.HAS_GRANTED -> {    // 权限已申请成功
                onSuccess()
            }
            else -> {
                val permissions: Array<String> = permissionData.permissions()
                activity.requestPermissions(requestCode, rationale, *permissions)
                // Only the first hint of a run waits 300 ms. If the answer arrives sooner,
                // overPermission cancels it and isFirst stays true, so the next group waits again;
                // later hints show at once.
                if (isFirst) {
                    handler = Handler(Looper.getMainLooper())
                    runnable = Runnable {
                        isFirst = false
                        showHintDialog(activity, permissionData)
                    }
                    handler?.postDelayed(runnable!!, 300)
                } else {
                    showHintDialog(activity, permissionData)
                }
            }
        }
    }

    @SuppressLint("LongLogTag")
    private fun Activity.requestPermissions(
        requestCode: Int = DEFAULT_REQUEST_CODE,
        rationale: String,
        vararg permissions: String
    ) {
        Log.d(TAG, "申请权限：$permissions")
        // Stored before the system request so permissionsResult can reject answers carrying
        // another code.
        this@PmManager.requestCode = requestCode
        ActivityCompat.requestPermissions(
            this,
            permissions,
            requestCode
        )
    }

    @SuppressLint("LongLogTag")
    private fun showHintDialog(activity: Activity, permissionData: PermissionData) {
        Log.d(TAG, "展示弹窗：${permissionData.getTitleString(activity)}")
        hintDialog =
            PermissionHintDialog(activity, permissionData.getTitleString(activity), permissionData.getContentString(activity))
        hintDialog?.show()
    }

    /**
     * Clears all per-request state. requestCode 0 makes any later result with a nonzero code be
     * ignored, the hint dialog is closed and released, and a pending delayed hint is removed from
     * the main-thread handler.
     */
    private fun overPermission() {
        requestCode = 0
        hintDialog?.hide()
        hintDialog?.dismiss()
        hintDialog = null
        if (runnable != null) {
            handler?.removeCallbacks(runnable!!)
        }
        handler = null
        runnable = null
    }


    private var requestCode = 0
    private var hintDialog: PermissionHintDialog? = null
    private var isFirst = true
    private var startTime = System.currentTimeMillis()
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    /**
     * Per-group listener set by applyNext and called by permissionsResult; null once a
     * permissionApply run has finished.
     */
    private var mOnListener: OnListener? = null

    companion object {
        private var mPmManager: PmManager? = null
        /**
         * Creates the instance on first call and returns the same one afterwards, so all callers
         * share the request state above. A second permissionApply started before the first
         * finishes replaces its listener.
         */
        fun single() = mPmManager ?: PmManager().also { mPmManager = it }
    }

    interface OnListener {
        fun onSuccess()
        fun onFailure(failPermissions: ArrayList<String>)
    }
}

@SuppressLint("LongLogTag")
fun Activity.judgmentState(permission: String): PermissionState {
    val hasGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    return when {
        hasGranted -> {    //已授权
            PermissionState.HAS_GRANTED
        }
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission) -> {  //已激活过，再次点击会再次弹窗
            PermissionState.MORE_REQUEST
        }
        else -> {  //询问
            PermissionState.ASKING
        }
    }
}

@SuppressLint("LongLogTag")
fun Activity.showJumpSystem() {
    PermissionAttentionDialog(this, "授权提醒", "获取权限失败，请手动授予权限") {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }.show()
}

/**
 * Maps a group to the manifest permissions it asks for. LOCATION asks for coarse and fine
 * together, so permissionsResult counts it as granted only if both are.
 */
private fun PermissionData.permissions(): Array<String> {
    return when (this) {
        PermissionData.CAMERA -> arrayOf(Manifest.permission.CAMERA)
        PermissionData.AUDIO -> arrayOf(Manifest.permission.RECORD_AUDIO)
        PermissionData.LOCATION -> arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // From Android 13 the legacy storage permissions are never granted, and images are read
        // with READ_MEDIA_IMAGES.
        PermissionData.EXTERNAL -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}

/**
 * True as soon as any element equals target by TextUtils.equals; false when no elements are
 * passed.
 */
private fun containsElement(target: String, vararg array: String): Boolean {
    array.forEach {
        if (TextUtils.equals(it, target)) {
            return true
        }
    }
    return false
}

/*
 * Base activity that screens extend: onCreate sets the layout and status bar, then calls initView
 * and then initBundleData, while every lifecycle callback is forwarded to an optional listener and
 * the activity stays on a shared stack from create to destroy. Loading dialogs and toasts
 * requested through showLoading, closeLoading and showToast travel as messages to one handler,
 * which shows them on the thread the activity was built on. Image picking starts in choose,
 * returns through onActivityResult, and ends in onImageGet for subclasses, either after
 * compressing each picked file or after cropping and saving the first one.
 */
package com.pelralix.sleeper.mts.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import com.githang.statusbar.StatusBarCompat
import com.pelralix.sleeper.mts.tools.glide.GlideEngine
import com.pelralix.sleeper.mts.tools.listener.LifeCycleListener
import com.pelralix.sleeper.mts.tools.manager.ActivityStackManager
import com.pelralix.sleeper.mts.utils.AppUtil
import com.pelralix.sleeper.mts.widget.InitProgress
import com.pelralix.sleeper.mts.widget.LoadProgress
import com.pelralix.sleeper.qichezhuanye.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.Date
import kotlin.properties.Delegates
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

abstract class BaseActivity : RxAppCompatActivity() , IBaseView {
    /**
     * Message codes the handler switches on. Each sender sets what to one of these and obj to the
     * text to show.
     */
    val SHOWLOAD = 1
    val DISMISSLOAD = 2
    val SHOWTOAST = 3
    /**
     * Set before super.onDestroy runs, so code called during teardown already sees true.
     */
    var isDestroy = false
    /**
     * Read only once, in onCreate. A subclass must set it before then, for example in a field
     * initializer, to skip the white status bar.
     */
    var isFullScreen = false
    var progressDialog: LoadProgress? = null
    private var toast: Toast? = null
    var initDialog: InitProgress? = null
    /**
     * Holds the bundle onCreate received, so initView and initBundleData can read it. It is null
     * on a fresh start.
     */
    protected var savedInstanceState: Bundle? = null

    /**
     * Reading this before onCreate assigns it throws IllegalStateException. It is set after
     * setContentView and before initView.
     */
    var mContext by Delegates.notNull<Context>()

    /**
     * Only one listener is kept, and a new one replaces the old. It receives onCreate only if it
     * was set before super.onCreate returns.
     */
    private var mListener: LifeCycleListener? = null

    // 设置生命周期监听
    fun setOnLifeCycleListener(listener: LifeCycleListener) {
        mListener = listener
    }

    abstract fun getContentViewId(): Int

    abstract fun initBundleData()

    abstract fun initView()

    override fun initError() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mListener?.onCreate(savedInstanceState)
        ActivityStackManager.getInstance().push(this)
        this.savedInstanceState = savedInstanceState
        // The layout must be set before initView so its views exist. Bundle data is applied after
        // the views are ready.
        setContentView(getContentViewId())
        mContext = this
        if (!isFullScreen) {
            StatusBarCompat.setStatusBarColor(this, Color.WHITE, true)
        }
        initView()
        initBundleData()

    }

    /**
     * Each value goes to the putExtra overload matching its runtime type. String is tested before
     * Serializable so it is stored as a String extra. A value such as 5L falls through to the
     * Serializable branch, and values that are neither Serializable nor Parcelable are dropped.
     */
    fun goActivity(clazz: Class<*>, map: Map<String, Any> = emptyMap()) {
        val intent = Intent(this, clazz)
        for ((k, v) in map) {
            when (v) {
                is String -> intent.putExtra(k, v)
                is Int -> intent.putExtra(k, v)
                is Float -> intent.putExtra(k, v)
                is Serializable -> intent.putExtra(k, v)
                is Parcelable -> intent.putExtra(k, v)
            }
        }
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        mListener?.onStart()
    }

    override fun onRestart() {
        super.onRestart()
        mListener?.onRestart()
    }

    override fun onResume() {
        super.onResume()
        mListener?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mListener?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mListener?.onStop()
    }

    /**
     * Queued messages are removed before the listener and stack are told, so nothing shows on this
     * window after teardown starts.
     */
    override fun onDestroy() {
        isDestroy = true
        super.onDestroy()
        toast=null
        progressDialog?.dismiss()
        progressDialog=null
        initDialog?.dismiss()
        // Messages still queued would show a dialog or toast on the destroyed window.
        handler.removeCallbacksAndMessages(null)
        mListener?.onDestroy()
        ActivityStackManager.getInstance().remove(this)
    }

    /**
     * 显示进度条
     */
    protected fun showProgressDialog(message: String) {
        // Dialogs shown from here can be closed by back or by an outside touch. showLoading
        // instead passes false for both.
        showProgressDialog(message, true, true)
    }

    private fun showProgressDialog(message: String, back: Boolean, touch: Boolean) {
        // The dialog is created lazily and then reused, so each call only updates its message, its
        // flags and its visibility.
        if (progressDialog == null) {
            progressDialog = LoadProgress(this, R.style.MDialog)
        }
        progressDialog?.setMessage(message)
        progressDialog?.setCancelable(back)
        progressDialog?.setCanceledOnTouchOutside(touch)
        progressDialog?.show()
    }

    /**
     * 关闭进度条
     */
    protected fun dismissProgressDialog() {
        // The instance is kept after dismissal so a later show reuses it.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    // 加载动画
    override fun showLoading() {
        // Posting through the handler, rather than showing directly, lets callers on other threads
        // request the dialog. The message text here is empty.
        val message = Message()
        message.what = SHOWLOAD
        message.obj = ""
        handler.sendMessage(message)
    }

    override fun showLoading(msg: String) {
        val message = Message()
        message.what = SHOWLOAD
        message.obj = msg
        handler.sendMessage(message)
    }

    override fun closeLoading() {
        val message = Message()
        message.what = DISMISSLOAD
        message.obj = ""
        handler.sendMessage(message)
    }

    /**
     * The first call builds a white dialog as wide as the window and as tall as the screen, whose
     * back key closes it and finishes the activity. Each call then sets the text and makes it
     * non-cancelable, overriding the outside-touch setting from setup.
     */
    override fun initLoading() {
        if (initDialog == null) {
            initDialog = InitProgress(this)
            val window = initDialog!!.window
            val lp = window!!.attributes
            lp.alpha = 10f // 透明度
            lp.gravity = Gravity.CENTER_HORIZONTAL // 显示的位置
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = resources.displayMetrics.heightPixels
            lp.y = 0
            lp.x = 0
            window.attributes = lp
            window.decorView.setBackgroundColor(Color.WHITE)// 设置白色
            window.decorView.setPadding(0, 0, 0, 0)//背景布局四周间隙
            window.decorView.minimumWidth = resources.displayMetrics.widthPixels//背景布局宽度
            window.setWindowAnimations(R.style.CustomDialog)// 动画
            initDialog!!.setCanceledOnTouchOutside(true)// 外部点击取消
            initDialog!!.setTitle(this)
            // The key listener runs before the dialog's own cancel handling and consumes back, so
            // back still finishes the activity even though the dialog is non-cancelable.
            initDialog!!.setOnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    this.finish()
                    return@setOnKeyListener true
                }
                false
            }
        }
        initDialog!!.setMessage("加载中")
        initDialog!!.setCanceledOnTouchOutside(false)
        initDialog!!.setCancelable(false)
        initDialog!!.show()
    }

    override fun closeInitLoading() {
        if (initDialog?.isShowing == true) {
            initDialog?.dismiss()
        }
    }

    //显示提示通知
    private fun getToast(): Toast? {
        // One toast is created lazily and reused, so a new message replaces the text of the
        // current toast instead of queueing another.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
        }
        return toast
    }

    override fun showToast(msg: String) {
        val message = Message()
        message.what = SHOWTOAST
        message.obj = msg
        handler.sendMessage(message)
    }

    // 在主线程处理加载框和提示消息
    private val handler = object : Handler() {
        // SHOWLOAD shows the progress dialog with msg.obj as text and no way to cancel it by touch
        // or back. Codes other than the three are ignored.
        override fun handleMessage(msg: Message?) {
            val what = msg?.what
            when {
                what == SHOWLOAD -> {
                    showProgressDialog(msg?.obj.toString(), false, false)
                }
                what == DISMISSLOAD -> {
                    if (progressDialog?.isShowing == true) {
                        progressDialog?.dismiss()
                    }
                }
                what == SHOWTOAST -> {
                    getToast()?.setText(msg?.obj.toString())
                    getToast()?.show()
                }
            }
        }
    }

    /**
     * getToast creates the toast if none exists, so this cancel always has an instance to act on.
     */
    fun cancelToast() {
        if (getToast() != null) {
            getToast()!!.cancel()
        }
    }

    /**
     * CLIP_REQUEST_CODE also reaches onImageGet, which lets subclasses tell a cropped image from a
     * compressed one.
     */
    val IMAGE_REQUEST_CODE_CHOOSE = 111
    val IMAGE_REQUEST_CODE_CHOOSE_CLIP = 311
    val CLIP_REQUEST_CODE = 333

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so onImageGet is not called.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                IMAGE_REQUEST_CODE_CHOOSE -> {
                    // Each picked path is compressed on its own, so picking three images gives
                    // three separate onImageGet calls.
                    val selected = Matisse.obtainPathResult(data)
                    for (item in selected) {
                        compressImage(item)
                    }
                }
                IMAGE_REQUEST_CODE_CHOOSE_CLIP -> {
                    val selected = Matisse.obtainResult(data)
                    // Only the first uri is cropped. The crop asks for a 1:1 area scaled to 150 by
                    // 150, returned as a bitmap in the "data" extra.
                    if (selected.isNotEmpty()) {
                        val intent = Intent("com.android.camera.action.CROP")
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        intent.setDataAndType(selected[0], "image/*")
                        intent.putExtra("crop", "true")
                        intent.putExtra("aspectX", 1)
                        intent.putExtra("aspectY", 1)
                        intent.putExtra("outputX", 150)
                        intent.putExtra("outputY", 150)
                        intent.putExtra("return-data", true)
                        startActivityForResult(intent, CLIP_REQUEST_CODE)
                    }
                }
                CLIP_REQUEST_CODE -> {
                    // The returned bitmap is written to a JPEG file. Only a non-blank path is
                    // passed on, with CLIP_REQUEST_CODE.
                    val extras = data?.extras
                    if (extras != null){
                        val headPortrait = extras.getParcelable<Bitmap>("data")
                        var path = saveImage(headPortrait)
                        if (!path.isNullOrBlank()){
                            onImageGet(CLIP_REQUEST_CODE, File(path))
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the absolute path of the written file, or null when there is no bitmap or opening or
     * writing throws an IOException.
     */
    fun saveImage(bmp: Bitmap?): String? {
        if (bmp == null) return null
        //保存到外部存储根目录
        val path = File(Environment.getExternalStorageDirectory().path)
        if (!path.exists()) {
            path.mkdir()
        }
        // The file name is the current time in milliseconds, for example 1700000000000.jpg.
        val imageFile = File(path, "${Date().time}.jpg")
        try {
            // The stream is closed on failure too. JPEG matches the .jpg name, at quality 60.
            FileOutputStream(imageFile).use { os ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, os)
                os.flush()
            }
            return imageFile.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    protected fun compressImage(imagePath: String) {
        val file = File(imagePath)
        // Luban skips compression for files under 100 KB. The predicate returns false for blank
        // paths and for paths ending in .gif in any letter case.
        Luban.with(this).load(file).ignoreBy(100).filter({ path ->
            return@filter !(path.isNullOrBlank() || path.toLowerCase().endsWith(".gif"))
        }).setCompressListener(object : OnCompressListener {
            override fun onSuccess(file: File) {
                // The compressed file is reported under IMAGE_REQUEST_CODE_CHOOSE. A compression
                // error only shows a toast.
                onImageGet(IMAGE_REQUEST_CODE_CHOOSE, file)
            }

            override fun onStart() {

            }

            override fun onError(e: Throwable) {
                showToast("图片格式错误")
            }
        }).launch()
    }

    /**
     * By default this forwards to the one-argument version, so a subclass can override either one.
     */
    protected open fun onImageGet(requestCode: Int, file: File) {
        onImageGet(file)
    }

    protected open fun onImageGet(file: File) {}

    protected fun choose(maxSelectSize: Int = 1, useCamera: Boolean = false, clip: Boolean = false) {
        // requestEachCombined emits one result for all three permissions, and granted is true only
        // when every one is granted. The rationale branch covers a plain denial, and the last
        // branch covers a denial the system will not ask about again.
        RxPermissions(this)
                .requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { permission ->
                    if (permission.granted) {
                        Matisse.from(this)
                                .choose(MimeType.ofImage()) // 选择 mime 的类型
                                .maxSelectable(if (clip) 1 else maxSelectSize)  // 图片选择的最多数量
                                .addFilter(object : Filter() {
                                    override fun constraintTypes(): Set<MimeType> {
                                        return setOf(MimeType.PNG, MimeType.PNG)
                                    }

                                    // Returning null rejects no item.
                                    override fun filter(context: Context, item: Item): IncapableCause? {
                                        return null
                                    }

                                })
                                .countable(true)
                                .capture(useCamera)
                                .captureStrategy(CaptureStrategy(true, AppUtil.getPackageName(this) + ".fileprovider"))
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .thumbnailScale(0.8f)
                                .imageEngine(GlideEngine())
                                .forResult(if (clip) IMAGE_REQUEST_CODE_CHOOSE_CLIP else IMAGE_REQUEST_CODE_CHOOSE)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showToast("您已拒绝权限申请")
                    } else {
                        showToast("您已拒绝权限申请，请前往设置>应用管理>权限管理打开权限")
                    }
                }
    }

}

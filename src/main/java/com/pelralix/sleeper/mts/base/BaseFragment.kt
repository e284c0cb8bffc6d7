/*
 * A base fragment that screens extend: it inflates the subclass's layout, runs initView and then
 * initBundleData, and calls initData once, as soon as the view exists and the page is visible.
 * Loading dialogs and toasts requested through the IBaseView methods are queued on a Handler and
 * shown from its thread, while dialogs opened by other methods are handled directly. Lifecycle
 * callbacks are forwarded to an optional LifeCycleListener. Image picking goes from a permission
 * request to the Matisse picker and then either to Luban compression or to the system crop plus
 * saveImage, and both paths end in onImageGet.
 */
package com.pelralix.sleeper.mts.base

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.pelralix.sleeper.mts.tools.glide.GlideEngine
import com.pelralix.sleeper.mts.tools.listener.LifeCycleListener
import com.pelralix.sleeper.mts.tools.logger.MLogger
import com.pelralix.sleeper.mts.utils.AppUtil
import com.pelralix.sleeper.mts.widget.InitProgress
import com.pelralix.sleeper.mts.widget.LoadProgress
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle3.components.support.RxFragment
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import kotlin.properties.Delegates
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

abstract class BaseFragment: RxFragment(), IBaseView {
    /**
     * Created on first use by showProgressDialog and then reused, so a later call only changes its
     * message and flags; onDestroy clears it.
     */
    var progressDialog: LoadProgress? = null //进度对话框
    var initDialog: InitProgress? = null //进度对话框
    protected var mView: View? = null //根view
    /**
     * Delegates.notNull throws IllegalStateException if read before onCreateView assigns it, so
     * dialogs, toasts and goActivity only work after the view has been created.
     */
    protected var mActivity: Activity by Delegates.notNull() //activity
    protected var mContainer: ViewGroup by Delegates.notNull() //container
    /**
     * False from onCreateView until onDestroyView sets it true; subclasses can check it before
     * touching views.
     */
    var isDestroyView = false //是否mView已经销毁
    /**
     * True only between onViewCreated and the one initData call that consumes it.
     */
    private var isInit = false //是否已经初始化
    /**
     * Holds the last value passed to setUserVisibleHint.
     */
    private var isVis = false
    private var toast: Toast? = null
    /**
     * Message codes that handleMessage switches on; they have to match the codes the senders below
     * use.
     */
    val SHOWLOAD = 1
    val DISMISSLOAD = 2
    val SHOWTOAST = 3
    var mListener: LifeCycleListener? = null

    fun setOnLifeCycleListener(listener: LifeCycleListener) {
        mListener = listener
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * fragment, so the show and close calls queued through it run there in the order they were
     * sent.
     */
    private val handler = object: Handler() {
        override fun handleMessage(msg: Message?) {
            when(msg?.what) {
                SHOWLOAD -> {
                    try {
                        // Loading shown this way can't be cancelled by back or by an outside
                        // touch, unlike showProgressDialog(message), which passes true for both;
                        // errors such as a window that is gone are logged instead of thrown.
                        showProgressDialog(msg.obj.toString(), false, false)
                    }catch (e: Exception) {
                        MLogger.e(e.message ?: "")
                    }
                }
                DISMISSLOAD -> {
                    if( progressDialog?.isShowing == true) progressDialog?.dismiss()
                }
                SHOWTOAST -> {
                    try {
                        // One shared Toast is reused, so new text replaces the message on screen
                        // rather than queuing another toast.
                        getToast()?.setText(msg.obj.toString())
                        getToast()?.show()
                    }catch (e: Exception) {
                        MLogger.e(e.message ?: "")
                    }
                }
            }
        }
    }

    /**
     * The two !! operators throw NullPointerException if the fragment is not attached or has no
     * container; attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mActivity = activity!!
        mContainer=container!!
        mView = inflater.inflate(initLayout(), container, false)
        isDestroyView = false
        return mView
    }

    /**
     * 初始化视图
     */
    abstract fun initLayout(): Int

    /**
     * 初始化控件
     */
    abstract fun initView()

    /**
     * 绑定view之后调用的
     */
    abstract fun initBundleData(savedInstanceState: Bundle?)

    /**
     * 懒加载，在setUserVisibleHint和onViewCreated之后调用
     */
    abstract fun initData()

    override fun initError() { }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initBundleData, so views are bound before saved or argument data is
        // applied to them.
        initView()
        initBundleData(savedInstanceState)

        // Marks the view as ready. If the page is already visible, data loads now; otherwise
        // setUserVisibleHint loads it later. Clearing isInit before initData makes sure the lazy
        // load runs only once per view.
        isInit = true
        /**初始化的时候去加载数据  */
        if (isVis && mView != null) {
            isInit = false
            initData()
        }
    }

    /**页面可见且已初始化时加载数据  */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isVis = isVisibleToUser
        // If the hint arrives first, isVis becomes true while isInit is false, so nothing loads
        // and onViewCreated loads later; if the view was created while hidden, this call loads
        // once the page becomes visible.
        if (isVisibleToUser && isInit && mView != null) {
            isInit = false
            initData()
        }
    }

    override fun onStart() {
        super.onStart()
        mListener?.onStart()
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

    override fun onDestroy() {
        super.onDestroy()
        toast = null
        // Both dialogs are dismissed here, but only progressDialog is cleared; initDialog keeps
        // its reference.
        progressDialog?.dismiss()
        progressDialog = null
        initDialog?.dismiss()
        // Messages still queued would show a dialog or toast for the dead activity.
        handler.removeCallbacksAndMessages(null)
        mListener?.onDestroy()
    }

    protected fun showProgressDialog(message: String) {
        showProgressDialog(message, true, true)
    }

    /**
     * back sets whether the back key cancels the dialog, and touch sets whether a tap outside it
     * does.
     */
    protected fun showProgressDialog(message: String, back: Boolean, touch: Boolean) {
        if (progressDialog == null) progressDialog = LoadProgress(mActivity)
        progressDialog?.setCancelable(back)
        progressDialog?.setCanceledOnTouchOutside(touch)
        progressDialog?.setMessage(message)
        // The dialog is shown only if it is not already showing, so repeated calls update the text
        // without stacking dialogs.
        if (progressDialog?.isShowing == false) progressDialog?.show()
    }

    protected fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
    }

    private fun getToast(): Toast?{
        if(toast == null){
            // Built with empty text because the text is set in handleMessage just before each
            // show.
            toast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT)
        }
        return toast
    }

    /**
     * Goes through the handler instead of showing the toast directly, so callers on other threads
     * can use it.
     */
    override fun showToast(msg: String) {
        Message().apply {
            what = SHOWTOAST
            obj = msg
            handler.sendMessage(this)
        }
    }

    /**
     * 跳转无数据Activity不带fload
     */
    fun goActivity(clazz: Class<*>){
        val intent = Intent(mActivity, clazz)
        startActivity(intent)
    }

    /**
     * 跳转带数据Activity（带float）
     */
    fun goActivity(clazz: Class<*>, map: Map<String, Any> = emptyMap()) {
        // Only String, Int, Float and Parcelable values become extras; a value of any other type,
        // such as a Long, is skipped without error.
        val intent = Intent(mActivity, clazz)
        for ((key, value) in map) {
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
            }
        }
        startActivity(intent)
    }

    fun cancelToast(){
        // getToast builds a toast if none exists, so this check always passes while mActivity is
        // set.
        if(getToast() != null){
            getToast()!!.cancel()
        }
    }

    override fun showLoading() {
        Message().apply {
            what = SHOWLOAD
            // An empty message shows the dialog with no text.
            obj = ""
            handler.sendMessage(this)
        }
    }

    override fun showLoading(msg: String) {
        Message().apply {
            what = SHOWLOAD
            obj = msg
            handler.sendMessage(this)
        }
    }

    override fun closeLoading() {
        // Queued after any earlier show messages, so a close sent after showLoading dismisses that
        // dialog.
        Message().apply {
            what = DISMISSLOAD
            obj = ""
            handler.sendMessage(this)
        }
    }

    /**
     * Unlike showLoading, this builds and shows its dialog directly on the calling thread, with
     * its own text and no handler.
     */
    override fun initLoading() {
        if(initDialog == null) initDialog = InitProgress(mActivity)
        initDialog?.setMessage("加载中")
        initDialog?.setCanceledOnTouchOutside(false)
        initDialog?.show()
    }

    override fun closeInitLoading() {
        if (initDialog?.isShowing == true) initDialog?.dismiss()
    }

    override fun onDestroyView() {
        // Set before super so that code running during teardown already sees the view as
        // destroyed.
        isDestroyView = true
        super.onDestroyView()
    }

    // 选择照片回调
    val IMAGE_REQUEST_CODE_CHOOSE = 121
    val IMAGE_REQUEST_CODE_CHOOSE_CLIP = 321
    val CLIP_REQUEST_CODE = 323

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled picker or crop, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                IMAGE_REQUEST_CODE_CHOOSE -> {
                    // 只获取图片
                    val pathList = Matisse.obtainPathResult(data)
                    for (imagePath in pathList) {
                        compressImage(imagePath)
                    }
                }
                IMAGE_REQUEST_CODE_CHOOSE_CLIP -> {
                    // The crop path uses only the first selected Uri; choose limits selection to
                    // one item when clip is true.
                    val selected = Matisse.obtainResult(data)
                    if (selected.isNotEmpty()) {   // 不能为空
                        val intent = Intent("com.android.camera.action.CROP")
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        intent.setDataAndType(selected[0], "image/*")
                        // These are the system crop intent's extras: a 1:1 ratio, a 150×150 output
                        // and the bitmap returned inline in the "data" extra.
                        intent.putExtra("crop", "true")
                        // aspectX aspectY 是宽高的比例
                        intent.putExtra("aspectX", 1)
                        intent.putExtra("aspectY", 1)
                        // outputX outputY 是裁剪图片宽高
                        intent.putExtra("outputX", 150)
                        intent.putExtra("outputY", 150)
                        intent.putExtra("return-data", true) //返回值
                        startActivityForResult(intent, CLIP_REQUEST_CODE)
                    }
                }
                CLIP_REQUEST_CODE -> {
                    val extras = data?.extras
                    if (extras != null) {
                        // The bitmap from the crop result is written to a file, and onImageGet
                        // receives it with CLIP_REQUEST_CODE.
                        val path = saveImage(extras.getParcelable("data"))
                        if(!path.isNullOrBlank()) {
                            onImageGet(CLIP_REQUEST_CODE, File(path))
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存图片到外部存储
     */
    fun saveImage(bmp: Bitmap?): String? {
        // No bitmap (a crop app that returned none) writes no file and gives no path.
        if (bmp == null) return null
        // The file goes at the root of external storage and is named after the current time in
        // milliseconds, so two saves in the same millisecond would use the same name.
        val file = File(Environment.getExternalStorageDirectory().path)
        if (!file.exists()) {
            file.mkdir()
        }
        val imageFile = File(file, "${Date().time}.jpg")
        try {
            // Writes JPEG data at quality 60, as the .jpg name says; the stream is closed on
            // failure too.
            FileOutputStream(imageFile).use { fos ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos)
                fos.flush()
            }
            // The path is returned only after a write without IOException; after an IOException
            // the stack trace is printed and null is returned.
            return imageFile.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 压缩图片并回调文件
     */
    protected fun compressImage(imagePath: String) {
        val file = File(imagePath)
        // Luban skips compressing files under 100 KB (ignoreBy), and the filter excludes blank
        // paths and .gif files from compression; onSuccess then runs with
        // IMAGE_REQUEST_CODE_CHOOSE.
        Luban.with(mActivity)
                .load(file)
                .ignoreBy(100)
                .filter(CompressionPredicate { path -> if (path != null && path.isNotBlank() && !path.toLowerCase().endsWith(".gif")) { true } else false })
                .setCompressListener(object : OnCompressListener {
                    // file1!! throws a NullPointerException if Luban passes null.
                    override fun onSuccess(file1: File?) { onImageGet(IMAGE_REQUEST_CODE_CHOOSE, file1!!) }
                    override fun onStart() { }
                    // Any compression failure is reported only as a toast, so onImageGet is not
                    // called for that image.
                    override fun onError(e: Throwable?) {
                        showToast("图片格式错误")
                    }
                }).launch()
    }

    /**
     * 获得图片文件后操作
     */
    protected open fun onImageGet(requestCode: Int, file: File) {
        // The default drops the request code and forwards the file; a subclass overrides this
        // overload to tell the crop and compression results apart, or the other one to handle both
        // alike.
        onImageGet(file)
    }

    /**
     * 获得图片文件后操作
     */
    protected open fun onImageGet(file: File) {
    }

    /**
     * @param maxSelectSize 最大选择图片数量 default：1
     * @param useCamera 是否使用相机 default：false
     * @param clip 是否裁剪 default：false
     */
    protected fun choose(maxSelectSize: Int = 1, useCamera: Boolean = false, clip: Boolean = false) {
        // requestEachCombined emits one result for all three permissions: granted only if every
        // one is granted, and a rationale if at least one was denied without "don't ask again".
        RxPermissions(this)
                    .requestEachCombined(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { permission ->
                        if (permission.granted) {
                           Matisse.from(this)
                                   .choose(MimeType.ofImage())
                                   .maxSelectable(if (clip) 1 else maxSelectSize) // 最多可选数量
                                   .addFilter(object : Filter() {
                                       override fun constraintTypes(): MutableSet<MimeType> {
                                           // Only PNG and JPEG items are subject to this filter,
                                           // and filter returns null, so it rejects no item.
                                           return mutableSetOf(MimeType.PNG, MimeType.JPEG)
                                       }

                                       override fun filter(context: Context?, item: Item?): IncapableCause? {
                                           return null
                                       }

                                   })         // 过滤
                                   .countable(true)          // 显示已选数量
                                   .capture(useCamera)                //是否显示相机拍照
                                   .captureStrategy(CaptureStrategy(true, "${AppUtil.getPackageName(mActivity)}.fileprovider"))
                                   .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                   .thumbnailScale(0.8f)   // 缩放大小
                                   .imageEngine(GlideEngine())   // 加载引擎
                                   .forResult(if (clip) IMAGE_REQUEST_CODE_CHOOSE_CLIP else IMAGE_REQUEST_CODE_CHOOSE) // requestCode
                        } else {
                            if (permission.shouldShowRequestPermissionRationale) {
                                showToast("您已拒绝权限申请")
                            } else {
                                showToast("您已拒绝权限申请，请前往设置>应用管理>权限管理打开权限")
                            }
                        }
                   }
    }
}

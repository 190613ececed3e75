package ai.lorrenex.ext

import ai.selbenex.network.BaseResponse
import ai.selbenex.utils.LogUtils
import ai.lorrenex.base.BaseViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ErrorMessageUtils
import unnamed.LoadingDialogUtils

/**
 * Launches a block of code asynchronously with extended parameters for error handling, success, and loading state.
 * @param block The main block of code to execute asynchronously.
 * @param error A callback for handling any errors that occur. Defaults to a no-op callback.
 * @param isShowErrorMsg Determines whether to show error messages. Defaults to true.
 * @param isShowLoading Determines whether to show a loading indicator. Defaults to false.
 * @param success A callback for handling the successful execution of the main block of code.
 */
fun <T> BaseViewModel.async(
    block: suspend CoroutineScope.() -> T,
    error: (Throwable) -> Unit = {},
    isShowErrorMsg: Boolean = true,
    isShowLoading: Boolean = false,
    interruptLoading: Boolean = true,
    success: suspend (T) -> Unit
) {
    // The dialog is shown on the caller's thread before the coroutine starts, so it is already up
    // when block begins.
    if (isShowLoading) {
        LoadingDialogUtils.showPersistent()
    }
    viewModelScope.async {
        // runCatching catches every Throwable from block, including a cancellation of
        // viewModelScope, so neither callback's caller sees an exception.
        runCatching {
            // Only block runs on IO. success and error run back on viewModelScope's dispatcher.
            withContext(Dispatchers.IO) {
                block()
            }
        }.onSuccess {
            // When interruptLoading is false, the persistent dialog stays up after success.
            if (isShowLoading && interruptLoading) {
                LoadingDialogUtils.show()
            }
            success(it)
        }.onFailure {
            LoadingDialogUtils.show()
            if (isShowErrorMsg) {
                ErrorMessageUtils.showError(it)
            }
            LogUtils.debugInfo(it.localizedMessage)
            error(it)
        }
    }
}

/**
 * Unlike async, this returns the Job, so callers can cancel the request.
 */
fun <T> BaseViewModel.launch(
    block: suspend CoroutineScope.() -> T,
    error: (Throwable) -> Unit = {},
    isShowErrorMsg: Boolean = true,
    isShowLoading: Boolean = false,
    interruptLoading: Boolean = true,
    success: suspend (T) -> Unit
): Job = if (isShowLoading) {
    LoadingDialogUtils.showPersistent()
    viewModelScope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                block()
            }
        }.onSuccess {
            // isShowLoading is always true in this branch, so only interruptLoading decides here.
            if (isShowLoading && interruptLoading) {
                LoadingDialogUtils.show()
            }
            success(it)
        }.onFailure {
            if (isShowLoading) {
                LoadingDialogUtils.show()
            }
            if (isShowErrorMsg) {
                ErrorMessageUtils.showError(it)
            }
            LogUtils.debugInfo(it.localizedMessage)
            error(it)
        }
    }
} else {
    // This branch never touches the loading dialog, on success or on failure.
    viewModelScope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                block()
            }
        }.onSuccess {
            success(it)
        }.onFailure {
            if (isShowErrorMsg) {
                ErrorMessageUtils.showError(it)
            }
            LogUtils.debugInfo(it.localizedMessage)
            error(it)
        }
    }

}

/**
 * 请求异步http
 * @param block 请求体方法
 * @param tag  请求标识
 * @param success 成功回调
 * @param errorCallBack 失败回调 可不传
 * @param isShowLoading 是否显示加载框，默认false
 */
fun <T> BaseViewModel.requestAsync(
    block: suspend () -> BaseResponse<T>,
    tag: String,
    errorCallBack: (Throwable) -> Unit = {},
    isShowLoading: Boolean = false,
    isShowErrorMsg: Boolean = true,
    interruptLoading: Boolean = true,
    clickDismissDialog: Boolean = true,
    success: (T) -> Unit
): Job =
    viewModelScope.async {
        // The arguments are passed by position, so their order must follow requestBody's
        // parameters, not this function's, which list isShowErrorMsg before interruptLoading.
        requestBody(
            this,
            block,
            tag,
            { success(it) },
            errorCallBack,
            isShowLoading,
            interruptLoading,
            isShowErrorMsg,
            clickDismissDialog
        )
    }

/**
 * 请求异步 无校验http
 * @param block 请求体方法
 * @param success 成功回调
 * @param errorCallBack 失败回调 可不传
 * @param isShowLoading 是否显示加载框，默认false
 */
fun <T> BaseViewModel.requestAsyncNoCheck(
    block: suspend () -> T,
    errorCallBack: (Throwable) -> Unit = {},
    isShowLoading: Boolean = false,
    interruptLoading: Boolean = true,
    isShowErrorMsg: Boolean = true,
    success: (T) -> Unit
): Job =
    viewModelScope.async {
        // No tag is passed, and block returns T itself rather than a BaseResponse.
        requestNoCheckBody(
            this,
            block,
            success,
            errorCallBack,
            isShowLoading,
            interruptLoading,
            isShowErrorMsg
        )
    }

/**
 * 请求协程 局部异常处理
 * @param block 协程体
 * @param success 成功回调
 * @param errorCallBack 失败回调
 * @param isShowLoading 是否显示加载框，默认true
 */
fun <T> BaseViewModel.requestLaunch(
    block: suspend () -> BaseResponse<T>,
    tag: String,
    errorCallBack: (Throwable) -> Unit = {},
    isShowLoading: Boolean = true,
    interruptLoading: Boolean = true,
    isShowErrorMsg: Boolean = true,
    clickDismissDialog: Boolean = true,
    success: suspend (T) -> Unit
): Job =
    viewModelScope.launch {
        // This is the same as requestAsync except for launch and the default isShowLoading, which
        // is true here.
        requestBody(
            this,
            block,
            tag,
            success,
            errorCallBack,
            isShowLoading,
            interruptLoading,
            isShowErrorMsg,
            clickDismissDialog
        )
    }

/**
 * 请求协程 无校验
 * @param block 协程体
 * @param success 成功回调
 * @param errorCallBack 失败回调
 * @param isShowLoading 是否显示加载框，默认false
 */
fun <T> BaseViewModel.requestNoCheck(
    block: suspend () -> T,
    errorCallBack: (Throwable) -> Unit = {},
    isShowLoading: Boolean = false,
    interruptLoading: Boolean = true,
    isShowErrorMsg: Boolean = true,
    success: (T) -> Unit
): Job =
    viewModelScope.launch {
        requestNoCheckBody(
            this,
            block,
            success,
            errorCallBack,
            isShowLoading,
            interruptLoading,
            isShowErrorMsg
        )
    }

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
                LoadingDialogUtils.dismiss()
            }
            success(it)
        }.onFailure {
            if (isShowLoading) {
                LoadingDialogUtils.dismiss()
            }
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
                LoadingDialogUtils.dismiss()
            }
            success(it)
        }.onFailure {
            if (isShowLoading) {
                LoadingDialogUtils.dismiss()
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

/** async under the name updateBlockChain uses. */
fun <T> BaseViewModel.launchAsync(
    block: suspend CoroutineScope.() -> T,
    error: (Throwable) -> Unit = {},
    isShowErrorMsg: Boolean = true,
    isShowLoading: Boolean = false,
    success: suspend (T) -> Unit
) = async(block, error, isShowErrorMsg, isShowLoading, success = success)

/** launch with errors shown and no loading dialog. */
fun <T> BaseViewModel.launchSafe(
    block: suspend CoroutineScope.() -> T,
    success: suspend (T) -> Unit = {}
): Job = launch(block, success = success)

/** launch; isTip shows the loading dialog, isShowError the failure. */
fun <T> BaseViewModel.launchRequest(
    call: suspend CoroutineScope.() -> T,
    error: (Throwable) -> Unit = {},
    isTip: Boolean = false,
    isShowError: Boolean = true,
    success: suspend (T) -> Unit
): Job = launch(call, error, isShowError, isTip, success = success)

/**
 * launch whose loading dialog the user may tap away (cancelling the task) when isCancelable.
 */
fun <T> BaseViewModel.launchTask(
    block: suspend CoroutineScope.() -> T,
    error: (Throwable) -> Unit = {},
    isShowErrorMsg: Boolean = true,
    isShowLoading: Boolean = false,
    interruptLoading: Boolean = true,
    isCancelable: Boolean = true,
    onSuccess: suspend (T) -> Unit
): Job {
    if (!isShowLoading || !isCancelable) {
        return launch(block, error, isShowErrorMsg, isShowLoading, interruptLoading, onSuccess)
    }
    val job = launch(block, {
        LoadingDialogUtils.dismiss()
        error(it)
    }, isShowErrorMsg, false, interruptLoading) {
        if (interruptLoading) LoadingDialogUtils.dismiss()
        onSuccess(it)
    }
    // The dialog is tied to the job, so tapping it away cancels the task.
    if (job.isActive) LoadingDialogUtils.show(job)
    job.invokeOnCompletion { cause -> if (cause != null) LoadingDialogUtils.dismiss() }
    return job
}

/**
 * launchTask with the names ImportWalletListViewModel uses: showLoading or isNeedLoading shows
 * the dialog, isFinish dismisses it when the task ends.
 */
fun <T> BaseViewModel.launchTask(
    block: suspend CoroutineScope.() -> T,
    onSuccess: suspend (T) -> Unit,
    showLoading: Boolean = false,
    isFinish: Boolean = true,
    isNeedLoading: Boolean = false
): Job = launch(block, isShowLoading = showLoading || isNeedLoading, interruptLoading = isFinish, success = onSuccess)

/** async; successFlag shows the loading dialog until success, failureFlag shows a failure. */
fun <T> BaseViewModel.runAsync(
    block: suspend CoroutineScope.() -> T,
    successFlag: Boolean = false,
    failureFlag: Boolean = true,
    success: suspend (T) -> Unit
) = async(block, isShowErrorMsg = failureFlag, isShowLoading = successFlag, success = success)

/** requestAsync; isShowToast shows failures, isCancelable lets the user dismiss the dialog. */
fun <T> BaseViewModel.requestApi(
    block: suspend () -> BaseResponse<T>,
    tag: String,
    errorCallBack: (Throwable) -> Unit = {},
    isShowLoading: Boolean = false,
    isShowToast: Boolean = true,
    isCancelable: Boolean = true,
    interruptLoading: Boolean = true,
    success: (T) -> Unit
): Job = requestAsync(block, tag, errorCallBack, isShowLoading, isShowToast, interruptLoading, isCancelable, success)

/** requestAsync with isShowToast for isShowErrorMsg. */
fun <T> BaseViewModel.requestResult(
    block: suspend () -> BaseResponse<T>,
    tag: String,
    errorCallBack: (Throwable) -> Unit = {},
    isShowLoading: Boolean = false,
    isShowToast: Boolean = true,
    success: (T) -> Unit
): Job = requestAsync(block, tag, errorCallBack, isShowLoading, isShowToast, success = success)

/** requestLaunch with the names SendCoinCorporateViewModel uses. */
fun <T> BaseViewModel.requestSuspendLaunch(
    block: suspend () -> BaseResponse<T>,
    tag: String,
    showLoading: Boolean = true,
    showError: Boolean = true,
    success: suspend (T) -> Unit
): Job = requestLaunch(block, tag, isShowLoading = showLoading, isShowErrorMsg = showError, success = success)

/**
 * requestAsync in the view model's scope (useScope) or in its own IO scope. The dialog may be
 * tapped away, cancelling the request, when showDefaultCancelToast.
 */
fun <T> BaseViewModel.requestAsyncWithTag(
    request: suspend () -> BaseResponse<T>,
    tag: String,
    callbackError: (Throwable) -> Unit = {},
    showErrorToast: Boolean = true,
    showDefaultCancelToast: Boolean = true,
    useScope: Boolean = true,
    callback: (T) -> Unit
): Job = if (useScope) {
    requestAsync(request, tag, callbackError, false, showErrorToast, true, showDefaultCancelToast, callback)
} else {
    requestAsyncScope(request, callbackError, false, showErrorToast, tag, true, callback)
}

/**
 * requestAsyncNoCheck (the answer is not a BaseResponse), in the view model's scope (useScope) or
 * in its own IO scope. No loading dialog is shown, so there is none for showDefaultCancelToast to
 * make dismissable.
 */
fun <T> BaseViewModel.requestData(
    request: suspend () -> T,
    callbackError: (Throwable) -> Unit = {},
    showErrorToast: Boolean = true,
    showDefaultCancelToast: Boolean = true,
    useScope: Boolean = true,
    callback: (T) -> Unit
): Job = if (useScope) {
    requestAsyncNoCheck(request, callbackError, isShowErrorMsg = showErrorToast, success = callback)
} else {
    CoroutineScope(Dispatchers.IO).async {
        requestNoCheckBody(this, request, callback, callbackError, false, true, showErrorToast)
    }
}

/**
 * requestNoCheck; with dismissLoadingDelay the dialog stays up while success runs and is
 * dismissed after it.
 */
fun <T> BaseViewModel.requestNoCheckResponse(
    request: suspend () -> T,
    showLoading: Boolean = false,
    dismissLoadingDelay: Boolean = false,
    success: (T) -> Unit
): Job = requestNoCheck(request, isShowLoading = showLoading, interruptLoading = !dismissLoadingDelay) {
    success(it)
    if (showLoading && dismissLoadingDelay) LoadingDialogUtils.dismiss()
}

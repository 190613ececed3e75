/*
 * Wraps suspend network and local calls in coroutines that show a loading dialog on the main
 * thread, run the work off it, and route the outcome to success or error callbacks.
 * requestSyncScope and requestAsyncScope start requestBody in a new IO scope. requestBody passes
 * each BaseResponse through executeResponse, so a non-success status fails the same way a thrown
 * exception does. launchScope, launchLocalLoad and asyncScope go through scopeBody, which has no
 * status check. The loading dialog is given the running Job, and on failure the dialog is
 * dismissed, the message logged and optionally shown, and then the error callback runs on Main.
 */
package ai.lorrenex.ext

import ai.selbenex.network.AppException
import ai.selbenex.network.BaseResponse
import ai.selbenex.utils.LogUtils
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import unnamed.ErrorMessageUtils
import unnamed.LoadingDialogUtils

/**
 * Throws AppException, passing responseMsg as both message arguments, when the response is not
 * successful; otherwise it calls success with responseData inside a child scope and returns only
 * after anything success launched there completes.
 */
suspend fun <T> executeResponse(
    response: BaseResponse<T>,
    success: suspend CoroutineScope.(T) -> Unit
) {
    coroutineScope {
        // Turning a bad status into an exception lets the caller's runCatching treat it like a
        // network failure; responseData is never read in that case.
        if (!response.isSuccess) throw AppException(
            response.responseCode,
            response.responseMsg,
            response.responseMsg
        )
        success.invoke(this, response.responseData)
    }
}

/**
 * Each call creates its own standalone IO scope, so only the returned Job can cancel the request.
 */
fun <T> requestAsyncScope(
    block: suspend () -> BaseResponse<T>,
    errorCallBack: ((err: Throwable) -> Unit),
    isShowLoading: Boolean,
    isShowErrorMsg: Boolean,
    tag: String,
    interruptLoading: Boolean,
    success: (T) -> Unit
): Job {
    return CoroutineScope(Dispatchers.IO).async {
        requestBody(block, tag, success, errorCallBack, isShowLoading, interruptLoading, isShowErrorMsg)
    }
}

/**
 * Same path as requestAsyncScope but started with launch; by default it shows the loading dialog,
 * dismisses it on success and shows errors.
 */
fun <T> requestSyncScope(
    block: suspend () -> BaseResponse<T>,
    tag: String,
    errorCallBack: ((err: Throwable) -> Unit) = {},
    isShowLoading: Boolean = true,
    interruptLoading: Boolean = true,
    isShowErrorMsg: Boolean = true,
    success: (T) -> Unit
): Job {
    return CoroutineScope(Dispatchers.IO).launch {
        requestBody(block, tag, success, errorCallBack, isShowLoading, interruptLoading, isShowErrorMsg)
    }
}

// Runs the block without checking the response status; only thrown errors count as failures.
suspend fun <T> requestNoCheckBody(
    scope: CoroutineScope,
    block: suspend () -> T,
    success: (T) -> Unit,
    errorCallBack: ((err: Throwable) -> Unit),
    isShowLoading: Boolean,
    interruptLoading: Boolean,
    isShowErrorMsg: Boolean): Result<T> {
    return coroutineScope {
        // The dialog receives this coroutine's Job, so it is tied to the request that opened it.
        val scopeJob = coroutineContext[Job]
        // The Result returned is block's own, so a throw from success is reported to errorCallBack
        // but the call still returns success.
        runCatching {
            if (isShowLoading) {
                withContext(Dispatchers.Main) {
                    LoadingDialogUtils.show(scopeJob)
                }
            }
            withContext(Dispatchers.Default) {
                block()
            }
        }.onSuccess {
            // A failure here always dismisses the dialog, even when interruptLoading is false, but
            // never shows an error message, whatever isShowErrorMsg is.
            runCatching {
                if (isShowLoading && interruptLoading) {
                    withContext(Dispatchers.Main) {
                        LoadingDialogUtils.dismiss()
                    }
                }
                // success runs on IO, so it must switch to Main itself before touching views.
                withContext(Dispatchers.IO) {
                    success(it)
                }
            }.onFailure {
                LogUtils.debugInfo(it.message)
                withContext(Dispatchers.Main) {
                    errorCallBack(it)
                    LoadingDialogUtils.dismiss()
                }
            }
        }.onFailure { error ->
            if (isShowLoading) {
                withContext(Dispatchers.Main) {
                    LoadingDialogUtils.dismiss()
                }
            }
            // The block's own failure is logged, then shown if isShowErrorMsg, before
            // errorCallBack runs on Main.
            LogUtils.debugInfo(error.message)
            withContext(Dispatchers.Main) {
                if (isShowErrorMsg) ErrorMessageUtils.showError(error)
                errorCallBack(error)
            }
        }
    }
}

@Keep
suspend fun <T> CoroutineScope.requestBody(
    block: suspend () -> BaseResponse<T>,
    tag: String,
    success: suspend (T) -> Unit,
    errorCallBack: ((err: Throwable) -> Unit) = {},
    isShowLoading: Boolean = true,
    interruptLoading: Boolean = true,
    isShowErrorMsg: Boolean = true,
    clickDismissDialog: Boolean = true
): Result<BaseResponse<T>> {
    // The receiver scope is not used; coroutineScope below makes the request's work a child of the
    // calling coroutine.
    LogUtils.debugInfo("requestBody tag = $tag")
    return coroutineScope {
        val scopeJob = coroutineContext[Job]
        runCatching {
            if (isShowLoading) {
                withContext(Dispatchers.Main) {
                    LoadingDialogUtils.show(scopeJob, clickDismissDialog)
                }
                // Only requests that show the dialog wait these 200 ms before block starts.
                delay(200)
            }
            withContext(Dispatchers.Default) {
                block()
            }
        }.onSuccess { response ->
            if (isShowLoading && interruptLoading) withContext(Dispatchers.Main) {
                LoadingDialogUtils.dismiss()
            }
            // Example: isShowLoading true and interruptLoading false leaves the dialog open after
            // success, but a bad status or a throw from success still dismisses it here. The
            // returned Result stays successful in that case, because it holds block's response.
            runCatching {
                executeResponse(response) {
                    success(it)
                }
            }.onFailure {
                withContext(Dispatchers.Main) {
                    LoadingDialogUtils.dismiss()
                }
                LogUtils.debugInfo(it.message)
                withContext(Dispatchers.Main) {
                    if (isShowErrorMsg) ErrorMessageUtils.showError(it)
                    errorCallBack(it)
                }
            }
        }.onFailure { error ->
            withContext(Dispatchers.Main) {
                // Dismissed even when isShowLoading was false.
                LoadingDialogUtils.dismiss()
            }
            LogUtils.debugInfo(error.message)
            withContext(Dispatchers.Main) {
                if (isShowErrorMsg) ErrorMessageUtils.showError(error)
                errorCallBack(error)
            }
        }
    }
}

/**
 * Runs block on IO outside any view model. The loading dialog (isShowPopProgress) is tied to the
 * coroutine and dismissed when block ends unless isManual (then the caller dismisses it). A
 * failure goes to error, and is shown unless isPaymaster (a paymaster lookup falls back silently).
 */
fun <T> launchScope(
    block: suspend () -> T,
    error: (Throwable) -> Unit = {},
    isManual: Boolean = false,
    isShowPopProgress: Boolean = true,
    isPaymaster: Boolean = false,
    success: suspend (T) -> Unit
): Job {
    // The flags are inverted here: isPaymaster true gives isShowErrorMsg false, and isManual true
    // gives interruptLoading false, leaving the dialog open after success.
    return CoroutineScope(Dispatchers.IO).launch {
        scopeBody(block, error, !isPaymaster, isShowPopProgress, !isManual, success)
    }
}

/**
 * launchScope for a local (database or file) load.
 */
fun <T> launchLocalLoad(
    loadFromLocal: suspend () -> T,
    showLoading: Boolean = false,
    success: suspend (T) -> Unit
): Job = launchScope(loadFromLocal, isShowPopProgress = showLoading, success = success)

/**
 * As launchScope, but the caller can await the end of block and success.
 */
fun <T> asyncScope(
    block: suspend () -> T,
    isShowLoading: Boolean = false,
    success: suspend (T) -> Unit
): Deferred<Unit> {
    return CoroutineScope(Dispatchers.IO).async {
        // The error callback is empty, but errors are still shown, and the Deferred completes only
        // after success returns.
        scopeBody(block, {}, true, isShowLoading, true, success)
    }
}

/**
 * Runs block on the calling thread until it ends; a failure is logged (and shown if showError)
 * and gives null.
 */
fun <T> runBlockingSafe(showError: Boolean = true, block: suspend CoroutineScope.() -> T): T? {
    // runBlocking holds the calling thread until block ends; showError runs on that same thread,
    // not on Main.
    return runCatching {
        runBlocking(block = block)
    }.onFailure {
        LogUtils.debugInfo(it.message)
        if (showError) ErrorMessageUtils.showError(it)
    }.getOrNull()
}

private suspend fun <T> CoroutineScope.scopeBody(
    block: suspend () -> T,
    error: (Throwable) -> Unit,
    isShowErrorMsg: Boolean,
    isShowLoading: Boolean,
    interruptLoading: Boolean,
    success: suspend (T) -> Unit
) {
    if (isShowLoading) {
        // block runs in the caller's context (IO from the launchers above), unlike requestBody,
        // which moves it to Default.
        val job = coroutineContext[Job]
        withContext(Dispatchers.Main) {
            LoadingDialogUtils.show(job)
        }
    }
    runCatching {
        block()
    }.onSuccess {
        if (isShowLoading && interruptLoading) withContext(Dispatchers.Main) {
            LoadingDialogUtils.dismiss()
        }
        // success is outside runCatching, so an exception it throws is not sent to error and
        // propagates out of scopeBody.
        success(it)
    }.onFailure {
        // Unlike requestBody, the dialog is dismissed here only if it was shown.
        if (isShowLoading) withContext(Dispatchers.Main) {
            LoadingDialogUtils.dismiss()
        }
        LogUtils.debugInfo(it.message)
        withContext(Dispatchers.Main) {
            if (isShowErrorMsg) ErrorMessageUtils.showError(it)
            error(it)
        }
    }
}

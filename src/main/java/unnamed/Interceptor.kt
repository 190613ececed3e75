package unnamed

/** OkHttp's interceptor type under the name the unnamed package uses. */
typealias Interceptor = okhttp3.Interceptor

package ai.selbenex.utils

import com.tencent.mmkv.MMKV

object MmkvUtil {

    fun setParam(key: String?, value: String?) {
        MMKV.defaultMMKV().l(key, value)
    }

    fun encodeBoolean(key: String, value: Boolean) {
        MMKV.defaultMMKV().n(key, value)
        // The same key and value also go to the instance with ID "id".
        MMKV.mmkvWithID("id").n(key, value)
    }
}

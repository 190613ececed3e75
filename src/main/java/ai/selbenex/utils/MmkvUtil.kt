/*
 * Writes values to MMKV; strings go to the default store, booleans to the default and "id" stores.
 */
package ai.selbenex.utils

import com.tencent.mmkv.MMKV

object MmkvUtil {

    fun setParam(key: String?, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun encodeBoolean(key: String, value: Boolean) {
        MMKV.defaultMMKV().encode(key, value)
        MMKV.mmkvWithID("id").encode(key, value)
    }
}

package ai.selbenex.utils

import com.blankj.utilcode.util.RegexUtils

object HttpUtil {

    fun getRealUrl(dappUrl: String): String {
        return if (!dappUrl.startsWith("http://") && !dappUrl.startsWith("https://")) {
            "https://$dappUrl"
        } else {
            dappUrl
        }
    }

    /**
     * 提供（外部）调用
     * 验证字符串是否是一个URL地址
     *
     * @param url 待验证的字符串
     * @return 如果是符合的格式返回 `true`
     */
    fun isURL(url: String?) = RegexUtils.isURL(url)


}

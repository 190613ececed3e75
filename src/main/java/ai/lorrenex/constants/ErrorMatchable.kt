package ai.lorrenex.constants

/**
 * 错误结构匹配接口
 * 实现该接口的错误对象会根据 errorKeyword 字段匹配 JSON 格式的错误信息
 */
interface ErrorMatchable {
    /**
     * 错误关键字，用于匹配 error JSON 中的关键字
     */
    val errorKeyword: String

    /**
     * 检查错误 JSON 是否匹配该错误类型
     * @param errorJson 错误 JSON 字符串
     * @return true 表示匹配，false 表示不匹配
     */
    fun matchesError(errorJson: String): Boolean {
        // Plain case-sensitive substring test, so the keyword matches anywhere in the text, in
        // keys and values alike.
        return errorJson.contains(errorKeyword)
    }
}

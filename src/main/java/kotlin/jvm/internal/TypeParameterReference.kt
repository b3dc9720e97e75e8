/*
 * Turns a type parameter into text, with its variance keyword in front.
 */
package kotlin.jvm.internal

import reflect.TypeParameterRef
import reflect.Variance

/**
 * 反射中的类型参数的类型定义
 */
class TypeParameterReference : TypeParameterRef {
    companion object {
        /**
         * 类型参数转String类型
         *
         * @param typeParameter 类型参数
         * @return 类型参数定义的字符
         */
        fun a(typeParameter: TypeParameterRef): String {
            val builder = StringBuilder()
            // IN and OUT add a prefix, and other variances add nothing. For example, OUT T gives
            // "out T" and an invariant T gives "T".
            when (typeParameter.variance) {
                Variance.IN -> builder.append("in ")
                Variance.OUT -> builder.append("out ")
                else -> {}
            }
            return builder.append(typeParameter.name).toString()
        }
    }
}

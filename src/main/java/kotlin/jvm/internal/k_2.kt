/*
 * Adds a parameter count to the function base type.
 */
package kotlin.jvm.internal

import runtime.FunctionBase

/**
 * 带参数个数的函数接口
 */
interface k_2<out R> : FunctionBase<R> {
    val arity : Int

}

/*
 * Exposes the JVM reflection Type behind a type reference.
 */
package kotlin.jvm.internal

import java.lang.reflect.Type
import reflect.TypeRef

/**
 * 提供对应的JVM Type。
 */
interface q_2 : TypeRef {
    val javaType : Type
}

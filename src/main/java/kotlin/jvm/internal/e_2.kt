package kotlin.jvm.internal

import reflect.DeclarationContainer

/**
 * 基于类的反射接口
 */
interface e_2 : DeclarationContainer {
    /**
     * 反射中的类对象
     */
    val jClass: Class<*>


}

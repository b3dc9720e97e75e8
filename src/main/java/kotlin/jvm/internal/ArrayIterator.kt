/*
 * Walks an array from front to back and throws NoSuchElementException past the end.
 */
package kotlin.jvm.internal

import java.util.NoSuchElementException

/**
 * 带范型支持的数组迭代器
 *
 * @param T 迭代器数据类型
 *
 * @param array 数据集
 */
private class ArrayIterator<out T> ( private val array: Array<out T> ) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment from index++, so later calls stay at the end and keep throwing.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}

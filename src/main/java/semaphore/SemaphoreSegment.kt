package semaphore

import java.util.concurrent.atomic.AtomicReferenceArray
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.Segment

/**
 * A segment of the semaphore's queue; each segment contains a fixed number of slots.
 */
private class SemaphoreSegment(
    id: Long,
    prev: SemaphoreSegment?,
    pinCount: Int
) : Segment<SemaphoreSegment>(id, prev, pinCount) {
    /**
     * Holds one entry per slot, so valid indices run from 0 to SEGMENT_SIZE - 1.
     */
    val acquirers = AtomicReferenceArray<Any?>(SEGMENT_SIZE)

    override val numberOfSlots: Int get() = SEGMENT_SIZE

    override fun onCancellation(index: Int, cause: Throwable, context: CoroutineContext) {
        // Mark the slot as cancelled
        acquirers.set(index, CANCELLED)
        // Runs after the slot is set to CANCELLED, so the slot is already marked when the segment
        // counts it as cleaned.
        onSlotCleaned()
    }

    override fun toString() = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"
}

/*
 * Holds one segment of slots for the semaphore queue in an atomic array sized by SemaphoreKt's
 * segment size, so each slot is read and replaced atomically.
 */
package app.sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import internal.Segment;
import internal.Symbol;

import coroutines.ArtistApi;

public final class SemaphoreSegment extends Segment {
    public final AtomicReferenceArray slots;

    @Override
    public int slotsPerSegment() {
        return SemaphoreKt.getSegmentSize();
    }

    @Override
    public void clearSlot(int index, Throwable cause, ArtistApi context) {
        // The slot is overwritten with the taken marker before the base class is told a slot was
        // cleaned.
        Symbol newState = SemaphoreKt.getTakenMarker();
        this.getSlots().set(index, newState);
       onSlotCleaned();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + this.hashCode() + ']';
    }

    public final AtomicReferenceArray getSlots() {
        return slots;
    }

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);

        // The array length matches slotsPerSegment, so valid indexes run from 0 to the segment
        // size minus one.
        slots = new AtomicReferenceArray(SemaphoreKt.getSegmentSize());
    }

}

/*
 * Tests BitKey through BitSeq: what update returns and how repeated updates cancel, instance
 * sharing, update propagation to appended keys with salt, and equality with ordering.
 */
package com.jetbrains.gateway.ssh.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BitKeyTest {
    @Test
    void keyOfAChunkNotReadyIsRestoredByASecondUpdate() {
        long fresh = BitKey.createKey(-1L, 2L, null).update(0L);
        BitSeq key = BitKey.createKey(-1L, 2L, null);
        // The first update returns the state held before -1 is applied, the second sees the
        // changed state, and the third shows that two -1 updates cancel.
        assertEquals(fresh, key.update(-1L));
        assertNotEquals(fresh, key.update(-1L));
        assertEquals(fresh, key.update(0L));
    }

    @Test
    void keyOfAReadyChunkIsSharedWhileTheTableIsOpen() {
        assertSame(BitKey.createKey(5L, 6L, null), BitKey.createKey(5L, 6L, null));
    }

    @Test
    void chainedKeyMovesByValueAndItsOwnSalt() {
        BitSeq head = BitKey.createKey(-1L, 2L, null);
        BitKey tail = (BitKey) BitKey.createKey(-3L, 4L, null);
        BitSeq twin = BitKey.createKey(-3L, 4L, null);
        head.append(tail);
        head.append(head);
        tail.setSalt(0x5a5a5a5a5a5aL);
        head.update(-1L);
        // Reproduces on an unchained twin the single move the tail should get from head: the value
        // XORed with the tail's salt.
        twin.update(-1L ^ 0x5a5a5a5a5a5aL);
        assertEquals(twin.update(0L), tail.update(0L));
    }

    @Test
    void keysFromTheSameOffsetAreEqualAndPrecedeEachOther() {
        BitSeq first = BitKey.createKey(-7L, 8L, null);
        BitSeq second = BitKey.createKey(-7L, 8L, null);
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        // Equal keys must each precede the other, so precedes is not a strict ordering.
        assertTrue(first.precedes(second));
    }
}

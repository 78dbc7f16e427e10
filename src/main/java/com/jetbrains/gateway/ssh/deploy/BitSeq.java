/*
 * Sequence type with a long-to-long update, append of another sequence, and an ordering test.
 */
package com.jetbrains.gateway.ssh.deploy;

public interface BitSeq {
    long update(long value);

    void append(BitSeq other);

    boolean precedes(BitSeq other);
}

/*
 * Keeps one static open table that decides how resolve combines two bit sequences. While a table
 * is open, resolve interns the XOR of their update(0L) values; otherwise it chains the second onto
 * the first.
 */
package com.jetbrains.gateway.ssh.deploy;

class DeployStringTable {
    private static DeployStringTable openTable;

    static void setReady(boolean ready) {
        if (ready && openTable == null) {
            BitKey.initShiftTable(new DeployStringTable());
        } else if (!ready && openTable != null) {
            BitKey.reset(openTable);
        }
    }

    static BitSeq resolve(BitSeq startBits, BitSeq lengthBits) {
        if (openTable != null) {
            // A fresh key's update(0L) returns its bits 8..55 and leaves the key unchanged.
            return BitKey.intern(startBits.update(0L) ^ lengthBits.update(0L));
        }
        // With no open table, startBits is changed in place and returned, so the caller gets back
        // the same object it passed in.
        startBits.append(lengthBits);
        return startBits;
    }

    void reinitialize() {
        openTable = this;
    }

    void dispose() {
        openTable = null;
    }
}

package com.jetbrains.gateway.ssh.deploy;

class DeployStringTable {
    private static DeployStringTable openTable;

    // Opens the shared table when a chunk becomes ready and closes it when one is not.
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
        // While the table is closed the start key leads a chain that ends in the length key.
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

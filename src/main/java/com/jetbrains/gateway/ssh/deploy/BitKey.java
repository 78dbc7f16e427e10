package com.jetbrains.gateway.ssh.deploy;

import java.util.ArrayList;
import java.util.Vector;

public class BitKey implements BitSeq {
    private long key;
    private int[] shifts;
    private BitSeq inner;
    private long salt;
    private long[] masks;
    private static long[] bitMasks;
    static int[] shiftTable;
    private static ArrayList instances;
    private static Vector extras;
    private static int baseCount;
    private static Object lock;
    private static int start = 51;
    private static int cloneInterval = 128;
    private static int maxDepth = 17;

    private BitKey(long key) {
        this.key = key;
        this.shifts = shiftTable;
        this.masks = bitMasks;
    }

    public static Object getLock() {
        return lock;
    }

    public static BitSeq createKey(long offset, long length, Object owner) {
        boolean chunkReady = offset > 0;
        DeployStringTable.setReady(chunkReady);
        BitSeq startBits = BitKey.newKey(offset);
        BitSeq lengthBits = BitKey.newKey(length);
        BitSeq keySeq = DeployStringTable.resolve(startBits, lengthBits);
        if (owner != null) {
            // Owners stay referenced from extras after the call returns.
            extras.add(owner);
        }
        return keySeq;
    }

    static BitSeq intern(long value) {
        // The index is the 13 bits 51..63 of the rearranged value, so it lies in 0..8191.
        int index = (int) BitKey.extractBits(value, start, 63, shiftTable, bitMasks);
        // Indexes below baseCount return an existing shared instance instead of a new key.
        if (index < baseCount) {
            return (BitSeq) instances.get(index);
        } else {
            int size = instances.size();
            // Every 128 instances the shared table is cloned. Keys built afterwards use the new
            // array, while existing keys keep the array they captured in the constructor.
            if (size % cloneInterval == 0) {
                shiftTable = (int[]) shiftTable.clone();
            }
            BitSeq bitSeq = new BitKey(value);
            instances.add(bitSeq);
            return bitSeq;
        }
    }

    private static BitSeq newKey(long value) {
        return new BitKey(value);
    }

    static void reset(DeployStringTable table) {
        // Every instance present at this point becomes part of the shared range that intern
        // returns directly.
        baseCount = instances.size();
        BitKey.sortKeys();
        table.dispose();
    }

    static void initShiftTable(DeployStringTable stringTable) {
        BitKey.sortKeys();
        int[] table = new int[64];
        shiftTable = table;
        table[0] = -60;
        table[1] = -34;
        table[2] = -48;
        table[3] = -36;
        table[4] = -1;
        table[5] = 1;
        table[6] = -34;
        table[7] = -10;
        table[8] = -40;
        table[9] = -1;
        table[10] = 1;
        table[11] = -41;
        table[12] = -46;
        table[13] = -49;
        table[14] = -1;
        table[15] = 1;
        table[16] = -15;
        table[17] = 10;
        table[18] = -4;
        table[19] = -42;
        table[20] = -12;
        table[21] = -12;
        table[22] = 4;
        table[23] = -40;
        table[24] = -29;
        table[25] = -9;
        table[26] = -16;
        table[27] = -29;
        table[28] = -27;
        table[29] = -12;
        table[30] = -8;
        table[31] = 15;
        table[32] = 12;
        table[33] = 12;
        table[34] = 9;
        table[35] = 34;
        table[36] = -18;
        table[37] = -10;
        table[38] = 8;
        table[39] = 36;
        table[40] = 34;
        table[41] = 12;
        table[42] = 16;
        table[43] = -6;
        table[44] = -15;
        table[45] = -6;
        table[46] = -11;
        table[47] = 10;
        table[48] = 40;
        table[49] = 6;
        table[50] = 48;
        table[51] = 6;
        table[52] = 41;
        table[53] = 29;
        table[54] = 18;
        table[55] = 27;
        table[56] = 29;
        table[57] = 11;
        table[58] = 46;
        table[59] = 15;
        table[60] = 60;
        table[61] = 42;
        table[62] = 49;
        table[63] = 40;
        stringTable.reinitialize();
    }

    public long update(long value) {
        // The value returned is bits 8..55 as they were before this update changes the key.
        long previous = rangeBits(8, 55);
        key ^= value ^ salt;
        if (inner != null) {
            // The same value is passed along the whole appended chain, and each key XORs in its
            // own salt.
            inner.update(value);
        }
        return previous;
    }

    public void setSalt(long newSalt) {
        salt = newSalt;
    }

    public void append(BitSeq other) {
        // Skipping self-append keeps the chain from pointing back to this key. Other keys are
        // added at the end of the chain.
        if (this != other) {
            if (inner == null) {
                inner = other;
            } else {
                inner.append(other);
            }
        }
    }

    @Override
    public int hashCode() {
        // Equal keys share bits 0..55, so their low 8 bits, and hence their hash codes, also
        // match.
        return (int) prefixBits(8);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof BitKey) {
            return prefixBits(56) == ((BitKey) other).prefixBits(56);
        }
        return false;
    }

    public boolean precedes(BitSeq other) {
        if (this == other) {
            return true;
        }
        if (other instanceof BitKey) {
            // Keys are ordered by the difference of their bits 56..63, and a zero difference
            // counts as preceding.
            return rangeBits(56, 63) - ((BitKey) other).rangeBits(56, 63) <= 0L;
        }
        return true;
    }

    public int[] getShifts() {
        return shifts;
    }

    private long prefixBits(int bits) {
        return rangeBits(0, bits - 1);
    }

    private long rangeBits(int from, int to) {
        return BitKey.extractBits(key, from, to, shifts, masks);
    }

    // Moves every set bit of the value by its shift table entry, then returns bits from..to
    private static long extractBits(long value, int from, int to, int[] shifts
            , long[] masks) {
        long result = 0;
        long keyFragment = value;
        int n = shifts.length;
        for (int i = 0; i < n; ++i) {
            int shift = shifts[i];
            long bit = keyFragment & bitMasks[i];
            if (bit != 0) {
                if (shift > 0) {
                    bit >>>= shift;
                } else if (shift < 0) {
                    bit <<= (~shift + 1);
                }
                result |= bit;
            }
        }
        n = 63;
        // Shifting left by 63 - to drops every bit above 'to'. The unsigned right shift by from +
        // 63 - to then drops every bit below 'from'. For from=8 and to=55 that is a left shift by
        // 8 and a right shift by 16, which leaves 48 bits.
        int leftShift = n - to;
        if (leftShift > 0) {
            result <<= leftShift;
        }
        int rightShift = from + n - to;
        if (rightShift > 0) {
            result >>>= rightShift;
        }
        return result;
    }

    private static void sortKeys() {
        BitKey.mergeSort(0, instances.size() - 1, BitKey.instances
                , new ArrayList(BitKey.instances), 0);
    }

    private static void mergeSort(int low, int high, ArrayList list
            , ArrayList buffer, int depth) {
        if (low < high) {
            int mid = low + (high - low) / 2;
            // Past maxDepth the halves are not sorted further, but merge still runs on the range.
            if (++depth < maxDepth) {
                BitKey.mergeSort(low, mid, list, buffer, depth);
                BitKey.mergeSort(mid + 1, high, list, buffer, depth);
            }
            BitKey.merge(low, mid, high, list, buffer);
        }
    }

    private static void merge(int low, int mid, int high, ArrayList list
            , ArrayList buffer) {
        int n = low;
        int n2 = mid + 1;
        for (int i = low; i <= high; ++i) {
            buffer.set(i, list.get(i));
        }
        while ((n <= mid) && (n2 <= high)) {
            BitSeq bitSeq2;
            // On a tie precedes returns true, so the left element goes first and equal keys keep
            // their order.
            if (((BitSeq) buffer.get(n)).precedes((BitSeq) buffer.get(n2))) {
                bitSeq2 = (BitSeq) buffer.get(n++);
            } else {
                bitSeq2 = (BitSeq) buffer.get(n2++);
            }
            list.set(low, bitSeq2);
            ++low;
        }
        // Leftover right-half elements need no copy because they already sit at their final
        // positions in list.
        while (n <= mid) {
            list.set(low, buffer.get(n));
            ++low;
            ++n;
        }
    }

    static {
        bitMasks = new long[64];
        long n = 1;
        // bitMasks[i] holds only bit i, i.e. 1L << i.
        for (int i = 0; i < 64; ++i) {
            bitMasks[i] = n;
            n <<= 1;
        }
        lock = new Object();
        extras = new Vector();
        instances = new ArrayList();
        BitKey.loadTables();
        // The loaded instances form the shared base range, which is sorted before first use.
        baseCount = instances.size();
        BitKey.sortKeys();
    }
}

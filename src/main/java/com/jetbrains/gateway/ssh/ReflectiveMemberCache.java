/*
 * Resolves Class, Field and Method handles from pairs of long keys and caches each result in a
 * fixed slot, with every slot's text decrypted with DES when the class is loaded. The static
 * initializer decrypts length-prefixed chunks into cipherTexts, then declareUsage runs each slot's
 * entry through decryptString into cachedObjects. Afterwards resolveClass, resolveFieldRef and
 * resolveMethodRef call cryptoIndex to turn a key pair into a slot and unmask that slot's
 * descriptor. They then load or look up the member and overwrite the slot's String with the
 * resolved object, so each slot is resolved at most once. The static initializer must finish
 * before any resolve call, because every lookup reads the arrays it fills, and the small arg
 * helpers only box values into Object arrays.
 */
package com.jetbrains.gateway.ssh;

import com.jetbrains.gateway.ssh.deploy.BitKey;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * All members are static, so callers use the class through its static methods and every cache is
 * shared by the whole JVM.
 */
public class ReflectiveMemberCache {
    /**
     * Per slot, a String entry until first resolution, after which it holds the resolved Class,
     * Field or Method; slots 4, 6, 10 and 14 start as primitive classes instead.
     */
    private static final Object[] cachedObjects;
    /**
     * Unmasked descriptor text per slot; a non-null entry tells cryptoIndex the slot is already
     * unmasked, and declareUsage fills the primitive slots directly.
     */
    private static final String[] descriptors;
    /**
     * Base value for the static initializer's DES key, which XORs it with a constant before
     * turning it into key bytes.
     */
    private static final long seed = BitKey.createKey(-5359337482961702659L, 607490067274450065L, null).update(132770002756488L);
    /**
     * Ciphertext chunks, one per decryptString index, whose chars stand for raw bytes read back as
     * ISO-8859-1.
     */
    private static final String[] cipherTexts;
    /**
     * Memo of plaintexts with the same indexes as cipherTexts; an entry stays null until
     * decryptString first decrypts it.
     */
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to that thread's Cipher, SecretKeyFactory and IvParameterSpec, so
     * decryptString never re-inits one Cipher object across threads.
     */
    private static final Map threadCiphers;

    // Picks the cache slot from the key pair and unmasks its descriptor once.
    private static int cryptoIndex(long l, long m) {
        // The XOR places m in both the low bits and bits 48 and up, and the shift keeps the top 18
        // bits as the slot; for example l = 5L << 46 with m = 0 gives slot 5, and a slot of 110 or
        // more makes the array reads throw.
        int i = (int)((l ^ (m << 48 | m)) >>> 46);
        // Returning early here keeps the XOR mask from being applied a second time, which would
        // scramble an already readable descriptor.
        if (descriptors[i] != null) {
            return i;
        }
        Object object = cachedObjects[i];
        // A non-String slot holds a primitive class or an already resolved member, so there is
        // nothing left to unmask.
        if (!(object instanceof String)) {
            return i;
        }
        int n = 0;
        // Bits 42 to 47 of the mixed key, a value from 0 to 63, pick an offset n from a fixed
        // table; selector 63 has no case and takes the default.
        switch ((int)((l ^ (m << 48 | m)) >>> 42 & 63L)) {
            case 0: {
                n = 60;
                break;
            }
            case 1: {
                n = 40;
                break;
            }
            case 2: {
                n = 36;
                break;
            }
            case 3: {
                n = 4;
                break;
            }
            case 4: {
                n = 35;
                break;
            }
            case 5: {
                n = 31;
                break;
            }
            case 6: {
                n = 50;
                break;
            }
            case 7: {
                n = 57;
                break;
            }
            case 8: {
                n = 11;
                break;
            }
            case 9: {
                n = 56;
                break;
            }
            case 10: {
                n = 46;
                break;
            }
            case 11: {
                n = 15;
                break;
            }
            case 12: {
                n = 45;
                break;
            }
            case 13: {
                n = 0;
                break;
            }
            case 14: {
                n = 27;
                break;
            }
            case 15: {
                n = 55;
                break;
            }
            case 16: {
                n = 38;
                break;
            }
            case 17: {
                n = 20;
                break;
            }
            case 18: {
                n = 41;
                break;
            }
            case 19: {
                n = 43;
                break;
            }
            case 20: {
                n = 12;
                break;
            }
            case 21: {
                n = 33;
                break;
            }
            case 22: {
                n = 39;
                break;
            }
            case 23: {
                n = 44;
                break;
            }
            case 24: {
                n = 30;
                break;
            }
            case 25: {
                n = 23;
                break;
            }
            case 26: {
                n = 18;
                break;
            }
            case 27: {
                n = 7;
                break;
            }
            case 28: {
                n = 53;
                break;
            }
            case 29: {
                n = 5;
                break;
            }
            case 30: {
                n = 17;
                break;
            }
            case 31: {
                n = 16;
                break;
            }
            case 32: {
                n = 21;
                break;
            }
            case 33: {
                n = 13;
                break;
            }
            case 34: {
                n = 28;
                break;
            }
            case 35: {
                n = 32;
                break;
            }
            case 36: {
                n = 24;
                break;
            }
            case 37: {
                n = 9;
                break;
            }
            case 38: {
                n = 58;
                break;
            }
            case 39: {
                n = 52;
                break;
            }
            case 40: {
                n = 19;
                break;
            }
            case 41: {
                n = 6;
                break;
            }
            case 42: {
                n = 10;
                break;
            }
            case 43: {
                n = 22;
                break;
            }
            case 44: {
                n = 3;
                break;
            }
            case 45: {
                n = 29;
                break;
            }
            case 46: {
                n = 26;
                break;
            }
            case 47: {
                n = 14;
                break;
            }
            case 48: {
                n = 61;
                break;
            }
            case 49: {
                n = 2;
                break;
            }
            case 50: {
                n = 59;
                break;
            }
            case 51: {
                n = 42;
                break;
            }
            case 52: {
                n = 49;
                break;
            }
            case 53: {
                n = 54;
                break;
            }
            case 54: {
                n = 1;
                break;
            }
            case 55: {
                n = 51;
                break;
            }
            case 56: {
                n = 47;
                break;
            }
            case 57: {
                n = 48;
                break;
            }
            case 58: {
                n = 34;
                break;
            }
            case 59: {
                n = 62;
                break;
            }
            case 60: {
                n = 37;
                break;
            }
            case 61: {
                n = 25;
                break;
            }
            case 62: {
                n = 63;
                break;
            }
            default: {
                n = 8;
                break;
            }
        }
        int n2 = n;
        int[] nArray = new int[6];
        int n3 = 0;
        while (n3 < 6) {
            // Each of six 7-bit groups, from bits 35 to 41 down to bits 0 to 6, minus n and
            // wrapped into 0..127 becomes one mask entry; for example a group of 10 with n = 36
            // gives -26, and adding 128 yields 102.
            int n4 = (int)((l ^ (m << 48 | m)) >>> 7 * (5 - n3) & 127L) - n2;
            if (n4 < 0) {
                n4 += 128;
            }
            nArray[n3] = n4;
            ++n3;
        }
        char[] cArray = ((String)object).toCharArray();
        int n5 = 0;
        while (n5 < cArray.length) {
            // The six mask entries are used in rotation, so chars 0, 6, 12 and so on share the
            // first entry.
            int n6 = nArray[n5 % nArray.length];
            // A zero entry ends unmasking, leaving that char and every later one as stored; a zero
            // first entry leaves the whole string unchanged.
            if (n6 == 0) {
                break;
            }
            char c = cArray[n5];
            cArray[n5] = (char)(c ^ n6);
            ++n5;
        }
        // Stored before returning so every later call for this slot takes the early return above.
        descriptors[i] = new String(cArray);
        return i;
    }

    /**
     * Fills cachedObjects slot by slot, from 0 to 109, with decrypted entries. It must run after
     * cipherTexts, decryptedStrings, cachedObjects and descriptors exist.
     */
    private static void declareUsage(long l) {
        // l2 joins a BitKey value with the caller's key. Each slot XORs its own constant with l2,
        // so decryptString gets a different long per slot, and that long both picks the ciphertext
        // index and forms the DES key.
        long l2 = BitKey.createKey(607490067408151697L, 774549553209094989L, null).update(3292716832299L) ^ l;
        cachedObjects[0] = ReflectiveMemberCache.decryptString(12207, 0x3ac42e13255870ddL ^ l2);
        cachedObjects[1] = ReflectiveMemberCache.decryptString(1691, 0x282e27e1075cd9e8L ^ l2);
        cachedObjects[2] = ReflectiveMemberCache.decryptString(23530, 0x54b6487328d2849aL ^ l2);
        cachedObjects[3] = ReflectiveMemberCache.decryptString(29716, 0x4f20fcc6749aab65L ^ l2);
        // Class.forName cannot load a primitive type such as int, so the Class is stored directly
        // and the decrypted text goes only into descriptors; since the slot holds no String,
        // cryptoIndex skips it.
        cachedObjects[4] = Integer.TYPE;
        descriptors[4] = ReflectiveMemberCache.decryptString(9075, 0x2175abb13f6fc05L ^ l2);
        cachedObjects[5] = ReflectiveMemberCache.decryptString(10731, 0x4ea94bd35d8c769cL ^ l2);
        cachedObjects[6] = Void.TYPE;
        descriptors[6] = ReflectiveMemberCache.decryptString(21570, 0x7356d091a4c20b36L ^ l2);
        cachedObjects[7] = ReflectiveMemberCache.decryptString(3082, 0x17c23e61982ad37fL ^ l2);
        cachedObjects[8] = ReflectiveMemberCache.decryptString(11615, 0x4cda8d2ee449f225L ^ l2);
        cachedObjects[9] = ReflectiveMemberCache.decryptString(14098, 0x5259ba6187936869L ^ l2);
        cachedObjects[10] = Long.TYPE;
        descriptors[10] = ReflectiveMemberCache.decryptString(15178, 0x46e86f5d126ee432L ^ l2);
        cachedObjects[11] = ReflectiveMemberCache.decryptString(9774, 0x36a9d2d396ff7957L ^ l2);
        cachedObjects[12] = ReflectiveMemberCache.decryptString(29623, 0x29b24bb83ba2acc9L ^ l2);
        cachedObjects[13] = ReflectiveMemberCache.decryptString(23301, 0x1663c64c5710847aL ^ l2);
        cachedObjects[14] = Boolean.TYPE;
        descriptors[14] = ReflectiveMemberCache.decryptString(9129, 0x3134c51a43d0fcd5L ^ l2);
        cachedObjects[15] = ReflectiveMemberCache.decryptString(10848, 0x67654fdaa151751dL ^ l2);
        cachedObjects[16] = ReflectiveMemberCache.decryptString(4594, 0x4e0c696e3896ce90L ^ l2);
        cachedObjects[17] = ReflectiveMemberCache.decryptString(15948, 0x23d8f2a1ed08e12fL ^ l2);
        cachedObjects[18] = ReflectiveMemberCache.decryptString(31244, 0x7511b4e6f818a56cL ^ l2);
        cachedObjects[19] = ReflectiveMemberCache.decryptString(27855, 0x75b0e3d037ef33aeL ^ l2);
        cachedObjects[20] = ReflectiveMemberCache.decryptString(14207, 0x2d3ae308ebe46819L ^ l2);
        cachedObjects[21] = ReflectiveMemberCache.decryptString(9790, 0x50529b0cea527959L ^ l2);
        cachedObjects[22] = ReflectiveMemberCache.decryptString(3608, 0x7a2dc10365ed517cL ^ l2);
        cachedObjects[23] = ReflectiveMemberCache.decryptString(15498, 0x5059d6c6acc0e3efL ^ l2);
        cachedObjects[24] = ReflectiveMemberCache.decryptString(15458, 0x3463809f141a6308L ^ l2);
        cachedObjects[25] = ReflectiveMemberCache.decryptString(10538, 0x257f18b965057641L ^ l2);
        cachedObjects[26] = ReflectiveMemberCache.decryptString(21115, 0x697b99cab8550d13L ^ l2);
        cachedObjects[27] = ReflectiveMemberCache.decryptString(25376, 0x6f565ac38ae4bc49L ^ l2);
        cachedObjects[28] = ReflectiveMemberCache.decryptString(27190, 0x36eb4e2063953558L ^ l2);
        cachedObjects[29] = ReflectiveMemberCache.decryptString(24681, 0x456765f5d271bf06L ^ l2);
        cachedObjects[30] = ReflectiveMemberCache.decryptString(16400, 0x2e77fa19806e9f7cL ^ l2);
        cachedObjects[31] = ReflectiveMemberCache.decryptString(9440, 0x23e448e62d3b7b8dL ^ l2);
        cachedObjects[32] = ReflectiveMemberCache.decryptString(13493, 0x1108c306f4606be7L ^ l2);
        cachedObjects[33] = ReflectiveMemberCache.decryptString(30030, 0x5e5063a1cb32aa1dL ^ l2);
        cachedObjects[34] = ReflectiveMemberCache.decryptString(12337, 0x6578964f7738ef61L ^ l2);
        cachedObjects[35] = ReflectiveMemberCache.decryptString(27414, 0x129dab27f04b3447L ^ l2);
        cachedObjects[36] = ReflectiveMemberCache.decryptString(17185, 0x246964036e301c77L ^ l2);
        cachedObjects[37] = ReflectiveMemberCache.decryptString(30350, 0x5c39ae6eabbc29d9L ^ l2);
        cachedObjects[38] = ReflectiveMemberCache.decryptString(18421, 0x1f8a8fda0bdd18a1L ^ l2);
        cachedObjects[39] = ReflectiveMemberCache.decryptString(22936, 0x4497ca79bf7586cdL ^ l2);
        cachedObjects[40] = ReflectiveMemberCache.decryptString(17131, 0x14ced5b70c1c1db1L ^ l2);
        cachedObjects[41] = ReflectiveMemberCache.decryptString(26361, 0x6516c89201ee39a2L ^ l2);
        cachedObjects[42] = ReflectiveMemberCache.decryptString(7753, 0x284d70d730f0c111L ^ l2);
        cachedObjects[43] = ReflectiveMemberCache.decryptString(6702, 0x6db3ecb3d220c577L ^ l2);
        cachedObjects[44] = ReflectiveMemberCache.decryptString(8823, 0x10ca15beb957fd29L ^ l2);
        cachedObjects[45] = ReflectiveMemberCache.decryptString(6880, 0x5001251a6ea345bfL ^ l2);
        cachedObjects[46] = ReflectiveMemberCache.decryptString(27560, 0x2287ce12788c34f4L ^ l2);
        cachedObjects[47] = ReflectiveMemberCache.decryptString(29595, 0x3b837041a74dacc6L ^ l2);
        cachedObjects[48] = ReflectiveMemberCache.decryptString(17085, 0x7ccb1f37f2881dffL ^ l2);
        cachedObjects[49] = ReflectiveMemberCache.decryptString(27533, 0x2ed3c4bddaa534ceL ^ l2);
        cachedObjects[50] = ReflectiveMemberCache.decryptString(28749, 0x5c36fea09ad42f0dL ^ l2);
        cachedObjects[51] = ReflectiveMemberCache.decryptString(32039, 0x391f8e37b5bca266L ^ l2);
        cachedObjects[52] = ReflectiveMemberCache.decryptString(13492, 0x4d7c477aef8ebf2L ^ l2);
        cachedObjects[53] = ReflectiveMemberCache.decryptString(18991, 0x2c972787544c9568L ^ l2);
        cachedObjects[54] = ReflectiveMemberCache.decryptString(2510, 0x2b0147d54231568aL ^ l2);
        cachedObjects[55] = ReflectiveMemberCache.decryptString(11752, 0x1190963e917472adL ^ l2);
        cachedObjects[56] = ReflectiveMemberCache.decryptString(22910, 0x6b6ab4f227638634L ^ l2);
        cachedObjects[57] = ReflectiveMemberCache.decryptString(6987, 0x727d02a2ee674400L ^ l2);
        cachedObjects[58] = ReflectiveMemberCache.decryptString(29928, 0x7616cb385992aba0L ^ l2);
        cachedObjects[59] = ReflectiveMemberCache.decryptString(29909, 0x3b6f7a3d23dcab9cL ^ l2);
        cachedObjects[60] = ReflectiveMemberCache.decryptString(2780, 0x62140be23d73d592L ^ l2);
        cachedObjects[61] = ReflectiveMemberCache.decryptString(7413, 0x7810eb963e4cc3baL ^ l2);
        cachedObjects[62] = ReflectiveMemberCache.decryptString(2535, 0x4aa8481e96c956abL ^ l2);
        cachedObjects[63] = ReflectiveMemberCache.decryptString(27326, 0x5d94b849db40b5f3L ^ l2);
        cachedObjects[64] = ReflectiveMemberCache.decryptString(26521, 0x5288da15cb3638abL ^ l2);
        cachedObjects[65] = ReflectiveMemberCache.decryptString(15749, 0x1a8f9c71ba7562b6L ^ l2);
        cachedObjects[66] = ReflectiveMemberCache.decryptString(23645, 0x743e41801107036dL ^ l2);
        cachedObjects[67] = ReflectiveMemberCache.decryptString(4207, 0x5ccb81cd3104f5eL ^ l2);
        cachedObjects[68] = ReflectiveMemberCache.decryptString(19656, 0x3d07216365f613feL ^ l2);
        cachedObjects[69] = ReflectiveMemberCache.decryptString(22892, 0x12676db02832065bL ^ l2);
        cachedObjects[70] = ReflectiveMemberCache.decryptString(24727, 0x1257b135d5a5bfa3L ^ l2);
        cachedObjects[71] = ReflectiveMemberCache.decryptString(11633, 0x1791868a5430f244L ^ l2);
        cachedObjects[72] = ReflectiveMemberCache.decryptString(16460, 0x3307d08ce98c9f76L ^ l2);
        cachedObjects[73] = ReflectiveMemberCache.decryptString(24013, 0x5cf06ee4847982f6L ^ l2);
        cachedObjects[74] = ReflectiveMemberCache.decryptString(25220, 0x8dc93bfba12bdbcL ^ l2);
        cachedObjects[75] = ReflectiveMemberCache.decryptString(5037, 0x2a0dc265945e4c94L ^ l2);
        cachedObjects[76] = ReflectiveMemberCache.decryptString(9425, 0x7b465f4d2aadfbefL ^ l2);
        cachedObjects[77] = ReflectiveMemberCache.decryptString(20516, 0x73b66b85159b0f1bL ^ l2);
        cachedObjects[78] = ReflectiveMemberCache.decryptString(26687, 0x7106d1d4d0b2b703L ^ l2);
        cachedObjects[79] = ReflectiveMemberCache.decryptString(9765, 0x61abc518d633f918L ^ l2);
        cachedObjects[80] = ReflectiveMemberCache.decryptString(22133, 0x166f9484ef570957L ^ l2);
        cachedObjects[81] = ReflectiveMemberCache.decryptString(483, 0x31a1779b63895ec0L ^ l2);
        cachedObjects[82] = ReflectiveMemberCache.decryptString(10002, 0x5c91490a4bc27832L ^ l2);
        cachedObjects[83] = ReflectiveMemberCache.decryptString(28474, 0x2aacdf626c31b01bL ^ l2);
        cachedObjects[84] = ReflectiveMemberCache.decryptString(27766, 0x29c0538701c1b350L ^ l2);
        cachedObjects[85] = ReflectiveMemberCache.decryptString(15753, 0x11887a77463ce2aeL ^ l2);
        cachedObjects[86] = ReflectiveMemberCache.decryptString(10787, 0x4d14b3100131f507L ^ l2);
        cachedObjects[87] = ReflectiveMemberCache.decryptString(15201, 0x174f54bd94ba6444L ^ l2);
        cachedObjects[88] = ReflectiveMemberCache.decryptString(7424, 0x470b54290175c22aL ^ l2);
        cachedObjects[89] = ReflectiveMemberCache.decryptString(17194, 0xcb631d48541c01L ^ l2);
        cachedObjects[90] = ReflectiveMemberCache.decryptString(13769, 0x359939f28fe06ae1L ^ l2);
        cachedObjects[91] = ReflectiveMemberCache.decryptString(22722, 0x53c7361047e87ebL ^ l2);
        cachedObjects[92] = ReflectiveMemberCache.decryptString(24149, 0x1fcf7bdd5fbd817bL ^ l2);
        cachedObjects[93] = ReflectiveMemberCache.decryptString(20346, 0x53b76464d5f41055L ^ l2);
        cachedObjects[94] = ReflectiveMemberCache.decryptString(16581, 0x3482ab5e2a6a1fe9L ^ l2);
        cachedObjects[95] = ReflectiveMemberCache.decryptString(30924, 0x130a22732d7ea7e1L ^ l2);
        cachedObjects[96] = ReflectiveMemberCache.decryptString(14154, 0x6b0549a036226858L ^ l2);
        cachedObjects[97] = ReflectiveMemberCache.decryptString(17506, 0x946e4c6a6a1b71L ^ l2);
        cachedObjects[98] = ReflectiveMemberCache.decryptString(13107, 0x702a6270c0426c23L ^ l2);
        cachedObjects[99] = ReflectiveMemberCache.decryptString(13808, 0x57c6a354cee7eae1L ^ l2);
        cachedObjects[100] = ReflectiveMemberCache.decryptString(29893, 0x2387363a15532bd3L ^ l2);
        cachedObjects[101] = ReflectiveMemberCache.decryptString(29618, 0x215e7806ff56aca5L ^ l2);
        cachedObjects[102] = ReflectiveMemberCache.decryptString(13384, 0x2084516af73deb5cL ^ l2);
        cachedObjects[103] = ReflectiveMemberCache.decryptString(10094, 0x3b9768702006f87bL ^ l2);
        cachedObjects[104] = ReflectiveMemberCache.decryptString(11143, 0x470cab1dc7b0f49dL ^ l2);
        cachedObjects[105] = ReflectiveMemberCache.decryptString(19374, 0x5b4b1fa7b9f414b5L ^ l2);
        cachedObjects[106] = ReflectiveMemberCache.decryptString(9123, 0x5462c6765c1cfcbbL ^ l2);
        cachedObjects[107] = ReflectiveMemberCache.decryptString(10548, 0x41a2e20c4bc9f62dL ^ l2);
        cachedObjects[108] = ReflectiveMemberCache.decryptString(17852, 0x63ca080cd6049aa2L ^ l2);
        cachedObjects[109] = ReflectiveMemberCache.decryptString(25266, 0x2e5da9f671c13dadL ^ l2);
    }

    /**
     * Returns the Class for a slot. On first use it loads the class by the unmasked name and
     * replaces the String entry with the Class, so later calls return the cached object.
     */
    private static Class resolveClass(long l, long m) {
        // Callers inside this class pass m = 0 with l parsed from descriptor text, so the slot
        // then comes from l's top bits alone.
        int slot = ReflectiveMemberCache.cryptoIndex(l, m);
        Object cached = cachedObjects[slot];
        try {
            if (cached instanceof String) {
                cached = Class.forName(descriptors[slot]);
                cachedObjects[slot] = cached;
                return (Class)cached;
            }
        }
        catch (Exception exception) {
            // Only the exception's toString is kept, so the original stack trace is not chained
            // onto the RuntimeException.
            throw new RuntimeException(exception.toString());
        }
        return (Class)cached;
    }

    /**
     * Matches only fields declared directly in owner, and needs both an equal name and the very
     * same type object; returns null when none match.
     */
    private static Field findFieldExact(Class owner, String name, Class type) {
        Field[] fields = owner.getDeclaredFields();
        int i = 0;
        while (i < fields.length) {
            Field field = fields[i];
            if (field.getName().equals(name) && field.getType() == type) {
                return field;
            }
            ++i;
        }
        return null;
    }

    /**
     * Searches owner first and then each superinterface depth-first, in getInterfaces order, and
     * returns the first match; this is how constants inherited from interfaces are found.
     */
    private static Field findFieldRecursive(Class owner, String name, Class type) {
        Field field = ReflectiveMemberCache.findFieldExact(owner, name, type);
        if (field != null) {
            return field;
        }
        Class[] interfaces = owner.getInterfaces();
        if (interfaces != null) {
            int i = 0;
            while (i < interfaces.length) {
                field = ReflectiveMemberCache.findFieldRecursive(interfaces[i], name, type);
                if (field != null) {
                    return field;
                }
                ++i;
            }
        }
        return null;
    }

    /**
     * Returns the Field for a slot, parsing the descriptor and searching the hierarchy only while
     * the slot still holds a String.
     */
    public static Field resolveFieldRef(long l, long m) {
        int slot = ReflectiveMemberCache.cryptoIndex(l, m);
        Object cached = cachedObjects[slot];
        if (cached instanceof String) {
            // Descriptor layout: owner class key, field name, field type key, separated by '\b'.
            String descriptor = descriptors[slot];
            int begin = 0;
            int end = descriptor.indexOf(8, begin);
            // The owner key is read in base 36, for example "z" parses to 35, and the resulting
            // long goes to resolveClass, which picks its slot.
            Class owner = ReflectiveMemberCache.resolveClass(Long.parseLong(descriptor.substring(begin, end), 36), 0L);
            // The name lies between the first and second separator (char 8), and the type key is
            // everything after the second.
            String name = descriptor.substring(begin = end + 1, end = descriptor.indexOf(8, begin));
            Class type = ReflectiveMemberCache.resolveClass(Long.parseLong(descriptor.substring(end + 1), 36), 0L);
            Class current = owner;
            // At each level the class's own declared fields are checked before its interfaces, so
            // a field declared in a class wins over a same-named interface constant it inherits.
            do {
                if ((cached = ReflectiveMemberCache.findFieldExact(current, name, type)) != null) {
                    cachedObjects[slot] = cached;
                    return (Field)cached;
                }
                Class[] interfaces = current.getInterfaces();
                if (interfaces != null) {
                    int i = 0;
                    while (i < interfaces.length) {
                        cached = ReflectiveMemberCache.findFieldRecursive(interfaces[i], name, type);
                        if (cached != null) {
                            cachedObjects[slot] = cached;
                            return (Field)cached;
                        }
                        ++i;
                    }
                }
                // java.lang.Object is the last class searched; leaving the loop here leads to the
                // exception below.
                if (current.getName().equals("java.lang.Object")) break;
                // When getSuperclass gives null before Object is reached, as it does for
                // interfaces, the walk carries on from the class resolveClass returns for a fixed
                // key.
                if ((current = current.getSuperclass()) != null) continue;
                current = ReflectiveMemberCache.resolveClass(959248873145400L, 0L);
            } while (true);
            StringBuffer message = new StringBuffer();
            // The message names the owner, the field type and the field name, in that order.
            message.append("NoSuchFieldException in ").append(owner.getName()).append(' ').append(type.getName()).append(' ').append(name);
            throw new RuntimeException(message.toString());
        }
        return (Field)cached;
    }

    /**
     * Matches by name, identical return type, parameter count and each parameter type by identity,
     * in order. The inner loop returns once all parameterCount types match and breaks at the first
     * mismatch.
     */
    private static Method findMethodExact(Class owner, String name, Class returnType, int parameterCount, Class[] parameterTypes) {
        Method[] methods = owner.getDeclaredMethods();
        int i = 0;
        while (i < methods.length) {
            Class[] declaredTypes;
            Method method = methods[i];
            if (method.getName().equals(name) && method.getReturnType() == returnType && (declaredTypes = method.getParameterTypes()).length == parameterCount) {
                int j = 0;
                do {
                    // With a parameterCount of 0 this returns as soon as name, return type and
                    // length match.
                    if (j >= parameterCount) {
                        return method;
                    }
                    if (declaredTypes[j] != parameterTypes[j]) break;
                    ++j;
                } while (true);
            }
            ++i;
        }
        return null;
    }

    /**
     * Same depth-first interface search as findFieldRecursive, applied to methods.
     */
    private static Method findMethodRecursive(Class owner, String name, Class returnType, int parameterCount, Class[] parameterTypes) {
        Method method = ReflectiveMemberCache.findMethodExact(owner, name, returnType, parameterCount, parameterTypes);
        if (method != null) {
            return method;
        }
        Class[] interfaces = owner.getInterfaces();
        if (interfaces != null) {
            int i = 0;
            while (i < interfaces.length) {
                method = ReflectiveMemberCache.findMethodRecursive(interfaces[i], name, returnType, parameterCount, parameterTypes);
                if (method != null) {
                    return method;
                }
                ++i;
            }
        }
        return null;
    }

    /**
     * Returns the Method for a slot, parsing and searching only while the slot still holds a
     * String.
     */
    public static Method resolveMethodRef(long l, long m) {
        int slot = ReflectiveMemberCache.cryptoIndex(l, m);
        Object cached = cachedObjects[slot];
        if (cached instanceof String) {
            Class returnType = null;
            // Descriptor layout: owner class key, method name, parameter type keys, return type key, separated by '\b'.
            String descriptor = descriptors[slot];
            int begin = 0;
            int end = descriptor.indexOf(8, begin);
            Class owner = ReflectiveMemberCache.resolveClass(Long.parseLong(descriptor.substring(begin, end), 36), 0L);
            begin = end + 1;
            end = descriptor.indexOf(8, begin);
            String name = descriptor.substring(begin, end);
            // Counts the separators after the name. Every type key, including the last one, is
            // followed by a separator, so a method with two parameters has three separators after
            // its name, typeCount becomes 3 and parameterTypes gets length 2.
            int typeCount = -1;
            int separator = end;
            do {
                ++typeCount;
            } while ((separator = descriptor.indexOf(8, ++separator)) > -1);
            Class[] parameterTypes = new Class[typeCount - 1];
            int typeStart = end + 1;
            int i = 0;
            while (i < typeCount) {
                separator = descriptor.indexOf(8, typeStart);
                // Every key is resolved into returnType. Keys before the last are also copied into
                // parameterTypes, so after the loop returnType holds the final key's class.
                returnType = ReflectiveMemberCache.resolveClass(Long.parseLong(descriptor.substring(typeStart, separator), 36), 0L);
                if (i < typeCount - 1) {
                    parameterTypes[i] = returnType;
                }
                typeStart = separator + 1;
                ++i;
            }
            Class current = owner;
            // First pass: only methods declared directly in each class, from owner up to Object,
            // so a class's own method is found before any interface method.
            do {
                if ((cached = ReflectiveMemberCache.findMethodExact(current, name, returnType, typeCount - 1, parameterTypes)) != null) {
                    cachedObjects[slot] = cached;
                    return (Method)cached;
                }
                if (current.getName().equals("java.lang.Object")) break;
                // On a null superclass this pass ends, and the interface pass below runs.
                if ((current = current.getSuperclass()) != null) continue;
                ReflectiveMemberCache.resolveClass(959248873145400L, 0L);
                break;
            } while (true);
            // Second pass: starting again from owner, searches each class's interfaces recursively
            // on the way up to Object.
            current = owner;
            do {
                Class[] interfaces;
                if ((interfaces = current.getInterfaces()) != null) {
                    int j = 0;
                    while (j < interfaces.length) {
                        cached = ReflectiveMemberCache.findMethodRecursive(interfaces[j], name, returnType, typeCount - 1, parameterTypes);
                        if (cached != null) {
                            cachedObjects[slot] = cached;
                            return (Method)cached;
                        }
                        ++j;
                    }
                }
                if (current.getName().equals("java.lang.Object")) break;
                if ((current = current.getSuperclass()) != null) continue;
                current = ReflectiveMemberCache.resolveClass(959248873145400L, 0L);
            } while (true);
            StringBuffer message = new StringBuffer();
            // The message reads as owner, return type, name, then the parameter type names in
            // parentheses.
            message.append("NoSuchMethodException in ").append(owner.getName()).append(' ').append(returnType.getName()).append(' ').append(name).append('(');
            int k = 0;
            while (k < typeCount - 1) {
                message.append(parameterTypes[k].getName());
                // Commas go only between names, so a method with one parameter shows no comma.
                if (++k < typeCount - 1) {
                    message.append(", ");
                }
            }
            message.append(')');
            throw new RuntimeException(message.toString());
        }
        return (Method)cached;
    }

    /**
     * These helpers build argument arrays for reflective calls; the int and boolean forms are
     * autoboxed into Integer and Boolean.
     */
    public static Object[] emptyArgs() {
        return new Object[0];
    }

    public static Object[] pairArgs(Object a, Object b) {
        return new Object[]{a, b};
    }

    public static Object[] singleArg(Object o) {
        return new Object[]{o};
    }

    public static Object[] intArgs(int n) {
        return new Object[]{n};
    }

    public static Object[] boolArgs(boolean bl) {
        return new Object[]{bl};
    }

    /**
     * Keeps the order a, n1, b, n2, n3, with the three ints boxed.
     */
    public static Object[] mixedArgs(Object a, int n1, Object b, int n2, int n3) {
        return new Object[]{a, n1, b, n2, n3};
    }

    // Decodes bytes in a UTF-8 like scheme of one, two or three bytes per char.
    private static String decodeUtf8(byte[] byArray) {
        int n;
        // Each char uses at least one byte, so a char array as long as the input is always big
        // enough; the result is cut to the count actually written.
        char[] cArray = new char[byArray.length];
        int n2 = 0;
        int n3 = byArray.length;
        int n4 = 0;
        while (n4 < n3) {
            n = 255 & byArray[n4];
            // Every byte below 0xC0, including 0x80 to 0xBF, becomes one char holding its own
            // value.
            if (n < 192) {
                cArray[n2++] = (char)n;
            } else if (n < 224) {
                int n5 = n2++;
                char c = (char)(n & 31);
                c = (char)(c << 6);
                char c2 = (char)(byArray[++n4] & 63);
                cArray[n5] = (char)(c | c2);
            } else if (n4 < byArray.length - 2) {
                int n6 = n2++;
                char c = (char)(n & 15);
                c = (char)(c << 12);
                char c3 = (char)(byArray[++n4] & 63);
                c3 = (char)(c3 << 6);
                char c4 = (char)(byArray[++n4] & 63);
                cArray[n6] = (char)(c | c3 | c4);
            }
            ++n4;
        }
        return new String(cArray, 0, n2);
    }

    // Decrypts the string at the slot derived from the arguments, with one cipher set per thread.
    private static String decryptString(int n, long l) {
        try {
            // The index is n XORed with the low 15 bits of l and a fixed constant, so the same n
            // with a different l reaches a different entry.
            int n2 = n ^ (int)(l & 32767L) ^ 0x7AA6;
            // Decryption runs once per index; after that every call returns the memoized String
            // without touching a Cipher.
            if (decryptedStrings[n2] == null) {
                Object[] objectArray;
                try {
                    // Cipher objects hold state between init and doFinal, so each thread gets its
                    // own set, keyed by thread id.
                    Long threadId = Thread.currentThread().getId();
                    objectArray = (Object[])threadCiphers.get(threadId);
                    if (objectArray == null) {
                        objectArray = new Object[3];
                        objectArray[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        objectArray[1] = SecretKeyFactory.getInstance("DES");
                        objectArray[2] = new IvParameterSpec(new byte[8]);
                        threadCiphers.put(threadId, objectArray);
                    }
                }
                catch (Exception exception) {
                    throw new RuntimeException("com/jetbrains/gateway/ssh/q", exception);
                }
                byte[] byArray = new byte[8];
                // The key bytes are l in big-endian order; for example l = 0x0102030405060708
                // gives bytes 01 through 08, and DES ignores the low bit of each byte.
                byArray[0] = (byte)(l >>> 56);
                int n3 = 1;
                while (n3 < 8) {
                    byArray[n3] = (byte)(l << n3 * 8 >>> 56);
                    ++n3;
                }
                DESKeySpec dESKeySpec = new DESKeySpec(byArray);
                SecretKey secretKey = ((SecretKeyFactory)objectArray[1]).generateSecret(dESKeySpec);
                ((Cipher)objectArray[0]).init(2, secretKey, (IvParameterSpec)objectArray[2]);
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the ciphertext
                // bytes come back unchanged.
                byte[] bytes = cipherTexts[n2].getBytes("ISO-8859-1");
                decryptedStrings[n2] = ReflectiveMemberCache.decodeUtf8(((Cipher)objectArray[0]).doFinal(bytes));
            }
            return decryptedStrings[n2];
        }
        catch (Throwable throwable) {
            // The Throwable is rethrown as it is, checked or not, without being wrapped.
            throw ReflectiveMemberCache.sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, so this throws the original Throwable while the compiler
     * treats it as unchecked; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    static {
        try {
            // This l forms the DES key for the chunk tables and, after another XOR, becomes the
            // key handed to declareUsage.
            long l = seed ^ 0x176191D204F2L;
            threadCiphers = new HashMap(13);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] byArray = new byte[8];
            // Same big-endian key-byte layout as in decryptString.
            byArray[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                byArray[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // Sized to 110 entries, matching the other per-slot arrays.
            String[] stringArray = new String[110];
            int n2 = 0;
            // Each chunk is prefixed by its length; the first length is given separately.
            String string = "";
            int n3 = ""
                    .length();
            // The char's code is used as a length, so '(' makes the first chunk 40 chars long.
            char c = '(';
            int n4 = -1;
            // n4 starts at -1 and is pre-incremented, so it steps past each length char. After a
            // chunk, n4 points at the next length char, and the loop stops once it reaches the end
            // of the text.
            while (true) {
                ++n4;
                // Each decrypted chunk is interned, so equal plaintexts share one String instance.
                String decoded = ReflectiveMemberCache.decodeUtf8(cipher.doFinal(string.substring(n4, n4 + c).getBytes("ISO-8859-1"))).intern();
                stringArray[n2++] = decoded;
                if ((n4 += c) >= n3) {
                    break;
                }
                c = string.charAt(n4);
            }
            // The second table keeps filling stringArray from n2, so both tables together make up
            // the entries in order.
            String string2 = "";
            int n5 = ""
                    .length();
            char c2 = 'H';
            int n6 = -1;
            while (true) {
                ++n6;
                String decoded = ReflectiveMemberCache.decodeUtf8(cipher.doFinal(string2.substring(n6, n6 + c2).getBytes("ISO-8859-1"))).intern();
                stringArray[n2++] = decoded;
                if ((n6 += c2) >= n5) {
                    break;
                }
                c2 = string2.charAt(n6);
            }
            // All four arrays must be assigned before declareUsage, which reads cipherTexts and
            // decryptedStrings through decryptString and writes cachedObjects and descriptors.
            cipherTexts = stringArray;
            decryptedStrings = new String[110];
            cachedObjects = new Object[110];
            descriptors = new String[110];
            ReflectiveMemberCache.declareUsage(l ^ 0x42B256023BL);
        }
        catch (Throwable throwable) {
            // Any Throwable escaping here fails class initialization, so every later use of this
            // class fails as well.
            throw ReflectiveMemberCache.sneakyThrow(throwable);
        }
    }
}

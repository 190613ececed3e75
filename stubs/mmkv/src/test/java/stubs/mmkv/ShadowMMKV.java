// Stand-in for MMKV's native library (libmmkv.so is an Android binary that cannot load on the host JVM):
// a Robolectric shadow keeping each MMKV instance's values in memory, for tests and the start command.
package stubs.mmkv;

import com.tencent.mmkv.MMKV;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(MMKV.class)
public class ShadowMMKV {
    /**
     * Values live only in these static maps and are emptied by reset, so nothing reaches disk,
     * unlike MMKV, which keeps each instance in memory-mapped files under its root directory and
     * so keeps values across process restarts.
     */
    private static final Map<Long, Map<String, Object>> stores = new HashMap<>();
    private static final Map<String, Long> ids = new HashMap<>();

    @RealObject private MMKV realMMKV;

    @Resetter
    public static void reset() {
        stores.clear();
        ids.clear();
    }

    private static long handle(String id) {
        return ids.computeIfAbsent(id, k -> {
            long h = ids.size() + 1L;
            stores.put(h, new HashMap<>());
            return h;
        });
    }

    private static Map<String, Object> store(long h) {
        return stores.computeIfAbsent(h, k -> new HashMap<>());
    }

    private long ownHandle() {
        try {
            Field f = MMKV.class.getDeclaredField("nativeHandle");
            f.setAccessible(true);
            return f.getLong(realMMKV);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long h, String k, Class<T> type, T d) {
        Object v = store(h).get(k);
        return type.isInstance(v) ? (T) v : d;
    }

    private static boolean put(long h, String k, Object v) {
        store(h).put(k, v);
        return true;
    }

    @Implementation protected static void jniInitialize(String rootDir, String cacheDir, int logLevel, boolean wantLogReDirecting) {}
    @Implementation protected static void setLogLevel(int level) {}
    @Implementation protected static void setCallbackHandler(boolean log, boolean error) {}
    @Implementation protected static void setWantsContentChangeNotify(boolean notify) {}
    /**
     * The mode and cryptKey arguments are ignored in each open call here, so values are held
     * unencrypted and multi-process mode changes nothing, unlike MMKV, which encrypts an instance
     * opened with a crypt key.
     */
    @Implementation protected static long getDefaultMMKV(int mode, String cryptKey) { return handle("DefaultMMKV"); }
    @Implementation protected static long getMMKVWithID(String id, int mode, String cryptKey, String rootPath, long expectedCapacity) { return handle(id); }
    @Implementation protected static long getMMKVWithIDAndSize(String id, int size, int mode, String cryptKey) { return handle(id); }
    @Implementation protected static boolean checkProcessMode(long h) { return true; }

    @Implementation protected boolean encodeBool(long h, String k, boolean v) { return put(h, k, v); }
    /**
     * Each _2 encoder drops its expire argument, and allKeys and count ignore filterExpire, so no
     * value here ever expires, unlike MMKV with auto-expire enabled, which drops a value once its
     * expiry has passed.
     */
    @Implementation protected boolean encodeBool_2(long h, String k, boolean v, int expire) { return put(h, k, v); }
    @Implementation protected boolean decodeBool(long h, String k, boolean d) { return get(h, k, Boolean.class, d); }
    @Implementation protected boolean encodeInt(long h, String k, int v) { return put(h, k, v); }
    @Implementation protected boolean encodeInt_2(long h, String k, int v, int expire) { return put(h, k, v); }
    @Implementation protected int decodeInt(long h, String k, int d) { return get(h, k, Integer.class, d); }
    @Implementation protected boolean encodeLong(long h, String k, long v) { return put(h, k, v); }
    @Implementation protected boolean encodeLong_2(long h, String k, long v, int expire) { return put(h, k, v); }
    @Implementation protected long decodeLong(long h, String k, long d) { return get(h, k, Long.class, d); }
    @Implementation protected boolean encodeFloat(long h, String k, float v) { return put(h, k, v); }
    @Implementation protected boolean encodeFloat_2(long h, String k, float v, int expire) { return put(h, k, v); }
    @Implementation protected float decodeFloat(long h, String k, float d) { return get(h, k, Float.class, d); }
    @Implementation protected boolean encodeDouble(long h, String k, double v) { return put(h, k, v); }
    @Implementation protected boolean encodeDouble_2(long h, String k, double v, int expire) { return put(h, k, v); }
    @Implementation protected double decodeDouble(long h, String k, double d) { return get(h, k, Double.class, d); }
    @Implementation protected boolean encodeString(long h, String k, String v) { return v == null ? remove(h, k) : put(h, k, v); }
    @Implementation protected boolean encodeString_2(long h, String k, String v, int expire) { return encodeString(h, k, v); }
    @Implementation protected String decodeString(long h, String k, String d) { return get(h, k, String.class, d); }
    @Implementation protected boolean encodeBytes(long h, String k, byte[] v) { return v == null ? remove(h, k) : put(h, k, v.clone()); }
    @Implementation protected boolean encodeBytes_2(long h, String k, byte[] v, int expire) { return encodeBytes(h, k, v); }
    @Implementation protected byte[] decodeBytes(long h, String k) { byte[] v = get(h, k, byte[].class, null); return v == null ? null : v.clone(); }
    @Implementation protected boolean encodeSet(long h, String k, String[] v) { return v == null ? remove(h, k) : put(h, k, new HashSet<>(java.util.Arrays.asList(v))); }
    @Implementation protected boolean encodeSet_2(long h, String k, String[] v, int expire) { return encodeSet(h, k, v); }
    @SuppressWarnings("unchecked")
    @Implementation protected String[] decodeStringSet(long h, String k) { Set<String> v = get(h, k, Set.class, null); return v == null ? null : v.toArray(new String[0]); }
    @Implementation protected boolean containsKey(long h, String k) { return store(h).containsKey(k); }
    @Implementation protected String[] allKeys(long h, boolean filterExpire) { return store(h).keySet().toArray(new String[0]); }
    @Implementation protected long count(long h, boolean filterExpire) { return store(h).size(); }
    @Implementation protected void removeValueForKey(long h, String k) { store(h).remove(k); }
    @Implementation protected void removeValuesForKeys(String[] keys) { for (String k : keys) store(ownHandle()).remove(k); }
    @Implementation protected void clearAll() { store(ownHandle()).clear(); }
    @Implementation protected void sync(boolean sync) {}
    @Implementation protected void close() {}

    private static boolean remove(long h, String k) {
        store(h).remove(k);
        return true;
    }
}

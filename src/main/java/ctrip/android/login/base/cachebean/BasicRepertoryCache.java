/*
 * Keeps an in-memory map from keys of type K to values of any type, and every operation locks on
 * that map, so threads sharing one instance never touch it at the same time. Callers must cast
 * what get returns.
 */
package ctrip.android.login.base.cachebean;

import java.util.HashMap;

public class BasicRepertoryCache<K> extends CacheBean {

    // 属性
    private HashMap<K, Object> attributeMap = new HashMap<>(16);

    /**
     * 存储属性
     */
    public void put(K k, Object v) {
        synchronized (this.attributeMap) {
            this.attributeMap.put(k, v);
        }
    }

    /**
     * 获取属性
     */
    public Object get(K k) {
        synchronized (this.attributeMap) {

            // A missing key and a key stored with a null value both give null here; contains is
            // the only way to tell them apart.
            if (this.attributeMap.containsKey(k))
                return this.attributeMap.get(k);
            else
                return null;
        }
    }

    /** 清空内存缓存 */
    public void clear() {
        synchronized (this.attributeMap) {
            this.attributeMap.clear();
        }
    }

    /** 是否含有 */
    public boolean contains(K key) {
        synchronized (this.attributeMap) {
            return this.attributeMap.containsKey(key);
        }
    }

    public void remove(K k) {
        synchronized (this.attributeMap) {
            // Removing an absent key does nothing, and so does the guard around it.
            if (this.attributeMap.containsKey(k))
                this.attributeMap.remove(k);
        }
    }
}

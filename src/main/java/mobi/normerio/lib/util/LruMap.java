package mobi.normerio.lib.util;

import java.util.LinkedHashMap;

/**
 * A map implementation that only maintains the {@code N} most-recently
 * used entries.
 */
public final class LruMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private int maxSize;

    public LruMap(int maxSize) {
        // access-ordered map with room for one entry above the limit
        super(maxSize + 1, 1, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest) {
        // Once an insert takes the size past maxSize, the least recently accessed entry goes;
        // get() counts as access because the map is access-ordered.
        return this.size() > maxSize;
    }

}

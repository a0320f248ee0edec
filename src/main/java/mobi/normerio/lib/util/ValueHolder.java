/*
 * Holds one mutable value of type T behind get and set.
 */
package mobi.normerio.lib.util;

public final class ValueHolder<T> {

    private T obj;

    public ValueHolder(T obj) {
        this.obj = obj;
    }

    public T get() {
        return obj;
    }

    public void set(T obj) {
        this.obj = obj;
    }

}

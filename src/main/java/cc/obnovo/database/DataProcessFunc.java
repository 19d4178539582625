package cc.obnovo.database;

import rx.functions.Func1;

/**
 * Use RxJava
 * 用于map中对输入数据进行数据库操作，并原样返回输入数据
 * @param <T> 数据库输入输出数据的类型
 */
public abstract class DataProcessFunc<T> implements Func1<T, T> {
    /**
     * Returns the same object it was given so the stream carries on unchanged after the side
     * effect.
     */
    @Override
    public T call(final T o) {
        // Runs on whatever thread the map runs on; an exception thrown here reaches the
        // subscriber's onError.
        processData(o);
        return o;
    }

    /**
     * 由衍生类实现针对数据库的数据操作
     * @param o 输入数据
     */
    public abstract void processData(final T o);
}

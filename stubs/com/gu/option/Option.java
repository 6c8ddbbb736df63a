// Stand-in for com.gu:option, which dirchooser 3.2 calls at run time and no registry here serves:
// a value that may be absent.
package com.gu.option;

public abstract class Option<T> {

    public static <T> Option<T> none() {
        return new Option<T>() {
            @Override
            public T get() {
                throw new IllegalStateException("none");
            }

            @Override
            public void foreach(UnitFunction<T> function) {
            }
        };
    }

    public static <T> Option<T> some(final T value) {
        return new Option<T>() {
            @Override
            public T get() {
                return value;
            }

            @Override
            public void foreach(UnitFunction<T> function) {
                function.apply(value);
            }
        };
    }

    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public abstract T get();

    public abstract void foreach(UnitFunction<T> function);
}

package cn.valririo.www.hardware.printer.parser;

/** An out parameter: a value a callee hands back beside its result. */
public class Ref<T> {
    private T value;

    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}

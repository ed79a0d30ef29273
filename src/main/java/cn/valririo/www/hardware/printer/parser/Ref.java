package cn.valririo.www.hardware.printer.parser;

/** An out parameter: a value a callee hands back beside its result. */
public class Ref<T> {
}

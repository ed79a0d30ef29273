/*
 * Declares an empty final class with no fields or methods.
 */
package cn.valririo.www.hardware.printer.oject;

public final class PrintJobStub {}

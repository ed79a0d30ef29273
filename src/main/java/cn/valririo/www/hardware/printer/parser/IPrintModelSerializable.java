package cn.valririo.www.hardware.printer.parser;

/** A print model that is sent to another device: it settles its values before it is serialized. */
public interface IPrintModelSerializable {
    void beforeSerialize();
}

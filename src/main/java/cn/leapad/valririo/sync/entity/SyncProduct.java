/*
 * Declares an empty class with no fields or methods; instances hold no data.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProduct {


}

/*
 * Adds nothing to Expression; it only gives conditions their own type.
 */
package cn.leapad.valririo.sync.query;

public class ConditionExpression extends Expression {
}

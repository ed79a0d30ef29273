/*
 * An empty serializable type that declares no fields, constructors or methods.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketNextConsumptionReminder implements Serializable {
}

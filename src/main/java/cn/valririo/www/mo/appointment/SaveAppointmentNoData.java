/*
 * Declares no fields and no methods, so it carries no data.
 */
package cn.valririo.www.mo.appointment;

public class SaveAppointmentNoData {


}

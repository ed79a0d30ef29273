package app.db;

import cn.valririo.www.mo.Appointment;

import java.util.List;

/**
 * Table reservations and pick-up appointments (table appointment) kept on the till, by uid.
 */
public class AppointmentDao extends RowTable<Appointment> {

    private static AppointmentDao instance;

    private AppointmentDao() {
        super("appointment", Appointment.class, "uid BIGINT(19)", "status INT", "tableState INT", "appointmentNo TEXT",
                "customerTel TEXT", "beginDateTime TEXT", "data TEXT");
    }

    public static synchronized AppointmentDao getInstance() {
        if (instance == null) {
            instance = new AppointmentDao();
        }
        return instance;
    }

    public List<Appointment> queryByUid(Long uid) {
        return query("uid=?", new String[]{String.valueOf(uid)});
    }

    public int delete(Long uid) {
        return delete("uid=?", new String[]{String.valueOf(uid)});
    }

    /** Stores the appointment's new state (its row by uid, added when not stored yet). */
    public long update(Appointment appointment) {
        return saveByKey(appointment, "uid");
    }
}

/*
 * One pet record with getters only; the uid is a primitive that defaults to 0, and the birthday
 * stays an unparsed string.
 */
package cn.valririo.www.mo;

public class CustomerPets {
    private long uid;
    private String petName;
    private String petType;
    private String petBirthDay;

    public long getUid() {
        return uid;
    }

    public String getPetName() {
        return petName;
    }

    public String getPetType() {
        return petType;
    }

    public String getPetBirthDay() {
        return petBirthDay;
    }
}

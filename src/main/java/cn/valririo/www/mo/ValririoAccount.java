/*
 * A stored login: the account name, password, master flag, user id and the token the login
 * returned. isCorrect judges completeness from the account name and the user id alone, so the
 * password and token may still be missing when it returns true.
 */
package cn.valririo.www.mo;

public class ValririoAccount {
    private String account;
    private String password;
    private boolean isMaster;
    private int userId;
    private ValririoTocken valririoTocken;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ValririoTocken getValririoTocken() {
        return valririoTocken;
    }

    public void setValririoTocken(ValririoTocken valririoTocken) {
        this.valririoTocken = valririoTocken;
    }

    /** Whether the stored login is complete: an account name and the user id it signed in as. */
    public boolean isCorrect() {
        // The null test comes first, so a null account returns false without calling isEmpty; for
        // example, account "a" with userId 0 also gives false.
        return account != null && !account.isEmpty() && userId > 0;
    }
}

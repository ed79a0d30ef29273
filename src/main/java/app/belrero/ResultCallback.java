package app.belrero;

public interface ResultCallback {

    void onResult(String result);

}

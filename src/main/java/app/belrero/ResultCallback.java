/*
 * Callback interface whose single method receives a success flag.
 */
package app.belrero;

public interface ResultCallback {

    void onResult(boolean success);

}

package network;

/** The answer of a ValririoApi call; T (the subclass's type argument) is the class the result is read into. */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(String message, String response);
}

package invoice;

/** A request whose answer arrives later, on a worker thread. */
public class AsyncRequest {

    public interface RequestListener {
        void success(Object result);

        void failed(Exception exception);
    }
}

/*
 * Wraps every RPC answer in one generic shape, so callers check isSuccess before trusting getData
 * and read getId for the error cause otherwise.
 */
package elvora.com.cracknel.models;

/**
 * The usual RPC result: success flag, the error id when not successful (-35 unknown user, -36
 * wrong password, -83 profile not complete, others through ErrorsFactory), the data and an
 * optional message.
 */
public class GenericResponse<T> {

    private boolean success;
    /**
     * Meaningful only when success is false; the class itself never checks the pair.
     */
    private int id;
    private T data;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public int getId() {
        return id;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Prints all four fields for logs, with data shown through its own toString.
        return "GenericResponse{success=" + success + ", id=" + id + ", data=" + data
                + ", message=" + message + "}";
    }
}

package elvora.com.cracknel.models;

public class UserIdModel {

    private int userId;

    public int getUserId() {
        return userId;
    }
}

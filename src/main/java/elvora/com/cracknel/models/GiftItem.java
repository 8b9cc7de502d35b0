package elvora.com.cracknel.models;

/**
 * A gift that can be sent; cost is in coins.
 */
public class GiftItem {

    private int id;
    private String name;
    private String image;
    private int cost;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getCost() {
        return cost;
    }
}

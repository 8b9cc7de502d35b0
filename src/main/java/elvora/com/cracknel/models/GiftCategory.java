package elvora.com.cracknel.models;

/**
 * A category of gifts (EndpointAPI.giftCategory).
 */
public class GiftCategory {
}

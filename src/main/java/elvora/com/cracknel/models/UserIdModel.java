package elvora.com.cracknel.models;

/**
 * A member of a conversation (EndpointAPI.getConversationMembers).
 */
public class UserIdModel {
}

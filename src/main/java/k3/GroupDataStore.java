package k3;

/**
 * Created by the group chats screen; it holds nothing yet.
 */
public class GroupDataStore {
}

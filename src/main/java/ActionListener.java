/**
 * Callback that receives a command by its string id.
 */
public interface ActionListener {
    void onCommand(String id);
}

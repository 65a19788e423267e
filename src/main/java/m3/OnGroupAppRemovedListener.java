/*
 * Whether the removed chip was first, and its package.
 */
package m3;

public interface OnGroupAppRemovedListener {
    void onAppRemoved(boolean first, String packageName);
}

/*
 * The new switch state, the row's position and the package.
 */
package m3;

public interface OnAppSelectedListener {
    void onAppSelected(boolean selected, int layoutPosition, String packageName);
}

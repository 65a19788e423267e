package mibevan.notisave.contract;

/**
 * Handed to ImageViewerActivity.start by the status lists; it declares no callbacks.
 */
public interface Listener {
}

/*
 * Extends FileProvider without changes, so it behaves exactly like the library provider.
 */
package mibevan.notisave.Activities;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

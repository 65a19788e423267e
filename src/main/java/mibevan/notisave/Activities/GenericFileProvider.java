package mibevan.notisave.Activities;

import b.h.e.b_2;

/**
 * Declares no members of its own; all behaviour is inherited.
 */
public class GenericFileProvider extends b_2 {
}

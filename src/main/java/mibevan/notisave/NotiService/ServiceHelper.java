/*
 * Declares an empty public class with no fields or methods.
 */
package mibevan.notisave.NotiService;

public class ServiceHelper {}

package app.constants;

/**
 * Shared mutable empty string; any code may reassign it.
 */
public class AppConstants {
    public static String emptyText = "";
}

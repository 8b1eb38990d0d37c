package brivitor.netlibrary.loader;

/**
 * The carousel's image loader; the splash screen only creates one, so it has no members yet.
 */
public class GlideLoader {
}

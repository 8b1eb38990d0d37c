package brivitor.netlibrary.permission;

/**
 * The answer to a PermissionManager request, given once for each permission asked for.
 */
public interface OnPermissionCallback {

    /** The permission is granted (or was already held). */
    void onRequestAllow(String permissionName);

    /** The user denied the permission; asking again will show the system prompt. */
    void onRequestRefuse(String permissionName);

    /** The user denied the permission with "don't ask again" (or a policy forbids it). */
    void onRequestNoAsk(String permissionName);
}

// Stand-in for Fresco's com.facebook.common.util.UriUtil (Fresco cannot start under Robolectric: its
// initialisation loads native libraries): the scheme of a URI that names a local resource by its id.
package com.facebook.common.util;

public final class UriUtil {

    /** "res:<resource id>" (or "res:///<id>") names a drawable of the app. */
    public static final String LOCAL_RESOURCE_SCHEME = "res";

    private UriUtil() {
    }
}

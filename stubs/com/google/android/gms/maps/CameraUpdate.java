/* Stand-in for part of Google Play services, which no machine here has: only what the app calls. */
package com.google.android.gms.maps;

/** No map is drawn, so a camera move carries nothing. */
public final class CameraUpdate {
}

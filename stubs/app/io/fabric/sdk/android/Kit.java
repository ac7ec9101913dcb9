// Stand-in for the crash reporting SDK's Kit type.
package io.fabric.sdk.android;

public abstract class Kit {
}

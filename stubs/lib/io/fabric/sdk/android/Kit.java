// Stand-in for Fabric (io.fabric.sdk.android) Kit: lets the app's calls run; sends nothing.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}

/* Stand-in for React Native's ViewManager (not served): the type of a package's view managers; the stand-in renders no JS views. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}

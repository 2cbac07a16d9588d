// Stand-in for react-native-gesture-handler's RNGestureHandlerPackage: plain ReactPackage, no modules or views (its modules serve JS gestures).
package com.swmansion.gesturehandler.react;

import com.facebook.react.ReactPackage;

public class RNGestureHandlerPackage implements ReactPackage {
}

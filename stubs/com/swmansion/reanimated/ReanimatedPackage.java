// Stand-in for react-native-reanimated's ReanimatedPackage: plain ReactPackage, no modules or views (its modules serve JS animations).
package com.swmansion.reanimated;

import com.facebook.react.ReactPackage;

public class ReanimatedPackage implements ReactPackage {
}

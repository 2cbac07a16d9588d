// Stand-in for react-native-linear-gradient's LinearGradientPackage: plain ReactPackage, no modules or views (its view serves JS components).
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

public class LinearGradientPackage implements ReactPackage {
}

// Stand-in for react-native-svg's SvgPackage: plain ReactPackage, no modules or views (its views serve JS components).
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

public class SvgPackage implements ReactPackage {
}

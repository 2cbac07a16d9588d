// Stand-in for lottie-react-native's LottiePackage: plain ReactPackage, no modules or views (its view serves JS components).
package com.airbnb.android.react.lottie;

import com.facebook.react.ReactPackage;

public class LottiePackage implements ReactPackage {
}

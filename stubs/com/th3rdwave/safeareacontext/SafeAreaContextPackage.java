// Stand-in for react-native-safe-area-context's SafeAreaContextPackage: plain ReactPackage, no modules or views (its view serves JS layouts).
package com.th3rdwave.safeareacontext;

import com.facebook.react.ReactPackage;

public class SafeAreaContextPackage implements ReactPackage {
}

// Stand-in for react-native-netinfo's NetInfoPackage: plain ReactPackage, no modules or views (its module serves JS).
package com.reactnativecommunity.netinfo;

import com.facebook.react.ReactPackage;

public class NetInfoPackage implements ReactPackage {
}

// Stand-in for react-native-update's UpdatePackage: plain ReactPackage, no modules or views (the bundle path comes from UpdateContext).
package cn.reactnative.modules.update;

import com.facebook.react.ReactPackage;

public class UpdatePackage implements ReactPackage {
}

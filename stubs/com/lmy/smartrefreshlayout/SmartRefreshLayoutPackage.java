// Stand-in for react-native-smartrefreshlayout's SmartRefreshLayoutPackage: plain ReactPackage, no modules or views (its view serves JS components).
package com.lmy.smartrefreshlayout;

import com.facebook.react.ReactPackage;

public class SmartRefreshLayoutPackage implements ReactPackage {
}

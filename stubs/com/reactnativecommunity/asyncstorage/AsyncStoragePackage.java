// Stand-in for react-native-async-storage's AsyncStoragePackage: plain ReactPackage, no modules or views (its module serves JS storage).
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.ReactPackage;

public class AsyncStoragePackage implements ReactPackage {
}

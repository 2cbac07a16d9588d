// Stand-in for react-native-picker's PickerViewPackage: plain ReactPackage, no modules or views (its module serves JS pickers).
package com.beefe.picker;

import com.facebook.react.ReactPackage;

public class PickerViewPackage implements ReactPackage {
}

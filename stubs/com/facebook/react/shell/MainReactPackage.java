// Stand-in for React Native's MainReactPackage: the core modules/views package; none are needed without JS, so plain.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}

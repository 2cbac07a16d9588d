// Stand-in for rn-fetch-blob's RNFetchBlobPackage: plain ReactPackage, no modules or views (its module serves JS transfers).
package com.RNFetchBlob;

import com.facebook.react.ReactPackage;

public class RNFetchBlobPackage implements ReactPackage {
}

/*
 * Stand-in for the Alibaba NUI speech SDK's KwsResult (keyword spotting result). The app reads
 * nothing from it, and the stand-in engine spots no keywords.
 */
package com.alibaba.idst.nui;

public class KwsResult {
}

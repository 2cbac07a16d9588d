/*
 * Stand-in for the Alibaba NUI speech SDK's AsrResult: a recognition result as the server sent it.
 * The stand-in engine recognises no words, so it never hands one out.
 */
package com.alibaba.idst.nui;

public class AsrResult {
    /** The recognised text. */
    public String asrResult;
    /** The server's whole JSON answer (header and payload). */
    public String allResponse;
}

/*
 * The ad code's name for the core LogTool.
 */
package com.velsavan.ad.common;

public class LogTool extends com.velsavan.core.LogTool {
}

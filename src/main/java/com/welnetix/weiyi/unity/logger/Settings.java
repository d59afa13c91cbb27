/*
 * Holds the two options LoggerPrinter reads on every line, so a change applies from the next line
 * on. By default the thread name is shown and the offset is 0.
 */
package com.welnetix.weiyi.unity.logger;

/**
 * Logger settings; each setter returns this, so calls chain.
 */
public class Settings {

	private boolean showThreadInfo = true;
	private int methodOffset = 0;

	public Settings hideThreadInfo() {
		showThreadInfo = false;
		return this;
	}

	/**
	 * How many stack frames above the Printer's method the caller sits.
	 */
	public Settings setMethodOffset(int offset) {
		methodOffset = offset;
		return this;
	}

	public boolean isShowThreadInfo() {
		return showThreadInfo;
	}

	public int getMethodOffset() {
		return methodOffset;
	}
}

/*
 * Stand-in for the EaseMob chat SDK (com.easemob.*), which can't be had here: the picture of an
 * IMAGE message. There is no server to upload to, so the remote path is the local file's.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private final String localUrl;

	ImageMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return localUrl;
	}
}

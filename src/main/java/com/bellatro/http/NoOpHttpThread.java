/*
 * An HttpThread whose run does nothing. It backs HttpThread.NO_OP and calls no listener.
 */
package com.bellatro.http;

final class NoOpHttpThread extends HttpThread {

	NoOpHttpThread() {
		super();
	}
	
	@Override
	public void run() {
	}
}

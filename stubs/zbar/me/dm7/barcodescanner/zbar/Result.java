/*
 * Stand-in for Result of the me.dm7.barcodescanner:zbar library: the text of one scanned code.
 */
package me.dm7.barcodescanner.zbar;

public class Result {
	private String mContents;

	public void setContents(String contents) {
		mContents = contents;
	}

	public String getContents() {
		return mContents;
	}
}

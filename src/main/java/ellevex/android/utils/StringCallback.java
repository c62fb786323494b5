/*
 * A callback with one method that receives a single string value.
 */
package ellevex.android.utils;

public interface StringCallback
{
	void accept(String value);
}

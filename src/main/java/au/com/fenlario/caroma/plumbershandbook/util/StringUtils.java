/*
 * Converts between a list of integers and one '|'-separated string: join([3, 7]) gives "3|7" and
 * split("3|7") gives [3, 7].
 */
package au.com.fenlario.caroma.plumbershandbook.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	public static String join(List<Integer> values) {

		// Values are separated by '|'

		String result = "";
		for (int i=0; i<values.size(); i++) {
			if (result.length()>0)
				result += "|";
			result += values.get(i);
		}
		return result;
	}

	public static List<Integer> split(String values) {

		List<Integer> results = new ArrayList<Integer>();
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(values);
		// Each piece goes through Integer.parseInt, so any non-numeric piece throws
		// NumberFormatException.
		while (splitter.hasNext())
			results.add(Integer.parseInt(splitter.next()));
		return results;
	}
}

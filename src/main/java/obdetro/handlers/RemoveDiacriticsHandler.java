/*
 * Removes accents by splitting each character into a base letter plus combining marks (NFD) and
 * deleting those marks, so "é" becomes "e".
 */
package obdetro.handlers;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class RemoveDiacriticsHandler extends AbstractTextReplaceHandler {
	private static final Pattern COMBINING_MARKS_REGEXP = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	@Override
	protected String transform(String str) {
		String normalized = Normalizer.normalize(str, Normalizer.Form.NFD);
		return COMBINING_MARKS_REGEXP.matcher(normalized).replaceAll("");
	}

}

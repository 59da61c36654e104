/*
 * Finishes a selected release start tag: the first date attribute gets today's yyyy-MM-dd date,
 * and version="1.2-SNAPSHOT" becomes version="1.2", for every such attribute.
 */
package obdetro.handlers.changes;

import java.text.SimpleDateFormat;
import java.util.Date;

import obdetro.handlers.AbstractTextReplaceHandler;

public class FinishReleaseStartTagHandler extends AbstractTextReplaceHandler {

	@Override
	protected String transform(String str) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String res = str.replaceFirst("date=\"[^\"]*\"", "date=\"" + today + "\"");
		res = res.replace("-SNAPSHOT\"", "\"");
		return res;
	}

}

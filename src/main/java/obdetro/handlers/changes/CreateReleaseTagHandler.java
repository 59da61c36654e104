/*
 * Ignores the selected text and replaces it with a fixed empty release element whose version keeps
 * the ${version} placeholder and a -SNAPSHOT suffix.
 */
package obdetro.handlers.changes;

import obdetro.handlers.AbstractTextReplaceHandler;

public class CreateReleaseTagHandler extends AbstractTextReplaceHandler {
	private static final String RELEASE_TAG_TEMPLATE = "<release date=\"in SVN\" description=\"\" version=\"${version}-SNAPSHOT\">\n"
	                                                 + "</release>";

	@Override
	protected String transform(String str) {
		return RELEASE_TAG_TEMPLATE;
	}

}
